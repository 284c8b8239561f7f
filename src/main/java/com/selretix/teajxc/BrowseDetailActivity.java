/*
 * Looks up one tea product by the bar code passed in the launching intent and shows its name and
 * fresh-leaf detail rows. getData posts the bar code and parses the reply into a map. On a result
 * code of 0 it fills the RecyclerView through a BrowseTeaDetailAdapter; any other code, or a
 * network or HTTP failure, writes a message into the name TextView instead. When the reply marks
 * the product as belonging to another account, only rows flagged as major material are kept.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.BrowseTeaDetailAdapter;
import com.selretix.teajxc.bean.FreshLeafDetail;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseDetailActivity extends AppCompatActivity {
    private static final String TAG = "BrowseDetailActivity";
    MaterialToolbar mtb;
    TextView tv_tea_name;
    String barCode;
    BrowseTeaDetailAdapter browseTeaDetailAdapter;
    RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_detail);
        Intent intent = getIntent();
        // The intent must carry extras with barCode; the value is posted unchanged as the barCode
        // form field.
        barCode=intent.getExtras().getString("barCode");
        Log.d(TAG, "onCreate: "+barCode);
        getSupportActionBar().hide();
        mtb = findViewById(R.id.browse_detail_mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowseDetailActivity.this.finish();
            }
        });
        //初始化各视图控件
        initView();
        initRecyclerView();
        // The view lookups must run before getData, because its callbacks write to tv_tea_name and
        // recyclerView.
        getData();
    }

    private void initView()
    {
        tv_tea_name = findViewById(R.id.tv_tea_name);
    }

    private void initRecyclerView()
    {
        recyclerView = findViewById(R.id.rv_fresh_leaf_info);
    }

    private void getData()
    {
        FormBody formBody = new FormBody.Builder().add("barCode",barCode).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody)
                .url("http://api.teashop.example:8084/api/tea/detailbybarcode")
                .addHeader("jwtToken", MyToken.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure callback runs off the main thread, so the text change is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_tea_name.setText("查询失败，请检查网络设置！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status shows the same failure message as a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // One Gson instance parses both the outer map and the nested detail list, so both
                // use the same timestamp and date rules.
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                String result = response.body().string();
                Log.d(TAG, "onResponse: "+result);
                //需要注册,否则以下函数不能解析; 对于DATETIME类型属性,解析时需要提供自定义的时间解析
                @SuppressWarnings("unchecked")
                Map<String, String> resultMap = gson.fromJson(result, Map.class);
                Integer resultCode = Integer.valueOf(resultMap.get("result"));
                // Only a result of 0 counts as found; any other value takes the not-found branch.
                if (resultCode==0){//找到商品
                    //读取台账信息
                    @SuppressWarnings("unchecked")
                    List<FreshLeafDetail> freshLeafDetailList = gson.fromJson(resultMap.get("freshLeafDetail"),
                            new TypeToken<List<FreshLeafDetail>>() {}.getType());
                    //处理权限问题 不是自己的产品时只显示主原料
                    final boolean is_self_account = gson.fromJson(resultMap.get("selfAccount"), Boolean.class);
                    // For another account's product only major-material rows remain; for example,
                    // four rows of which one is major leave a single row. The is_self_account flag
                    // is also passed to the adapter.
                    if (!is_self_account){//说明不是自己的产品
                        List<FreshLeafDetail> tempFreshLeafDetailList=new ArrayList<>();
                        for (FreshLeafDetail freshLeafDetail:freshLeafDetailList){
                            if (freshLeafDetail.getMajorMaterial()){//说明是主原料
                                tempFreshLeafDetailList.add(freshLeafDetail);
                            }
                        }
                        freshLeafDetailList=tempFreshLeafDetailList;
                    }
                    //商品名称
                    final String strTeaName = resultMap.get("name");
                    // A final copy is needed because freshLeafDetailList may be reassigned above,
                    // and the anonymous Runnable can only capture effectively final locals.
                    final List<FreshLeafDetail> finalFreshLeafDetailList=freshLeafDetailList;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter, layout manager, divider and name text are all set in
                            // one pass on the UI thread.
                            browseTeaDetailAdapter = new BrowseTeaDetailAdapter(R.layout.item_browse_tea_detail,finalFreshLeafDetailList,is_self_account);
                            recyclerView.setAdapter(browseTeaDetailAdapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(BrowseDetailActivity.this,LinearLayoutManager.VERTICAL,false));
                            recyclerView.addItemDecoration(new DividerItemDecoration(BrowseDetailActivity.this,DividerItemDecoration.VERTICAL));
                            tv_tea_name.setText(strTeaName);
                        }
                    });
                }else{
                    //没有找到商品
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Shown whenever the server reports a result other than 0 for this bar
                            // code.
                            tv_tea_name.setText("没有找到此商品！");
                        }
                    });
                }
            }
        });
    }
}
