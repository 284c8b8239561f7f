/*
 * Screen for building a new tea sales order or opening a saved one. Products arrive from five
 * browse screens or from a barcode lookup on the server. Each product is wrapped with a starting
 * quantity of 1 and confirmed through a price and quantity dialog before it enters the order. All
 * order state lives in the SaleOrderLiveData of the view model: the order, its display rows (also
 * the product list's backing data), the totals and the saved flag. An observer on that live data
 * refreshes the list and the total labels. Save and commit copy the rows into the order and post
 * it to the server, a saved order is reloaded by matching server products to order lines, and
 * print sends the rows to a Bluetooth printer.
 */
package com.selretix.teajxc;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.SaleProductAdapter;
import com.selretix.teajxc.bean.Customer;
import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.PackageTeaProduct;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.bean.SaleInfoInOrder;
import com.selretix.teajxc.bean.SaleOrder;
import com.selretix.teajxc.bean.SaleProduct;
import com.selretix.teajxc.bean.SaleProductToShow;
import com.selretix.teajxc.bean.SelectTeaProduct;
import com.selretix.teajxc.bluetoothprinter.DeviceConnFactoryManager;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.handler.MntPrntStaHandler;
import com.selretix.teajxc.handler.MntPrntStaThread;
import com.selretix.teajxc.livedatas.SaleOrderLiveData;
import com.selretix.teajxc.livedatas.SaleOrderViewModel;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.PrintModel;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.math.BigDecimal;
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
 * The activity holds only views and flags, and keeps every piece of order data in
 * saleOrderViewModel, which a ViewModel keeps across configuration changes.
 */
public class SaleActivity extends AppCompatActivity {
    private static final String TAG = "SaleActivity";
    /**
     * Every handler here reads and writes the same SaleOrderLiveData through this field, so it
     * must be assigned before any view is wired.
     */
    SaleOrderViewModel saleOrderViewModel;
    MaterialToolbar mtb;

    //客户查询框
    TextView tv_select_customer_name;
    //客户名称框
    TextView tv_customer_name;
    //制单时间
    TextView tv_sale_date;
    //销售商品列表
    RecyclerView rv_products;
    //赠品列表
    RecyclerView rv_gifts;
    //商品列表适配器
    SaleProductAdapter products_adapter;
    //赠品列表适配器
    SaleProductAdapter gifts_adapter;
    //赠品金额
    TextView tv_sale_total_gift;
    //销售总金额
    TextView tv_sale_total_sale;

    //保存按钮
    Button btn_select_tea_save;
    //打印按钮
    Button btn_select_tea_print;
    //入库按钮
    Button btn_select_tea_commit;
    //退出按钮
    Button btn_select_tea_cancel;

    //打印机状态管理
    MntPrntStaHandler handler;

    //选择商品按钮
    ImageButton ib_choose;
    //扫描按钮
    ImageButton ib_scan;

    //新建一张销售单/查看已经保存的销售单
    boolean is_new_created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);
        // The stock action bar is hidden and the MaterialToolbar mtb is used instead, so its
        // navigation icon is the only back control wired here.
        getSupportActionBar().hide(); //隐藏Title
        saleOrderViewModel = new ViewModelProvider(this).get(SaleOrderViewModel.class);
        mtb = findViewById(R.id.mtb_create_sale);
        // The toolbar back icon goes through quit(), so it gets the same unsaved-data prompt as
        // the cancel button.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        //接收从前一个Activity传送过来的数据
        getType();
        // initTextView stamps today's date on the order, so even an untouched new order has a
        // create date when it is saved.
        initTextView(); //首先初始化基本数据包括客户、时间等
        initImageButton();
        initButton();
        initRecyclerView();
        // The observer is registered after initRecyclerView because its callback uses
        // products_adapter, which would still be null before that.
        registerObserver();
        // Only an existing order is fetched, and this runs after initButton because it changes the
        // visibility and enabled state of those buttons.
        if (!is_new_created) {
            getDataFromServer();
        }
        // The handler is built on the main looper with the print button. print() hands it to
        // MntPrntStaThread when the printer is not connected.
        handler = new MntPrntStaHandler(getMainLooper(), btn_select_tea_print);
    }

    //获取目前是属于创建一个新的销售单或是查看已经保存过得销售单
    private void getType() {
        Bundle bundle = getIntent().getExtras();
        // A missing "isNewCreated" extra falls back to true, so the screen is treated as a new
        // order unless the caller says otherwise.
        is_new_created = bundle.getBoolean("isNewCreated", true);
        if (!is_new_created) {
            // An opened order already exists on the server, so it is marked saved and quit()
            // closes the screen without asking.
            saleOrderViewModel.getSaleOrderLiveData().setIs_save(true);
        }
    }

    //初始化TextView
    private void initTextView() {
        //选择客户文本框的初始化
        tv_select_customer_name = findViewById(R.id.tv_select_customer_name);
        tv_select_customer_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开浏览客户信息的Activity
                Intent intent = new Intent(SaleActivity.this, BrowseCustomerActivity.class);
                Bundle bundle = new Bundle();
                //发送给BrowseCustomerActivity一个是否是选择客户的标志位
                bundle.putBoolean("is_select_customer", true);
                intent.putExtras(bundle);
                // Request code 100 is read back in onActivityResult, which expects a Serializable
                // Customer under the "customer" key.
                startActivityForResult(intent, 100);
            }
        });
        //客户姓名框初始化
        tv_customer_name = findViewById(R.id.tv_customer_name);
        //初始化单据的制单时间（默认为当天的时间）
        tv_sale_date = findViewById(R.id.tv_sale_date);
        // The label and the order's create date are set together here and again in the picker
        // callback, so what is shown matches what gets saved.
        tv_sale_date.setText(DateTimeUtil.getStrCurrentDate());
        saleOrderViewModel.getSaleOrderLiveData().getSaleOrder().setCreateDate(DateTimeUtil.getCurrentDate());
        //选择制单时间
        tv_sale_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date. The month it reports is zero-based, like
                // Calendar.MONTH, and is passed to DateTimeUtil unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        SaleActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        //显示选择的时间
                        tv_sale_date.setText(DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        saleOrderViewModel.getSaleOrderLiveData().getSaleOrder()
                                .setCreateDate(DateTimeUtil.getHistoryDate(year, month, dayOfMonth));
                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        //初始化销售赠品文本
        tv_sale_total_gift = findViewById(R.id.tv_sale_order_total_gift);
        //初始化销售总金额
        tv_sale_total_sale = findViewById(R.id.tv_sale_order_total_money);
    }

    private void initImageButton() {
        //选择商品按钮
        ib_choose = findViewById(R.id.ib_choose);
        ib_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SaleActivity.this);
                builder.setTitle("选择商品");
                // The position of each item maps to a request code: position 0 gives 300 and
                // position 4 gives 304. onActivityResult relies on this order to know which bean
                // type to read back.
                final String[] items = {"鲜叶", "毛茶", "散茶", "精制茶", "包装茶"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                //鲜叶进入鲜叶浏览界面进行选择
                                Intent intent = new Intent(SaleActivity.this, BrowseFreshLeafActivity.class);
                                Bundle bundle = new Bundle();
                                // Every browse screen gets the same "is_select_tea" flag, which
                                // asks it to return a chosen item instead of just listing items.
                                bundle.putBoolean("is_select_tea", true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 300);
                                break;
                            }
                            case 1: {
                                //毛茶进入浏览毛茶界面进行选择
                                Intent intent = new Intent(SaleActivity.this, BrowseInitialTeaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_select_tea", true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 301);
                                break;
                            }
                            case 2: {
                                //散装选茶界面
                                Intent intent = new Intent(SaleActivity.this, BrowseSelectTeaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_select_tea", true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 302);
                                break;
                            }
                            case 3: {
                                //精制茶界面
                                Intent intent = new Intent(SaleActivity.this, BrowseRefineTeaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_select_tea", true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 303);
                                break;
                            }
                            case 4: {
                                //包装茶界面
                                Intent intent = new Intent(SaleActivity.this, BrowsePackageTeaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_select_tea", true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 304);
                                break;
                            }
                        }
                    }
                });
                builder.show();
            }
        });
        //扫描按钮
        ib_scan = findViewById(R.id.ib_scan);
        ib_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the scanner screen. Its result is read in onActivityResult under request
                // code 1, as the mapping there states.
                ScanCodeConfig.create(SaleActivity.this)
                        .setStyle(1002)
                        .setPlayAudio(false)
                        .buidler()
                        .start(ScanCodeActivity.class);
            }
        });
    }

    //初始化按钮
    private void initButton() {

        //取消按钮
        btn_select_tea_cancel = findViewById(R.id.btn_cancel);
        btn_select_tea_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });

        //保存按钮
        btn_select_tea_save = findViewById(R.id.btn_save);
        btn_select_tea_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // localSave must come first so the rows currently in the list are copied into the
                // order before saveServer serializes it.
                localSave(1);
                // The save button stays disabled while the request is in flight and is re-enabled
                // by every callback branch, which blocks duplicate submissions.
                btn_select_tea_save.setEnabled(false);
                saveServer(1);
            }
        });

        //打印按钮
        btn_select_tea_print = findViewById(R.id.btn_print);
        // A new order can be neither printed nor committed at first. A successful save re-enables
        // commit, and only a successful commit enables print.
        if (is_new_created) {
            btn_select_tea_print.setEnabled(false);
        }
        btn_select_tea_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });

        //入库按钮
        btn_select_tea_commit = findViewById(R.id.btn_commit);
        if (is_new_created) {
            btn_select_tea_commit.setEnabled(false);
        }
        btn_select_tea_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit reuses the save path with mode 2: localSave adds a commit date, and
                // saveServer sends status 2. The commit button is not disabled before the request.
                localSave(2);
                saveServer(2);
            }
        });
    }

    private void initRecyclerView() {
        rv_products = findViewById(R.id.rv_product_list);
        rv_gifts = findViewById(R.id.rv_gift_list);
        // The adapter is built on the live data's own row list, so rows added or removed through
        // the live data show up once the observer calls notifyDataSetChanged.
        products_adapter = new SaleProductAdapter(saleOrderViewModel.getSaleOrderLiveData().getSaleProductToShows());

        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(products_adapter);  //设置滑动删除
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(rv_products);

        products_adapter.enableSwipeItem();
        // Only a swipe toward the start edge is allowed, so rows are removed by sliding them left
        // in a left-to-right layout.
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START);
        products_adapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                //滑动结束要求重新计算总价
                saleOrderViewModel.getSaleOrderLiveData().sumMoney();
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                // A gray background and a fixed label are painted under the row while it is
                // dragged. The text size of 100 and the position (10,150) are in canvas pixels.
                Paint paint = new Paint();
                paint.setTextSize(100);
                canvas.drawColor(Color.rgb(150, 150, 150));
                canvas.drawText("删除", 10, 150, paint);
            }
        });

        //设置recyclerview的点击事件
        products_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Mode 2 passes the row object that is already in the list. The dialog then
                // pre-fills that row's own sale price, not the product's catalogue price.
                inputSaleInfoDialog(saleOrderViewModel.getSaleOrderLiveData().getSaleProductToShows().get(position), 2);
            }
        });

        //是否为赠品的点击事件
        products_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the gift checkbox child is handled. changeGift receives the adapter
                // position, which matches the index in the shared row list.
                if (view.getId() == R.id.cb_is_gift) {
                    saleOrderViewModel.getSaleOrderLiveData().changeGift(position);
                }
            }
        });
        //设置RecyclerView的Adapter
        rv_products.setAdapter(products_adapter);
        rv_products.setLayoutManager(new LinearLayoutManager(SaleActivity.this, RecyclerView.VERTICAL, false));
        rv_products.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void registerObserver() {
        // changeType tells the observer how much to redraw. Type 1 also refreshes the list; types
        // 2 and 3 only rewrite the two total labels. Any other value leaves the screen as it is.
        saleOrderViewModel.getSaleOrderLiveData().observe(SaleActivity.this, new Observer<SaleOrderLiveData>() {
            @Override
            public void onChanged(SaleOrderLiveData saleOrderLiveData) {
                Log.d(TAG, "onChanged: "+saleOrderLiveData);
                if (saleOrderLiveData.getChangeType() == 1) {
                    //更改了此单的销售数据
                    products_adapter.notifyDataSetChanged();
                    // Totals come from the live data, not from the adapter, so they show whatever
                    // was last computed there.
                    tv_sale_total_sale.setText("订单销售金额：" + CommonUtil.getDecimalToStringZeroToZero(saleOrderLiveData.getTotalMoney()) + "元");
                    tv_sale_total_gift.setText("订单赠品金额：" + CommonUtil.getDecimalToStringZeroToZero(saleOrderLiveData.getTotalGift()) + "元");
                }
                if (saleOrderLiveData.getChangeType() == 2) {
                    tv_sale_total_sale.setText("订单销售金额：" + CommonUtil.getDecimalToStringZeroToZero(saleOrderLiveData.getTotalMoney()) + "元");
                    tv_sale_total_gift.setText("订单赠品金额：" + CommonUtil.getDecimalToStringZeroToZero(saleOrderLiveData.getTotalGift()) + "元");
                }
                if (saleOrderLiveData.getChangeType() == 3) {
                    tv_sale_total_sale.setText("订单销售金额：" + CommonUtil.getDecimalToStringZeroToZero(saleOrderLiveData.getTotalMoney()) + "元");
                    tv_sale_total_gift.setText("订单赠品金额：" + CommonUtil.getDecimalToStringZeroToZero(saleOrderLiveData.getTotalGift()) + "元");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //1代表扫码
        //100代表选择客户
        //300代表鲜叶
        //301代表毛茶
        //302代表散茶
        //303代表精制茶
        //304代表包装茶
        switch (requestCode) {
            case 1:{
                //扫码结果
                if(data!=null){
                    // The scan result is read from the "code" extra. A result with no extras
                    // returns without sending a lookup.
                    Bundle bundle=data.getExtras();
                    if(bundle==null){
                        return;
                    }
                    String code=bundle.getString("code");
                    Log.d(TAG, "onActivityResult: "+code);
                    // The scanned code is posted as the "barCode" form field, with the token from
                    // MyToken in the jwtToken header.
                    FormBody requestBody=new FormBody.Builder()
                            .add("barCode",code)
                            .build();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request.Builder builder = new Request.Builder();
                    Request request = builder.post(requestBody).url("http://server.example:8084/api/saleorder/findproductbybarcode")
                            .addHeader("jwtToken", MyToken.getToken())
                            .build();
                    // OkHttp runs these callbacks on a background thread, so the dialog is opened
                    // through runOnUiThread.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Non-success statuses go to onFailure, which does nothing for this
                            // request, so the user sees no message.
                            if (!response.isSuccessful()) {
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            String responseInfo = response.body().string();
                            Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            // Gson returns null for an empty body, which reaches the null check
                            // below. The row is built first and is shown only when a product came
                            // back.
                            SaleProduct saleProduct = gson.fromJson(responseInfo, SaleProduct.class);
                            SaleProductToShow saleProductToShow=new SaleProductToShow();
                            saleProductToShow.setSaleProduct(saleProduct);
                            // Every newly picked product starts at quantity 1 and keeps no sale
                            // price until the dialog is confirmed.
                            saleProductToShow.setSale_amount(BigDecimal.valueOf(1));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (saleProduct == null) {
                                        WidgetUtil.showDialogAlert(SaleActivity.this, "没有找到该商品！");
                                        return;
                                    }
                                    inputSaleInfoDialog(saleProductToShow,1);
                                }
                            });
                        }
                    });
                }
                break;
            }
            case 100: {
                //选择客户结果
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    Customer customer = (Customer) bundle.getSerializable("customer");
                    tv_customer_name.setText("客户名称：" + customer.getName());
                    saleOrderViewModel.getSaleOrderLiveData().getSaleOrder().setCustomerId(customer.getId());
                }
                break;
            }
            case 300: {
                //选择鲜叶结果
                if (resultCode == RESULT_OK) {
                    // Each browse result is turned into a SaleProduct by the constructor for its
                    // bean type, then goes through the dialog in mode 1. It joins the order only
                    // if the user confirms.
                    Bundle bundle = data.getExtras();
                    FreshLeaf freshLeaf = (FreshLeaf) bundle.getSerializable("freshLeafBrowse");
                    SaleProductToShow saleProductToShow = new SaleProductToShow();
                    SaleProduct saleProduct = new SaleProduct(freshLeaf);
                    saleProductToShow.setSaleProduct(saleProduct);
                    saleProductToShow.setSale_amount(BigDecimal.valueOf(1));
                    inputSaleInfoDialog(saleProductToShow, 1);
                }
                break;
            }
            case 301: {
                //选择毛茶的结果
                if (resultCode == RESULT_OK) {
                    // Each browse screen returns its bean under a different key; here the key is
                    // "initialTea", and a mismatch would give a null bean to the constructor.
                    Bundle bundle = data.getExtras();
                    InitialTea initialTea = (InitialTea) bundle.getSerializable("initialTea");
                    SaleProductToShow saleProductToShow = new SaleProductToShow();
                    SaleProduct saleProduct = new SaleProduct(initialTea);
                    saleProductToShow.setSaleProduct(saleProduct);
                    saleProductToShow.setSale_amount(BigDecimal.valueOf(1));
                    inputSaleInfoDialog(saleProductToShow, 1);
                }
                break;
            }
            case 302: {
                //选择散茶的结果
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    SelectTeaProduct selectTeaProduct = (SelectTeaProduct) bundle.getSerializable("selecttea");
                    SaleProductToShow saleProductToShow = new SaleProductToShow();
                    SaleProduct saleProduct = new SaleProduct(selectTeaProduct);
                    saleProductToShow.setSaleProduct(saleProduct);
                    saleProductToShow.setSale_amount(BigDecimal.valueOf(1));
                    inputSaleInfoDialog(saleProductToShow, 1);
                }
                break;
            }
            case 303: {
                //选择精制茶的结果
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    RefineTeaProduct refineTeaProduct = (RefineTeaProduct) bundle.getSerializable("refinetea");
                    SaleProductToShow saleProductToShow = new SaleProductToShow();
                    SaleProduct saleProduct = new SaleProduct(refineTeaProduct);
                    saleProductToShow.setSaleProduct(saleProduct);
                    saleProductToShow.setSale_amount(BigDecimal.valueOf(1));
                    inputSaleInfoDialog(saleProductToShow, 1);
                }
                break;
            }
            case 304: {
                //选择包装茶的结果
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    PackageTeaProduct packageTeaProduct = (PackageTeaProduct) bundle.getSerializable("packagetea");
                    SaleProductToShow saleProductToShow = new SaleProductToShow();
                    SaleProduct saleProduct = new SaleProduct(packageTeaProduct);
                    saleProductToShow.setSaleProduct(saleProduct);
                    saleProductToShow.setSale_amount(BigDecimal.valueOf(1));
                    inputSaleInfoDialog(saleProductToShow, 1);
                }
                break;
            }
        }
    }

    //输入销售金额信息
    public void inputSaleInfoDialog(SaleProductToShow saleProductToShow, int mode) {
        // mode 1 adds a new row and mode 2 edits a row already in the list; the two differ only in
        // which price fills the form.
        SaleProduct saleProduct = saleProductToShow.getSaleProduct();
        //使用定制弹窗输入销售信息
        AlertDialog.Builder builder = new AlertDialog.Builder(SaleActivity.this);
        View myview = getLayoutInflater().inflate(R.layout.input_sale_dialog_layout, null);
        builder.setView(myview);
        TextInputLayout til_price = myview.findViewById(R.id.til_sale_price);
        TextInputLayout til_amount = myview.findViewById(R.id.til_sale_amount);
        til_price.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        til_amount.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        TextInputEditText tie_price = myview.findViewById(R.id.tie_sale_price);
        TextInputEditText tie_amount = myview.findViewById(R.id.tie_sale_amount);
        TextView tv_name = myview.findViewById(R.id.sale_product_name);
        TextView tv_stock = myview.findViewById(R.id.sale_product_stock);
        TextView tv_unit = myview.findViewById(R.id.sale_amount_unit);
        //设置单位
        tv_unit.setText(TeaConstant.getProductUnit(saleProductToShow.getSaleProduct().getProductType()));
        //设置商品名称
        tv_name.setText(saleProductToShow.getSaleProduct().getName());
        //设置当前库存
        tv_stock.setText("当前库存：" +
                CommonUtil.getDecimalToStringZeroToZero(saleProductToShow.getSaleProduct().getStock()) +
                TeaConstant.getProductUnit(saleProductToShow.getSaleProduct().getProductType()));
        //设置销售金额和销售单价原始值
        if (mode == 1) {
            //第一次添加
            tie_price.setText(CommonUtil.getDecimalToStringZeroToSpace(saleProduct.getSalePrice()));
            // New rows take the product's stored sale price as the default, while edits show the
            // price already agreed on the row.
            tie_amount.setText(CommonUtil.getDecimalToStringZeroToZero(saleProductToShow.getSale_amount()));
        } else {
            //修改订单
            tie_price.setText(CommonUtil.getDecimalToStringZeroToSpace(saleProductToShow.getSale_price()));
            tie_amount.setText(CommonUtil.getDecimalToStringZeroToZero(saleProductToShow.getSale_amount()));
        }

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //设置销售价格、数量、总价，并保存
                saleProductToShow.setSale_price(CommonUtil.getDecimalFromString(tie_price.getText().toString()));
                saleProductToShow.setSale_amount(CommonUtil.getDecimalFromString(tie_amount.getText().toString()));
                saleProductToShow.setSale_total_price(saleProductToShow.getSale_price().multiply(saleProductToShow.getSale_amount()));
                // Both modes hand the row to addSaleProductToShow. In mode 2 this is the same
                // instance already in the list, changed in place just above.
                saleOrderViewModel.getSaleOrderLiveData().addSaleProductToShow(saleProductToShow);
                Log.d(TAG, "onClick: "+saleOrderViewModel.getSaleOrderLiveData().getSaleProductToShows());
            }
        });

        // Cancel applies nothing. A mode 1 row is simply dropped, and a mode 2 row keeps its old
        // values because the setters run only on confirm.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog cannot be dismissed by tapping outside, so one of the two buttons must be
        // chosen.
        builder.setCancelable(false);
        builder.show();

    }

    //退出
    private void quit() {
        // The saved flag is set after a successful save or when a stored order is opened. Until
        // then, leaving asks for confirmation.
        if (!saleOrderViewModel.getSaleOrderLiveData().isIs_save()) {
            //没有保存数据，确定是否退出
            final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(SaleActivity.this)
                    .setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SaleActivity.this.finish();
                        }
                    }).setTitle("提醒！")
                    .setMessage("退出后数据不会保存，如果需要保存请按保存按钮！");
            dialog.show();
        } else {
            //已经保存过数据，可以直接退出
            SaleActivity.this.finish();
        }
    }

    //保存数据到本地的SaleOrderLiveData
    private void localSave(int mode) {
        // Only a commit records a commit date; print() later passes that date to PrintModel for
        // each row.
        if (mode == 2) {
            //如果为入库操作添加入库的时间
            saleOrderViewModel.getSaleOrderLiveData().getSaleOrder().setCommitDate(DateTimeUtil.getCurrentDate());
        }
        //把商品明细存放到销售单中进行保存
        List<SaleProductToShow> products = saleOrderViewModel.getSaleOrderLiveData().getSaleProductToShows();
        // The detail list is rebuilt from scratch on each call, so swiped-away rows drop out. With
        // no rows the order is given an empty list, not null.
        List<SaleInfoInOrder> saleDetail = new ArrayList<>();
        if (products != null && products.size() > 0) {
            for (SaleProductToShow s : products) {
                Log.d(TAG, "localSave: "+s);
                saleDetail.add(new SaleInfoInOrder(s));
            }
        }
        saleOrderViewModel.getSaleOrderLiveData().getSaleOrder().setProducts(saleDetail);
        // The order total is copied from the live data's computed total, so it reflects the last
        // sumMoney or change event.
        saleOrderViewModel.getSaleOrderLiveData().getSaleOrder().setTotalPrice(saleOrderViewModel.getSaleOrderLiveData().getTotalMoney());
    }

    //保存到服务器或是入库
    private void saveServer(final int type) {
        //设置保存单据的状态
        saleOrderViewModel.getSaleOrderLiveData().getSaleOrder().setStatus((byte) type);
        final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        //发送销售单信息至服务器
        FormBody requestBody = new FormBody.Builder()
                .add("saleorder", gson.toJson(saleOrderViewModel.getSaleOrderLiveData().getSaleOrder()))
                .add("type", gson.toJson(type))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.post(requestBody).url("http://server.example:8084/api/tea/saleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //保存失败
                SaleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_select_tea_save.setEnabled(true);
                        btn_select_tea_commit.setEnabled(true);
                        if (type == 1) {
                            WidgetUtil.showDialogSave(SaleActivity.this, "保存数据失败，请检查网络设置！", 1);
                        } else {
                            WidgetUtil.showDialogSave(SaleActivity.this, "入库失败，请检查网络设置！", 1);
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
                String responseInfo = response.body().string();
                Log.d(TAG, "onResponse: " + responseInfo);
                // The reply is a JSON object whose "result" value is parsed as an integer, where 0
                // means success. "saleOrder" holds another JSON string that is parsed again.
                Map<String, String> responseMap = gson.fromJson(responseInfo, Map.class);
                int result = Integer.parseInt(responseMap.get("result"));
                if (type == 1) {
                    //保存信息
                    if (result == 0) {
                        //保存成功
                        //保存后saleOrder的销售单编号等信息发生改变
                        SaleOrder saleOrder = gson.fromJson(responseMap.get("saleOrder"), SaleOrder.class);
                        SaleActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_select_tea_save.setEnabled(true);
                                btn_select_tea_commit.setEnabled(true);
                                // Marking the order saved lets quit() close without the warning
                                // dialog.
                                saleOrderViewModel.getSaleOrderLiveData().setIs_save(true);
                                saleOrderViewModel.getSaleOrderLiveData().setSaleOrder(saleOrder);
                                WidgetUtil.showDialogSave(SaleActivity.this, "保存成功！", 1);
                            }
                        });

                    } else {
                        //保存失败
                        SaleActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //恢复保存按钮状态
                                btn_select_tea_save.setEnabled(true);
                                WidgetUtil.showDialogSave(SaleActivity.this, "保存数据失败，请检查网络！", 1);
                            }
                        });
                    }
                } else {
                    //入库信息
                    SaleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful commit locks save and commit and enables print. A
                            // failed one only re-enables save.
                            if (result == 0) {
                                //入库成功
                                btn_select_tea_print.setEnabled(true);
                                btn_select_tea_commit.setEnabled(false);
                                btn_select_tea_save.setEnabled(false);
                                WidgetUtil.showDialogSave(SaleActivity.this, "入库成功", 2);
                            } else {
                                //入库失败
                                //恢复保存按钮状态
                                WidgetUtil.showDialogSave(SaleActivity.this, "入库失败，请检查网络设置！", 1);
                                btn_select_tea_save.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
    }

    //根据传入的销售单从服务器获取明细，已入库的单据不可再保存或入库
    public void getDataFromServer() {
        Bundle bundle = getIntent().getExtras();
        // An opened order must arrive as a Serializable SaleOrder under "saleorder"; only its id
        // and status are used before the server reply.
        SaleOrder saleOrder = (SaleOrder) bundle.getSerializable("saleorder");
        Log.d(TAG, "getDataFromServer: "+saleOrder);
        // Status 2 or 3 hides save and commit entirely. Any other status keeps them and disables
        // print, matching the new-order rules.
        if (saleOrder.getStatus() == 2||saleOrder.getStatus()==3) {
            //已经入库禁止更改
            btn_select_tea_commit.setVisibility(View.GONE);
            btn_select_tea_save.setVisibility(View.GONE);
        } else {
            btn_select_tea_print.setEnabled(false);
        }
        final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        FormBody requestBody = new FormBody.Builder()
                .add("saleOrderID", gson.toJson(saleOrder.getId()))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.post(requestBody).url("http://server.example:8084/api/tea/saleorderdetail")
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
                String responseInfo = response.body().string();
                Map<String, String> responseMap = gson.fromJson(responseInfo, Map.class);
                int result = Integer.parseInt(responseMap.get("result"));
                if (result == 0) {
                    //获取成功
                    SaleOrder saleOrder = gson.fromJson(responseMap.get("saleOrder"), SaleOrder.class);
                    String customer_name = responseMap.get("customer");

                    SaleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saleOrderViewModel.getSaleOrderLiveData().setSaleOrder(saleOrder);
                            //显示客户姓名
                            tv_customer_name.setText("客户姓名：" + customer_name);
                            //和制单时间
                            tv_sale_date.setText(DateTimeUtil.getStrTimeStamp(saleOrder.getCreateDate()));
                        }
                    });
                    //初始化商品明细信息
                    List<SaleProduct> saleProducts = gson.fromJson(responseMap.get("saleProducts"), new TypeToken<List<SaleProduct>>() {
                    }.getType());
                    if (saleProducts == null || saleProducts.size() == 0) {
                        return;
                    }
                    //创建SaleProductToShow出来
                    final List<SaleProductToShow> saleProductToShows = new ArrayList<>();
                    //获取销售订单中每一项的销售信息
                    List<SaleInfoInOrder> saleInfoInOrders = saleOrder.getProducts();
                    SaleProductToShow saleProductToShow;
                    // Products and order lines are paired by bar code. Two lines with the same bar
                    // code give two rows for that product, and a product with no matching line
                    // gives none.
                    for (SaleProduct s : saleProducts) {
                        //匹配到和商品需要的SaleInfoInOrder
                        for (SaleInfoInOrder sInOrder : saleInfoInOrders) {
                            if (s.getBarCode().equals(sInOrder.getBar_code())) {
                                saleProductToShow = new SaleProductToShow();
                                //匹配到商品需要的SaleProduct
                                saleProductToShow.setSaleProduct(s);
                                // Gift flag, quantity, price and line total come from the stored
                                // line, not the product, so the rows show what was saved.
                                saleProductToShow.setIs_gift(sInOrder.isIs_gift());
                                saleProductToShow.setSale_amount(sInOrder.getSale_amount());
                                saleProductToShow.setSale_price(sInOrder.getSale_price());
                                saleProductToShow.setSale_total_price(sInOrder.getSale_total_price());
                                saleProductToShows.add(saleProductToShow);
                            }
                        }
                    }

                    // Rows are added on the UI thread one at a time through the live data, so the
                    // observer refreshes the list and totals.
                    SaleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //填充获取到的销售产品信息数据
                            for (SaleProductToShow s : saleProductToShows) {
                                saleOrderViewModel.getSaleOrderLiveData().addSaleProductToShow(s);
                            }
                        }
                    });
                }
            }
        });
    }

    //打印销售单
    private void print() {
        // The button is disabled at once. It is re-enabled immediately when the printer reports
        // connected, and otherwise MntPrntStaThread is started with the handler.
        btn_select_tea_print.setEnabled(false);
        // The click already runs on the UI thread, so runOnUiThread runs this block immediately
        // rather than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "pickUpTeaPrint: ");
                //首先判断打印机的状态
                if (!DeviceConnFactoryManager.getDeviceConnFactoryManagers(SaleActivity.this, 1)[1].getConnState()) {
                    new MntPrntStaThread(SaleActivity.this, handler).start();
                } else {
                    btn_select_tea_print.setEnabled(true);
                }
                // One block is sent per row with the order's commit date, then a final block built
                // from the whole order, in that order.
                for (SaleProductToShow s : saleOrderViewModel.getSaleOrderLiveData().getSaleProductToShows()) {
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers(SaleActivity.this, 2)[1].sendDataImmediately(
                            PrintModel.printSaleOrder(s, saleOrderViewModel.getSaleOrderLiveData().getSaleOrder().getCommitDate()));
                }
                DeviceConnFactoryManager.getDeviceConnFactoryManagers(SaleActivity.this, 2)[1].sendDataImmediately(
                        PrintModel.printSaleOrder(saleOrderViewModel.getSaleOrderLiveData().getSaleOrder()));
            }
        });
    }
}
