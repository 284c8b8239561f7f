/*
 * Shows stock statistics as two tables on one screen: a summary table that loads on start and a
 * detail table that loads on demand. onCreate must create both backing lists before
 * initRecyclerView hands them to the adapters, because later responses refill those same list
 * instances and only notify the adapters. Each request is an OkHttp POST that sends the stored
 * token in a jwtToken header. Responses arrive on a background thread, are parsed into a map, and
 * lists are changed only inside runOnUiThread. Tapping a summary row fetches details for that
 * row's type and swaps the visible table; tapping a detail row swaps back.
 */
package com.selretix.teajxc;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.StockDetailStatisticsAdapter;
import com.selretix.teajxc.adapter.StockSummaryStatisticsAdapter;
import com.selretix.teajxc.bean.StockSummary;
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
import okhttp3.Response;

public class StockStatisticsActivity extends AppCompatActivity {

    /**
     * Backing list of the summary adapter; it is refilled in place and never reassigned after
     * onCreate, so the adapter keeps seeing it.
     */
    List<StockSummary> stockSummaries;
    /**
     * Backing list of the detail adapter, under the same in-place refill rule as the summary list.
     */
    List<StockSummary> stockDetails;
    MaterialToolbar mtb;
    Button btn_query;
    private static final String TAG = "StockStatisticsActivity";
    RecyclerView rv_summary, rv_detail;
    StockSummaryStatisticsAdapter stockSummaryStatisticsAdapter;
    StockDetailStatisticsAdapter stockDetailStatisticsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_statistics);
        // The layout's MaterialToolbar acts as the title bar, so the theme's action bar is hidden.
        getSupportActionBar().hide();

        stockSummaries = new ArrayList<>();
        stockDetails = new ArrayList<>();

        // The adapters must exist before queryStockInfo, because its response callback notifies
        // the summary adapter.
        initView();
        initRecyclerView();

        queryStockInfo();
    }

    private void initView() {
        mtb = findViewById(R.id.stock_statistics_mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void queryStockInfo() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // The form is empty: the summary endpoint receives no parameters, only the token header.
        FormBody requestBody = new FormBody.Builder()
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().post(requestBody).url("http://www.jxc-server.example:8084/api/statistics/stocksummary").addHeader("jwtToken", MyToken.getToken());
        okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // This handler runs both for I/O errors and, with a null exception, for non-2xx
                // responses; e is not read, so both cases show the same message.
                WidgetUtil.showDialogOnUiThread(StockStatisticsActivity.this, "查询失败，请检查网络设置！");
            }

            //请求成功
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                // OkHttp's body().string() reads the whole body and closes it, so the body can
                // only be read once.
                String responseText = response.body().string();
                Log.d(TAG, "onResponse: " + responseText);
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();

                // The top-level JSON object is read as a raw Map; the nested list is converted to
                // StockSummary objects later, on the UI thread.
                Map<String, String> map = gson.fromJson(responseText, Map.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // The value under "stockSummariesTotal" is passed back to Gson and typed
                        // through a TypeToken for List<StockSummary>.
                        List<StockSummary> stockSummaries_total = gson.fromJson(map.get("stockSummariesTotal"), new TypeToken<List<StockSummary>>() {}.getType());



                        Log.d(TAG, "run: " + stockSummaries_total);

                        // The list is cleared before the check, and the adapter is notified only
                        // when at least one row has been copied in.
                        stockSummaries.clear();

                        if(stockSummaries_total != null && stockSummaries_total.size() != 0) {
                            for(StockSummary stockSummary : stockSummaries_total) {
                                stockSummaries.add(stockSummary);
                            }
                            stockSummaryStatisticsAdapter.notifyDataSetChanged();
                        }
                    }
                });



            }

        });
    }

    /**
     * Sets up both tables with vertical layout managers and dividers. Each table's click listener
     * drives the switch between the two.
     */
    private void initRecyclerView() {

        rv_summary = findViewById(R.id.rv_sale_summary);
        stockSummaryStatisticsAdapter = new StockSummaryStatisticsAdapter(stockSummaries, 1);
        stockSummaryStatisticsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The tapped row's type is the only request parameter; for example, a row with
                // type 3 posts type=3 to the detail endpoint.
                int type = stockSummaries.get(position).getType();
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();

                FormBody requestBody = new FormBody.Builder()
                        .add("type", Integer.toString(type))
                        .build();

                OkHttpClient okHttpClient = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder().post(requestBody).url("http://www.jxc-server.example:8084/api/statistics/stockdetail").addHeader("jwtToken", MyToken.getToken());
                okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        WidgetUtil.showDialogOnUiThread(StockStatisticsActivity.this, "查询失败，请检查网络设置！");
                    }

                    //请求成功
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A non-2xx status is routed to onFailure with a null exception, so it
                        // shows the same network error dialog.
                        if (!response.isSuccessful()) {
                            onFailure(call, null);
                            return;
                        }
                        String responseText = response.body().string();
                        Log.d(TAG, "onResponse: " + responseText);
                        Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();

                        // As with the summary, the outer JSON is parsed as a Map, and the detail
                        // list is extracted on the UI thread.
                        Map<String, String> map = gson.fromJson(responseText, Map.class);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // The detail rows are read from the "saleSummariesDetail" key of
                                // the response.
                                List<StockSummary> stockSummaries_detail = gson.fromJson(map.get("saleSummariesDetail"), new TypeToken<List<StockSummary>>() {}.getType());



                                Log.d(TAG, "run: " + stockSummaries_detail);

                                // Only a non-empty result replaces the detail rows and switches
                                // tables. A missing or empty list leaves the summary table visible
                                // and the previous detail rows unchanged.
                                if(stockSummaries_detail != null && stockSummaries_detail.size() > 0 ) {
                                    stockDetails.clear();
                                    for(StockSummary stockSummary : stockSummaries_detail) {
                                        stockDetails.add(stockSummary);
                                    }


                                    stockDetailStatisticsAdapter.notifyDataSetChanged();


                                    //隐藏原来的表，显示另一个表
                                    rv_summary.setVisibility(View.GONE);
                                    rv_detail.setVisibility(View.VISIBLE);

                                }

                            }

                        });



                    }

                });




            }
        });
        // The summary table gets its adapter and layout after the click listener is registered;
        // rows appear once the first response notifies the adapter.
        rv_summary.setAdapter(stockSummaryStatisticsAdapter);
        rv_summary.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_summary.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The detail table is filled only after a summary row is tapped. Its visibility is toggled
        // in code, and its starting state comes from the layout.
        rv_detail = findViewById(R.id.rv_sale_detail);
        stockDetailStatisticsAdapter = new StockDetailStatisticsAdapter(stockDetails, 1);
        stockDetailStatisticsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //回到上面的表 ，隐藏此表

                rv_summary.setVisibility(View.VISIBLE);
                rv_detail.setVisibility(View.GONE);

            }
        });
        rv_detail.setAdapter(stockDetailStatisticsAdapter);
        rv_detail.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_detail.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


    }


}
