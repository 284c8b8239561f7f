/*
 * Lets the user pick one tea product from one of five browse screens and asks the server what
 * still depends on it. The confirm button is enabled only when nothing does, and it then submits
 * the unmake. The picker dialog starts a browse activity with request code 300 to 304.
 * onActivityResult wraps the returned object in an UnmakeTeaItem, sets type 1 to 5, and posts both
 * as JSON form fields to the getinfo endpoint, whose reply fills three RecyclerViews. commit posts
 * the same two fields to the commit endpoint, and both requests carry the MyToken value in the
 * jwtToken header.
 */
package com.selretix.teajxc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.BrowseUnmakeTeaItemAdapter;
import com.selretix.teajxc.adapter.BrowseUnmakeTeaNextStepAdapter;
import com.selretix.teajxc.adapter.BrowseUnmakeTeaSaleInfoAdapter;
import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.PackageTeaProduct;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.bean.SaleInfoForUnmake;
import com.selretix.teajxc.bean.SelectTeaProduct;
import com.selretix.teajxc.bean.UnmakeTeaItem;
import com.selretix.teajxc.bean.UnmakeTeaNextStep;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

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
import okhttp3.RequestBody;
import okhttp3.Response;

public class TeaUnmakeActivity extends AppCompatActivity {
    private static final String TAG = "TeaUnmakeActivity";

    MaterialToolbar mtb;
    TextView tv_select_tea_to_refund;

    Button btn_cancel, btn_confirm;
    RecyclerView rv_unmake_tea_item;
    RecyclerView rv_sale_info_list;
    RecyclerView rv_next_step_list;
    /**
     * Set together with unmakeTeaItem in onActivityResult; both commit and the getinfo query
     * return early while it is still 0.
     */
    int type = 0;//0代表未选商品，1代表鲜叶，2代表毛茶，3代表散茶，4代表精制茶，5代表包装茶


    /**
     * Stays null until a browse screen returns RESULT_OK; it is serialized as-is into both
     * requests, so it must always match the current type.
     */
    UnmakeTeaItem unmakeTeaItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_unmake);
        // The theme's action bar is hidden so that the MaterialToolbar mtb is the only bar, and
        // its navigation icon closes the screen.
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb_tea_unmake);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These lookups run before any browse result can arrive, which matters because
        // onActivityResult and the network callbacks use btn_confirm and the three RecyclerViews.
        initTextView();
        initButton();
        initRecyclerView();
    }

    //初始化按钮
    private void initButton() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);
        // Starts disabled and is enabled only by a getinfo reply with no sale info and no next
        // steps, so commit cannot run before the server has been asked about the chosen item.
        btn_confirm.setEnabled(false);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    //提交制茶撤销
    private void commit() {
        // This is a second guard: with no product chosen there is nothing to send.
        if (type == 0) {
            return;
        }
        // The TimestampTypeAdapter and date format make Timestamp fields in the beans serialize
        // the same way here as in the getinfo request.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // The form carries two JSON strings; for example, type 3 is sent as the text "3", and
        // unmakeTeaItem as its full JSON object.
        RequestBody requestBody = new FormBody.Builder()
                .add("unmakeTeaItem", gson.toJson(unmakeTeaItem))
                .add("type", gson.toJson(type))
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://www.teaserver.example:8084/api/tea/unmake/commit")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, which is why every dialog
        // goes through showDialogOnUiThread or runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                WidgetUtil.showDialogOnUiThread(TeaUnmakeActivity.this, "制茶撤销失败！");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx reply, such as HTTP 500, is routed into onFailure so that it shows
                    // the same failure dialog as a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is read as a plain integer; 0 counts as success and any other integer
                // shows the failure alert, while a body that is not an integer makes parseInt
                // throw inside the callback.
                int result = Integer.parseInt(response.body().string());
                TeaUnmakeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            WidgetUtil.showDialogSave(TeaUnmakeActivity.this,"制茶撤销成功!",2);
                        } else {
                            WidgetUtil.showDialogAlert(TeaUnmakeActivity.this,"制茶撤销失败！");
                        }
                    }
                });
            }
        });

    }

    //初始化RecycleView
    private void initRecyclerView() {
        // The layout id rv_product_list backs the item list field, which shows the items the
        // server returns for the chosen product.
        rv_unmake_tea_item = findViewById(R.id.rv_product_list);
        rv_sale_info_list = findViewById(R.id.rv_sale_info_list);
        rv_next_step_list = findViewById(R.id.rv_next_step_list);
    }

    //初始化TextView
    private void initTextView() {
        tv_select_tea_to_refund = findViewById(R.id.tv_select_tea_to_refund);
        tv_select_tea_to_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeaUnmakeActivity.this);
                builder.setTitle("选择商品");
                // The index chosen in the list decides both the request code and the later type:
                // index which opens request code 300 + which and yields type which + 1. For
                // example, index 2 opens BrowseSelectTeaActivity with code 302, and its result
                // sets type 3.
                final String[] warehouses = {"鲜叶", "毛茶", "散茶", "精制茶", "包装茶"};
                builder.setItems(warehouses, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                Intent intent = new Intent(TeaUnmakeActivity.this, BrowseFreshLeafActivity.class);
                                Bundle bundle = new Bundle();
                                // Each branch passes is_select_tea=true and its own request code,
                                // so onActivityResult can tell which product kind came back.
                                bundle.putBoolean("is_select_tea",true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 300);
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent(TeaUnmakeActivity.this, BrowseInitialTeaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_select_tea",true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 301);
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(TeaUnmakeActivity.this, BrowseSelectTeaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_select_tea",true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 302);
                                break;
                            }
                            case 3: {
                                Intent intent = new Intent(TeaUnmakeActivity.this, BrowseRefineTeaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_select_tea",true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 303);
                                break;
                            }
                            case 4: {
                                Intent intent = new Intent(TeaUnmakeActivity.this, BrowsePackageTeaActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_select_tea",true);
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
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This Gson instance is used only to serialize the request; the response callback builds
        // its own instance with the same settings.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // Each case reads a different extras key (freshLeafBrowse, initialTea, selecttea,
        // refinetea, packagetea) and casts it to the matching bean. When resultCode is not
        // RESULT_OK, for example after pressing back, type and unmakeTeaItem keep their previous
        // values.
        switch (requestCode) {
            case 300:
                if (resultCode == RESULT_OK) {
                    FreshLeaf freshLeafTea_browse = (FreshLeaf) data.getExtras().getSerializable("freshLeafBrowse");
                    unmakeTeaItem = new UnmakeTeaItem(freshLeafTea_browse);
                    type = 1;
                }
                break;
            case 301:
                if(resultCode == RESULT_OK){
                    type = 2;
                    InitialTea initialTea_browse = (InitialTea)  data.getExtras().getSerializable("initialTea");
                    unmakeTeaItem = new UnmakeTeaItem(initialTea_browse);
                }
                break;
            case 302:
                if(resultCode == RESULT_OK){
                    type = 3;
                    SelectTeaProduct selectTeaProduct_browse = (SelectTeaProduct) data.getExtras().getSerializable("selecttea");
                    unmakeTeaItem = new UnmakeTeaItem(selectTeaProduct_browse);
                }
                break;
            case 303:
                if(resultCode == RESULT_OK){
                    type = 4;
                    RefineTeaProduct refineTeaProduct_browse = (RefineTeaProduct) data.getExtras().getSerializable("refinetea");
                    unmakeTeaItem = new UnmakeTeaItem(refineTeaProduct_browse);
                }
                break;
            case 304:
                if(resultCode == RESULT_OK){
                    type = 5;
                    PackageTeaProduct packageTeaProduct_browse = (PackageTeaProduct) data.getExtras().getSerializable("packagetea");
                    unmakeTeaItem = new UnmakeTeaItem(packageTeaProduct_browse);
                }
                break;
        }
        //如果没有选茶，则停止执行后面的代码
        if (type == 0) {
            // Because a cancelled browse leaves type unchanged, a cancel after an earlier pick
            // falls through and queries that earlier item again.
            return;
        }
        // Confirm is disabled before each query, so the button reflects only the answer for the
        // item being sent now.
        btn_confirm.setEnabled(false);
        // The payload is identical to commit's, so the server checks exactly the item that would
        // later be committed.
        RequestBody requestBody = new FormBody.Builder()
                .add("unmakeTeaItem", gson.toJson(unmakeTeaItem))
                .add("type", gson.toJson(type))
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://www.teaserver.example:8084/api/tea/unmake/getinfo")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                WidgetUtil.showDialogOnUiThread(TeaUnmakeActivity.this, "查询商品信息失败，请检查网络设置！");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String info = response.body().string();
                Log.d(TAG, "onResponse: " + info);
                final Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // The reply is read as a flat map of strings, so unmaketeaitems, saleinfo and
                // nextStep must each arrive as a JSON-encoded string that is parsed a second time
                // below, and type must arrive as a string holding an integer.
                Map<String, String> map = gson.fromJson(info, Map.class);
                final List<UnmakeTeaItem> unmakeTeaItemList = gson.fromJson(map.get("unmaketeaitems"), new TypeToken<ArrayList<UnmakeTeaItem>>() {
                }.getType());
                final List<SaleInfoForUnmake> saleInfoForUnmakes = gson.fromJson(map.get("saleinfo"), new TypeToken<ArrayList<SaleInfoForUnmake>>() {
                }.getType());
                // The server's own type value, not the local field, is passed with the nextStep
                // text to UnmakeTeaNextStep.getNextStep to build the follow-up steps.
                final List<UnmakeTeaNextStep> unmakeTeaNextSteps = UnmakeTeaNextStep.getNextStep(Integer.parseInt(map.get("type")),map.get("nextStep"));
                // Adapters and the confirm state are touched only on the UI thread because this
                // callback runs on OkHttp's thread.
                TeaUnmakeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 读取查询到的商品数据
                        BrowseUnmakeTeaItemAdapter browseUnmakeTeaItemAdapter = new BrowseUnmakeTeaItemAdapter(unmakeTeaItemList);
                        // A new adapter is created for each reply, so picking another product
                        // replaces the list rather than appending to it.
                        rv_unmake_tea_item.setAdapter(browseUnmakeTeaItemAdapter);
                        rv_unmake_tea_item.setLayoutManager(new LinearLayoutManager(TeaUnmakeActivity.this, LinearLayoutManager.VERTICAL, false));
                        // The count check keeps repeated selections from stacking another divider
                        // on every reply; the same check guards the other two lists.
                        if (rv_unmake_tea_item.getItemDecorationCount() == 0) {
                            rv_unmake_tea_item.addItemDecoration(new DividerItemDecoration(TeaUnmakeActivity.this, DividerItemDecoration.VERTICAL));
                        }

                        // 读取查询到制茶撤销的销售信息
                        BrowseUnmakeTeaSaleInfoAdapter browseUnmakeTeaSaleInfoAdapter = new BrowseUnmakeTeaSaleInfoAdapter(saleInfoForUnmakes);
                        rv_sale_info_list.setAdapter(browseUnmakeTeaSaleInfoAdapter);
                        rv_sale_info_list.setLayoutManager(new LinearLayoutManager(TeaUnmakeActivity.this, LinearLayoutManager.VERTICAL, false));
                        if (rv_sale_info_list.getItemDecorationCount() == 0) {
                            rv_sale_info_list.addItemDecoration(new DividerItemDecoration(TeaUnmakeActivity.this, DividerItemDecoration.VERTICAL));
                        }

                        // 读取当前商品的后续制茶步骤
                        BrowseUnmakeTeaNextStepAdapter browseUnmakeTeaNextStepAdapter = new BrowseUnmakeTeaNextStepAdapter(unmakeTeaNextSteps);
                        rv_next_step_list.setAdapter(browseUnmakeTeaNextStepAdapter);
                        rv_next_step_list.setLayoutManager(new LinearLayoutManager(TeaUnmakeActivity.this, LinearLayoutManager.VERTICAL, false));
                        if (rv_next_step_list.getItemDecorationCount() == 0) {
                            rv_next_step_list.addItemDecoration(new DividerItemDecoration(TeaUnmakeActivity.this, DividerItemDecoration.VERTICAL));
                        }

                        //如果没有销售信息和后续步骤，则允许确认按钮可用，否则不可用
                        if (unmakeTeaNextSteps.size()==0 && saleInfoForUnmakes.size() == 0){
                            btn_confirm.setEnabled(true);
                        }else {
                            btn_confirm.setEnabled(false);
                        }
                    }
                });
            }
        });
    }
}
