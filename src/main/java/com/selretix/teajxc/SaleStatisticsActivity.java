/*
 * Shows sales statistics for a chosen date range in two lists: a summary list and a detail list
 * for one summary row. onCreate sets the range to the start and end of today, then builds the
 * views, the lists and the query button. The date pickers overwrite the shared timestamp_start and
 * timestamp_end fields, and both the query button and a tap on a summary row read those fields
 * when the request is sent. Each request is posted asynchronously with the token header, and its
 * callback moves to the UI thread to refill the list that backs the matching adapter. Tapping a
 * summary row loads its details and shows the detail list in place of the summary list; tapping
 * any detail row switches back.
 */
package com.selretix.teajxc;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.SaleDetailStatisticsAdapter;
import com.selretix.teajxc.adapter.SaleSummaryStatisticsAdapter;
import com.selretix.teajxc.bean.SaleSummary;
import com.selretix.teajxc.utils.DateTimeUtil;
import com.selretix.teajxc.utils.MyToken;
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

public class SaleStatisticsActivity extends AppCompatActivity {
    private static final String TAG="SaleStatisticsActivity";
    MaterialToolbar mtb;
    Spinner spn_time_scale;
    TextView tv_time_start;
    TextView tv_time_end;
    Button btn_query;
    Button btn_query_detail;
    RecyclerView rv_summary;
    RecyclerView rv_detail;
    SaleSummaryStatisticsAdapter saleSummaryStatisticsAdapter;
    SaleDetailStatisticsAdapter saleDetailStatisticsAdapter;
    /**
     * Backing lists handed to the two adapters; they are only cleared and refilled in place, never
     * reassigned, so the adapters keep seeing the same instances.
     */
    List<SaleSummary> saleSummaries;
    List<SaleSummary> saleDetails;
    /**
     * Current query range, shared by the summary and detail requests; start always comes from a
     * day-begin helper and end from a day-end helper.
     */
    Timestamp timestamp_start;
    Timestamp timestamp_end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_statistics);
        this.getSupportActionBar().hide();

        // Defaults to the whole of today, matching the labels set at the end of initView, so
        // querying without picking dates returns today's sales.
        timestamp_start=DateTimeUtil.getCurrentDateBegin();
        timestamp_end=DateTimeUtil.getCurrentDateEnd();

        // Both lists must exist before initRecyclerView, because the adapters are constructed with
        // these references.
        saleSummaries = new ArrayList<>();
        saleDetails= new ArrayList<>();


        initView();
        initRecyclerView();
        initButton();
    }

    private void initView(){
        mtb=findViewById(R.id.stock_statistics_mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        spn_time_scale=findViewById(R.id.spn_time_scale);
        spn_time_scale.setVisibility(View.GONE);//关闭selection
        String[] datetime={"今天","前一天","当月","前一月","今年","前一年"};
        ArrayAdapter adapter=new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item,datetime);
        spn_time_scale.setAdapter(adapter);
        spn_time_scale.setSelection(0);
        spn_time_scale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tv_time_start = findViewById(R.id.tv_time_start);
        tv_time_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the previously chosen one; the
                // zero-based Calendar month is passed through unchanged, as DatePickerDialog
                // expects.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog builder = new DatePickerDialog(SaleStatisticsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_time_start.setText("开始时间："+DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        // The start takes the beginning of the picked day and the end (below)
                        // takes its end, so picking the same day for both covers that whole day
                        // rather than an empty range.
                        timestamp_start=DateTimeUtil.getHistoryDateBegin(year, month, dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                builder.show();
            }
        });
        tv_time_end = findViewById(R.id.tv_time_end);
        tv_time_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog builder = new DatePickerDialog(SaleStatisticsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_time_end.setText( "结束时间："+DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        timestamp_end=DateTimeUtil.getHistoryDateEnd(year, month, dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                builder.show();
            }
        });
        // Initial labels show today's date so they agree with the default timestamps set in
        // onCreate.
        tv_time_start.setText("开始时间："+DateTimeUtil.getStrCurrentDate());
        tv_time_end.setText("结束时间："+DateTimeUtil.getStrCurrentDate());
    }
    private void initButton() {
        btn_query = findViewById(R.id.btn_query);
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: "+timestamp_start + "   "+ timestamp_end);
                // Passes the field values as they are at click time; picking new dates has no
                // effect until the button is pressed again.
                querySaleInfo(timestamp_start,timestamp_end);
            }
        });
    }
    private void querySaleInfo(Timestamp timestamp_start,Timestamp timestamp_end){
        // The summary and detail requests build the same Gson setup, with TimestampTypeAdapter and
        // the same date format, so both send their range bounds in identical form.
        Gson gson =new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        FormBody body = new FormBody.Builder()
                .add("timestamp_start",gson.toJson(timestamp_start))
                .add("timestamp_end",gson.toJson(timestamp_end))
                .build();
        // A new client is built for each query; nothing is reused between requests.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().
                post(body)
                .url("http://www.server.example:8084/api/statistics/salesummary")
                .addHeader("jwtToken",MyToken.getToken())
                .build();
        // enqueue runs the callbacks off the main thread, which is why every list or view update
        // below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(SaleStatisticsActivity.this, "查询失败，请检查网络设置！");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status is reported through the same dialog as a network error;
                    // onFailure ignores its exception argument, so passing null is harmless.
                    onFailure(call, null);
                    return;
                }
                final String str = response.body().string();
                Log.d(TAG, "onResponse: "+str);
                final Gson gson =new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // The reply is read as a flat map whose saleSummaryTotal value must itself be a
                // JSON string; that string is parsed a second time into SaleSummary objects.
                final Map<String,String> map = gson.fromJson(str,Map.class);
                SaleStatisticsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<SaleSummary> saleSummaryList = gson.fromJson(map.get("saleSummaryTotal"),new TypeToken<List<SaleSummary>>(){}.getType());
                        Log.d(TAG, "run: "+saleSummaries);
                        // The list is cleared before any check, so a reply with a missing or empty
                        // summary list blanks out the previous results instead of leaving them on
                        // screen.
                        saleSummaries.clear();
                        if(saleSummaryList!= null && saleSummaryList.size()!= 0) {
                            for (SaleSummary saleSummary : saleSummaryList) {
                                saleSummaries.add(saleSummary);
                            }
                        }
                        saleSummaryStatisticsAdapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }
    private void initRecyclerView(){
        rv_summary = findViewById(R.id.rv_sale_summary);
        saleSummaryStatisticsAdapter = new SaleSummaryStatisticsAdapter(saleSummaries);
        saleSummaryStatisticsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's type selects which details the server returns; the range comes
                // from the current fields, which may have changed since the summary was loaded.
                int type = saleSummaries.get(position).getType();
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                FormBody body = new FormBody.Builder()
                        .add("timestamp_start",gson.toJson(timestamp_start))
                        .add("timestamp_end",gson.toJson(timestamp_end))
                        .add("type",Integer.toString(type))
                        .build();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .post(body)
                        .url("http://www.server.example:8084/api/statistics/saledetail")
                        .addHeader("jwtToken",MyToken.getToken())
                        .build();
                // Same threading and failure handling as the summary query, with the result read
                // from saleSummariesDetail instead.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(SaleStatisticsActivity.this, "查询失败，请检查网络设置！");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, null);
                            return;
                        }
                        final String str = response.body().string();
                        Log.d(TAG, "onResponse: "+str);
                        final Gson gson =new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        final Map<String,String> map = gson.fromJson(str,Map.class);
                        SaleStatisticsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<SaleSummary> saleSummaryList =gson.fromJson(map.get("saleSummariesDetail"),new TypeToken<List<SaleSummary>>(){}.getType());
                                Log.d(TAG, "run: "+saleSummaryList);
                                // Only a non-empty detail list replaces saleDetails and switches
                                // views; a missing or empty one leaves the summary list showing
                                // and the old details untouched.
                                if(saleSummaryList!=null && saleSummaryList.size()>0) {
                                    saleDetails.clear();
                                    for (SaleSummary saleSummary : saleSummaryList) {
                                        saleDetails.add(saleSummary);
                                    }
                                    saleDetailStatisticsAdapter.notifyDataSetChanged();
                                    // The two lists are never visible together; this branch and
                                    // the detail-row click handler are the two places that switch
                                    // between them.
                                    rv_summary.setVisibility(View.GONE);
                                    rv_detail.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
            }
        });
        rv_summary.setAdapter(saleSummaryStatisticsAdapter);
        rv_summary.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        rv_summary.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        rv_detail = findViewById(R.id.rv_sale_detail);
        saleDetailStatisticsAdapter = new SaleDetailStatisticsAdapter(saleDetails);
        saleDetailStatisticsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Any detail row returns to the summary view; saleDetails keeps its rows until the
                // next successful detail query.
                rv_summary.setVisibility(View.VISIBLE);
                rv_detail.setVisibility(View.GONE);
            }
        });
        rv_detail.setAdapter(saleDetailStatisticsAdapter);
        rv_detail.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        rv_detail.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
    }
}
