/*
 * Lets a user create or reopen a packaged tea product: edit its process info, cost, amount,
 * prices, name and date, pick refine tea materials with a per-package amount, then save, commit or
 * print it. Every edit is written straight into the PackageTeaProduct held by the ViewModel's live
 * data, and one observer pushes changes back into the views according to the live data's change
 * type. Save and commit first copy the material rows into the product through localSave, then POST
 * the product as JSON with OkHttp. Commit also runs checkMaterial and checkProduct first. An
 * existing product arrives in the intent, its material details are fetched from the server, and a
 * committed product (status 2) is shown read-only.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.RefineTeaMaterialAdapter;
import com.selretix.teajxc.adapter.SetWeight;
import com.selretix.teajxc.bean.PackageTeaProduct;
import com.selretix.teajxc.bean.PrintTeaInfo;
import com.selretix.teajxc.bean.RefineTeaMaterial;
import com.selretix.teajxc.bean.RefineTeaMaterialToShow;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.bluetoothprinter.DeviceConnFactoryManager;
import com.selretix.teajxc.handler.MntPrntStaHandler;
import com.selretix.teajxc.handler.MntPrntStaThread;
import com.selretix.teajxc.livedatas.PackageTeaLiveData;
import com.selretix.teajxc.livedatas.PackageTeaViewModel;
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
 * Screen data lives in packageTeaViewModel rather than in these fields, so it survives
 * configuration changes; the view fields are only bound once in onCreate.
 */
public class PackageTeaActivity extends AppCompatActivity
{
    private static final String TAG = "PackageTeaActivity";
    MaterialToolbar mtb;
    /**
     * Defaults to true and is overwritten in getType from the intent extra "isNewCreated". It
     * decides whether print and commit start disabled and whether getDataFromServer loads
     * anything.
     */
    boolean is_new_created =true;
    PackageTeaViewModel packageTeaViewModel;
    EditText et_package_tea_process_info;
    EditText et_package_tea_process_cost;
    EditText et_package_tea_product_amount;
    EditText et_package_tea_product_exfactory_price;
    EditText et_package_tea_product_sale_price;
    EditText et_package_tea_product_name;
    TextView tv_package_tea_process_date;
    TextView tv_select_refine_tea_material;
    TextView tv_package_tea_product_barcode;
    Button btn_package_tea_save;
    Button btn_package_tea_print;
    Button btn_package_tea_commit;
    Button btn_package_tea_cancel;
    RecyclerView recyclerView_material;
    RefineTeaMaterialAdapter refineTeaMaterialAdapter;
    /**
     * Built over the main looper and the print button, and handed to MntPrntStaThread when the
     * printer is not yet connected.
     */
    MntPrntStaHandler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_tea);
        // The action bar is hidden because the MaterialToolbar in the layout takes its place, with
        // its navigation icon routed to quit.
        getSupportActionBar().hide();
        //设置Toolbar
        mtb = findViewById(R.id.package_tea_mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                quit();
            }
        });
        packageTeaViewModel = new ViewModelProvider(this).get(PackageTeaViewModel.class);
        // The order matters: getType must run before initButton and getDataFromServer, which read
        // is_new_created. initRecycler must come before registerObserver, whose case 1 notifies
        // refineTeaMaterialAdapter. getDataFromServer changes visibility of views that must
        // already be bound.
        getType();
        initEditText();
        initTextView();
        initButton();
        initRecycler();
        registerObserver();
        getDataFromServer();
        // Created last; it is only used when the print button is clicked, which can't happen
        // before onCreate returns.
        handler = new MntPrntStaHandler(getMainLooper(), btn_package_tea_print);
    }
    /**
     * 新建还是打开
     **/
    private void getType()
    {
        Bundle bundle = getIntent().getExtras();
        // A missing key yields true, so the screen opens as a new product unless the opener passes
        // false.
        is_new_created = bundle.getBoolean("isNewCreated",true);
    }

    /**
     * @Description 编辑框初始化
     */
    private void initEditText()
    {
        //加工信息
        et_package_tea_process_info = findViewById(R.id.et_package_tea_info);
        et_package_tea_process_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each watcher writes the field into the live data's product on every change, so
                // the product always matches the screen text. The watchers also fire when observer
                // case 3 calls setText, which writes the same values back.
                packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setPackageProcessInfo(s.toString());
            }
        });
        //加工费用
        et_package_tea_process_cost = findViewById(R.id.et_package_tea_cost);
        et_package_tea_process_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The cost is stored as BigDecimal through CommonUtil.getDecimalFromString, not as
                // text.
                packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setPackageProcessCost(CommonUtil.getDecimalFromString(s.toString()));
            }
        });
        //商品数量
        et_package_tea_product_amount = findViewById(R.id.et_package_tea_amount);
        et_package_tea_product_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty text is stored as 0, which checkProduct rejects on commit; "12" is stored
                // as 12.
                packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setAmount(TextUtils.isEmpty(s.toString())?0:Integer.parseInt(s.toString()));
            }
        });
        //出厂价格
        et_package_tea_product_exfactory_price = findViewById(R.id.et_package_tea_product_exfactory_price);
        et_package_tea_product_exfactory_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The ex-factory price is kept as BigDecimal, converted the same way as the cost.
                packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setExFactoryPrice(CommonUtil.getDecimalFromString(s.toString()));
            }
        });
        //销售价格
        et_package_tea_product_sale_price = findViewById(R.id.et_package_tea_product_sale_price);
        et_package_tea_product_sale_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The sale price is converted the same way as the cost.
                packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setSalePrice(CommonUtil.getDecimalFromString(s.toString()));
            }
        });
        //商品名称
        et_package_tea_product_name = findViewById(R.id.et_package_tea_product_name);
        et_package_tea_product_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The name is stored as typed, with no trimming.
                packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setPackageTeaName(s.toString());
            }
        });
    }

    /**
     * @Description 文本框初始化
     */
    private void initTextView()
    {
        //打开选择原料窗口
        tv_select_refine_tea_material= findViewById(R.id.tv_pick_refine_tea_from_stock);
        tv_select_refine_tea_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the refine tea browser in selection mode with request code 100, which
                // onActivityResult matches to add the chosen tea as a new material row.
                Intent intent = new Intent(PackageTeaActivity.this,BrowseRefineTeaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_select_tea",true);
                intent.putExtras(bundle);
                startActivityForResult(intent,100);
            }
        });

        //加工日期
        tv_package_tea_process_date = findViewById(R.id.tv_package_tea_process_date);
        // Both the label and the model are set to today, so a product saved without opening the
        // picker still has a process date.
        tv_package_tea_process_date.setText(DateTimeUtil.getStrCurrentDate());
        packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setPackageProcessDate(DateTimeUtil.getCurrentDate());
        tv_package_tea_process_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The picker always opens on today's date, not on the date already chosen.
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(PackageTeaActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        // DatePicker hands over a zero-based month, as Calendar does; turning it
                        // into text and a date is left to DateTimeUtil.
                        tv_package_tea_process_date.setText(DateTimeUtil.getStrHistoryDate(year,month,dayOfMonth));
                        packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setPackageProcessDate(DateTimeUtil.getHistoryDate(year,month,dayOfMonth));
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //商品编号
        tv_package_tea_product_barcode = findViewById(R.id.tv_package_tea_product_id);
    }

    /**
     * @Description 按钮初始化
     */
    private void initButton()
    {
        //取消
        btn_package_tea_cancel = findViewById(R.id.button_package_tea_cancel);
        btn_package_tea_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                quit();
            }
        });
        //保存
        btn_package_tea_save = findViewById(R.id.button_package_tea_save);
        btn_package_tea_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Save writes status 1 and the material list into the product, then disables the
                // button so a second request can't start. Every outcome in saveServer turns it
                // back on.
                localSave((byte) 1);
                btn_package_tea_save.setEnabled(false);
                saveServer(1);
            }
        });
        //打印
        btn_package_tea_print = findViewById(R.id.button_package_tea_print);
        // A new product can't be printed or committed before its first save; observer case 4 later
        // enables commit.
        if(is_new_created){
            btn_package_tea_print.setEnabled(false);
        }
        btn_package_tea_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                pickUpTeaPrint();
            }
        });
        //提交
        btn_package_tea_commit = findViewById(R.id.button_package_tea_commit);
        if(is_new_created){
            btn_package_tea_commit.setEnabled(false);
        }
        btn_package_tea_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Status 2 is written before validation. If a check fails it stays in the model
                // until the next save writes 1 again.
                localSave((byte) 2);
                Log.d(TAG, "onClick: commit begin check");
                Map<String, Object> stringObjectMap = new HashMap<>();
                // Materials are checked against the product amount first, then the product itself.
                // The first failing message is shown in a dialog and nothing is sent.
                stringObjectMap = checkMaterial(packageTeaViewModel.getPackageTeaLiveData().getRefineTeaMaterialToShows(),packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().getAmount());
                // The cast is safe to unbox because both check methods put "result" on every
                // return path.
                if (!(Boolean) stringObjectMap.get("result")){
                    WidgetUtil.showDialogAlert(PackageTeaActivity.this,(String) stringObjectMap.get("msg"));
                }else {
                    stringObjectMap = checkProduct(packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct());
                    if (!(Boolean) stringObjectMap.get("result")){
                        WidgetUtil.showDialogAlert(PackageTeaActivity.this,(String) stringObjectMap.get("msg"));
                    }else {
                        // The button stays disabled while the request runs and is re-enabled only
                        // on failure.
                        btn_package_tea_commit.setEnabled(false);
                        saveServer(2);
                    }
                }
            }
        });
    }

    /**
     * Returns a map with a Boolean "result" and a String "msg". It fails on a null or empty list,
     * on any row whose per-package amount is 0, and on any row where the per-package amount times
     * the product amount exceeds stock. For example, 3 per package × 50 packages = 150 against a
     * stock of 120 fails. Stock is compared as an int through intValue.
     */
    private Map<String,Object> checkMaterial(List<RefineTeaMaterialToShow> refineTeaMaterialToShows, int amount)
    {
        Map<String, Object> stringObjectMap = new HashMap<>();
        if (refineTeaMaterialToShows == null  || refineTeaMaterialToShows.size() == 0){
            stringObjectMap.put("result",false);
            stringObjectMap.put("msg","必须至少选择一种原料！");
            return stringObjectMap;
        }
        for (RefineTeaMaterialToShow refineTeaMaterialToShow :refineTeaMaterialToShows){
            if (refineTeaMaterialToShow.getAmount() == 0){
                stringObjectMap.put("result",false);
                stringObjectMap.put("msg","每包装原料数量不能为零，请输入每包装原料数量！");
                return stringObjectMap;
            }
            // Rows are checked in list order, so only the first offending row's message is
            // returned.
            if (refineTeaMaterialToShow.getAmount() * amount > refineTeaMaterialToShow.getRefineTeaProduct().getStock().intValue()){
                stringObjectMap.put("result",false);
                stringObjectMap.put("msg","原料数量不能大于库存，请重新输入！");
                return stringObjectMap;
            }
        }
        stringObjectMap.put("result",true);
        stringObjectMap.put("msg","原料输入合理！");
        return stringObjectMap;
    }

    /**
     * Uses the same map shape as checkMaterial, and the only rule is that the product amount must
     * not be 0. The empty-field case reaches here as 0 through the amount watcher.
     */
    private Map<String,Object> checkProduct(PackageTeaProduct packageTeaProduct)
    {
        Map<String, Object> stringObjectMap = new HashMap<>();
        // getAmount is compared with equals(0), so it is an object compared by value against the
        // boxed int 0.
        if (packageTeaProduct.getAmount().equals(0)){
            stringObjectMap.put("result",false);
            stringObjectMap.put("msg","产品数量不能为0，请输入产品数量！");
            return stringObjectMap;
        }
        stringObjectMap.put("result",true);
        stringObjectMap.put("msg","产品输入！");
        return stringObjectMap;
    }

    /**
     * @Description 退出首先判断数据是否已经保存
     */
    private void quit()
    {
        // The flag is set true after a successful save or after an existing product is loaded.
        // Otherwise a confirm dialog appears: the negative button just dismisses it and the
        // positive one finishes the activity.
        if (!packageTeaViewModel.getPackageTeaLiveData().isIs_save()){
            //数据还没保存，提醒并退出
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            })
                    .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    })
                    .setTitle("提醒！")
                    .setMessage("退出后数据不会保存，如果需要保存请按保存按钮！")
                    .show();
        }else {
            finish();
        }
    }

    /**
     * @Description 初始化设置recyclerView
     */
    private void initRecycler()
    {
        recyclerView_material = findViewById(R.id.rv_refine_tea_material);
        // The adapter is built over the list returned by getRefineTeaMaterialToShows. Observer
        // case 1 only calls notifyDataSetChanged instead of handing the adapter a new list.
        refineTeaMaterialAdapter = new RefineTeaMaterialAdapter(R.layout.itme_refine_tea_material,packageTeaViewModel.getPackageTeaLiveData().getRefineTeaMaterialToShows());
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(refineTeaMaterialAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper((itemDragAndSwipeCallback));
        // Swiping goes through an ItemTouchHelper driven by the adapter library's drag and swipe
        // callback; without attaching it, rows can't be swiped.
        itemTouchHelper.attachToRecyclerView(recyclerView_material);
        //开始滑动删除
        refineTeaMaterialAdapter.enableSwipeItem();
        // Only the START direction is allowed, which is a left swipe in left-to-right layouts.
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START);
        //监听
        refineTeaMaterialAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos)
            {

            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos)
            {

            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos)
            {

            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive)
            {
                // On every frame of a swipe, a new Paint fills the row canvas grey and draws the
                // delete label at a fixed position (10, 150) with text size 100.
                Paint paint = new Paint();
                paint.setTextSize(100);
                canvas.drawColor(Color.rgb(150,150,150));
                canvas.drawText("删除",10,150,paint);
            }
        });
        //修改每包装中原料的数量
        refineTeaMaterialAdapter.setWeightByString(new SetWeight()
        {
            @Override
            public void setWeightByString(int pos, String str)
            {
                // pos is the row's position in the shared list. Empty text stores 0, which commit
                // rejects, and "5" stores 5 per package.
                if (!TextUtils.isEmpty(str)){
                    packageTeaViewModel.getPackageTeaLiveData().setRefineTeaMaterialAmount(pos,Integer.parseInt(str));
                }else {
                    packageTeaViewModel.getPackageTeaLiveData().setRefineTeaMaterialAmount(pos,0);
                }
            }
        });
        recyclerView_material.setAdapter(refineTeaMaterialAdapter);
        // The empty layout is shown while there are no material rows.
        refineTeaMaterialAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.item_empty,null));
        recyclerView_material.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView_material.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }

    /**
     * @Description 注册LiveData
     */
    private void registerObserver()
    {
        // The observer is tied to this activity's lifecycle and dispatches on getChangeType. Any
        // other value is only logged.
        packageTeaViewModel.getPackageTeaLiveData().observe(this, new Observer<PackageTeaLiveData>()
        {
            @Override
            public void onChanged(PackageTeaLiveData packageTeaLiveData)
            {
                Log.d(TAG, "onChanged: "+packageTeaLiveData.getChangeType());
                switch (packageTeaLiveData.getChangeType()){
                    // Case 1: the material list changed, so the whole list is redrawn.
                    case 1: refineTeaMaterialAdapter.notifyDataSetChanged(); break;
                    // Case 2 updates only the barcode label, with the prefix alone when the
                    // barcode is empty.
                    case 2: Log.d(TAG, "onChanged: "+packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct());
                            tv_package_tea_product_barcode.setText(!TextUtils.isEmpty(packageTeaLiveData.getPackageTeaProduct().getBarCode())?String.format("商品编号：%s",packageTeaLiveData.getPackageTeaProduct().getBarCode()):"商品编号：");  break;
                    // Case 3 refills every field from the product, which in turn triggers the text
                    // watchers above.
                    case 3: tv_package_tea_process_date.setText(DateTimeUtil.getStrTimeStamp(packageTeaLiveData.getPackageTeaProduct().getPackageProcessDate()));
                            et_package_tea_process_info.setText(packageTeaLiveData.getPackageTeaProduct().getPackageProcessInfo());
                            // "###.###" keeps at most three decimals and drops trailing zeros, so
                            // 12.5000 shows as "12.5".
                            DecimalFormat format = new DecimalFormat("###.###");
                            // BigDecimal.equals also compares scale, so only a zero with the same
                            // scale as BigDecimal.ZERO shows as empty; a value of 0.00 shows as
                            // "0".
                            et_package_tea_process_cost.setText(packageTeaLiveData.getPackageTeaProduct().getPackageProcessCost().equals(BigDecimal.ZERO)?"":format.format(packageTeaLiveData.getPackageTeaProduct().getPackageProcessCost()));
                            // An amount of 0 shows an empty field; otherwise it is shown as a
                            // plain integer.
                            et_package_tea_product_amount.setText(packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().getAmount().equals(0)?"":packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().getAmount()+"");
                            et_package_tea_product_exfactory_price.setText(packageTeaLiveData.getPackageTeaProduct().getExFactoryPrice().equals(BigDecimal.ZERO)?"":format.format(packageTeaLiveData.getPackageTeaProduct().getExFactoryPrice()));
                            et_package_tea_product_sale_price.setText(packageTeaLiveData.getPackageTeaProduct().getSalePrice().equals(BigDecimal.ZERO)?"":format.format(packageTeaLiveData.getPackageTeaProduct().getSalePrice()));
                            et_package_tea_product_name.setText(!TextUtils.isEmpty(packageTeaLiveData.getPackageTeaProduct().getPackageTeaName())?packageTeaLiveData.getPackageTeaProduct().getPackageTeaName():"");
                            tv_package_tea_product_barcode.setText(!TextUtils.isEmpty(packageTeaLiveData.getPackageTeaProduct().getBarCode())?"商品编号："+packageTeaLiveData.getPackageTeaProduct().getBarCode():"商品编号：");  break;
                    // Case 4 shows the cancel and print buttons and enables commit; it leaves the
                    // print button's enabled state as it was.
                    case 4: btn_package_tea_cancel.setVisibility(View.VISIBLE);
                            btn_package_tea_commit.setEnabled(true);
                            btn_package_tea_print.setVisibility(View.VISIBLE);
                            break;
                }
            }
        });
    }

    /**
     * @Description 本地保存，方便向服务器传送数据
     */
    private void localSave(Byte type){
        // Writes the status (1 for save, 2 for commit) and rebuilds the product's
        // RefineTeaMaterial list from the shown rows, keeping only each tea's id and its
        // per-package amount. Both save and commit call it just before building the request body.
        packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setStatus(type);
        List<RefineTeaMaterial> refineTeaMaterials = new ArrayList<>();
        for (RefineTeaMaterialToShow refineTeaMaterialToShow :packageTeaViewModel.getPackageTeaLiveData().getRefineTeaMaterialToShows()){
            RefineTeaMaterial refineTeaMaterial = new RefineTeaMaterial();
            refineTeaMaterial.setRefine_tea_id(refineTeaMaterialToShow.getRefineTeaProduct().getRefineTeaId());
            refineTeaMaterial.setAmount(refineTeaMaterialToShow.getAmount());
            refineTeaMaterials.add(refineTeaMaterial);
            packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setRefineTeaMaterial(refineTeaMaterials);
        }
    }

    /**
     * @Description 向服务器存储数据
     */
    private void saveServer(int type){

        // Only a commit stamps the commit time, so a plain save leaves it unchanged.
        if (type == 2){
            packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct().setCommitTime(DateTimeUtil.getCurrentDate());
        }
        // Gson is set up with the Timestamp adapter and a "yyyy-MM-dd HH:mm:ss" date format. The
        // same instance serialises the request and parses the reply inside the callback.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // The form carries two fields: the whole product as JSON under "packageteaproduct", and
        // the type serialised by Gson, giving "1" or "2".
        FormBody formBody = new FormBody.Builder()
                .add("packageteaproduct",gson.toJson(packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct()))
                .add("type",gson.toJson(type))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.teaserver.example:8084/api/tea/packagetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the call off the main thread, and OkHttp invokes the callbacks on a
        // background thread. Every view change below is therefore wrapped in runOnUiThread.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Re-enables whichever button started the request and shows the matching
                        // failure dialog.
                        if (type == 1){
                            btn_package_tea_save.setEnabled(true);
                            WidgetUtil.showDialogSave(PackageTeaActivity.this,"保存数据失败，请检查网络设置！",1);
                        }else {
                            btn_package_tea_commit.setEnabled(true);
                            WidgetUtil.showDialogSave(PackageTeaActivity.this,"入库失败，请检查网络设置！",1);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // A non-2xx status is routed into onFailure with the HTTP code, so it gets the
                // same recovery as a network error.
                if (!response.isSuccessful()){
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Log.d(TAG, "onResponse: "+result);
                // The reply is parsed into a raw Map. "result" is read as a string and parsed to
                // an int, where 0 means success.
                Map map = gson.fromJson(result, Map.class);
                if (type == 1){
                    if (Integer.parseInt((String) map.get("result")) ==  0){
                        // "packageteaproduct" holds a JSON string, so it is parsed a second time
                        // into a PackageTeaProduct.
                        PackageTeaProduct packageTeaProduct = gson.fromJson((String) map.get("packageteaproduct"),PackageTeaProduct.class);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The server's product replaces the local one, and the saved flag
                                // stops quit from prompting.
                                packageTeaViewModel.getPackageTeaLiveData().setPackageTeaProduct(packageTeaProduct);
                                packageTeaViewModel.getPackageTeaLiveData().setIs_save(true);
                                btn_package_tea_save.setEnabled(true);
                                WidgetUtil.showDialogSave(PackageTeaActivity.this,"保存成功！",1);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                btn_package_tea_save.setEnabled(true);
                                WidgetUtil.showDialogSave(PackageTeaActivity.this,"保存数据失败，请检查网络设置！",1);
                            }
                        });
                    }
                }else {
                    if (Integer.parseInt((String) map.get("result")) ==  0){
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // On success the commit button stays disabled, so the same product
                                // can't be committed twice from this screen.
                                WidgetUtil.showDialogSave(PackageTeaActivity.this,"入库成功！",2);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                btn_package_tea_commit.setEnabled(true);
                                WidgetUtil.showDialogSave(PackageTeaActivity.this,"入库失败，请检查网络设置！",1);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * @Description: 从服务器获取包装茶详细信息
     */
    public void getDataFromServer(){
        // Only an existing product loads anything; a new one starts empty apart from today's date.
        if (!is_new_created){
            Bundle bundle = getIntent().getExtras();
            // The opener passes the product as a Serializable under "packageteaproduct"; its
            // fields are shown before the material details arrive.
            PackageTeaProduct packageTeaProduct = (PackageTeaProduct) bundle.getSerializable("packageteaproduct");
            Log.d(TAG, "getDataFromServer: "+packageTeaProduct);
            // Status 2 is the value commit writes, so a committed product hides save, commit and
            // the material picker and greys out the date and name. Any other status keeps editing
            // open but disables print.
            if (packageTeaProduct.getStatus() == 2){
                btn_package_tea_commit.setVisibility(View.GONE);
                btn_package_tea_save.setVisibility(View.GONE);
                tv_select_refine_tea_material.setVisibility(View.INVISIBLE);
                tv_package_tea_process_date.setEnabled(false);
                tv_package_tea_process_date.setTextColor(getResources().getColor(R.color.deep_grey));
                et_package_tea_product_name.setEnabled(false);
                et_package_tea_product_name.setTextColor(getResources().getColor(R.color.deep_grey));
            } else {
                btn_package_tea_print.setEnabled(false);
            }
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // Only the product id is sent, serialised by Gson, under the form field
            // "packageteaprouctid".
            FormBody formBody = new FormBody.Builder()
                    .add("packageteaprouctid", gson.toJson(packageTeaProduct.getPackageTeaId()))
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .post(formBody)
                    .url("http://www.teaserver.example:8084/api/tea/packageteadetail")
                    .addHeader("jwtToken", MyToken.getToken())
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    if (!response.isSuccessful()){
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: "+result);
                    Map map = gson.fromJson(result, Map.class);
                    // "refineTeaMaterials" also holds a JSON string. A TypeToken is needed because
                    // the generic List element type is erased at runtime.
                    List<RefineTeaProduct> refineTeaProducts = gson.fromJson((String) map.get("refineTeaMaterials"),new TypeToken<List<RefineTeaProduct>>(){}.getType());
                    Log.d(TAG, "onResponse: "+"refineteamaterial"+refineTeaProducts);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The order on the UI thread: mark the product saved, push the whole
                            // product into the views, then rebuild the material rows.
                            packageTeaViewModel.getPackageTeaLiveData().setIs_save(true);
                            packageTeaViewModel.getPackageTeaLiveData().setPackageTeaProductRefreshAll(packageTeaProduct);
                            RefreshMaterial(packageTeaProduct,refineTeaProducts);
                        }
                    });
                }
            });
        }
    }

    /**
     * Wraps each returned refine tea in a display row and looks up its per-package amount in the
     * product's RefineTeaMaterial list by matching ids. For example, a tea with id 7 and a stored
     * entry {7, 3} gets amount 3. A tea with no match keeps the row's default amount, and if ids
     * repeat, the last match wins.
     */
    private void RefreshMaterial(PackageTeaProduct packageTeaProduct, List<RefineTeaProduct> refineTeaProducts)
    {
        List<RefineTeaMaterialToShow> refineTeaMaterialToShows = new ArrayList<>();
        // A null list, such as when the key is missing from the reply, adds no rows.
        if (refineTeaProducts != null){
            for (RefineTeaProduct refineTeaProduct : refineTeaProducts){
                RefineTeaMaterialToShow refineTeaMaterialToShow = new RefineTeaMaterialToShow();
                refineTeaMaterialToShow.setRefineTeaProduct(refineTeaProduct);
                for (RefineTeaMaterial refineTeaMaterial : packageTeaProduct.getRefineTeaMaterial()){
                    if (refineTeaMaterial.getRefine_tea_id().equals(refineTeaProduct.getRefineTeaId())){
                        refineTeaMaterialToShow.setAmount(refineTeaMaterial.getAmount());
                    }
                }
                refineTeaMaterialToShows.add(refineTeaMaterialToShow);
            }
        }
        for (RefineTeaMaterialToShow refineTeaMaterialToShow : refineTeaMaterialToShows){
            // Rows are added one at a time through the live data, as the picker result does.
            packageTeaViewModel.getPackageTeaLiveData().addRefineTeaMaterialToShows(refineTeaMaterialToShow);
        }
    }

    /**
     * @Description 捕捉点击的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed selection from request 100 is handled; a cancelled picker adds nothing.
        if (resultCode == RESULT_OK && requestCode == 100){
            Bundle bundle = data.getExtras();
            RefineTeaProduct refineTeaProduct = (RefineTeaProduct) bundle.getSerializable("refinetea");
            RefineTeaMaterialToShow refineTeaMaterialToShow = new RefineTeaMaterialToShow();
            refineTeaMaterialToShow.setRefineTeaProduct(refineTeaProduct);
            // A new row starts at 0 per package, so commit is rejected until the user types an
            // amount.
            refineTeaMaterialToShow.setAmount(0);
            // onActivityResult already runs on the main thread, where runOnUiThread executes the
            // action immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    packageTeaViewModel.getPackageTeaLiveData().addRefineTeaMaterialToShows(refineTeaMaterialToShow);
                }
            });
        }
    }

    /**
     * @Description 点击返回时
     */
    @Override
    public void onBackPressed()
    {
        // Back goes through quit, so unsaved changes get the same confirm dialog as the toolbar
        // and cancel button.
        quit();
    }

    private void pickUpTeaPrint(){
        // The button is disabled first. It is re-enabled right away only when the connection in
        // slot 1 reports connected; otherwise MntPrntStaThread is started with the handler, which
        // was built with this button.
        btn_package_tea_print.setEnabled(false);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "pickUpTeaPrint: ");
                // getDeviceConnFactoryManagers is called with 1 here and with 2 below, and both
                // times element [1] of the returned array is used.
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers(PackageTeaActivity.this,1)[1].getConnState()){
                    //已连接，直接打印
                    btn_package_tea_print.setEnabled(true);
                }else {
                    //之前没有压入，压入并循环打印
                    MntPrntStaThread mntPrntStaThread = new MntPrntStaThread(PackageTeaActivity.this,handler);
                    mntPrntStaThread.start();
                }
                // The data is sent in both branches, built by PrintModel.printMadeTea from a
                // PrintTeaInfo of the current product.
                DeviceConnFactoryManager.getDeviceConnFactoryManagers(PackageTeaActivity.this,2)[1].sendDataImmediately(PrintModel.printMadeTea(new PrintTeaInfo(packageTeaViewModel.getPackageTeaLiveData().getPackageTeaProduct())));
            }
        });
    }



}
