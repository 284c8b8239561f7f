/*
 * Runs one refine-processing record: the user picks stock materials and adds finished products,
 * saves a draft or commits the record to the server, and can print product labels. Screen state
 * lives in the view model's live data, whose material and product lists back the two RecyclerView
 * adapters directly. The observer redraws views according to the live data's change type. Before
 * every save or commit, localSave folds the on-screen lists into the process object and the
 * product list that is sent to the server. saveServer then posts both as JSON and applies the
 * reply on the UI thread. When the screen opens an existing record, getDataFromServer loads it and
 * refills both lists.
 */
package com.selretix.teajxc;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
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
import com.selretix.teajxc.adapter.RefineTeaProductAdapter;
import com.selretix.teajxc.adapter.SelectTeaMaterialAdapter;
import com.selretix.teajxc.adapter.SetWeight;
import com.selretix.teajxc.bean.MaterialBrief;
import com.selretix.teajxc.bean.PrintTeaInfo;
import com.selretix.teajxc.bean.RefineTeaProcess;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.bean.SelectTeaMaterial;
import com.selretix.teajxc.bean.SelectTeaMaterialToShow;
import com.selretix.teajxc.bean.SelectTeaProduct;
import com.selretix.teajxc.bluetoothprinter.DeviceConnFactoryManager;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.handler.MntPrntStaHandler;
import com.selretix.teajxc.handler.MntPrntStaThread;
import com.selretix.teajxc.livedatas.RefineTeaLiveData;
import com.selretix.teajxc.livedatas.RefineTeaViewModel;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.PrintModel;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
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

/**
 * Activity that edits one refine process. All editable data sits in refineTeaViewModel's live
 * data, so the widgets and adapters only reflect and update that object.
 */
public class RefineTeaActivity extends AppCompatActivity {
    private static final String TAG = "RefineTeaActivity";
    RefineTeaViewModel refineTeaViewModel;
    TextView tv_refine_tea_process_date;
    TextView tv_refine_tea_cost_unit;
    EditText et_refine_tea_cost;
    EditText et_refine_tea_info;
    TextView tv_select_major_material;
    TextView tv_select_other_material;
    TextView tv_select_tea_summary;
    TextView tv_total_select_tea_weight;
    RecyclerView recyclerView_material;
    RecyclerView recyclerView_product;
    Button btn_select_tea_save;
    Button btn_select_tea_commit;
    Button btn_select_tea_print;
    Button btn_select_tea_cancel;
    SelectTeaMaterialAdapter selectTeaMaterialAdapter;
    RefineTeaProductAdapter productAdapter;
    MaterialToolbar mtb;
    TextView tv_add_product;
    /**
     * Print-status handler built on the main looper around the print button; pickUpTeaPrint hands
     * it to MntPrntStaThread when the printer is not connected.
     */
    MntPrntStaHandler handler;

    /**
     * True for a new record and false when opening a saved one. getType overwrites it from the
     * launching intent, and initButton and getDataFromServer read it afterwards.
     */
    boolean is_new_created = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refine_tea);
        getSupportActionBar().hide();
        mtb = findViewById(R.id.refine_tea_mtb);
        mtb.setTitle("精加工");
        mtb.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quit();
            }
        });

        // The view model has to exist before getType, because getType may mark the live data as
        // saved.
        refineTeaViewModel = new ViewModelProvider(this).get(RefineTeaViewModel.class);
        getType();

        // The order matters: initButton reads is_new_created, which getType has just set, and it
        // must find the date and cost views that initWidget bound. registerObserver comes before
        // getDataFromServer so that data loaded from the server is observed.
        initWidget();
        initButton();
        initRecycler();
        registerObserver();
        // Runs after initButton because it hides or disables buttons that initButton created.
        getDataFromServer();
        // Created last; it is only needed once the user presses print.
        handler = new MntPrntStaHandler(getMainLooper(),btn_select_tea_print);
    }

    /**
     * Reads the launch mode from the intent extras. For an existing record it also marks the live
     * data as saved, so quit closes the screen without the unsaved-data prompt until the user
     * edits something.
     */
    private void getType() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Defaults to true when the extra is absent, so a caller that passes no flag gets a new
        // record.
        is_new_created = bundle.getBoolean("isNewCreated", true);
        if (!is_new_created) {
            refineTeaViewModel.getRefineTeaLiveData().setIs_save(true);
        }

    }

    /**
     * Binds the header widgets and wires each one to write straight into the live data's
     * RefineTeaProcess. No separate "apply" step runs before saving.
     */
    private void initWidget() {
        tv_refine_tea_process_date = findViewById(R.id.tv_refine_tea_process_date);
        // The process date starts as today, both in the text and in the model. This keeps the
        // model's date set even if the user never opens the picker.
        tv_refine_tea_process_date.setText(DateTimeUtil.getStrCurrentDate());
        refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().setRefineProcessDate(DateTimeUtil.getCurrentDate());

        tv_refine_tea_process_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar =  Calendar.getInstance();
                // The picker opens on today's date, not on the stored date. Calendar.MONTH is
                // zero-based, which matches what DatePickerDialog expects.
                DatePickerDialog datePickerDialog = new DatePickerDialog(RefineTeaActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // The picker's year, zero-based month and day go unchanged to DateTimeUtil
                        // for both the display text and the stored date, so the two always agree.
                        tv_refine_tea_process_date.setText(DateTimeUtil.getStrHistoryDate(i,i1,i2));
                        refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().setRefineProcessDate(DateTimeUtil.getHistoryDate(i,i1,i2));
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        tv_refine_tea_cost_unit = findViewById(R.id.tv_refine_tea_cost_unit);
        tv_refine_tea_cost_unit.setText("元");
        et_refine_tea_info = findViewById(R.id.et_refine_tea_info);
        // Copies every edit of the info field into the process immediately.
        et_refine_tea_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().setRefineProcessInfo(editable.toString());
            }
        });
        et_refine_tea_cost = findViewById(R.id.et_refine_tea_cost);
        // Keeps the process cost in step with the cost field on every keystroke.
        et_refine_tea_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The pattern matches text made only of '-' and '.', including empty text. In that
                // case the cost becomes 0 instead of being parsed. For example, "12.5" stores
                // 12.5, while "", "-" or "." store 0. Any other text goes to Double.parseDouble,
                // so input such as "1.2.3" throws.
                if(!editable.toString().matches("[-.]*")){
                    refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().setRefineProcessCost(BigDecimal.valueOf(Double.parseDouble(editable.toString())));
                }else {
                    refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().setRefineProcessCost(BigDecimal.valueOf(0));
                }

            }
        });
        // Opens the stock picker in major-material mode. Request code 100 tells onActivityResult
        // to flag the returned row as major.
        tv_select_major_material = findViewById(R.id.tv_pick_major_from_stock);
        tv_select_major_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RefineTeaActivity.this, BrowseSelectTeaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_select_tea", true);
                bundle.putBoolean("is_major_material", true);
                intent.putExtras(bundle);
                // The picker's result comes back through onActivityResult with this request code.
                startActivityForResult(intent, 100);
            }
        });
        // Opens the same picker for secondary materials. Request code 200 makes onActivityResult
        // flag the row as not major.
        tv_select_other_material = findViewById(R.id.tv_pick_other_from_stock);
        tv_select_other_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RefineTeaActivity.this, BrowseSelectTeaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_select_tea", true);
                bundle.putBoolean("is_major_material", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            }
        });
        tv_select_tea_summary = findViewById(R.id.tv_select_tea_summary);
        tv_add_product = findViewById(R.id.tv_refine_tea_add_product);
        // Adding a product takes two dialogs: first a list of refine types, then a form for spec,
        // amount and prices.
        tv_add_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] refineTeaType = TeaConstant.getAllRefineTeaType();
                AlertDialog.Builder builder = new AlertDialog.Builder(RefineTeaActivity.this);
                builder.setTitle("增加产品");
                // The chosen index maps to a product type by adding 10, so index 0 becomes type
                // 10. The same offset gives the type label and the unit text shown in the form.
                builder.setItems(refineTeaType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RefineTeaProduct refineTeaProduct = new RefineTeaProduct();
                        // refine product types start at 10
                        refineTeaProduct.setProductType((byte) (i+10));
                        refineTeaProduct.setTypeUnit(TeaConstant.getRefineTeaType(i + 10));
                             // The form reuses input_spec_dialog_layout, the same layout as the
                             // edit dialog in initRecycler. Its labels are prefixed with the
                             // chosen type's name.
                             AlertDialog.Builder builder1 = new AlertDialog.Builder(RefineTeaActivity.this);
                             LayoutInflater inflater = getLayoutInflater();
                             View view = inflater.inflate(R.layout.input_spec_dialog_layout,null);
                             builder1.setView(view);
                             EditText et_spec_weight = view.findViewById(R.id.et_spec_weight);
                             EditText et_product_amount = view.findViewById(R.id.et_product_amount);
                             EditText et_ex_factory_price = view.findViewById(R.id.et_ex_factory_price);
                             EditText et_sale_price = view.findViewById(R.id.et_sale_price);
                             TextView tv_amount_unit = view.findViewById(R.id.tv_product_amount_unit);
                             TextView tv_product_amount = view.findViewById(R.id.tv_product_amount);
                             tv_product_amount.setText(TeaConstant.getRefineTeaType(i+10) + "数量：");
                             TextView tv = view.findViewById(R.id.tv_spec_weight);
                             tv.setText(TeaConstant.getRefineTeaType(i+10) + "规格：");
                             tv_amount_unit.setText(TeaConstant.getProductUnit(i+10));
                             // On confirm, only fields that hold parsable text are copied into the
                             // new product, and the rest keep the product's default values. The
                             // product is added even when every field is left empty.
                             builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     // Spec and amount are whole numbers parsed with
                                     // Integer.parseInt, so decimal text would throw.
                                     if (!TextUtils.isEmpty(et_spec_weight.getText().toString())) {
                                         refineTeaProduct.setSpec(Integer.parseInt(et_spec_weight.getText().toString()));
                                         Log.d(TAG, "onClick: " + refineTeaProduct);
                                     }
                                     if (!TextUtils.isEmpty(et_product_amount.getText().toString())) {
                                         refineTeaProduct.setAmount(Integer.parseInt(et_product_amount.getText().toString()));
                                         Log.d(TAG, "onClick: " + refineTeaProduct);
                                     }
                                     // Prices use the same "[-.]*" test as the cost field, so an
                                     // empty price or one made only of '-' and '.' is left unset
                                     // rather than set to zero.
                                     if (!et_ex_factory_price.getText().toString().matches("[-.]*")) {
                                         refineTeaProduct.setExFactoryPrice(BigDecimal.valueOf(Double.parseDouble(et_ex_factory_price.getText().toString())));
                                     }
                                     if (!et_sale_price.getText().toString().matches("[-.]*")) {
                                         refineTeaProduct.setSalePrice(BigDecimal.valueOf(Double.parseDouble(et_sale_price.getText().toString())));
                                     }

                                     // Adding goes through the live data, which owns the list
                                     // backing productAdapter.
                                     refineTeaViewModel.getRefineTeaLiveData().addRefineTeaProduct(refineTeaProduct);

                                 }
                             });
                             builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialogInterface1, int i) {
                                     dialogInterface.dismiss();
                                 }
                             });
                             builder1.show();

                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     * Wires the four bottom buttons. Save and commit both call localSave first, because saveServer
     * only sends what localSave has built.
     */
    private void initButton() {
        btn_select_tea_cancel = findViewById(R.id.button_select_tea_cancel);
        btn_select_tea_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quit();
            }
        });
        // Save never validates: it snapshots with status 1 and posts type 1 to the server.
        btn_select_tea_save = findViewById(R.id.button_select_tea_save);
        btn_select_tea_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localSave((byte) 1);
                // Disabled while the request is in flight; every branch of saveServer's callback
                // turns it back on.
                btn_select_tea_save.setEnabled(false);
                saveServer(1);
            }
        });
        btn_select_tea_print = findViewById(R.id.button_select_tea_print);
        // A new record starts with print and commit disabled. Commit is turned on by the
        // observer's change type 32.
        if (is_new_created) {
            btn_select_tea_print.setEnabled(false);
        }
        btn_select_tea_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickUpTeaPrint();
            }
        });
        // Commit snapshots with status 2, then checks materials and then products. Only when both
        // checks pass does it post type 2.
        btn_select_tea_commit = findViewById(R.id.button_select_tea_commit);
        if (is_new_created) {
            btn_select_tea_commit.setEnabled(false);
        }
        btn_select_tea_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // localSave runs before validation, so the snapshot with status 2 is built even
                // when a check then fails and nothing is sent.
                localSave((byte) 2);

                // Each check returns a map holding a Boolean under "result" and a message under
                // "msg". The message is shown as is when the check fails.
                Map<String, Object> check_material_result = checkMaterial(refineTeaViewModel.getRefineTeaLiveData().getSelectTeaMaterialToShows());

                if (!(Boolean) check_material_result.get("result")) {
                    WidgetUtil.showDialogAlert(RefineTeaActivity.this,
                            (String) check_material_result.get("msg"));
                } else {
                    Map<String, Object> check_product_result = checkProduct(refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts());
                    if (!(Boolean) check_product_result.get("result")) {
                        WidgetUtil.showDialogAlert(RefineTeaActivity.this,
                                (String) check_product_result.get("msg"));
                    } else {
                        // Commit stays disabled after a successful commit; saveServer turns it
                        // back on only on failure.
                        btn_select_tea_commit.setEnabled(false);
                        saveServer(2);

                    }
                }

            }
        });
    }

    /**
     * Checks products in list order and stops at the first problem. An empty or null list fails.
     * Otherwise the first product whose amount is not above 0, or whose spec is not above 0, fails
     * with that field's message. If the list is [amount 5 spec 0, amount 0 spec 100], the spec
     * message is reported, from the first product.
     */
    private Map<String, Object> checkProduct(List<RefineTeaProduct> refineTeaProducts) {
        Map<String, Object> result = new HashMap<>();
        Boolean is_valid = false;
        if (refineTeaProducts == null || refineTeaProducts.size() == 0) {
            result.put("result", is_valid);
            result.put("msg", "必须选择一种产品！");
            return result;
        }
        // Amount is tested before spec, so a product with both at 0 reports the amount message.
        for (RefineTeaProduct refineTeaProduct : refineTeaProducts) {
            if (refineTeaProduct.getAmount() <= 0) {
                result.put("result", is_valid);
                result.put("msg", "产品数量必须大于0，请重新输入！");
                return result;
            }

            if (refineTeaProduct.getSpec() <= 0) {
                result.put("result", is_valid);
                result.put("msg", "产品规格必须大于0，请重新输入！");
                return result;
            }
        }
        result.put("result", true);
        result.put("msg", "产品输入合理！");
        return result;
    }

    /**
     * Checks materials in list order and stops at the first failure. An empty or null list fails.
     * A weight above the row's stock fails. A weight of zero or below fails. After the loop, at
     * least one row must be major. Because any non-positive weight already returns, reaching the
     * end means every weight was positive.
     */
    private Map<String, Object> checkMaterial(List<SelectTeaMaterialToShow> selectTeaMaterialToShows) {
        Map<String, Object> result = new HashMap<>();
        Boolean is_valid = false;
        if (selectTeaMaterialToShows == null || selectTeaMaterialToShows.size() == 0) {
            result.put("result", is_valid);
            result.put("msg", "请至少选择一种原料！");
            return result;
        }
        Boolean is_exist_major = false;
        for (SelectTeaMaterialToShow selectTeaMaterialToShow : selectTeaMaterialToShows) {
            // compareTo returns 1 only when the entered weight exceeds stock. A weight equal to
            // stock passes, so using all the stock is allowed.
            if (selectTeaMaterialToShow.getSelect_tea_material_weight().compareTo(selectTeaMaterialToShow.getSelectTeaProduct().getStock()) == 1) {
                result.put("result", is_valid);
                result.put("msg", "原料输入的数量大于库存数量，请重新输入！");
                return result;
            }
            // A positive weight continues the loop. Zero or a negative weight falls to the else
            // branch and ends the check.
            if (selectTeaMaterialToShow.getSelect_tea_material_weight().compareTo(BigDecimal.ZERO) == 1) {
                // Once any major row with a positive weight has been seen, the flag stays true for
                // the rest of the loop.
                if (selectTeaMaterialToShow.getIs_major_select_tea_material() || is_exist_major) {
                    is_exist_major = true;
                    continue;
                }
            } else {
                result.put("result", is_valid);
                result.put("msg", "部分原料没有输入重量或输入重量不大于0！");
                return result;
            }
        }
        // Reached only when every row had a positive weight within stock, so the only remaining
        // failure is that no row is major.
        if (!is_exist_major) {
            result.put("result", is_valid);
            result.put("msg", "没有选择主料！");
            return result;
        }
        result.put("result", true);
        result.put("msg", "原料输入合理！");
        return result;
    }

    /**
     * Sets up both lists. Each adapter is built on the live data's own list object, so changes
     * made through the live data appear once the adapter is notified.
     */
    private void initRecycler() {
        recyclerView_material = findViewById(R.id.rv_select_tea_material);
        tv_total_select_tea_weight = findViewById(R.id.tv_select_tea_summary);
        // The adapter shares getSelectTeaMaterialToShows() with the live data. Swiping a row away
        // therefore removes it from the data that localSave and checkMaterial read.
        selectTeaMaterialAdapter = new SelectTeaMaterialAdapter(R.layout.itme_initial_tea_material, refineTeaViewModel.getRefineTeaLiveData().getSelectTeaMaterialToShows());
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(selectTeaMaterialAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        // Swipe support needs the ItemTouchHelper attached to the RecyclerView as well as
        // enableSwipeItem on the adapter.
        itemTouchHelper.attachToRecyclerView(recyclerView_material);

        selectTeaMaterialAdapter.enableSwipeItem();
        // Rows can only be swiped toward the start edge.
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START);
        selectTeaMaterialAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                // After a swipe gesture ends, the total weight is recomputed, so removing a row
                // updates the total shown in the summary.
                refineTeaViewModel.getRefineTeaLiveData().sumTotalWeight();
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                Paint paint = new Paint();
                paint.setTextSize(100);

                // While a row is being swiped, the exposed area is painted grey with a large text
                // label at a fixed position.
                canvas.drawColor(Color.rgb(150, 150, 150));
                canvas.drawText("删除", 10, 150, paint);

            }
        });

        selectTeaMaterialAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The all-stock button fills that row's weight with the product's full stock, then
                // redraws only that row.
                if (view.getId() == R.id.button_select_tea_material_all_stock) {
                    refineTeaViewModel.getRefineTeaLiveData().setSelectTeaMaterialWeight(position, refineTeaViewModel.getRefineTeaLiveData().getSelectTeaMaterialToShows().get(position).getSelectTeaProduct().getStock());
                    adapter.notifyItemChanged(position);
                }
            }
        });
        // The adapter reports typed weights as strings. They are stored with the same rule as the
        // cost field: text made only of '-' and '.', including empty, becomes 0, and other text is
        // parsed as a double.
        selectTeaMaterialAdapter.setWeightByString(new SetWeight() {
            @Override
            public void setWeightByString(int position, String weight) {
                Log.d(TAG, "setWeightByString: " + position + weight);
                if (!weight.matches("[-.]*")) {
                    refineTeaViewModel.getRefineTeaLiveData().setSelectTeaMaterialWeight(position, BigDecimal.valueOf(Double.parseDouble(weight)));
                    Log.d(TAG, "setWeightByString: " + position + "  " + weight);
                } else {
                    refineTeaViewModel.getRefineTeaLiveData().setSelectTeaMaterialWeight(position, BigDecimal.valueOf(0));

                }

            }
        });
        recyclerView_material.setAdapter(selectTeaMaterialAdapter);
        selectTeaMaterialAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.item_empty, null));
        recyclerView_material.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView_material.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The product list is set up the same way as the material list. Swiping removes a product
        // from the live data's product list, which localSave later compares against the server
        // list.
        recyclerView_product = findViewById(R.id.tv_refine_tea_product);
        productAdapter = new RefineTeaProductAdapter(R.layout.item_refine_tea_product, refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts());
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(productAdapter);
        ItemTouchHelper itemTouchHelper1 = new ItemTouchHelper(callback);
        itemTouchHelper1.attachToRecyclerView(recyclerView_product);
        productAdapter.enableSwipeItem();
        callback.setSwipeMoveFlags(ItemTouchHelper.START);
        // Unlike the material list, ending a swipe here triggers no recomputation.
        productAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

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
                canvas.drawText("删除", 10, 150, paint);

            }
        });
        // Spec edits typed in a product row are stored 100 ms later through a Handler instead of
        // at once. Empty text sets the spec to 0, and other text is parsed as an integer.
        productAdapter.setSetWeightByString(new SetWeight() {
            @Override
            public void setWeightByString(int position, String weight) {
                Log.d(TAG, "setWeightByString: " + position + weight);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!(TextUtils.isEmpty(weight))) {
                                                refineTeaViewModel.getRefineTeaLiveData().setSelectTeaProductSpec(position, Integer.parseInt(weight));

                                            } else {
                                                refineTeaViewModel.getRefineTeaLiveData().setSelectTeaProductSpec(position, 0);
                                            }

                                        }
                                    }, 100);
            }
        });
        // Tapping a product opens the same form as the add dialog, filled with the product's
        // current values. Confirming edits that product object in place.
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RefineTeaProduct refineTeaProduct = refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts().get(position);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(RefineTeaActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View view1 = inflater.inflate(R.layout.input_spec_dialog_layout, null);
                builder1.setView(view1);
                TextView tv_title = view1.findViewById(R.id.title);
                tv_title.setText("修改产品信息");
                EditText et_spec_weight = view1.findViewById(R.id.et_spec_weight);
                // The CommonUtil helpers turn a zero value into blank text, so empty fields show
                // where nothing was entered yet.
                et_spec_weight.setText(CommonUtil.getIntegerToStringZeroToSpace(refineTeaProduct.getSpec()));
                EditText et_product_amount = view1.findViewById(R.id.et_product_amount);
                et_product_amount.setText(CommonUtil.getIntegerToStringZeroToSpace(refineTeaProduct.getAmount()));
                EditText et_ex_factory_price = view1.findViewById(R.id.et_ex_factory_price);
                et_ex_factory_price.setText(CommonUtil.getDecimalToStringZeroToSpace(refineTeaProduct.getExFactoryPrice()));
                EditText et_sale_price = view1.findViewById(R.id.et_sale_price);
                et_sale_price.setText(CommonUtil.getDecimalToStringZeroToSpace(refineTeaProduct.getSalePrice()));
                TextView tv_amount_unit = view1.findViewById(R.id.tv_product_amount_unit);
                TextView tv_product_amount = view1.findViewById(R.id.tv_product_amount);
                // Labels here take their text from the product's stored type, not from a list
                // index as in the add dialog.
                tv_product_amount.setText(TeaConstant.getStrProductType(refineTeaProduct.getProductType()) + "数量：");
                TextView tv = view1.findViewById(R.id.tv_spec_weight);
                tv.setText(TeaConstant.getStrProductType(refineTeaProduct.getProductType()) + "规格：");
                tv_amount_unit.setText(TeaConstant.getProductUnit(refineTeaProduct.getProductType()));
                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(et_spec_weight.getText().toString())) {
                            refineTeaProduct.setSpec(Integer.parseInt(et_spec_weight.getText().toString()));
                            Log.d(TAG, "onClick: " + refineTeaProduct);
                        }
                        if (!TextUtils.isEmpty(et_product_amount.getText().toString())) {
                            refineTeaProduct.setAmount(Integer.parseInt(et_product_amount.getText().toString()));
                            Log.d(TAG, "onClick: " + refineTeaProduct);
                        }
                        if (!et_ex_factory_price.getText().toString().matches("[-.]*")) {
                            refineTeaProduct.setExFactoryPrice(BigDecimal.valueOf(Double.parseDouble(et_ex_factory_price.getText().toString())));
                        }
                        if (!et_sale_price.getText().toString().matches("[-.]*")) {
                            refineTeaProduct.setSalePrice(BigDecimal.valueOf(Double.parseDouble(et_sale_price.getText().toString())));
                        }
                        // The display name is rebuilt from the live data's prefix, the spec and
                        // the gram suffix, then the type name. For example, prefix P, spec 250 and
                        // type T give "P250克T".
                        refineTeaProduct.setRefineTeaName(refineTeaViewModel.getRefineTeaLiveData().getSelect_tea_product_prefix()
                                + refineTeaProduct.getSpec().toString() + "克"
                                + TeaConstant.getStrProductType(refineTeaProduct.getProductType()));
                        // The product was changed in place inside the shared list, so redrawing
                        // this one row is enough.
                        productAdapter.notifyItemChanged(position);
                    }
                });
                builder1.show();

            }
        });
        recyclerView_product.setAdapter(productAdapter);
        recyclerView_product.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView_product.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * Receives the stock item chosen in BrowseSelectTeaActivity. Nothing happens unless the result
     * is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The chosen item arrives as a Serializable under "selecttea".
            SelectTeaProduct selectTeaProduct = (SelectTeaProduct) bundle.getSerializable("selecttea");

            SelectTeaMaterialToShow selectTeaMaterialToShow = new SelectTeaMaterialToShow();
            selectTeaMaterialToShow.setSelectTeaProduct(selectTeaProduct);
            // A new row starts with weight 0. checkMaterial rejects it until the user types a
            // positive weight.
            selectTeaMaterialToShow.setSelect_tea_material_weight(BigDecimal.valueOf(0));
            // Request code 100 comes from the major-material link and 200 from the other-material
            // link. Any other code leaves the major flag at its default.
            switch (requestCode) {
                case 100:
                    selectTeaMaterialToShow.setIs_major_select_tea_material(true);
                    Log.d(TAG, "onActivityResult: "+selectTeaMaterialToShow);
                    break;
                case 200:
                    selectTeaMaterialToShow.setIs_major_select_tea_material(false);
                    break;
                default:
                    break;
            }
            // The row is added through the live data so that observers and the adapter's backing
            // list see it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refineTeaViewModel.getRefineTeaLiveData().addSelectTeaMaterialToShows(selectTeaMaterialToShow);
                }
            });
        }
    }

    /**
     * Registers a single observer bound to this activity's lifecycle. The observer branches on the
     * live data's change type, and each branch refreshes only the views that this type concerns.
     */
    void registerObserver() {
        Observer<RefineTeaLiveData> refineTeaLiveDataObserver = new Observer<RefineTeaLiveData>() {
            @Override
            public void onChanged(RefineTeaLiveData refineTeaLiveData) {
                Log.d(TAG, "onChanged: " + refineTeaLiveData.getChangeType());
                // Type 1 rebuilds every product name from the current prefix and each spec, then
                // redraws both lists.
                if (refineTeaLiveData.getChangeType() == 1) {
                    for (RefineTeaProduct refineTeaProduct : refineTeaLiveData.getRefineTeaProducts()) {
                        refineTeaProduct.setRefineTeaName(refineTeaLiveData.getSelect_tea_product_prefix()
                                + CommonUtil.getIntegerToStringZeroToSpace(refineTeaProduct.getSpec()) + "克"
                                + TeaConstant.getRefineTeaType(refineTeaProduct.getProductType()));
                    }
                    selectTeaMaterialAdapter.notifyDataSetChanged();
                    productAdapter.notifyDataSetChanged();
                }

                // Type 3 refreshes the weight summary. With no materials the label is shown
                // without a number, because the total is only printed while rows exist.
                if (refineTeaLiveData.getChangeType() == 3) {
                    if (refineTeaLiveData.getSelectTeaMaterialToShows().size() != 0) {
                        tv_select_tea_summary.setText("原料总重量：" + refineTeaLiveData.getTotalWeight().toString() + "公斤");
                    } else {
                        tv_select_tea_summary.setText("原料总重量：");
                    }
                }

                // Type 11 is like type 1 but renames the products and redraws only the product
                // list.
                if (refineTeaLiveData.getChangeType() == 11) {
                    Log.d(TAG, "onChanged: " + refineTeaLiveData.getRefineTeaProducts());
                    for (RefineTeaProduct refineTeaProduct : refineTeaLiveData.getRefineTeaProducts()) {
                        refineTeaProduct.setRefineTeaName(refineTeaLiveData.getSelect_tea_product_prefix()
                                + CommonUtil.getIntegerToStringZeroToSpace(refineTeaProduct.getSpec()) + "克"
                                + TeaConstant.getRefineTeaType(refineTeaProduct.getProductType()));
                    }
                    productAdapter.notifyDataSetChanged();
                }
                // Type 12 only redraws the product list.
                if (refineTeaLiveData.getChangeType() == 12) {

                    productAdapter.notifyDataSetChanged();

                }

                // Type 31 copies the loaded process's date, info and cost back into the header
                // fields. Setting the info and cost text fires their TextWatchers, which write the
                // same values back into the process.
                if (refineTeaLiveData.getChangeType() == 31) {
                    tv_refine_tea_process_date.setText(DateTimeUtil.getStrTimeStamp(
                            refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().getRefineProcessDate()));
                    et_refine_tea_info.setText(refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().getRefineProcessInfo());
                    // "###.###" prints up to three fraction digits with no trailing zeros, so
                    // 12.50 shows as "12.5" and 3 shows as "3". A null cost leaves the field as it
                    // is.
                    DecimalFormat df = new DecimalFormat("###.###");
                    if (refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().getRefineProcessCost() != null) {
                        et_refine_tea_cost.setText(df.format(refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().getRefineProcessCost()));
                    }
                }
                // Type 32 is the only place in this code that turns the commit button on.
                if (refineTeaLiveData.getChangeType() == 32) {
                    btn_select_tea_commit.setEnabled(true);
                }
            }
        };

        refineTeaViewModel.getRefineTeaLiveData().observe(this, refineTeaLiveDataObserver);
    }


    /**
     * Folds the screen state into what saveServer sends. It writes the material list into the
     * process, computes material share briefs, merges the on-screen products into
     * getRefineTeaProductsFromServer(), and stamps status on every entry. status 1 comes from save
     * and status 2 from commit.
     */
    private void localSave(Byte status) {
        ArrayList<SelectTeaMaterial> selectTeaMaterials;


        selectTeaMaterials = new ArrayList<>();

        // Each row becomes a SelectTeaMaterial holding the product id, the major flag and the
        // weight.
        for (SelectTeaMaterialToShow show : refineTeaViewModel.getRefineTeaLiveData().getSelectTeaMaterialToShows()) {
            SelectTeaMaterial selectTeaMaterial = new SelectTeaMaterial();
            selectTeaMaterial.setSelect_tea_id(show.getSelectTeaProduct().getSelectedTeaId());
            selectTeaMaterial.setIs_major_material(show.getIs_major_select_tea_material());
            selectTeaMaterial.setWeight(show.getSelect_tea_material_weight());
            selectTeaMaterials.add(selectTeaMaterial);
            // The same list object is set on every pass, so once the loop ends the process holds
            // all rows. With no rows this line never runs, and the process keeps the material list
            // it had before.
            refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess().setSelectTeaMaterial(selectTeaMaterials);

            Log.d(TAG, "localSave: " + selectTeaMaterials);
        }

        List<MaterialBrief> selectMaterialBrief = new ArrayList<>();
        List<MaterialBrief> initialMaterialBrief = new ArrayList<>();
        List<MaterialBrief> freshMaterialBrief = new ArrayList<>();
        // Shares are only computed when rows exist and the total weight is not zero. This keeps
        // the divide below from dividing by zero; otherwise all three brief lists stay empty.
        if (refineTeaViewModel.getRefineTeaLiveData().getSelectTeaMaterialToShows().size() != 0
                && refineTeaViewModel.getRefineTeaLiveData().getTotalWeight().compareTo(BigDecimal.ZERO) != 0) {
            for (SelectTeaMaterialToShow show : refineTeaViewModel.getRefineTeaLiveData().getSelectTeaMaterialToShows()) {
                MaterialBrief selectTeaBrief = new MaterialBrief();
                selectTeaBrief.setIs_major_material(show.getIs_major_select_tea_material());
                selectTeaBrief.setMaterial_id(show.getSelectTeaProduct().getSelectedTeaId());
                // A material's share is its weight divided by the total, kept to 4 decimals and
                // rounded half-up. With weights 30 and 60 and a total of 90, the shares are 0.3333
                // and 0.6667.
                selectTeaBrief.setPercent(show.getSelect_tea_material_weight().divide(
                        refineTeaViewModel.getRefineTeaLiveData().getTotalWeight(), 4, BigDecimal.ROUND_HALF_UP));

                for (MaterialBrief brief : show.getSelectTeaProduct().getInitialTeaMaterial()) {
                    Log.d(TAG, "localSave: " + brief);
                    MaterialBrief initialTeaBrief = new MaterialBrief();
                    initialTeaBrief.setMaterial_id(brief.getMaterial_id());
                    // An inherited material counts as major only if it was major in its source and
                    // the source row is major here.
                    initialTeaBrief.setIs_major_material(brief.isIs_major_material() && selectTeaBrief.isIs_major_material());
                    // An inherited share is scaled by the source row's share. For example, 0.5
                    // inside a row with share 0.3333 gives 0.16665, which rounds to 0.1667.
                    initialTeaBrief.setPercent(brief.getPercent().multiply(selectTeaBrief.getPercent()).setScale(4, BigDecimal.ROUND_HALF_UP));
                    initialMaterialBrief.add(initialTeaBrief);
                }
                for (MaterialBrief brief : show.getSelectTeaProduct().getFreshLeafMaterial()) {

                    Log.d(TAG, "localSave: " + brief);
                    MaterialBrief freshLeafBrief = new MaterialBrief();
                    freshLeafBrief.setMaterial_id(brief.getMaterial_id());
                    freshLeafBrief.setIs_major_material(brief.isIs_major_material() && selectTeaBrief.isIs_major_material());
                    freshLeafBrief.setPercent(brief.getPercent().multiply(selectTeaBrief.getPercent()).setScale(4, BigDecimal.ROUND_HALF_UP));
                    freshMaterialBrief.add(freshLeafBrief);

                }


                selectMaterialBrief.add(selectTeaBrief);


            }

        }

        // Merges on-screen products into the server list. Two products match when their type and
        // spec are both equal. For a match, the server entry takes the screen values but keeps its
        // own server-side fields. A product with no match is appended as a new entry.
        for (RefineTeaProduct product : refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts()) {
            boolean is_exists = false;
            for (RefineTeaProduct productFromServer : refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProductsFromServer()) {
                // The match is on type and spec, so editing a product's spec makes it match no
                // server entry. It is then appended as new, and the old entry is marked below.
                if (product.getProductType().equals(productFromServer.getProductType())
                        && product.getSpec().equals(productFromServer.getSpec())) {
                    productFromServer.setSpec(product.getSpec());
                    productFromServer.setAmount(product.getAmount());
                    productFromServer.setRefineTeaName(product.getRefineTeaName());
                    productFromServer.setSalePrice(product.getSalePrice());
                    productFromServer.setExFactoryPrice(product.getExFactoryPrice());
                    productFromServer.setFreshLeafMaterialBrief(product.getFreshLeafMaterialBrief());
                    productFromServer.setInitialTeaMaterialBrief(product.getInitialTeaMaterialBrief());
                    productFromServer.setSelectTeaMaterialBrief(selectMaterialBrief);
                    is_exists = true;
                }
            }


            // A fresh RefineTeaProduct is built here instead of adding the on-screen object, so
            // the server list never shares objects with the adapter's list.
            if (!is_exists) {
                RefineTeaProduct refineTeaProduct = new RefineTeaProduct();
                refineTeaProduct.setProductType(product.getProductType());
                refineTeaProduct.setSpec(product.getSpec());
                refineTeaProduct.setAmount(product.getAmount());
                refineTeaProduct.setRefineTeaName(product.getRefineTeaName());
                refineTeaProduct.setSalePrice(product.getSalePrice());
                refineTeaProduct.setExFactoryPrice(product.getExFactoryPrice());
                refineTeaProduct.setFreshLeafMaterialBrief(product.getFreshLeafMaterialBrief());
                refineTeaProduct.setInitialTeaMaterialBrief(product.getSelectTeaMaterialBrief());
                refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProductsFromServer().add(refineTeaProduct);
            }
        }

        // Every server entry gets source 1, stock equal to its amount, the given status, and the
        // three brief lists computed above. This replaces any briefs copied in the merge loop.
        for (RefineTeaProduct productFromServer : refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProductsFromServer()) {
            productFromServer.setSource((byte) 1);
            productFromServer.setAmount(productFromServer.getAmount());
            // Stock is copied from amount before the removal pass below. An entry later marked -1
            // therefore keeps its previous amount as stock.
            productFromServer.setStock(productFromServer.getAmount());
            productFromServer.setStatus(status);
            productFromServer.setFreshLeafMaterialBrief(freshMaterialBrief);
            productFromServer.setInitialTeaMaterialBrief(initialMaterialBrief);
            productFromServer.setSelectTeaMaterialBrief(selectMaterialBrief);
            Log.d(TAG, "localSave: " + productFromServer);
        }

        // server products no longer in the list get amount -1
        for (RefineTeaProduct productFromServer : refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProductsFromServer()) {
            Log.d(TAG, "localSave: " + "find in server product");
            // An entry counts as found when some on-screen product has the same type and spec.
            // Entries appended by the merge loop always find their source, so only entries removed
            // from the screen get amount -1.
            boolean id_find = false;
            for (RefineTeaProduct product: refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts()) {
                if (productFromServer.getProductType().equals(product.getProductType())
                && productFromServer.getSpec().equals(product.getSpec())) {

                    Log.d(TAG, "localSave: " + "not find!");
                    id_find = true;
                }
            }
            if (!id_find) {
                productFromServer.setAmount(-1);
            }
        }
    }


    /**
     * Posts the process and the server product list to the server. type 1 is a draft save and type
     * 2 is a commit. The reply is applied on the UI thread because OkHttp runs these callbacks on
     * a background thread.
     */
    private void saveServer(int type) {
        // A commit with at least one on-screen product stamps the current time on every server
        // entry, including entries marked -1.
        if (type == 2) {
            if (refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts() != null
                    && refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts().size() != 0) {
                for (RefineTeaProduct product : refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProductsFromServer()) {
                    product.setCommitTime(DateTimeUtil.getCurrentDate());
                }

            }

        }

        // Timestamp fields go through TimestampTypeAdapter. Other dates use the "yyyy-MM-dd
        // HH:mm:ss" format.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // Three form fields are sent, each a JSON string: the process, the merged product list,
        // and the numeric type.
        FormBody formBody = new FormBody.Builder()
                .add("refineteaprocess", gson.toJson(refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProcess()))
                .add("refineteaproducts", gson.toJson(refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProductsFromServer()))
                .add("type", gson.toJson(type))

                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.tea-server.example:8084/api/tea/refinetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, so the buttons disabled by the click handlers stay disabled
        // until one of these callbacks runs.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_select_tea_save.setEnabled(true);
                        btn_select_tea_commit.setEnabled(true);
                        if (type == 1) {
                            WidgetUtil.showDialogSave(RefineTeaActivity.this,
                                    "保存数据失败，请检查网络设置！", 1);
                        } else {
                            WidgetUtil.showDialogSave(RefineTeaActivity.this,
                                    "入库失败，请检查网络设置！", 1);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status goes to the failure path, so it re-enables the buttons and
                // shows the network error dialog.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is read once into a string and parsed as a flat map. Nested objects are
                // held in that map as JSON strings and parsed separately below.
                String str = response.body().string();
                Log.d(TAG, "onResponse: " + str);
                Map<String, String> map = gson.fromJson(str, Map.class);
                // A result of 0 means success in both the save and commit branches. Any other
                // value counts as failure.
                int result = Integer.parseInt(map.get("result"));
                if (type == 1) {


                    // A successful save replaces the process and the product lists with the
                    // server's copies, so later saves merge against what the server now stores.
                    if (result == 0) {
                        List<RefineTeaProduct> refineTeaProducts = gson.fromJson(map.get("refineTeaProductList"),
                                new TypeToken<List<RefineTeaProduct>>() {
                                }.getType());
                        RefineTeaProcess refineTeaProcess = gson.fromJson(map.get("refineTeaProcess"), RefineTeaProcess.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_select_tea_save.setEnabled(true);
                                // Order matters: the process is replaced first, then the products,
                                // and the saved flag is set last so quit exits without prompting.
                                refineTeaViewModel.getRefineTeaLiveData().setRefineTeaProcess(refineTeaProcess);
                                RefreshProduct(refineTeaProducts);
                                refineTeaViewModel.getRefineTeaLiveData().setIs_save(true);
                                WidgetUtil.showDialogSave(RefineTeaActivity.this,
                                        "保存成功！", 1);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_select_tea_save.setEnabled(true);
                                WidgetUtil.showDialogSave(RefineTeaActivity.this, "保存数据失败，请检查网络！", 1);
                            }
                        });
                    }
                } else {
                    // A successful commit leaves the commit button disabled and shows the success
                    // dialog with mode 2. Only a failure turns commit back on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                WidgetUtil.showDialogSave(RefineTeaActivity.this, "入库成功", 2);
                            } else {
                                btn_select_tea_commit.setEnabled(true);
                                WidgetUtil.showDialogSave(RefineTeaActivity.this, "入库失败，请检查网络设置！", 1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Closes the screen. If the live data is not marked saved, it first asks for confirmation.
     */
    private void quit() {
        // isIs_save is true after a successful save and, through getType, for a record opened from
        // the server.
        if (!refineTeaViewModel.getRefineTeaLiveData().isIs_save()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RefineTeaActivity.this);
            builder.setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            })
                    .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setTitle("提醒！")
                    .setMessage("退出后数据不会保存，如果需要保存请按保存按钮！")
                    .show();
        } else {
            finish();
        }
    }

    /**
     * For an existing record only, reads the product passed under "refineteaproduct". It sets the
     * buttons by that product's status, then loads the whole process by its id and refills the
     * screen.
     */
    public void getDataFromServer() {
        if (!is_new_created) {
            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();
            RefineTeaProduct refineTeaProduct = (RefineTeaProduct) bundle.getSerializable("refineteaproduct");
            // Status 2 is what commit writes, so a committed record hides save and commit. A draft
            // instead keeps print disabled.
            if (refineTeaProduct.getStatus() == 2) {
                btn_select_tea_commit.setVisibility(View.GONE);
                btn_select_tea_save.setVisibility(View.GONE);
            } else {
                btn_select_tea_print.setEnabled(false);
            }
            Log.d(TAG, "getType: " + refineTeaProduct);
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // Only the process id is sent, serialized as JSON.
            FormBody formBody = new FormBody.Builder()
                    .add("refineteaprocessID", gson.toJson(refineTeaProduct.getRefineProcessId()))
                    .build();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .post(formBody)
                    .url("http://www.tea-server.example:8084/api/tea/refineteaprocessdetail")
                    .addHeader("jwtToken", MyToken.getToken())
                    .build();
            Call call = client.newCall(request);
            // Nothing is done on failure, so the screen stays empty if loading fails.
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
                    String str = response.body().string();
                    Log.d(TAG, "onResponse: " + str);
                    // The reply holds three JSON strings: the process, its products, and the stock
                    // items used as materials.
                    Map<String, String> map = gson.fromJson(str, Map.class);
                    RefineTeaProcess refineTeaProcess = gson.fromJson(map.get("refineTeaProcess"), RefineTeaProcess.class);
                    List<RefineTeaProduct> refineTeaProducts = gson.fromJson(map.get("refineTeaProducts"),
                            new TypeToken<List<RefineTeaProduct>>() {
                            }.getType());
                    List<SelectTeaProduct> selectTeaProducts = gson.fromJson(map.get("selectTeaMaterials"),
                            new TypeToken<List<SelectTeaProduct>>() {
                            }.getType());
                    Log.d(TAG, "onResponse: " + "initialTeas1" + refineTeaProducts);
                    // The process is set before RefreshMaterial runs, because RefreshMaterial
                    // reads each row's weight and major flag from the process's material list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refineTeaViewModel.getRefineTeaLiveData().setRefineTeaProcess(refineTeaProcess);
                            RefreshMaterial(refineTeaProcess, selectTeaProducts);
                            if (refineTeaProducts != null) {
                                RefreshProduct(refineTeaProducts);
                            }
                        }
                    });
                }
            });

        }
    }


    /**
     * Builds material rows by matching each stock item with the process entry that has the same
     * id. That entry supplies the weight and the major flag. Stock items with no matching entry
     * are dropped.
     */
    private void RefreshMaterial(RefineTeaProcess refineTeaProcess, List<SelectTeaProduct> selectTeaProducts) {
        ArrayList<SelectTeaMaterialToShow> selectTeaMaterialToShows;
        Log.d(TAG, "RefreshMaterial: " + selectTeaProducts);
        Log.d(TAG, "RefreshMaterial: " + "process" + refineTeaProcess);
        selectTeaMaterialToShows = new ArrayList<>();
        if (selectTeaProducts != null) {
            for (SelectTeaProduct selectTeaProduct : selectTeaProducts) {
                Log.d(TAG, "RefreshMaterial: " + "setSelectProduct" + selectTeaProduct);
                SelectTeaMaterialToShow selectTeaMaterialToShow = new SelectTeaMaterialToShow();
                selectTeaMaterialToShow.setSelectTeaProduct(selectTeaProduct);

                // Every process entry is compared with each stock item, and each id match yields
                // one insertion.
                for (SelectTeaMaterial selectTeaMaterial : refineTeaProcess.getSelectTeaMaterial()) {
                    Log.d(TAG, "RefreshMaterial: " + "id " + selectTeaMaterial.getSelect_tea_id() + "  " + selectTeaProduct.getSelectedTeaId());
                    if (selectTeaMaterial.getSelect_tea_id().equals(selectTeaProduct.getSelectedTeaId())) {
                        Log.d(TAG, "RefreshMaterial: " + "judge");
                        selectTeaMaterialToShow.setSelect_tea_material_weight(selectTeaMaterial.getWeight());

                        // major materials go to the front
                        if (selectTeaMaterial.isIs_major_material()) {
                            selectTeaMaterialToShow.setIs_major_select_tea_material(selectTeaMaterial.isIs_major_material());
                            // Major rows are inserted at the front, so they end up ahead of the
                            // others in reverse arrival order. For example, items arriving as A
                            // (other), B (major), C (major) end up as C, B, A.
                            selectTeaMaterialToShows.add(0, selectTeaMaterialToShow);
                        } else {
                            selectTeaMaterialToShow.setIs_major_select_tea_material(selectTeaMaterial.isIs_major_material());
                            selectTeaMaterialToShows.add(selectTeaMaterialToShow);
                        }
                    }

                }

            }
            // Rows are added one at a time through the live data so that its own add logic runs
            // for each one.
            for (SelectTeaMaterialToShow show : selectTeaMaterialToShows) {
                Log.d(TAG, "RefreshMaterial: " + "add" + show);
                refineTeaViewModel.getRefineTeaLiveData().addSelectTeaMaterialToShows(show);
            }
        }
    }

    /**
     * Replaces both product lists with the given list. It empties the on-screen list, points the
     * server list at the given list, and re-adds each product through the live data, which names
     * it.
     */
    private void RefreshProduct(List<RefineTeaProduct> refineTeaProducts) {

        int count = refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts().size();
        Log.d(TAG, "run: " + count);
        // Items are removed one at a time from the front, and each removal is reported to the
        // adapter, so the RecyclerView stays consistent with the shared list.
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts().remove(0);
                productAdapter.notifyItemRemoved(0);
            }
        }
        // This clears the old server list object before the live data is pointed at the new one.
        refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProductsFromServer().clear();

        // After this call the server list is the same list object as the argument.
        refineTeaViewModel.getRefineTeaLiveData().setRefineTeaProductsFromServer(refineTeaProducts);
        for (RefineTeaProduct product : refineTeaProducts) {
            Log.d(TAG, "RefreshProduct: " + product.getRefineTeaName());
            refineTeaViewModel.getRefineTeaLiveData().addRefineTeaProductWithName(product);

        }
    }

    /**
     * Prints one label per on-screen product. If printer slot 1 is not connected, it first starts
     * MntPrntStaThread with the print-status handler; otherwise it turns the print button back on
     * at once.
     */
    private void pickUpTeaPrint() {
        btn_select_tea_print.setEnabled(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        Log.d(TAG, "pickUpTeaPrint: " );
        if (!DeviceConnFactoryManager.getDeviceConnFactoryManagers(RefineTeaActivity.this,1)[1].getConnState()){
            new MntPrntStaThread(RefineTeaActivity.this,handler).start();
        }else{
            btn_select_tea_print.setEnabled(true);
        }
                // Labels are sent through manager slot 1 even when the connection branch above has
                // only just started the monitor thread.
                for(RefineTeaProduct product: refineTeaViewModel.getRefineTeaLiveData().getRefineTeaProducts()) {
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers(RefineTeaActivity.this, 2)[1].sendDataImmediately(PrintModel.printMadeTea(new PrintTeaInfo(product)));
                }
            }
        });
    }

}
