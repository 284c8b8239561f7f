/*
 * Records one batch of raw tea made from fresh-leaf stock. The user picks major and secondary leaf
 * materials from a stock browser, enters a weight for each, fills in the product fields, and then
 * saves a draft, commits the batch or prints a label. Every input writes directly into the
 * InitialTea held by the InitialLiveData inside InitialViewModel, and one observer redraws views
 * according to that live data's change type. onCreate reads the intent extras before building
 * views, because button visibility depends on whether the record is new. The server replies to
 * save and commit asynchronously, and the returned record replaces the one in the live data.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.FreshLeafMaterialAdapter;
import com.selretix.teajxc.adapter.SetWeight;
import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.bean.FreshLeafMaterial;
import com.selretix.teajxc.bean.FreshLeafMaterialToShow;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.PrintTeaInfo;
import com.selretix.teajxc.bluetoothprinter.DeviceConnFactoryManager;
import com.selretix.teajxc.handler.MntPrntStaHandler;
import com.selretix.teajxc.handler.MntPrntStaThread;
import com.selretix.teajxc.livedatas.InitialLiveData;
import com.selretix.teajxc.livedatas.InitialViewModel;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.PrintModel;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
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

/**
 * Screen controller for creating or viewing one raw tea record. All editable state lives in the
 * view model's live data rather than in these fields, so the fields hold only views, flags and the
 * loaded record.
 */
public class InitialStageActivity extends AppCompatActivity {
    private static final String TAG ="InitialStage";
    /**
     * Holds the InitialLiveData that every watcher, list callback and server callback reads and
     * writes, so it must be obtained before initEditText and initView run.
     */
    InitialViewModel initialViewModel;
    MaterialToolbar materialToolbar;

    /**
     * Built on the main looper with the print button, and handed to MntPrntStaThread when the
     * printer reports no connection.
     */
    MntPrntStaHandler handler;

    //判断是否新创建
    boolean is_new_created;

    //获取需要查看的初制茶记录
    InitialTea initialTea;



    RecyclerView recyclerView;
    //原料列表
    FreshLeafMaterialAdapter freshLeafMaterialAdapter;


    //总重量
    TextView tv_total_fresh_leaf_weight;

    //浏览库存中的鲜叶
    TextView tv_select_major_from_stock,tv_select_other_from_stock;

    //制作工序信息
    EditText et_initial_tea_info;
    //制茶费用，默认为0
    EditText et_initial_tea_cost;
    //初制日期
    TextView tv_initial_stage_date;
    //毛茶数量
    EditText et_initial_tea_product_weight;
    //毛茶预售单价(预售)
    EditText et_initial_tea_product_pre_sale_price;
    //出厂单价
    EditText et_initial_stage_ecFactory_price;
    //毛茶名称
    EditText et_initial_tea_product_name;
    //毛茶价格对应的单位
    TextView tv_initial_tea_price_unit,tv_initial_tea_weight_unit;




    //取消按钮
    Button button_cancel;
    //保存按钮
    Button button_save;
    //打印按钮
    Button button_print;
    //提交按钮
    Button button_commit;

    //毛茶编号
    TextView tv_initial_stage_product_id;



    /**
     * Request codes for startActivityForResult; onActivityResult uses them to mark a picked leaf
     * as major (100) or secondary (200).
     */
    private static final int ADD_MAJOR_FRESH_LEAD_MATERIAL=100;
    private static final int ADD_OTHER_FRESH_LEAD_MATERIAL=200;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_stage);
        // The layout's MaterialToolbar takes the place of the hidden action bar.
        getSupportActionBar().hide();


        materialToolbar=findViewById(R.id.initial_stage_mtb);
        materialToolbar.setTitle("鲜叶初制");
        // The navigation icon goes through cancel(), the same path as the cancel button and the
        // back key, so the unsaved-data warning applies to every way of leaving the screen.
        materialToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        initialViewModel =new ViewModelProvider(this).get(InitialViewModel.class);

        // Order matters: getType sets is_new_created and initialTea, which initView reads to set
        // button states, and the observer is registered before an existing record is handed to the
        // live data.
        getType();
        initEditText();
        initView();
        registerObserver();
        if(!is_new_created){
            // Only records opened for viewing are pushed into the live data here; a new record
            // keeps whatever InitialTea the live data starts with.
            initialViewModel.getInitialLiveData().setInitialTea(initialTea);
        }
        handler=new MntPrntStaHandler(getMainLooper(),button_print);
    }

    /**
     * Binds the five text fields so that every edit is written into the live data's InitialTea at
     * once. The observer's setText calls also fire these watchers, so values loaded from a record
     * pass back through the same parsing.
     */
    void initEditText(){
        et_initial_tea_info=findViewById(R.id.et_initial_stage_info);
        et_initial_tea_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                initialViewModel.getInitialLiveData().getInitialTea().setInitialProcessInfo(s.toString());
            }
        });

        et_initial_tea_cost =findViewById(R.id.et_initial_stage_cost);
        et_initial_tea_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pattern matches strings made only of minus signs and dots, including the
                // empty string, so "", "-", "." and "-." all store a cost of 0. Anything else is
                // parsed as a double; for example "12.5" becomes BigDecimal 12.5, because
                // BigDecimal.valueOf uses the double's shortest decimal string.
                if(!s.toString().matches("[-.]*")){
                    initialViewModel.getInitialLiveData().getInitialTea().setInitialProcessCost(BigDecimal.valueOf(Double.parseDouble(s.toString())));
                }else{
                    initialViewModel.getInitialLiveData().getInitialTea().setInitialProcessCost(BigDecimal.valueOf(0));
                }
            }
        });
        et_initial_tea_product_weight =findViewById(R.id.et_initial_stage_weight);
        et_initial_tea_product_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the cost field: a blank or sign-only entry stores 0, so checkOutPut
                // later rejects a commit with an empty weight.
                if(!s.toString().matches("[-.]*")){
                    initialViewModel.getInitialLiveData().getInitialTea().setAmount(BigDecimal.valueOf(Double.parseDouble(s.toString())));
                }else{
                    initialViewModel.getInitialLiveData().getInitialTea().setAmount(BigDecimal.valueOf(0));
                }

            }
        });
        et_initial_stage_ecFactory_price=findViewById(R.id.et_initial_stage_ecFactory_price);
        et_initial_stage_ecFactory_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the other numeric fields, the ex-factory price is converted by
                // CommonUtil.getDecimalFromString instead of the local regex check.
                initialViewModel.getInitialLiveData().getInitialTea().setExFactoryPrice(CommonUtil.getDecimalFromString(s.toString()));
            }
        });


        et_initial_tea_product_pre_sale_price=findViewById(R.id.et_initial_stage_pre_sale_price);
        et_initial_tea_product_pre_sale_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same blank-to-zero rule for the pre-sale unit price.
                if(!s.toString().matches("[-.]*")){
                    initialViewModel.getInitialLiveData().getInitialTea().setSalePrice(BigDecimal.valueOf(Double.parseDouble(s.toString())));
                }else{
                    initialViewModel.getInitialLiveData().getInitialTea().setSalePrice(BigDecimal.valueOf(0));
                }
            }
        });

        et_initial_tea_product_name=findViewById(R.id.et_initial_stage_name);
        et_initial_tea_product_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is stored as typed. An empty name is later filled in by setData from
                // the first material.
                initialViewModel.getInitialLiveData().getInitialTea().setInitialTeaName(s.toString());

            }
        });
    }

    /**
     * Wires the two stock pickers, the swipeable material list, the date picker and the four
     * action buttons, then sets initial button states from is_new_created and the loaded record's
     * status.
     */
    void initView(){
        //选择主原料点击打开浏览库存
        tv_select_major_from_stock=findViewById(R.id.tv_pick_major_from_stock);
        tv_select_major_from_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(InitialStageActivity.this,BrowseFreshLeafActivity.class);
                Bundle bundle=new Bundle();
                // Both pickers open the same browse screen in selection mode. Only the
                // is_major_material extra and the request code tell the two apart.
                bundle.putBoolean("is_select_tea",true);
                bundle.putBoolean("is_major_material",true);
                intent.putExtras(bundle);
                startActivityForResult(intent,ADD_MAJOR_FRESH_LEAD_MATERIAL);
            }
        });

        //选择副原料打开浏览库存
        tv_select_other_from_stock=findViewById(R.id.tv_pick_other_from_stock);
        tv_select_other_from_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(InitialStageActivity.this,BrowseFreshLeafActivity.class);
                Bundle bundle=new Bundle();
                bundle.putBoolean("is_select_tea",true);
                bundle.putBoolean("is_major_material",false);
                intent.putExtras(bundle);
                startActivityForResult(intent,ADD_OTHER_FRESH_LEAD_MATERIAL);
            }
        });




        recyclerView =findViewById(R.id.rv_fresh_leaf_material);
        tv_total_fresh_leaf_weight =findViewById(R.id.tv_fresh_leaf_summary);


        // The adapter is given the live data's own material list, so rows added or removed through
        // the live data appear after a notify call without copying.
        freshLeafMaterialAdapter =new FreshLeafMaterialAdapter(initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows());

        // Rows can be swiped only toward the end edge. The library callback drives the swipe
        // gesture on the same adapter that shows the rows.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback=new ItemDragAndSwipeCallback(freshLeafMaterialAdapter);
        ItemTouchHelper itemTouchHelper=new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        freshLeafMaterialAdapter.enableSwipeItem();
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.END);
        freshLeafMaterialAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(TAG, "clearView: "+initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows().size());
                // clearView runs when a swipe gesture finishes, so the total weight is recomputed
                // from the current list after a row may have been removed.
                initialViewModel.getInitialLiveData().sumTotalWeight();

            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                // Paints a grey background with the text "删除" ("delete") at size 100, positioned
                // at (10,150), behind the row while it is being swiped.
                Paint paint=new Paint();
                paint.setTextSize(100);
                canvas.drawColor(Color.rgb(150, 150, 150));
                canvas.drawText("删除",10f,150f,paint);
            }
        });

        freshLeafMaterialAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
               if(view.getId()==R.id.button_fresh_leaf_material_all_stock){
                   // The full-stock button copies the leaf's whole stock into that row's weight.
                   // notifyItemChanged then redraws the row so its weight field shows the new
                   // value.
                   initialViewModel.getInitialLiveData().setFreshLeafMaterialWeight(position,initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows().get(position).getFreshLeafBrowse().getStock());
                   adapter.notifyItemChanged(position);

               }
            }
        });

        // Called by the adapter with a row position and the typed weight text. It applies the same
        // blank-or-sign-only-means-zero rule as the form fields before storing the weight through
        // the live data.
        freshLeafMaterialAdapter.setWeightByString(new SetWeight() {
            @Override
            public void setWeightByString(int position,String weight) {
                Log.d(TAG, "setWeightByString: "+position+weight);
                if(!weight.matches("[-.]*")){
                    initialViewModel.getInitialLiveData().setFreshLeafMaterialWeight(position,BigDecimal.valueOf(Double.parseDouble(weight)));
                    Log.d(TAG, "setWeightByString: "+position+"  "+weight);
                }else{
                    initialViewModel.getInitialLiveData().setFreshLeafMaterialWeight(position,BigDecimal.valueOf(0));
                }
            }
        });
        recyclerView.setAdapter(freshLeafMaterialAdapter);
        // Shown by the adapter while the material list is empty.
        freshLeafMaterialAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.item_empty,null));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        tv_initial_stage_date=findViewById(R.id.tv_initial_stage_date);
        // Today's date appears both in the label and in the model. For an existing record, the
        // type-4 observer branch later overwrites both with the stored date.
        tv_initial_stage_date.setText(DateTimeUtil.getStrCurrentDate());

        tv_initial_tea_price_unit=findViewById(R.id.tv_initial_stage_product_price_unit);
        tv_initial_tea_price_unit.setText("元/公斤");

        tv_initial_tea_weight_unit=findViewById(R.id.tv_initial_tea_unit);
        tv_initial_tea_weight_unit.setText("公斤");

        //默认设置毛茶的日期为当前日期
        initialViewModel.getInitialLiveData().getInitialTea().setInitialProcessDate(DateTimeUtil.getCurrentDate());
        tv_initial_stage_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date currently chosen. The
                // chosen year, month and day go unchanged to DateTimeUtil for both the label text
                // and the stored date.
                Calendar calendar=Calendar.getInstance();
                new DatePickerDialog(InitialStageActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_initial_stage_date.setText(DateTimeUtil.getStrHistoryDate(year,month,dayOfMonth));
                        initialViewModel.getInitialLiveData().getInitialTea().setInitialProcessDate(DateTimeUtil.getHistoryDate(year,month,dayOfMonth));
                        Log.d(TAG, "onDateSet: "+initialViewModel.getInitialLiveData().getInitialTea().getInitialProcessDate());
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        button_cancel=findViewById(R.id.button_initial_tea_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        button_save=findViewById(R.id.button_initial_tea_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save order: copy state through save_local, mark the record as status 1 and saved
                // in setData, disable the button to block repeat posts, then send. The server
                // callback enables the button again.
                save_local();
                setData(1);
                button_save.setEnabled(false);
                save_server(1);
            }
        });

        button_print=findViewById(R.id.button_initial_tea_print);
        button_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUpTeaPrint();
            }
        });

        button_commit =findViewById(R.id.button_initial_tea_commit);
        button_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A commit is sent only if the materials pass checkMaterial and the product passes
                // checkOutPut. Otherwise the first failing message is shown and the commit button
                // stays enabled.
                save_local();
                setData(2);
                Map<String,Object> temp;
                temp=checkMaterial(initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows());
                if(!(Boolean) temp.get("result")){
                    String msg=(String) temp.get("msg");
                    WidgetUtil.showDialogAlert(InitialStageActivity.this,msg);
                }else{
                    temp=checkOutPut(initialViewModel.getInitialLiveData().getInitialTea());
                    if(!(Boolean) temp.get("result")){
                        String msg=(String) temp.get("msg");
                        WidgetUtil.showDialogAlert(InitialStageActivity.this,msg);
                    }else{
                        button_commit.setEnabled(false);
                        save_server(2);
                    }
                }
            }
        });


        // A new record cannot be committed or printed at first; the type-32 change in the observer
        // is what enables commit.
        if(is_new_created){
            button_commit.setEnabled(false);
            button_print.setEnabled(false);
        }


        // Status 2 marks a committed record. Such a record is read-only here, with save and commit
        // hidden, and it is the only case where print stays enabled.
        if(!is_new_created&&initialTea.getStatus()==(byte)2){
            button_save.setVisibility(View.GONE);
            button_commit.setVisibility(View.GONE);
        }else{
            button_print.setEnabled(false);
        }

        //毛茶编号
        tv_initial_stage_product_id=findViewById(R.id.tv_initial_stage_product_id);

    }


    /**
     * Returns false as soon as any material's weight is strictly greater than its leaf's stock.
     * BigDecimal.compareTo returns exactly 1 for greater, so equal weights pass.
     */
    private boolean checkMaterialWeight(List<FreshLeafMaterialToShow> freshLeafMaterialToShows){
        for(FreshLeafMaterialToShow i:freshLeafMaterialToShows){
            if(i.getFresh_leaf_material_weight().compareTo(i.getFreshLeafBrowse().getStock())==1){
                return false;
            }
        }
        return true;
    }

    void getType(){
        Bundle bundle=getIntent().getExtras();
        // A missing isNewCreated extra counts as a new record.
        is_new_created=bundle.getBoolean("isNewCreated",true);
        if(!is_new_created){
            initialTea=(InitialTea) bundle.getSerializable("initialTeaBrowse");
            // An opened record starts out as saved, so leaving without changes does not trigger
            // the discard warning.
            initialViewModel.getInitialLiveData().setIs_save(true);
            Log.d(TAG, "getType: "+initialTea);
        }
    }




    /**
     * Turns a leaf returned by the stock browser into a material row with weight 0. The request
     * code decides the major flag, and any other code leaves the flag at the row's default. A
     * cancelled pick adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            FreshLeaf freshLeaf=(FreshLeaf) data.getExtras().getSerializable("freshLeafBrowse");
            FreshLeafMaterialToShow freshLeafMaterialToShow=new FreshLeafMaterialToShow();
            freshLeafMaterialToShow.setFreshLeafBrowse(freshLeaf);
            freshLeafMaterialToShow.setFresh_leaf_material_weight(BigDecimal.valueOf(0));

            switch(requestCode){
                case ADD_MAJOR_FRESH_LEAD_MATERIAL:
                    freshLeafMaterialToShow.setIs_major_fresh_leaf_material(true);
                    break;
                case ADD_OTHER_FRESH_LEAD_MATERIAL:
                    freshLeafMaterialToShow.setIs_major_fresh_leaf_material(false);
                    break;

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The row is added through the live data rather than the adapter, so the
                    // observer refreshes the list.
                    initialViewModel.getInitialLiveData().addFreshLeafMaterialToShows(freshLeafMaterialToShow);
                }
            });

        }
    }


    /**
     * Redraws parts of the screen according to the live data's change type: 1 for the material
     * list and name prefix, 3 for the total weight, 4 for a whole record loaded, and 32 to enable
     * commit. Other types change nothing here.
     */
    void registerObserver(){
        //观察者监听数据变化，在数据变化的时候重新显示画面
        initialViewModel.getInitialLiveData().observe(this, new Observer<InitialLiveData>() {
            @Override
            public void onChanged(InitialLiveData initialLiveData) {
                Log.d(TAG, "onChanged: "+initialLiveData.getChangeType());
                if(initialLiveData.getChangeType()==1){
                    freshLeafMaterialAdapter.notifyDataSetChanged();

                    // This setText fires the name watcher, so the prefix also replaces the
                    // record's stored name.
                    et_initial_tea_product_name.setText(initialLiveData.getInitial_tea_prefix());
                }
                if(initialLiveData.getChangeType()==3){
                    tv_total_fresh_leaf_weight.setText("原料总重量："+CommonUtil.getDecimalToStringZeroToZero(initialLiveData.getTotalWeight())+"公斤");
                }
                // Loading a record needs full leaf details, so the record's id is posted to the
                // server. The form fields below are filled at once, without waiting for the reply.
                if(initialLiveData.getChangeType()==4){
                    FormBody requestBody=new FormBody.Builder()
                            .add("initialTeaId",initialLiveData.getInitialTea().getInitialTeaId().toString())
                            .build();
                    OkHttpClient okHttpClient=new OkHttpClient();
                    Request request=new Request.Builder()
                            .post(requestBody)
                            .url("http://tea-server.example:8084/api/tea/initialmaterial")
                            .addHeader("jwtToken",MyToken.getToken())
                            .build();
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if(!response.isSuccessful()){
                                return;
                            }
                            List<FreshLeaf> list;
                            // The reply is a JSON array of leaves. Each stored material is matched
                            // by fresh leaf id against it; the inner loop stops at the first
                            // match, and a material whose leaf is missing from the reply is
                            // dropped.
                            list=new Gson().fromJson(response.body().string(),new TypeToken<List<FreshLeaf>>(){}.getType());
                                List<FreshLeafMaterialToShow> temp=new ArrayList<>();
                                List<FreshLeafMaterial> freshLeafMaterial =initialLiveData.getInitialTea().getFreshLeafMaterial();
                                Log.d(TAG, "onResponse: "+ freshLeafMaterial);
                                for(int j = 0; j< freshLeafMaterial.size(); j++) {
                                    FreshLeafMaterialToShow freshLeafMaterialToShow=new FreshLeafMaterialToShow();
                                    for (int i = 0; i < list.size(); i++) {
                                        if (freshLeafMaterial.get(j).getFresh_leaf_id().equals(list.get(i).getFreshLeafId())) {
                                            freshLeafMaterialToShow.setFreshLeafBrowse(list.get(i));
                                            freshLeafMaterialToShow.setFresh_leaf_material_weight(freshLeafMaterial.get(j).getWeight());
                                            freshLeafMaterialToShow.setIs_major_fresh_leaf_material(freshLeafMaterial.get(j).isIs_major_material());
                                            temp.add(freshLeafMaterialToShow);
                                            Log.d(TAG, "onResponse: "+temp);
                                            // The reply arrives off the main thread, so each row
                                            // is added and the prefix set on the UI thread, where
                                            // the observer can update views.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    initialLiveData.addFreshLeafMaterialToShows(freshLeafMaterialToShow);
                                                    // Setting the prefix to the record's stored name
                                                    // means the type-1 refresh writes that name back
                                                    // into the name field, not a name built from
                                                    // materials.
                                                    initialLiveData.setInitial_tea_prefix(initialLiveData.getInitialTea().getInitialTeaName());
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                        }
                    });
                    // Each setText fires the matching watcher, which re-parses the shown text into
                    // the model. A field that shows a blank value therefore stores 0.
                    et_initial_tea_info.setText(initialLiveData.getInitialTea().getInitialProcessInfo());
                    et_initial_tea_cost.setText(CommonUtil.getDecimalToStringZeroToSpace(initialLiveData.getInitialTea().getInitialProcessCost()));
                    tv_initial_stage_date.setText(DateTimeUtil.getStrTimeStamp(initialLiveData.getInitialTea().getInitialProcessDate()));
                    et_initial_tea_product_weight.setText(CommonUtil.getDecimalToStringZeroToSpace(initialLiveData.getInitialTea().getAmount()));
                    et_initial_tea_product_pre_sale_price.setText(CommonUtil.getDecimalToStringZeroToSpace(initialLiveData.getInitialTea().getSalePrice()));
                    et_initial_stage_ecFactory_price.setText(CommonUtil.getDecimalToStringZeroToSpace(initialLiveData.getInitialTea().getExFactoryPrice()));
                    et_initial_tea_product_name.setText(initialLiveData.getInitialTea().getInitialTeaName());
                    tv_initial_stage_product_id.setText("毛茶编号："+initialLiveData.getInitialTea().getBarCode());

                }
                // Type 32 is the only path that enables commit for a record that started out new.
                if(initialLiveData.getChangeType()==32){
                    button_commit.setEnabled(true);
                }
            }
        });
    }


    /**
     * Delegates to the live data's saveData, which save and commit both call first.
     */
    public void save_local(){
        initialViewModel.getInitialLiveData().saveData();
    }


    //保存数据到服务器
    public  void save_server(int type){
        // Type 1 is a draft save and type 2 a commit; only a commit is stamped with the current
        // time before sending.
        if(type==2){
            initialViewModel.getInitialLiveData().getInitialTea().setCommitTime(DateTimeUtil.getCurrentDate());
        }
        // This Gson, with its Timestamp adapter and date format, both serializes the outgoing
        // record and parses the reply, so dates use one format in both directions.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        FormBody requestBody=new FormBody.Builder()
                .add("initialTea",gson.toJson(initialViewModel.getInitialLiveData().getInitialTea()))
                .build();
        OkHttpClient okHttpClient=new OkHttpClient();
        Request request=new Request.Builder()
                .post(requestBody)
                .url("http://tea-server.example:8084/api/tea/initialtea")
                .addHeader("jwtToken",MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After a failure the record still counts as saved if it already has a server id,
                // since an earlier save exists. Without an id, leaving will warn again.
                initialViewModel.getInitialLiveData().setIs_save(initialViewModel.getInitialLiveData().getInitialTea().getInitialTeaId()!=null);
                if(type==1){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button_save.setEnabled(true);
                            // Both buttons are enabled again whatever the request type, so a
                            // failed save also allows a commit attempt.
                            button_commit.setEnabled(true);
                            WidgetUtil.showDialogSave(InitialStageActivity.this,"保存失败，请重新保存！",1);
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button_save.setEnabled(true);
                            button_commit.setEnabled(true);
                            WidgetUtil.showDialogSave(InitialStageActivity.this,"入库失败，请重新入库！",1);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!response.isSuccessful()){
                    // A non-2xx status goes through the same recovery as a network failure, with a
                    // null exception.
                    onFailure(call,null);
                    return;
                }
                String responseData=response.body().string();
                // The reply is a JSON object whose "result" value "0" means success and whose
                // "content" value is itself a JSON string of the stored record. That record
                // replaces the model's, which gives a new record its server id.
                Map<String,String> map=gson.fromJson(responseData,Map.class);
                if(Integer.parseInt(map.get("result"))==0){
                    InitialTea initialTea=gson.fromJson(map.get("content"),InitialTea.class);
                    initialViewModel.getInitialLiveData().setInitialTea(initialTea);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(type==1){
                                // After a successful save only the save button is enabled again;
                                // commit depends on the type-32 change.
                                button_save.setEnabled(true);
                                WidgetUtil.showDialogSave(InitialStageActivity.this,"保存成功",1);
                            }else{
                                WidgetUtil.showDialogSave(InitialStageActivity.this,"入库成功",2);
                            }
                        }
                    });
                }else{
                    // The server rejected the request: the same saved-flag rule and button
                    // recovery as a network failure, with a different message.
                    initialViewModel.getInitialLiveData().setIs_save(initialViewModel.getInitialLiveData().getInitialTea().getInitialTeaId()!=null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button_save.setEnabled(true);
                            button_commit.setEnabled(true);
                            if(type==1){
                                WidgetUtil.showDialogSave(InitialStageActivity.this,"保存数据失败！",1);
                            }else{
                                WidgetUtil.showDialogSave(InitialStageActivity.this,"入库失败！",1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Prepares the record before sending. It sets the saved flag early so leaving during the
     * request gives no warning, stores status i (1 save, 2 commit) and source 1. When the name is
     * empty, there is more than one material and the first one is major, it builds a name from
     * that leaf: origin area, tree ages joined with no separator, leaf type, then "毛茶". For
     * example, area "X", ages ["A","B"] and type "T" give "XABT毛茶".
     */
    public void setData(int i){

        initialViewModel.getInitialLiveData().setIs_save(true);
        initialViewModel.getInitialLiveData().getInitialTea().setStatus((byte)i);
        initialViewModel.getInitialLiveData().getInitialTea().setSource((byte) 1);
        if(TextUtils.isEmpty(initialViewModel.getInitialLiveData().getInitialTea().getInitialTeaName())){
            if(initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows().size()>1){
                if(initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows().get(0).getIs_major_fresh_leaf_material()){
                    initialViewModel.getInitialLiveData().getInitialTea().setInitialTeaName(initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows().get(0).getFreshLeafBrowse().getOriginArea()+
                            TextUtils.join("", initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows().get(0).getFreshLeafBrowse().getTreeAge())+
                            initialViewModel.getInitialLiveData().getFreshLeafMaterialToShows().get(0).getFreshLeafBrowse().getLeafType()+"毛茶");
                }
            }
        }
    }


    //打印
    private void pickUpTeaPrint(){
        // Printing is blocked until this run finishes or, when the printer is not connected, until
        // the handler's thread updates the button.
        button_print.setEnabled(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "pickUpTeaPrint: ");
                // If manager slot 1 reports no connection, MntPrntStaThread is started with the
                // handler; otherwise the button is enabled again at once.
                if(!DeviceConnFactoryManager.getDeviceConnFactoryManagers(InitialStageActivity.this,1)[1].getConnState()){
                    new MntPrntStaThread(InitialStageActivity.this,handler).start();
                }else{
                    button_print.setEnabled(true);
                }
                // The label is built from the current model record and sent without waiting for
                // the connection thread.
                DeviceConnFactoryManager.getDeviceConnFactoryManagers(InitialStageActivity.this,2)[1].sendDataImmediately(PrintModel.printMadeTea(new PrintTeaInfo(initialViewModel.getInitialLiveData().getInitialTea())));
            }
        });
    }



    //取消
    private void cancel(){
        // Leaving without saving asks for confirmation. The negative button just closes the
        // dialog, and only the positive button finishes the activity.
        if(!initialViewModel.getInitialLiveData().isIs_save()){
            new AlertDialog.Builder(this)
                    .setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setTitle("提醒！")
                    .setMessage("退出后数据不会保存，如果需要保存请按保存按钮！")
                    .show();
        }else{
            finish();
        }
    }

    //监听返回键
    @Override
    public void onBackPressed() {
        // The back key uses the same confirmation as the cancel button.
        cancel();
    }

    //验证原料
    private Map<String,Object> checkMaterial(List<FreshLeafMaterialToShow> freshLeafMaterials){
        // Returns a map with a Boolean "result" and a "msg" text. The first failing row decides
        // the message. A weight of 0 fails the greater-than-zero test. A weight of 30 against a
        // stock of 25 fails the stock test, while a weight of 25 passes.
        Map<String,Object> result=new HashMap<>();
        //验证信息是否填写正确
        if(freshLeafMaterials==null||freshLeafMaterials.size()==0){
            result.put("result",false);
            result.put("msg","请选择至少一种原料！");
            return result;
        }else{
            for(FreshLeafMaterialToShow i:freshLeafMaterials){
                // compareTo is not 1 exactly when the weight is zero or negative.
                if(i.getFresh_leaf_material_weight().compareTo(BigDecimal.valueOf(0))!=1){
                    result.put("result",false);
                    result.put("msg","部分原料没有输入重量或输入重量不大于0！");
                    return result;
                }else{
                    if(i.getFresh_leaf_material_weight().compareTo(i.getFreshLeafBrowse().getStock())==1){
                        result.put("result",false);
                        result.put("msg","输入原料重量不能大于当前库存！");
                        return result;
                    }
                }
            }

            result.put("result",true);
            result.put("msg","原料输入正确！");
            return result;
        }
    }

    /**
     * Uses the same result/msg map shape as checkMaterial. The only rule is a product weight
     * strictly above 0, so a blank weight field, stored as 0, is rejected.
     */
    private Map<String,Object> checkOutPut(InitialTea initialTea){
        Map<String,Object> result=new HashMap<>();
        if(initialTea.getAmount().compareTo(BigDecimal.valueOf(0))==1){
            result.put("result",true);
            result.put("msg","毛茶输入正确！");
            return result;
        }else{
            result.put("result",false);
            result.put("msg","毛茶重量必须大于0！");
            return result;
        }
    }

}
