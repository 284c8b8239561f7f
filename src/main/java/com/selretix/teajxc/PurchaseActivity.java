/*
 * Runs the tea purchase-order screen. The user picks an origin area, tree ages, leaf season,
 * purchase date and supplier, adds products through dialogs, then saves or commits the order to
 * the server and can print product labels. Order state lives in the PurchaseTeaLiveData held by
 * PurchaseOrderViewModel: widget listeners write into its PurchaseOrder and product prefix, and
 * one observer reads its change type back to refresh the product list, the total, the area spinner
 * and, for a loaded order, the checkboxes, radio group and date. The new-or-old flag must be read
 * before the widgets and observer are set up, because button states, area defaults and the quit
 * prompt depend on it. OkHttp callbacks run off the main thread and hand their UI and LiveData
 * changes back through runOnUiThread.
 */
package com.selretix.teajxc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.selretix.teajxc.adapter.PurchaseProductAdapter;
import com.selretix.teajxc.bean.OriginArea;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.bean.PurchaseTeaProductToShow;
import com.selretix.teajxc.bean.Supplier;
import com.selretix.teajxc.bean.TreeAge;
import com.selretix.teajxc.bluetoothprinter.DeviceConnFactoryManager;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.handler.MntPrntStaHandler;
import com.selretix.teajxc.handler.MntPrntStaThread;
import com.selretix.teajxc.livedatas.PurchaseOrderViewModel;
import com.selretix.teajxc.livedatas.PurchaseTeaLiveData;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.PrintModel;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Activity that either creates a new purchase order or reopens an existing one, chosen by the
 * isNewCreated extra. The product prefix kept in the live data is always built as original_are +
 * tree_age + leaf_type, and it is rebuilt whenever one of the three parts changes. For example,
 * area "A", tree ages 小树 and 古树, and season 春茶 give "A小树古树春茶".
 */
public class PurchaseActivity extends AppCompatActivity {
    private static final String TAG = "PurchaseActivity";
    /**
     * Area picker backed by the strings list. The observer always appends the 不指定产地 and 增加产地......
     * entries at the end of that list, and the add-area dialog inserts new areas at the front.
     */
    Spinner spinner_original_area;
    /**
     * True unless the launching intent passes isNewCreated=false. It decides which buttons start
     * enabled, whether a default area is chosen, and whether quit() asks before finishing.
     */
    boolean is_new_created = true;

    CheckBox cb_small, cb_medium, cb_large, cb_old;
    RadioGroup rg_leaf_type;
    RecyclerView rv_product;
    /**
     * Built on the list returned by getPurchaseTeaProducts. On change type 1, the observer calls
     * notifyDataSetChanged on it rather than supplying a new list.
     */
    PurchaseProductAdapter purchaseProductAdapter;

    ImageButton ib_choose, ib_scan;
    TextView tv_select_supplier;
    TextView tv_purchase_order_total_money, tv_supplier_name;
    TextView tv_choose_purchase_date;

    //"保存"、"打印"、"退出"、"入库"按钮
    Button btn_save, btn_print, btn_cancel, btn_commit;

    MaterialToolbar mtb;

    //原始产地的变量
    String original_are = "";
    //树龄
    String tree_age = "";
    //叶子类型
    String leaf_type = "";

    /**
     * Backing list for the area spinner. It is cleared and refilled on change types 2 and 4 in
     * registerObserver, and the add-area dialog inserts into it at index 0.
     */
    List<String> strings = new ArrayList<>();

    /**
     * Obtained through ViewModelProvider so it survives configuration changes. It owns the
     * PurchaseTeaLiveData that every listener in this activity reads and writes.
     */
    PurchaseOrderViewModel purchaseOrderViewModel;

    /**
     * Created last in onCreate, once btn_print exists, because it receives that button. print()
     * passes it to the MntPrntStaThread it starts.
     */
    MntPrntStaHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // The layout supplies its own MaterialToolbar for the title and back arrow, so the default
        // action bar is hidden.
        getSupportActionBar().hide();
        //工具栏和导航键
        mtb = findViewById(R.id.purchase_tea_mtb);
        mtb.setTitle("茶叶采购");
        mtb.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation goes through quit() so that the unsaved-data prompt also applies
                // here.
                quit();
            }
        });

        //ViewModel初始化
        purchaseOrderViewModel = new ViewModelProvider(this).get(PurchaseOrderViewModel.class);
        // Runs right after the ViewModel exists, because it writes to the live data.
        // is_new_created must also be known before initButton, registerObserver and
        // updatePurchaseOrder read it.
        getType();
        // The area request only enqueues a call. Its result reaches the spinner later through the
        // observer, after initSpinner has created the spinner.
        GetAllArea();
        initSpinner();
        initCheckBox();
        initRadioButton();
        initImageButton();
        initTextView();
        initButton();
        initRecycler();

        // Registered after initRecycler and initSpinner, because onChanged touches
        // purchaseProductAdapter, spinner_original_area and the checkboxes.
        registerObserver();

        // Comes after the buttons and the observer exist, because for an old order it hides or
        // disables buttons and pushes the loaded order and its products into the live data.
        updatePurchaseOrder();

        handler = new MntPrntStaHandler(getMainLooper(), btn_print);
    }


    /**
     * The listener treats the last sentinel entry as a command to open an input dialog. Every
     * other entry becomes the area, both in the order and in the local prefix part.
     */
    private void initSpinner() {
        spinner_original_area = findViewById(R.id.spinner_original);
        spinner_original_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String country = parent.getAdapter().getItem(position).toString();
                // The sentinel text must match the string appended in registerObserver exactly, or
                // choosing it would store it as an area name.
                if (country.equals("增加产地......")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
                    View view1 = getLayoutInflater().inflate(R.layout.dialog_input_origin, null);
                    EditText et_input_origin = view1.findViewById(R.id.et_input_origin);
                    builder.setView(view1);
                    builder.setTitle("增加产地");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String new_area = et_input_origin.getText().toString();
                            // Blank input is ignored, which leaves the spinner on the 增加产地......
                            // entry with no area change.
                            if (!TextUtils.isEmpty(new_area)) {
                                // Inserting at index 0 makes the new area the first entry. For
                                // example, [A, 不指定产地, 增加产地......] becomes [new, A, 不指定产地,
                                // 增加产地......], and the selection goes to position 0.
                                strings.add(0, new_area);
                                // A fresh adapter is built over the same strings list. The same
                                // layout and text view id are used as in registerObserver, so both
                                // lists render alike.
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.areaitem, R.id.tv_area, strings);
                                spinner_original_area.setSelection(0);
                                spinner_original_area.setAdapter(adapter);
                                original_are=new_area;
                                purchaseOrderViewModel.getPurchaseTeaLiveData().setProduct_prefix(original_are+tree_age+leaf_type);

                            }
                        }
                    });
                    builder.show();
                } else {
                    // Any other entry, including 不指定产地, is stored verbatim as the order's origin
                    // area and becomes the first part of the product prefix.
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setOriginArea(country);

                    original_are=country;
                    purchaseOrderViewModel.getPurchaseTeaLiveData().setProduct_prefix(original_are+tree_age+leaf_type);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getType() {
        // Calls getExtras() directly, so the launching intent must carry an extras bundle even for
        // a new order.
        is_new_created = getIntent().getExtras().getBoolean("isNewCreated", true);
        //旧订单视为已保存
        if (!is_new_created) {
            // Marking the loaded order as saved lets quit() finish at once until something else
            // clears the flag.
            purchaseOrderViewModel.getPurchaseTeaLiveData().setIs_saved(true);
        }
    }

    /**
     * Each of the four checkboxes adds or removes its own TreeAge in the order's tree-age list and
     * then rebuilds tree_age and the prefix through setTreeAge. Each callback creates a new
     * TreeAge, so contains and remove depend on TreeAge's equals.
     */
    private void initCheckBox() {
        cb_small = findViewById(R.id.cb_xiaoshu);
        cb_medium = findViewById(R.id.cb_zhongshu);
        cb_large = findViewById(R.id.cb_dashu);
        cb_old = findViewById(R.id.cb_gushu);
        cb_small.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TreeAge treeAge = new TreeAge("小树");
                // The contains check stops a repeated checked callback from adding the same age
                // twice.
                if (isChecked && !purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().contains(treeAge)) {
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().add(treeAge);
                } else if (!isChecked) {
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().remove(treeAge);
                }
                setTreeAge(purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge());
            }
        });
        // The listener is attached before this call, so checking 小树 goes through it: 小树 is added
        // to the order and setTreeAge sets tree_age to "小树" and updates the prefix.
        cb_small.setChecked(true);
        tree_age="小树";

        // Same add/remove/rebuild pattern as cb_small, for 中树.
        cb_medium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TreeAge treeAge = new TreeAge("中树");
                if (isChecked && !purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().contains(treeAge)) {
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().add(treeAge);
                } else if (!isChecked) {
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().remove(treeAge);
                }
                setTreeAge(purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge());
            }
        });

        // Same pattern, for 大树.
        cb_large.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TreeAge treeAge = new TreeAge("大树");
                if (isChecked && !purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().contains(treeAge)) {
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().add(treeAge);
                } else if (!isChecked) {
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().remove(treeAge);
                }
                setTreeAge(purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge());
            }
        });

        // Same pattern, for 古树.
        cb_old.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TreeAge treeAge = new TreeAge("古树");
                if (isChecked && !purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().contains(treeAge)) {
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().add(treeAge);
                } else if (!isChecked) {
                    purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge().remove(treeAge);
                }
                setTreeAge(purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getTreeAge());
            }
        });
    }

    private void initRadioButton() {
        rg_leaf_type = findViewById(R.id.rg_leaf_type);
        // check() runs before the listener is attached, so no callback fires. The next three lines
        // therefore write 春茶 into the order, the local field and the prefix by hand. At this point
        // original_are is still empty, so the prefix is "小树春茶".
        rg_leaf_type.check(R.id.rb_leaf_type_spring);
        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setLeafType("春茶");
        leaf_type="春茶";
        purchaseOrderViewModel.getPurchaseTeaLiveData().setProduct_prefix(original_are+tree_age+leaf_type);
        rg_leaf_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case writes the season into the order and into leaf_type, then rebuilds the
                // prefix. A checked id outside the four cases leaves everything unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_leaf_type_autumn:
                        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setLeafType("秋茶");
                        leaf_type="秋茶";
                        purchaseOrderViewModel.getPurchaseTeaLiveData().setProduct_prefix(original_are+tree_age+leaf_type);
                        break;
                    case R.id.rb_leaf_type_summer:
                        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setLeafType("夏茶");
                        leaf_type="夏茶";
                        purchaseOrderViewModel.getPurchaseTeaLiveData().setProduct_prefix(original_are+tree_age+leaf_type);
                        break;
                    case R.id.rb_leaf_type_spring:
                        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setLeafType("春茶");
                        leaf_type="春茶";
                        purchaseOrderViewModel.getPurchaseTeaLiveData().setProduct_prefix(original_are+tree_age+leaf_type);
                        break;
                    case R.id.rb_leaf_type_winter:
                        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setLeafType("冬茶");
                        leaf_type="冬茶";
                        purchaseOrderViewModel.getPurchaseTeaLiveData().setProduct_prefix(original_are+tree_age+leaf_type);
                        break;
                }
                Log.d(TAG, "onCheckedChanged: "+purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder()+purchaseOrderViewModel.getPurchaseTeaLiveData().getProduct_prefix());
            }
        });
    }

    private void initImageButton() {
        ib_choose = findViewById(R.id.ib_choose);
        //选择单种茶品加入订单
        ib_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new product object is created per click and starts with an empty bar code. It
                // is filled later by the detail dialog.
                PurchaseTeaProductToShow purchaseTeaProductToShow=new PurchaseTeaProductToShow();
                purchaseTeaProductToShow.setBarCode("");
                androidx.appcompat.app.AlertDialog.Builder singleDialog =
                        new androidx.appcompat.app.AlertDialog.Builder(PurchaseActivity.this);
                singleDialog.setTitle("增加产品");
                singleDialog.setItems(TeaConstant.getAll_tea_type(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position maps to a product type code in two ranges. Positions 0
                        // to 4 give types 1 to 5 (position 2 gives 3), and positions 5 and up skip
                        // ahead by five (position 5 gives 10, position 6 gives 11).
                        if (which < 5) {
                            purchaseTeaProductToShow.setProductType((byte) (which+1));
                        }
                        if (which >= 5)
                            purchaseTeaProductToShow.setProductType((byte)(which + 5));
                        showAddProductDetail(purchaseTeaProductToShow);
                    }
                });
                singleDialog.show();
            }
        });
        ib_scan = findViewById(R.id.ib_scan);
        //选择供应商
        tv_select_supplier = findViewById(R.id.tv_select_supplier);
        tv_select_supplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseActivity.this, BrowseSupplierActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_select_customer", true);
                intent.putExtras(bundle);
                // Request code 100 is the one onActivityResult checks to read back the chosen
                // supplier.
                startActivityForResult(intent, 100);
            }
        });
    }

    private void initTextView() {
        tv_purchase_order_total_money = findViewById(R.id.tv_purchase_order_total_money);
        tv_supplier_name = findViewById(R.id.tv_supplier_name);
        tv_choose_purchase_date = findViewById(R.id.tv_choose_purchase_date);
        // Both the label and the order default to today, the order's value being set at the end of
        // this method. Picking a date later replaces both.
        tv_choose_purchase_date.setText(DateTimeUtil.getStrCurrentDate());

        //选择采购日期
        tv_choose_purchase_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(PurchaseActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // The picker delivers a zero-based month, and it is passed
                                // unchanged to both DateTimeUtil methods.
                                tv_choose_purchase_date.setText(DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                                purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setPurchaseTime(DateTimeUtil.getHistoryDate(year, month, dayOfMonth));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setPurchaseTime(DateTimeUtil.getCurrentDate());
    }

    /**
     * The list shows the live data's products and supports swiping toward the start edge.
     */
    private void initRecycler() {
        rv_product = findViewById(R.id.rv_product_list);

        purchaseProductAdapter = new PurchaseProductAdapter(purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseTeaProducts());
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(purchaseProductAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        // The touch helper drives swipe gestures through the library callback wrapping the
        // adapter.
        itemTouchHelper.attachToRecyclerView(rv_product);

        //开启滑动删除
        purchaseProductAdapter.enableSwipeItem();
        //设置只能向起始方向滑动
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START);

        purchaseProductAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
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
                // Called on each frame of a swipe. It paints the row area grey and draws the 删除
                // label at a fixed offset with a 100-pixel text size.
                Paint paint = new Paint();
                paint.setTextSize(100);
                canvas.drawColor(Color.rgb(150, 150, 150));
                canvas.drawText("删除", 10, 150, paint);
            }
        });

        purchaseProductAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        purchaseProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();


            }
        });

        rv_product.setAdapter(purchaseProductAdapter);
        // A vertical, non-reversed linear layout with divider lines between rows.
        rv_product.setLayoutManager(new LinearLayoutManager(PurchaseActivity.this, RecyclerView.VERTICAL, false));
        rv_product.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void registerObserver() {
        // Bound to this activity's lifecycle, so updates only arrive while the screen is started.
        purchaseOrderViewModel.getPurchaseTeaLiveData().observe(this, new Observer<PurchaseTeaLiveData>() {

            @Override
            public void onChanged(PurchaseTeaLiveData purchaseTeaLiveData) {
                Log.d(TAG, "onChanged: " + purchaseTeaLiveData.getPurchaseOrder() + purchaseTeaLiveData.getProduct_prefix());
                //选中产地会立即改名并改写changeType，先记下本次的
                int changeType = purchaseTeaLiveData.getChangeType();
                if (changeType == 1) {//说明订单数据发生了变化
                    purchaseProductAdapter.notifyDataSetChanged();
                    // The total comes from the live data, not from summing the adapter. CommonUtil
                    // formats it before the yuan suffix is added.
                    tv_purchase_order_total_money.setText("采购总金额：" + CommonUtil.getDecimalToStringZeroToZero(purchaseTeaLiveData.getTotalMoney()) + "元");
                }
                if(changeType == 4 || changeType == 2){//原始产地记录发生改变或者有新的数据到来
                    // The list is rebuilt from scratch in a fixed order: server areas, then the
                    // order's own area if it is missing, then the two sentinel entries. For
                    // example, server areas [A, B] and an order area C give [A, B, C, 不指定产地,
                    // 增加产地......].
                    strings.clear();
                    Log.d(TAG, "onChanged: area"+purchaseTeaLiveData.getOriginAreas());
                    if(purchaseTeaLiveData.getOriginAreas()!=null){
                        for(int i=0;i<purchaseTeaLiveData.getOriginAreas().size();i++){
                            strings.add(purchaseTeaLiveData.getOriginAreas().get(i).getArea());
                        }
                        Log.d(TAG, "onChanged: area");
                    }

                    //旧订单的原始产地加入列表，新订单只在产地非空时加入
                    if(!is_new_created){
                        if(!strings.contains(purchaseTeaLiveData.getPurchaseOrder().getOriginArea())){
                            strings.add(purchaseTeaLiveData.getPurchaseOrder().getOriginArea());
                        }
                    }else{
                        if(!TextUtils.isEmpty(purchaseTeaLiveData.getPurchaseOrder().getOriginArea())&&!strings.contains(purchaseTeaLiveData.getPurchaseOrder().getOriginArea())){
                            strings.add(purchaseTeaLiveData.getPurchaseOrder().getOriginArea());
                        }
                    }
                    // Both sentinels always sit last. The spinner listener relies on the exact
                    // text of the second one.
                    strings.add("不指定产地");
                    strings.add("增加产地......");
                    //设置新采购订单的默认值
                    if(is_new_created){
                        // Only a new order whose area is still null gets the first entry as its
                        // default. With a null server list, the order ends up on 不指定产地, which is
                        // then strings.get(0).
                        if(purchaseTeaLiveData.getPurchaseOrder().getOriginArea()==null){
                            purchaseTeaLiveData.getPurchaseOrder().setOriginArea(strings.get(0));
                            spinner_original_area.setSelection(0);
                        }
                    }

                    // A new adapter is set on each rebuild, because the spinner's previous adapter
                    // no longer matches the refilled list.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.areaitem, R.id.tv_area, strings);
                    spinner_original_area.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    //更新界面
                    String crr=purchaseTeaLiveData.getPurchaseOrder().getOriginArea();
                    // Reselects the order's current area by exact string match. If the area is
                    // empty or not found, the spinner keeps whatever setAdapter left selected.
                    if(!TextUtils.isEmpty(crr)&&strings.size()>1){
                        for(int i=0;i<strings.size();i++){
                            Log.d(TAG, "onChanged: "+strings.get(i));
                            if(strings.get(i).equals(crr)){
                                Log.d(TAG, "onChanged: crr"+crr);
                                spinner_original_area.setSelection(i);
                                break;
                            }
                        }
                    }
                }
                // Type 4 also restores the non-area widgets from the order, which is how a loaded
                // order shows its saved tree ages, season and date.
                if(changeType == 4) {
                    PurchaseOrder crr_purchase_order=purchaseTeaLiveData.getPurchaseOrder();
                    // setChecked runs the checkbox listeners. Those listeners keep the order's
                    // tree-age list consistent and rebuild tree_age and the product prefix from
                    // it.
                    cb_small.setChecked(crr_purchase_order.getTreeAge().contains(new TreeAge("小树")));
                    cb_medium.setChecked(crr_purchase_order.getTreeAge().contains(new TreeAge("中树")));
                    cb_large.setChecked(crr_purchase_order.getTreeAge().contains(new TreeAge("大树")));
                    cb_old.setChecked(crr_purchase_order.getTreeAge().contains(new TreeAge("古树")));
                    WidgetUtil.setRGCheckByStr(rg_leaf_type, 4, crr_purchase_order.getLeafType());
                    tv_choose_purchase_date.setText(DateTimeUtil.getStrTimeStamp(crr_purchase_order.getPurchaseTime()));
                }

            }
        });
    }


    /**
     * 增加采购商品的详情填写，
     *
     * @param purchaseTeaProductToShow
     */
    private void showAddProductDetail(PurchaseTeaProductToShow purchaseTeaProductToShow) {

        // Builds one input form for every product type and hides the fields that do not apply to
        // the chosen type before showing it.
        View view = getLayoutInflater().inflate(R.layout.input_purchase_dialog_layout, null);
        TextView tv_title = view.findViewById(R.id.title);

        TextView tv_spec = view.findViewById(R.id.tv_spec_weight);
        EditText et_spec = view.findViewById(R.id.et_spec_weight);
        TextView tv_spec_unit = view.findViewById(R.id.tv_spec_weight_unit);

        EditText et_product_amount = view.findViewById(R.id.et_product_amount);
        TextView tv_product_unit = view.findViewById(R.id.tv_product_amount_unit);

        EditText et_purchase_price = view.findViewById(R.id.et_purchase_price);
        TextView tv_purchase_unit = view.findViewById(R.id.tv_purchase_price_unit);

        EditText et_sale_price = view.findViewById(R.id.et_sale_price);
        TextView tv_sale_unit = view.findViewById(R.id.tv_sale_price_unit);


        // Types 1 to 5, which come from the first five list entries, never show the spec weight
        // row. For example, type 3 hides it while type 10 shows it.
        if (purchaseTeaProductToShow.getProductType() <= 5) {
            tv_spec.setVisibility(View.GONE);
            et_spec.setVisibility(View.GONE);
            tv_spec_unit.setVisibility(View.GONE);
        }

        //其他类型不需要输入规格
        if (purchaseTeaProductToShow.getProductType() == 15) {
            tv_spec.setVisibility(View.GONE);
            et_spec.setVisibility(View.GONE);
            tv_spec_unit.setVisibility(View.GONE);
        }
        // Title, amount unit and both price units all come from TeaConstant for the same type
        // code, so they always agree with each other.
        tv_title.setText("增加产品_" + TeaConstant.getStrProductType(purchaseTeaProductToShow.getProductType()));
        tv_product_unit.setText(TeaConstant.getProductUnit(purchaseTeaProductToShow.getProductType()));
        tv_sale_unit.setText("元/" + TeaConstant.getProductUnit(purchaseTeaProductToShow.getProductType()));
        tv_purchase_unit.setText("元/" + TeaConstant.getProductUnit(purchaseTeaProductToShow.getProductType()));

        //弹出dialog
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(PurchaseActivity.this);
        dialog.setView(view);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An empty spec field counts as 0. The amount and both prices are converted by
                // CommonUtil from the raw text.
                purchaseTeaProductToShow.setSpec(TextUtils.isEmpty(et_spec.getText().toString()) ? 0 : Integer.parseInt(et_spec.getText().toString()));
                purchaseTeaProductToShow.setAmount(CommonUtil.getDecimalFromString(et_product_amount.getText().toString()));
                purchaseTeaProductToShow.setPurchasePrice(CommonUtil.getDecimalFromString(et_purchase_price.getText().toString()));
                purchaseTeaProductToShow.setSalePrice(CommonUtil.getDecimalFromString(et_sale_price.getText().toString()));
                String spec = "";
                // A spec of 0 leaves the weight out of the name. For example, spec 357 adds
                // "357克".
                if (purchaseTeaProductToShow.getSpec() != 0) {
                    spec += Integer.toString(purchaseTeaProductToShow.getSpec());
                    spec += "克";
                }

                // The name is the current prefix, then the spec, then the type name. For example,
                // prefix "A小树春茶" with spec 357 gives "A小树春茶357克" followed by the type's text.
                purchaseTeaProductToShow.setName(purchaseOrderViewModel.getPurchaseTeaLiveData().getProduct_prefix()+
                        spec +
                        TeaConstant.getStrProductType(purchaseTeaProductToShow.getProductType()));
                Log.d(TAG, "onClick: "+purchaseTeaProductToShow);
                // The product goes only into the live data. The on-screen list and total are
                // refreshed only through the observer.
                purchaseOrderViewModel.getPurchaseTeaLiveData().addProduct(
                        purchaseTeaProductToShow);
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The form can only be closed with 确定 or 取消; back presses and outside taps do not dismiss
        // it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Fetches every origin area with the current token in the jwtToken header. The result is
     * delivered asynchronously into the live data, and from there to the spinner.
     */
    private void GetAllArea() {
        String jwt = MyToken.getToken();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .addHeader("jwtToken",jwt)
                .url("http://www.teashop.example:8084/api/account/allarea")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status goes to onFailure, which does nothing, so the spinner keeps its
                // current entries.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Gson gson = new Gson();
                // An empty body skips parsing, so the live data's area list stays as it was.
                if (!TextUtils.isEmpty(result)) {
                    // The TypeToken supplies the generic List<OriginArea> type that Gson needs to
                    // build typed elements.
                    List<OriginArea> originAreas = gson.fromJson(result, new TypeToken<List<OriginArea>>() {
                    }.getType());
                    // The parse runs on the OkHttp thread, but the live data update is moved onto
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            purchaseOrderViewModel.getPurchaseTeaLiveData().setOriginAreas(originAreas);
                        }
                    });
                }
            }
        });
    }

    private void initButton() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // localSave must run first: it stamps the status and times and copies the products
                // and total into the order that saveToServer then serializes. Status 1 marks a
                // plain save.
                localSave(1);
                saveToServer(1);
            }
        });
        btn_print = findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });
        btn_commit = findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 2 marks a commit (入库), which also stamps the commit time in localSave.
                localSave(2);
                saveToServer(2);
            }
        });

        // A new order starts with commit and print disabled. A successful save turns commit on,
        // and a successful commit turns print on.
        if (is_new_created) {
            btn_commit.setEnabled(false);
            btn_print.setEnabled(false);
        }
    }

    /**
     * 设置树龄
     *
     * @param treeAges
     */
    private void setTreeAge(List<TreeAge> treeAges) {
        // Concatenates the ages in list order. For example, [小树, 古树] gives "小树古树". When the list
        // is empty, tree_age becomes "" and the stored prefix is left as it was.
        tree_age="";
        if(treeAges!=null&&treeAges.size()!=0){
            for(TreeAge treeAge:treeAges){
                tree_age+=treeAge.getAge();
            }
            purchaseOrderViewModel.getPurchaseTeaLiveData().setProduct_prefix(original_are+tree_age+leaf_type);
        }
    }

    /**
     * 没保存退出时提醒用户数据不会保存
     */
    private void quit() {
        // Finishes at once when the live data says the order is saved; otherwise it asks first.
        // 确定退出 finishes, and 取消退出 stays on the screen.
        if (!purchaseOrderViewModel.getPurchaseTeaLiveData().isIs_saved()) {
            new AlertDialog.Builder(PurchaseActivity.this)
                    .setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
     * Prepares the order for serialization: it sets the status, sets the create time only on the
     * first save, and stamps the commit time only for status 2.
     */
    private void localSave(int status) {
        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setStatus((byte) status);
        if (purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getCreateTime() == null)
            purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setCreateTime(DateTimeUtil.getCurrentDate());
        if (status == 2) {
            purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setCommitTime(DateTimeUtil.getCurrentDate());
        }
        // The order's product list and total are replaced by the live data's current values at
        // each save, so edits made since the last save are included.
        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setPurchaseProduct(purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseTeaProducts());
        purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setTotalCost(purchaseOrderViewModel.getPurchaseTeaLiveData().getTotalMoney());
    }

    /**
     * Posts the order as JSON in the purchaseorder form field and the action in the type field.
     * For example, a type of 1 is sent as "1". Dates are written with Timestamp handled by
     * TimestampTypeAdapter and the yyyy-MM-dd HH:mm:ss format.
     */
    private void saveToServer(int type) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        FormBody body = new FormBody.Builder()
                .add("purchaseorder", gson.toJson(purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder()))
                .add("type", gson.toJson(type))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url("http://www.teashop.example:8084/api/purchaseorder/create")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Network errors and non-2xx statuses both land here. Save and commit are
                        // re-enabled, and the message depends on whether it was a save or a
                        // commit.
                        btn_save.setEnabled(true);
                        btn_commit.setEnabled(true);
                        if (type == 1) {
                            WidgetUtil.showDialogSave(PurchaseActivity.this, "保存数据失败，请检查网络设置！", 1);
                        } else {
                            WidgetUtil.showDialogSave(PurchaseActivity.this, "入库失败，请检查网络设置！", 1);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: " + responseData);
                // The reply is read as a string map. result is expected to hold an integer in
                // text, where 0 means success.
                Map<String, String> stringMap = gson.fromJson(responseData, Map.class);
                int result = Integer.parseInt(stringMap.get("result"));
                if (type == 1) {
                    if (result == 0) {
                        // A successful save returns the stored order under purchaseOrder as a JSON
                        // string. That copy replaces the local order, so later saves send the
                        // server's version.
                        PurchaseOrder purchaseOrder = gson.fromJson(stringMap.get("purchaseOrder"), PurchaseOrder.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_save.setEnabled(true);
                                btn_commit.setEnabled(true);
                                purchaseOrderViewModel.getPurchaseTeaLiveData().setIs_saved(true);
                                purchaseOrderViewModel.getPurchaseTeaLiveData().setPurchaseOrder(purchaseOrder);
                                purchaseOrderViewModel.getPurchaseTeaLiveData().setIs_saved(true);
                                WidgetUtil.showDialogSave(PurchaseActivity.this, "保存成功！", 1);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_save.setEnabled(true);
                                WidgetUtil.showDialogSave(PurchaseActivity.this, "保存数据失败，请检查网络！", 1);
                            }
                        });
                    }
                } else {
                    // The commit branch decides on the main thread. Success locks save and commit
                    // and enables printing; failure only re-enables save.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                purchaseOrderViewModel.getPurchaseTeaLiveData().setIs_saved(true);
                                WidgetUtil.showDialogSave(PurchaseActivity.this, "入库成功", 2);
                                btn_print.setEnabled(true);
                                //入库成功后按钮状态改变
                                btn_commit.setEnabled(false);
                                btn_save.setEnabled(false);
                            } else {
                                WidgetUtil.showDialogSave(PurchaseActivity.this, "入库失败，请检查网络设置！", 1);
                                btn_save.setEnabled(true);
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Reads the Serializable stored under "customer" by the supplier screen. Only the id
            // goes into the order; the name is shown in the label.
            Supplier supplier = (Supplier) data.getExtras().getSerializable("customer");
            tv_supplier_name.setText("供应商名称：" + supplier.getName());
            purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().setSupplierId(supplier.getId());
        }
    }

    /**
     * 更新订单
     */
    private void updatePurchaseOrder() {
        // Only old orders are loaded, taken from the Serializable extra "purchaseorder".
        if (!is_new_created) {//旧订单显示
            PurchaseOrder purchaseOrder = (PurchaseOrder) getIntent().getExtras().getSerializable("purchaseorder");
            // Called from onCreate on the main thread, so the runnable executes immediately,
            // before the supplier request below is enqueued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getStatus is compared against a boxed byte 1. Any other status is treated as
                    // already committed: save and commit are hidden. A status-1 order keeps them
                    // but has print disabled.
                    if (!purchaseOrder.getStatus().equals((byte) 1)) {
                        btn_save.setVisibility(View.GONE);
                        btn_commit.setVisibility(View.GONE);
                    } else {
                        btn_print.setEnabled(false);
                    }
                    List<PurchaseTeaProductToShow> purchaseTeaProductToShows = purchaseOrder.getPurchaseProduct();
                    if (purchaseTeaProductToShows != null && purchaseTeaProductToShows.size() != 0) {
                        for (PurchaseTeaProductToShow purchaseTeaProductToShow : purchaseTeaProductToShows) {
                            // Each saved product is re-added through addProduct before the order
                            // itself is set, so the live data holds both when the observer runs.
                            purchaseOrderViewModel.getPurchaseTeaLiveData().addProduct(purchaseTeaProductToShow);
                        }
                    }
                    purchaseOrderViewModel.getPurchaseTeaLiveData().setPurchaseOrder(purchaseOrder, 1);
                }
            });
            // The supplier lookup runs only when the order has a supplier id. The id is sent
            // JSON-encoded in the supplierid form field.
            if (purchaseOrder.getSupplierId() != null) {
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                FormBody body = new FormBody.Builder()
                        .add("supplierid", gson.toJson(purchaseOrder.getSupplierId()))
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .post(body)
                        .url("http://www.teashop.example:8084/api/supplier/querybyid")
                        .addHeader("jwtToken", MyToken.getToken())
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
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
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The raw response body is shown as the supplier name without any
                                // parsing.
                                tv_supplier_name.setText("供应商名称：" + result);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Starts a printer-status thread if no printer is connected, then sends one label per product
     * using the order's commit time.
     */
    private void print() {
        // Disabled for the duration of the attempt. It is re-enabled here only when the printer is
        // already connected; otherwise enabling it is left to the status handler.
        btn_print.setEnabled(false);
        //连接打印机
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "pickUpTeaPrint: ");
                // Element 1 of the returned manager array is the one whose connection state is
                // checked. Both the array index and the int arguments are kept exactly as the
                // DeviceConnFactoryManager calls expect.
                DeviceConnFactoryManager deviceConnFactoryManager= DeviceConnFactoryManager.getDeviceConnFactoryManagers(PurchaseActivity.this,1)[1];
                if(!deviceConnFactoryManager.getConnState()){//打印机未连接
                    MntPrntStaThread mntPrntStaThread=new MntPrntStaThread(PurchaseActivity.this,handler);
                    mntPrntStaThread.start();
                }else{
                    btn_print.setEnabled(true);//标签打印按钮正常显示
                }
                List<PurchaseTeaProductToShow> purchaseTeaProductToShows=purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseTeaProducts();
                // One print job per product, in list order, each sent immediately whether or not
                // the status thread has finished connecting.
                for(PurchaseTeaProductToShow purchaseTeaProductToShow:purchaseTeaProductToShows){
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers(PurchaseActivity.this,2)[1].sendDataImmediately(PrintModel.printPurchaseTea(purchaseTeaProductToShow, purchaseOrderViewModel.getPurchaseTeaLiveData().getPurchaseOrder().getCommitTime()));
                }
            }
        });
    }
}
