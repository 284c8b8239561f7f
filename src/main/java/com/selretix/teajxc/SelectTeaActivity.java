/*
 * Runs one tea-picking record screen: the user picks source stock items as major or other
 * materials, types the weight used from each, adds output products by type with an amount and
 * prices, then saves (status 1) or commits (status 2) the record to a server. All record data
 * lives in the SelectTeaLiveData held by SelectTeaViewModel; the adapters show its lists directly,
 * and the observer refreshes widgets according to the live data's change type. Opened for an
 * existing record, the screen fetches its process, materials and products and rebuilds both lists
 * from them. A save or commit always calls localSave first, which builds the material percentages
 * and merges the shown products into the server-side product list, and only then calls saveServer,
 * which posts that state as JSON. Printing sends each shown product to a Bluetooth printer,
 * starting a connection thread first when the printer is not connected.
 */
package com.selretix.teajxc;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.InitialTeaMaterialAdapter;
import com.selretix.teajxc.adapter.ProductAdapter;
import com.selretix.teajxc.adapter.SetWeight;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.InitialTeaMaterial;
import com.selretix.teajxc.bean.InitialTeaMaterialToShow;
import com.selretix.teajxc.bean.MaterialBrief;
import com.selretix.teajxc.bean.PrintTeaInfo;
import com.selretix.teajxc.bean.SelectTeaProcess;
import com.selretix.teajxc.bean.SelectTeaProduct;
import com.selretix.teajxc.bluetoothprinter.DeviceConnFactoryManager;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.handler.MntPrntStaHandler;
import com.selretix.teajxc.handler.MntPrntStaThread;
import com.selretix.teajxc.livedatas.SelectTeaLiveData;
import com.selretix.teajxc.livedatas.SelectTeaViewModel;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.PrintModel;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SelectTeaActivity extends AppCompatActivity {
    private static final String TAG = "SelectTeaActivity";
    MaterialToolbar mtb;
    SelectTeaViewModel selectTeaViewModel;
    RecyclerView recyclerView_material;
    InitialTeaMaterialAdapter initialTeaMaterialAdapter;
    TextView tv_select_major_material, tv_select_other_material, tv_select_tea_process_date, tv_total_initial_tea_weight,
            tv_select_tea_cost_unit, tv_initial_tea_summary, tv_add_product;
    EditText et_select_tea_info, et_select_tea_cost;
    Button btn_select_tea_save, btn_select_tea_commit, btn_select_tea_print, btn_select_tea_cancel;
    ProductAdapter productAdapter;
    RecyclerView recyclerView_product;
    /**
     * Read from the launch intent in getType; true means a new record, and initButton and
     * getDataFromServer both depend on it.
     */
    boolean is_new_created = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tea);
        // The layout's MaterialToolbar takes the place of the hidden action bar.
        getSupportActionBar().hide();
        mtb = findViewById(R.id.select_tea_mtb);
        mtb.setTitle("毛茶挑拣");
        mtb.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        selectTeaViewModel = new ViewModelProvider(this).get(SelectTeaViewModel.class);
        // Must run before initButton and getDataFromServer, because both read is_new_created,
        // which is set here.
        getType();

        initWidget();
        initButton();
        initRecycler();
        registerObserver();
        getDataFromServer();
        // Created last so btn_select_tea_print already exists; pickUpTeaPrint hands this handler
        // to the printer connection thread.
        handler = new MntPrntStaHandler(getMainLooper(), btn_select_tea_print);
    }

    private void getType() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras: getExtras() returns null otherwise and this line
        // throws; a missing key defaults to a new record.
        is_new_created = extras.getBoolean("isNewCreated", true);
        if (!is_new_created) {
            // Existing records start out marked as saved, so cancel() finishes at once instead of
            // asking for confirmation.
            selectTeaViewModel.getSelectTeaLiveData().setIs_save(true);
        }
    }

    private void initWidget() {
        tv_select_tea_process_date = findViewById(R.id.tv_select_tea_process_date);
        tv_select_tea_process_date.setText(DateTimeUtil.getStrCurrentDate());
        // Both the shown text and the process date default to today until the user picks another
        // day.
        selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().setSelectProcessDate(DateTimeUtil.getCurrentDate());
        tv_select_tea_process_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date rather than on the date already chosen;
                // Calendar months and the picker's month argument are both zero-based.
                Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(SelectTeaActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_select_tea_process_date.setText(DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().setSelectProcessDate(DateTimeUtil.getHistoryDate(year, month, dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });
        tv_select_tea_cost_unit = findViewById(R.id.tv_select_tea_cost_unit);
        tv_select_tea_cost_unit.setText("元");

        et_select_tea_info = findViewById(R.id.et_select_tea_info);
        et_select_tea_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit writes the full text into the process, so the model always matches
                // the field without a separate read on save.
                selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().setSelectProcessInfo(s.toString());
            }
        });

        et_select_tea_cost = findViewById(R.id.et_select_tea_cost);
        et_select_tea_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pattern matches text made only of '-' and '.', including the empty string,
                // so "", "-" or "." store a cost of zero; other text is parsed, e.g. "12.5"
                // becomes BigDecimal 12.5.
                if (!s.toString().matches("[-.]*")) {
                    selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().setSelectProcessCost(BigDecimal.valueOf(Double.parseDouble(s.toString())));
                } else {
                    selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().setSelectProcessCost(BigDecimal.valueOf(0));
                }
            }
        });
        tv_select_major_material = findViewById(R.id.tv_pick_major_from_stock);
        tv_select_major_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectTeaActivity.this, BrowseInitialTeaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_select_tea", true);
                bundle.putBoolean("is_major_material", true);
                intent.putExtras(bundle);
                // Request code 100 tells onActivityResult to mark the returned tea as a major
                // material.
                startActivityForResult(intent, 100);
            }
        });
        tv_select_other_material = findViewById(R.id.tv_pick_other_from_stock);
        tv_select_other_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectTeaActivity.this, BrowseInitialTeaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_select_tea", true);
                bundle.putBoolean("is_major_material", false);
                intent.putExtras(bundle);
                // Request code 200 marks the returned tea as a non-major material.
                startActivityForResult(intent, 200);
            }
        });
        tv_initial_tea_summary = findViewById(R.id.tv_initial_tea_summary);
        tv_add_product = findViewById(R.id.tv_select_tea_add_product);
        tv_add_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index of the tapped entry in this list arrives as which and decides the
                // product type.
                String[] items = TeaConstant.getAllSelectTeaType();
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectTeaActivity.this);
                builder.setTitle("增加产品");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectTeaProduct product = new SelectTeaProduct();
                        // The stored product type is the tapped index plus 3, so the first entry
                        // (which 0) gives type 3; the observer's change type 11 subtracts 3 to
                        // look the name up again.
                        product.setProductType(new Integer(which + 3).byteValue());
                        // The product name is the live data's prefix followed by the type's text,
                        // and the observer rebuilds it the same way when the prefix changes.
                        product.setSelectedTeaName(selectTeaViewModel.getSelectTeaLiveData().getSelect_tea_product_prefix() + TeaConstant.getStrProductType(product.getProductType()));
                        Log.d(TAG, "onClick: outer" + product);

                        AlertDialog.Builder inputBuilder = new AlertDialog.Builder(SelectTeaActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View inputView = inflater.inflate(R.layout.input_spec_dialog_layout, null);
                        inputBuilder.setView(inputView);

                        EditText et_spec_weight = inputView.findViewById(R.id.et_spec_weight);
                        TextView tv_spec_weight = inputView.findViewById(R.id.tv_spec_weight);
                        TextView tv_spec_weight_unit = inputView.findViewById(R.id.tv_spec_weight_unit);
                        // The spec-weight row is hidden, so this dialog only asks for amount,
                        // ex-factory price and sale price.
                        tv_spec_weight_unit.setVisibility(View.GONE);
                        tv_spec_weight.setVisibility(View.GONE);
                        et_spec_weight.setVisibility(View.GONE);

                        EditText et_product_amount = inputView.findViewById(R.id.et_product_amount);
                        EditText et_ex_factory_price = inputView.findViewById(R.id.et_ex_factory_price);
                        EditText et_sale_price = inputView.findViewById(R.id.et_sale_price);

                        TextView tv_amount_unit = inputView.findViewById(R.id.tv_product_amount_unit);
                        TextView tv_product_amount = inputView.findViewById(R.id.tv_product_amount);

                        TextView tv_ex_factory_price_unit = inputView.findViewById(R.id.tv_ex_factory_price_unit);
                        // Price units read "yuan per" the product type's unit, using the same type
                        // as the amount unit below.
                        tv_ex_factory_price_unit.setText("元/" + TeaConstant.getProductUnit(product.getProductType()));
                        TextView tv_sale_price_unit = inputView.findViewById(R.id.tv_sale_price_unit);
                        tv_sale_price_unit.setText("元/" + TeaConstant.getProductUnit(product.getProductType()));

                        tv_product_amount.setText(TeaConstant.getSelectTeaType(which) + "数量：");
                        tv_spec_weight.setText(TeaConstant.getSelectTeaType(which) + "规格：");

                        // which + 3 equals the product type set above, so the amount unit matches
                        // the price units.
                        tv_amount_unit.setText(TeaConstant.getProductUnit(which + 3));


                        inputBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface inputDialog, int button) {
                                // The amount is set only when the field has text; a blank field
                                // leaves the product's amount as constructed.
                                if (!TextUtils.isEmpty(et_product_amount.getText().toString())) {
                                    product.setAmount(CommonUtil.getDecimalFromString(et_product_amount.getText().toString()));
                                    Log.d(TAG, "onClick: inner" + product);
                                }
                                // Same rule as the cost field: text made only of '-' and '.'
                                // leaves the price unset instead of parsing it.
                                if (!et_ex_factory_price.getText().toString().matches("[-.]*")) {
                                    product.setExFactoryPrice(BigDecimal.valueOf(Double.parseDouble(et_ex_factory_price.getText().toString())));
                                }
                                if (!et_sale_price.getText().toString().matches("[-.]*")) {
                                    product.setSalePrice(BigDecimal.valueOf(Double.parseDouble(et_sale_price.getText().toString())));
                                }

                                // The product is added whatever the fields held; amounts are only
                                // checked at commit time by checkProduct.
                                selectTeaViewModel.getSelectTeaLiveData().addSelectTeaProduct(product);
                            }
                        });
                        inputBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface inputDialog, int button) {
                                dialog.dismiss();
                            }
                        });
                        inputBuilder.show();
                    }
                });
                builder.create().show();
            }
        });
    }

    private void initButton() {
        btn_select_tea_cancel = findViewById(R.id.button_select_tea_cancel);
        btn_select_tea_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        btn_select_tea_save = findViewById(R.id.button_select_tea_save);
        btn_select_tea_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // localSave must run first because saveServer sends the lists it builds; status 1
                // marks products as saved, not committed.
                localSave((byte) 1);
                // Disabled so repeated taps cannot send duplicate requests; each callback branch
                // of saveServer re-enables it.
                btn_select_tea_save.setEnabled(false);
                saveServer(1);
            }
        });
        btn_select_tea_print = findViewById(R.id.button_select_tea_print);
        // A new record cannot be printed or committed yet; change type 32 in the observer
        // re-enables commit.
        if (is_new_created) {
            btn_select_tea_print.setEnabled(false);
        }
        btn_select_tea_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUpTeaPrint();
            }
        });
        btn_select_tea_commit = findViewById(R.id.button_select_tea_commit);
        if (is_new_created) {
            btn_select_tea_commit.setEnabled(false);
        }
        btn_select_tea_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payload is built with status 2 before validation, so a failed check leaves
                // the products stamped with status 2 locally, though nothing is sent.
                localSave((byte) 2);
                Map<String, Object> map = new HashMap<>();
                map = checkMaterial(selectTeaViewModel.getSelectTeaLiveData().getInitialTeaMaterialToShows());
                // Both checks return a map whose "result" is a Boolean and whose "msg" is the text
                // to show when it is false.
                if (!(boolean) map.get("result")) {
                    WidgetUtil.showDialogAlert(SelectTeaActivity.this, (String) map.get("msg"));
                } else {
                    map = checkProduct(selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProducts());
                    if (!(boolean) map.get("result")) {
                        WidgetUtil.showDialogAlert(SelectTeaActivity.this, (String) map.get("msg"));
                    } else {
                        // On success the commit button stays disabled; only the failure paths of
                        // saveServer turn it back on.
                        btn_select_tea_commit.setEnabled(false);
                        saveServer(2);
                    }
                }
            }
        });
    }

    private void initRecycler() {
        recyclerView_material = findViewById(R.id.rv_initial_tea_material);
        // Refers to the same view as tv_initial_tea_summary, so both fields name one TextView.
        tv_total_initial_tea_weight = findViewById(R.id.tv_initial_tea_summary);
        // The adapter is given the live data's own list, so changes made through the live data
        // appear after the notify calls.
        initialTeaMaterialAdapter = new InitialTeaMaterialAdapter(R.layout.itme_initial_tea_material, selectTeaViewModel.getSelectTeaLiveData().getInitialTeaMaterialToShows());
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(initialTeaMaterialAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView_material);
        initialTeaMaterialAdapter.enableSwipeItem();
        // Items can be swiped only toward the start edge.
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START);
        initialTeaMaterialAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                // After each swipe gesture ends, the total weight is recomputed from the current
                // material list.
                selectTeaViewModel.getSelectTeaLiveData().sumTotalWeight();
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                // Each frame of the swipe paints a grey background and a large label at a fixed
                // position, using a new Paint every time.
                Paint paint = new Paint();
                paint.setTextSize(100);
                canvas.drawColor(Color.rgb(150, 150, 150));
                canvas.drawText("删除", 10f, 150f, paint);
            }
        });
        initialTeaMaterialAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's button fills in the tea's whole stock as the weight, then redraws only
                // that row.
                if (view.getId() == R.id.button_initial_tea_material_all_stock) {
                    selectTeaViewModel.getSelectTeaLiveData().setInitialTeaMaterialWeight(position,
                            selectTeaViewModel.getSelectTeaLiveData().getInitialTeaMaterialToShows().get(position).getInitialTea().getStock());
                    adapter.notifyItemChanged(position);
                }
            }
        });
        initialTeaMaterialAdapter.setWeightByString(new SetWeight() {
            @Override
            public void setWeightByString(int position, String weight) {
                Log.d(TAG, "setWeightByString: " + position + weight);
                // Text made only of '-' and '.', or empty, sets the weight to zero; anything else
                // is parsed as a double, e.g. "30" gives 30.0.
                if (!weight.matches("[-.]*")) {
                    selectTeaViewModel.getSelectTeaLiveData().setInitialTeaMaterialWeight(position, BigDecimal.valueOf(Double.parseDouble(weight)));
                    Log.d(TAG, "setWeightByString: " + position + "  " + weight);
                } else {
                    selectTeaViewModel.getSelectTeaLiveData().setInitialTeaMaterialWeight(position, BigDecimal.valueOf(0));
                }
            }
        });
        recyclerView_material.setAdapter(initialTeaMaterialAdapter);
        // Shown in place of the list while it has no items.
        initialTeaMaterialAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.item_empty, null));
        recyclerView_material.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView_material.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView_product = findViewById(R.id.tv_select_tea_product);
        productAdapter = new ProductAdapter(R.layout.item_select_tea_product, selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProducts());
        ItemDragAndSwipeCallback itemDragAndSwipeCallback1 = new ItemDragAndSwipeCallback(productAdapter);
        ItemTouchHelper itemTouchHelper1 = new ItemTouchHelper(itemDragAndSwipeCallback1);
        itemTouchHelper1.attachToRecyclerView(recyclerView_product);
        productAdapter.enableSwipeItem();
        itemDragAndSwipeCallback1.setSwipeMoveFlags(ItemTouchHelper.START);
        productAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            // Unlike the material list, swiping a product does not trigger any recalculation here.
            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                Paint paint = new Paint();
                paint.setTextSize(100);
                canvas.drawColor(Color.rgb(150, 150, 150));
                canvas.drawText("删除", 10f, 150f, paint);
            }
        });
        productAdapter.setSetWeightByString(new SetWeight() {
            @Override
            public void setWeightByString(int position, String weight) {
                Log.d(TAG, "setWeightByString: " + position + weight);
                // Same zero-or-parse rule as the material weights, applied to the product at this
                // position.
                if (!weight.matches("[-.]*")) {
                    selectTeaViewModel.getSelectTeaLiveData().setProductWeight(position, BigDecimal.valueOf(Double.parseDouble(weight)));
                    Log.d(TAG, "setWeightByString: " + position + "  " + weight);
                } else {
                    selectTeaViewModel.getSelectTeaLiveData().setProductWeight(position, BigDecimal.valueOf(0));
                }
            }
        });
        recyclerView_product.setAdapter(productAdapter);
        productAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.item_empty, null));
        recyclerView_product.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView_product.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; the result must carry an "initialTea" serializable in
        // its extras.
        if (resultCode == RESULT_OK) {
            InitialTea initialTea = (InitialTea) data.getExtras().getSerializable("initialTea");
            InitialTeaMaterialToShow initialTeaMaterialToShow = new InitialTeaMaterialToShow();
            initialTeaMaterialToShow.setInitialTea(initialTea);
            // A new material starts at weight zero; checkMaterial rejects zero, so the user must
            // type a weight before committing.
            initialTeaMaterialToShow.setInitial_tea_material_weight(BigDecimal.valueOf(0));
            // The request code chooses the major flag; any other code leaves the flag as
            // constructed.
            switch (requestCode) {
                case 100:
                    initialTeaMaterialToShow.setIs_major_initial_tea_material(true);
                    break;
                case 200:
                    initialTeaMaterialToShow.setIs_major_initial_tea_material(false);
                    break;
                default:
                    break;
            }
            // onActivityResult already runs on the main thread, where runOnUiThread runs the
            // action at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectTeaViewModel.getSelectTeaLiveData().addInitialTeaMaterialToShows(initialTeaMaterialToShow);
                }
            });
        }
    }

    void registerObserver() {
        // Bound to this activity's lifecycle, so updates only reach the views while it is started;
        // each branch below reacts to one change type.
        selectTeaViewModel.getSelectTeaLiveData().observe(this, new Observer<SelectTeaLiveData>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChanged(SelectTeaLiveData selectTeaLiveData) {
                Log.d(TAG, "onChanged: " + selectTeaLiveData.getChangeType());
                // Change type 1 renames every product from the current prefix and the type's text,
                // then redraws both lists.
                if (selectTeaLiveData.getChangeType() == 1) {
                    for (SelectTeaProduct product : selectTeaLiveData.getSelectTeaProducts()) {
                        product.setSelectedTeaName(selectTeaLiveData.getSelect_tea_product_prefix() + TeaConstant.getStrProductType(product.getProductType()));
                    }
                    initialTeaMaterialAdapter.notifyDataSetChanged();
                    productAdapter.notifyDataSetChanged();
                }
                if (selectTeaLiveData.getChangeType() == 3) {
                    // Change type 3 rewrites the summary line from the total weight, in kilograms.
                    tv_initial_tea_summary.setText("原料总重量：" + CommonUtil.getDecimalToStringZeroToZero(selectTeaLiveData.getTotalWeight()) + "公斤");
                }
                if (selectTeaLiveData.getChangeType() == 11) {
                    Log.d(TAG, "onChanged: " + selectTeaLiveData.getSelectTeaProducts());
                    for (SelectTeaProduct product : selectTeaLiveData.getSelectTeaProducts()) {
                        // Change type 11 derives names with getSelectTeaType(type - 3), undoing
                        // the which + 3 used when the product was added.
                        product.setSelectedTeaName(selectTeaLiveData.getSelect_tea_product_prefix() + TeaConstant.getSelectTeaType(product.getProductType() - 3));
                    }
                    productAdapter.notifyDataSetChanged();
                }
                if (selectTeaLiveData.getChangeType() == 12) {
                    productAdapter.notifyDataSetChanged();
                }
                if (selectTeaLiveData.getChangeType() == 31) {
                    // Change type 31 copies the process into the widgets; setting the text fires
                    // the text watchers, which write the same values back into the process.
                    tv_select_tea_process_date.setText(DateTimeUtil.getStrTimeStamp(selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().getSelectProcessDate()));
                    et_select_tea_info.setText(selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().getSelectProcessInfo());
                    // The cost field is left untouched when the process has no cost.
                    if (selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().getSelectProcessCost() != null) {
                        et_select_tea_cost.setText(CommonUtil.getDecimalToStringZeroToSpace(selectTeaLiveData.getSelectTeaProcess().getSelectProcessCost()));
                    }
                }
                if (selectTeaLiveData.getChangeType() == 32) {
                    // Change type 32 is what enables commit for a record that started out new.
                    btn_select_tea_commit.setEnabled(true);
                }
            }
        });
    }

    /**
     * Builds the outgoing state: the process's material list, each material's share of the total
     * weight, the fresh-leaf shares derived from them, and the server product list merged from the
     * shown products.
     */
    private void localSave(Byte status) {
        Log.d(TAG, "localSave: first" + selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProducts());
        List<InitialTeaMaterial> initialTeaMaterialList = new ArrayList<>();
        for (InitialTeaMaterialToShow initialTeaMaterialToShow : selectTeaViewModel.getSelectTeaLiveData().getInitialTeaMaterialToShows()) {
            InitialTeaMaterial initialTeaMaterial = new InitialTeaMaterial();
            initialTeaMaterial.setInitial_tea_id(initialTeaMaterialToShow.getInitialTea().getInitialTeaId());
            initialTeaMaterial.setIs_major_material(initialTeaMaterialToShow.getIs_major_initial_tea_material());
            initialTeaMaterial.setWeight(initialTeaMaterialToShow.getInitial_tea_material_weight());
            initialTeaMaterialList.add(initialTeaMaterial);
            // Runs once per material with the same growing list; with no materials it never runs,
            // so the process keeps whatever material list it already had.
            selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess().setInitialTeaMaterial(initialTeaMaterialList);
        }
        List<MaterialBrief> materialBriefs = new ArrayList<>();
        List<MaterialBrief> freshLeafMaterialBriefs = new ArrayList<>();
        // Skipped for an empty list or a zero total, because the division below would throw
        // ArithmeticException on a zero divisor.
        if (selectTeaViewModel.getSelectTeaLiveData().getInitialTeaMaterialToShows().size() != 0 && selectTeaViewModel.getSelectTeaLiveData().getTotalWeight().compareTo(BigDecimal.ZERO) != 0) {
            for (InitialTeaMaterialToShow initialTeaMaterialToShow : selectTeaViewModel.getSelectTeaLiveData().getInitialTeaMaterialToShows()) {
                MaterialBrief materialBrief = new MaterialBrief();
                materialBrief.setIs_major_material(initialTeaMaterialToShow.getIs_major_initial_tea_material());
                materialBrief.setMaterial_id(initialTeaMaterialToShow.getInitialTea().getInitialTeaId());
                BigDecimal initial_tea_material_total = selectTeaViewModel.getSelectTeaLiveData().getTotalWeight();
                // Share = weight / total, rounded half-up to 4 places: 30 of 120 gives 0.2500, and
                // 1 of 3 gives 0.3333.
                materialBrief.setPercent(initialTeaMaterialToShow.getInitial_tea_material_weight().divide(initial_tea_material_total, 4, BigDecimal.ROUND_HALF_UP));
                // Entries are appended per material and not merged by material id, so the same
                // fresh leaf can appear more than once.
                for (MaterialBrief subFreshLeafMaterialBriefs : initialTeaMaterialToShow.getInitialTea().getFreshLeafMaterialBrief()) {
                    MaterialBrief freshLeafMaterialBrief = new MaterialBrief();
                    freshLeafMaterialBrief.setMaterial_id(subFreshLeafMaterialBriefs.getMaterial_id());
                    // A fresh leaf counts as major only when it is major within its tea and that
                    // tea is a major material here.
                    freshLeafMaterialBrief.setIs_major_material(subFreshLeafMaterialBriefs.isIs_major_material() && materialBrief.isIs_major_material());
                    // The nested share is the product of the two shares: 0.5000 × 0.2500 =
                    // 0.12500000, scaled to 0.1250.
                    freshLeafMaterialBrief.setPercent(subFreshLeafMaterialBriefs.getPercent().multiply(materialBrief.getPercent()).setScale(4, BigDecimal.ROUND_HALF_UP));
                    freshLeafMaterialBriefs.add(freshLeafMaterialBrief);
                }
                materialBriefs.add(materialBrief);
            }
        }
        for (SelectTeaProduct product : selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProducts()) {
            boolean in = false;
            for (SelectTeaProduct productFromServer : selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProductsFromServer()) {
                // Products are matched by type only, so the server list holds one entry per type,
                // and two shown products of the same type both write into it, the later one
                // winning.
                if (product.getProductType() == productFromServer.getProductType()) {
                    productFromServer.setAmount(product.getAmount());
                    productFromServer.setSelectedTeaName(product.getSelectedTeaName());
                    productFromServer.setSalePrice(product.getSalePrice());
                    productFromServer.setExFactoryPrice(product.getExFactoryPrice());
                    productFromServer.setFreshLeafMaterial(product.getFreshLeafMaterial());
                    productFromServer.setInitialTeaMaterial(product.getInitialTeaMaterial());
                    in = true;
                }
            }
            // A type not yet on the server list is appended as a new copy, which the next save
            // sends as a new product.
            if (!in) {
                SelectTeaProduct selectTeaProduct = new SelectTeaProduct();
                selectTeaProduct.setProductType(product.getProductType());
                selectTeaProduct.setAmount(product.getAmount());
                selectTeaProduct.setSelectedTeaName(product.getSelectedTeaName());
                selectTeaProduct.setSalePrice(product.getSalePrice());
                selectTeaProduct.setExFactoryPrice(product.getExFactoryPrice());
                selectTeaProduct.setFreshLeafMaterial(product.getFreshLeafMaterial());
                selectTeaProduct.setInitialTeaMaterial(product.getInitialTeaMaterial());
                selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProductsFromServer().add(selectTeaProduct);
                Log.d(TAG, "localSave: insert to server " + product);
            }
        }
        for (SelectTeaProduct productFromServer : selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProductsFromServer()) {
            // Every server product gets source 1, a stock equal to its amount, the given status,
            // and the same two material lists, overwriting the per-product lists copied above.
            productFromServer.setSource((byte) 1);
            productFromServer.setStock(productFromServer.getAmount());
            productFromServer.setStatus(status);
            productFromServer.setFreshLeafMaterial(freshLeafMaterialBriefs);
            productFromServer.setInitialTeaMaterial(materialBriefs);
            Log.d(TAG, "localSave: " + productFromServer);
        }
        //已删除的产品把数量和库存置为-1，保存时同步至远端
        for (SelectTeaProduct productFromServer : selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProductsFromServer()) {
            boolean in = false;
            for (SelectTeaProduct product : selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProducts()) {
                if (productFromServer.getProductType() == product.getProductType()) {
                    in = true;
                }
            }
            // Runs after the stock assignment above, so the -1 values are not overwritten for
            // types no longer shown.
            if (!in) {
                productFromServer.setAmount(BigDecimal.valueOf(-1));
                productFromServer.setStock(BigDecimal.valueOf(-1));
            }
        }
    }

    private void saveServer(int status) {
        // Only a commit stamps the commit time, and it does so on every server product, including
        // the ones marked -1.
        if (status == 2) {
            for (SelectTeaProduct productFromServer : selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProductsFromServer()) {
                productFromServer.setCommitTime(DateTimeUtil.getCurrentDate());
            }
        }
        // Timestamps go through TimestampTypeAdapter and other dates use the given pattern; the
        // callback below reuses this Gson to parse the reply.
        final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // Three form fields carry the process JSON, the product list JSON and the status as JSON
        // text, e.g. "1" for save and "2" for commit.
        FormBody requestBody = new FormBody.Builder()
                .add("selectteaprocess", gson.toJson(selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProcess()))
                .add("selectteaproducts", gson.toJson(selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProductsFromServer()))
                .add("type", gson.toJson(status))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://www.server.example:8084/api/tea/selecttea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so every widget update below goes
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The status picks which button to re-enable, matching the one disabled before the
                // call.
                if (status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_select_tea_save.setEnabled(true);
                            WidgetUtil.showDialogSave(SelectTeaActivity.this, "保存数据失败！", 1);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_select_tea_commit.setEnabled(true);
                            WidgetUtil.showDialogSave(SelectTeaActivity.this, "入库失败！", 1);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Any non-2xx status is routed to the same failure handling as a network
                    // error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                // Values are read as strings: "result" must be a number in text form for parseInt,
                // and the nested product list and process must arrive as JSON-encoded strings,
                // which are parsed a second time below.
                Map<String, String> map = gson.fromJson(result, Map.class);
                //保存服务器是否成功
                int transaction_result = Integer.parseInt(map.get("result"));
                if (status == 1) {
                    // A result of 0 takes the success path; any other number is reported as a
                    // failure.
                    if (transaction_result == 0) {
                        //获得所有的产品
                        Type productListType = new TypeToken<ArrayList<SelectTeaProduct>>() {
                        }.getType();
                        List<SelectTeaProduct> selectTeaProductList = gson.fromJson(map.get("selectTeaProductList"), productListType);
                        //获得加工过程
                        SelectTeaProcess tempSelectTeaProcess = gson.fromJson(map.get("selectTeaProcess"), SelectTeaProcess.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's copy of the process and products replaces the local
                                // ones, so the next save merges into the returned products;
                                // is_save lets cancel() finish without asking.
                                selectTeaViewModel.getSelectTeaLiveData().setSelectTeaProcess(tempSelectTeaProcess);
                                RefreshProduct(selectTeaProductList);
                                selectTeaViewModel.getSelectTeaLiveData().setIs_save(true);
                                WidgetUtil.showDialogSave(SelectTeaActivity.this, "保存成功！", 1);
                                btn_select_tea_save.setEnabled(true);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WidgetUtil.showDialogSave(SelectTeaActivity.this, "保存数据失败！", 1);
                                btn_select_tea_save.setEnabled(true);
                            }
                        });
                    }
                } else {
                    if (transaction_result == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog receives 2 here instead of the 1 used everywhere
                                // else, and the commit button stays disabled.
                                WidgetUtil.showDialogSave(SelectTeaActivity.this, "入库成功！", 2);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WidgetUtil.showDialogSave(SelectTeaActivity.this, "入库失败", 1);
                                btn_select_tea_commit.setEnabled(true);
                            }
                        });
                    }
                }
            }
        });
    }

    private void cancel() {
        // Unsaved work gets a confirmation with a stay choice and a leave choice; saved work
        // finishes immediately.
        if (!selectTeaViewModel.getSelectTeaLiveData().isIs_save()) {
            //跳出确认对话框，需不需要保存
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SelectTeaActivity.this);
            builder.setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing else happens here; the dialog closes on its own after the button is
                    // pressed.
                    return;
                }
            }).setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setTitle("提醒！").setMessage("退出后数据不会保存，如果需要保存请按保存按钮！").show();
        } else {
            finish();
        }
    }


    /**
     * Only an existing record loads anything; the intent must carry the chosen product under
     * "selectteaitem", whose process id selects the record to fetch.
     */
    public void getDataFromServer() {
        if (!is_new_created) {
            Intent intent = getIntent();
            SelectTeaProduct selectTeaProduct = (SelectTeaProduct) intent.getExtras().getSerializable("selectteaitem");
            if (selectTeaProduct.getStatus() == 2) {
                //已入库的挑拣信息只能查看，不能修改
                btn_select_tea_commit.setVisibility(View.GONE);
                btn_select_tea_save.setVisibility(View.GONE);
            } else {
                // A record that is not yet committed can still be edited, but printing stays off.
                btn_select_tea_print.setEnabled(false);
            }
            Log.d(TAG, "getType: " + selectTeaProduct);
            final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            FormBody requestBody = new FormBody.Builder().add("selectteaprocessID", gson.toJson(selectTeaProduct.getSelectProcessId())).build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url("http://www.server.example:8084/api/tea/selectteaprocessdetail")
                    .addHeader("jwtToken", MyToken.getToken())
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: " + result);
                    // Same format rule as saveServer: the process, products and materials must
                    // each be JSON-encoded strings inside the reply.
                    Map<String, String> map = gson.fromJson(result, Map.class);
                    //获得了加工过程
                    final SelectTeaProcess tempSelectTeaProcess = gson.fromJson(map.get("selectTeaProcess"), SelectTeaProcess.class);
                    //获得了加工过程对应了产品
                    List<SelectTeaProduct> tempSelectTeaProductList = gson.fromJson(map.get("selectTeaProducts"), new TypeToken<ArrayList<SelectTeaProduct>>() {
                    }.getType());
                    //获得原料
                    List<InitialTea> initialTeas = gson.fromJson(map.get("initialTeaMaterials"), new TypeToken<ArrayList<InitialTea>>() {
                    }.getType());
                    Log.d(TAG, "onResponse: initialTeas1" + initialTeas);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The process is set first so the observer can fill the date, info and
                            // cost fields before the lists are rebuilt.
                            selectTeaViewModel.getSelectTeaLiveData().setSelectTeaProcess(tempSelectTeaProcess);
                            RefreshMaterial(tempSelectTeaProcess, initialTeas);
                            // The product list is skipped when the reply has none; the material
                            // list is null-checked inside RefreshMaterial.
                            if (tempSelectTeaProductList != null) {
                                RefreshProduct(tempSelectTeaProductList);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Pairs each returned tea with the process material entry that has the same id to get its
     * weight and major flag, then adds the rows to the live data in that order.
     */
    private void RefreshMaterial(SelectTeaProcess selectTeaProcess, List<InitialTea> initialTeas) {
        Log.d(TAG, "RefreshMaterial: " + initialTeas);
        Log.d(TAG, "RefreshMaterial: process" + selectTeaProcess);
        List<InitialTeaMaterialToShow> initialTeaMaterialToShows = new ArrayList<>();
        // With no teas, nothing is added and the material list stays as it was.
        if (initialTeas != null) {
            for (InitialTea initialTea : initialTeas) {
                InitialTeaMaterialToShow initialTeaMaterialToShow = new InitialTeaMaterialToShow();
                initialTeaMaterialToShow.setInitialTea(initialTea);
                // A tea with no matching entry is skipped, and a tea matching two entries is added
                // twice, sharing one row object.
                for (InitialTeaMaterial initialTeaMaterial : selectTeaProcess.getInitialTeaMaterial()) {
                    if (initialTeaMaterial.getInitial_tea_id().equals(initialTea.getInitialTeaId())) {
                        initialTeaMaterialToShow.setInitial_tea_material_weight(initialTeaMaterial.getWeight());
                        if (initialTeaMaterial.isIs_major_material()) {
                            initialTeaMaterialToShow.setIs_major_initial_tea_material(initialTeaMaterial.isIs_major_material());
                            // Majors are inserted at the front, so they lead the list in reverse
                            // of their input order: majors A then B end up as B, A, followed by
                            // the non-majors in order.
                            initialTeaMaterialToShows.add(0, initialTeaMaterialToShow);

                        } else {
                            initialTeaMaterialToShow.setIs_major_initial_tea_material(initialTeaMaterial.isIs_major_material());
                            initialTeaMaterialToShows.add(initialTeaMaterialToShow);
                        }
                    }
                }
            }
            for (InitialTeaMaterialToShow materialToShow : initialTeaMaterialToShows) {
                Log.d(TAG, "RefreshMaterial: add" + materialToShow);
                selectTeaViewModel.getSelectTeaLiveData().addInitialTeaMaterialtoShow(materialToShow);
            }
        }
    }

    /**
     * Empties the shown product list one row at a time, then replaces the server product list with
     * the given one and shows each of its products through addSelectTeaProductWithName.
     */
    private void RefreshProduct(List<SelectTeaProduct> selectTeaProducts) {
        int count = selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProducts().size();
        Log.d(TAG, "run: " + count);
        for (int i = 0; i < count; i++) {
            selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProducts().remove(0);
            // Each removal is reported at index 0 because the list shifts up after every
            // remove(0).
            productAdapter.notifyItemRemoved(0);
        }
        selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProductsFromServer().clear();
        //将从远程获得的数据保存下来以便保存到远程的时候直接操作
        selectTeaViewModel.getSelectTeaLiveData().setSelectTeaProductsFromServer(selectTeaProducts);
        for (SelectTeaProduct selectTeaProduct : selectTeaProducts) {
            Log.d(TAG, "RefreshProduct: " + selectTeaProduct.getSelectedTeaName());
            selectTeaViewModel.getSelectTeaLiveData().addSelectTeaProductWithName(selectTeaProduct);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses get the same unsaved-changes prompt as the toolbar arrow and the cancel
        // button.
        cancel();
    }

    /**
     * Fails on the first bad row: first when the list is empty, then per row when the weight
     * exceeds the stock, and only then when the weight is not above zero.
     */
    private Map<String, Object> checkMaterial(List<InitialTeaMaterialToShow> initialTeaMaterialToShows) {
        Map<String, Object> map = new HashMap<>();
        if (initialTeaMaterialToShows == null || initialTeaMaterialToShows.size() == 0) {
            map.put("result", false);
            map.put("msg", "必须至少选择一种原料！");
            return map;
        }
        for (InitialTeaMaterialToShow initialTeaMaterialToShow : initialTeaMaterialToShows) {
            // BigDecimal.compareTo returns -1, 0 or 1 and ignores scale; weight 5 against stock 3
            // gives 1 and fails, while weight 3 against stock 3.00 gives 0 and passes.
            if (initialTeaMaterialToShow.getInitial_tea_material_weight().compareTo(initialTeaMaterialToShow.getInitialTea().getStock()) == 1) {
                map.put("result", false);
                map.put("msg", "输入原料重量不能大于当前库存！");
                return map;
            }
            // A weight of 0 or 0.00 compares as 0, which is not 1, so untouched rows that still
            // hold the starting zero fail here.
            if (initialTeaMaterialToShow.getInitial_tea_material_weight().compareTo(BigDecimal.valueOf(0)) != 1) {
                map.put("result", false);
                map.put("msg", "部分原料没有输入重量或输入重量不大于0！");
                return map;
            }
        }
        map.put("result", true);
        map.put("msg", "原料输入合理！");
        return map;
    }

    /**
     * Requires at least one product and an amount above zero on each; prices and names are not
     * checked.
     */
    private Map<String, Object> checkProduct(List<SelectTeaProduct> selectTeaProducts) {
        Log.d(TAG, "checkProduct: ");
        Map<String, Object> map = new HashMap<>();
        if (selectTeaProducts == null || selectTeaProducts.size() == 0) {
            Log.d(TAG, "checkProduct: 1");
            map.put("result", false);
            map.put("msg", "必须选择一种产品！");
            return map;
        }
        for (SelectTeaProduct selectTeaProduct : selectTeaProducts) {
            // An amount of 0 gives 0 and fails; any positive amount such as 0.5 gives 1 and
            // passes.
            if (selectTeaProduct.getAmount().compareTo(BigDecimal.ZERO) != 1) {
                Log.d(TAG, "checkProduct: 2");
                map.put("result", false);
                map.put("msg", "产品重量必须大于0！");
                return map;
            }
        }
        map.put("result", true);
        map.put("msg", "产品输入合理！");
        return map;

    }

    /**
     * Assigned in onCreate and handed to MntPrntStaThread when the printer needs connecting.
     */
    MntPrntStaHandler handler;

    private void pickUpTeaPrint() {
        // Disabled for the whole print attempt; only the already-connected branch below turns it
        // back on.
        btn_select_tea_print.setEnabled(false);
        // Called from a click on the main thread, so this action runs at once rather than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "pickUpTeaPrint: ");
                // When this connection reports no connection, a MntPrntStaThread is started with
                // the handler; otherwise the button is re-enabled immediately.
                if (!DeviceConnFactoryManager.getDeviceConnFactoryManagers(SelectTeaActivity.this, 1)[1].getConnState()) {
                    new MntPrntStaThread(SelectTeaActivity.this, handler).start();
                } else {
                    btn_select_tea_print.setEnabled(true);
                }
                // The send loop runs in both branches and prints one ticket per product in the
                // shown list, not the server list.
                for (SelectTeaProduct selectTeaProduct : selectTeaViewModel.getSelectTeaLiveData().getSelectTeaProducts()) {
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers(SelectTeaActivity.this, 2)[1].
                            sendDataImmediately(
                                    PrintModel.printMadeTea(new PrintTeaInfo(selectTeaProduct)));
                }


            }
        });
    }


}
