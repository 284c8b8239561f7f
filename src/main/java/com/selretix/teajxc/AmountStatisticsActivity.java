/*
 * Lets the user pick a date range, fetch amount summary rows for it from the server and drill into
 * the detail rows for one summary entry. The date pickers write the shared fields timestamp_start
 * and timestamp_end, and both the query button and a tap on a summary row read them at the moment
 * of the request. The server replies fill the amountSummaries and amountDetails lists in place on
 * the UI thread, and each adapter is then notified. onCreate must set the default timestamps and
 * create both lists before initRecyclerView, because the adapters are built around those list
 * objects. Tapping a summary row switches to the detail list, and tapping any detail row switches
 * back.
 */
package com.selretix.teajxc;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.selretix.teajxc.adapter.StockDetailStatisticsAdapter;
import com.selretix.teajxc.adapter.StockSummaryStatisticsAdapter;
import com.selretix.teajxc.bean.StockSummary;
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

public class AmountStatisticsActivity extends AppCompatActivity {

    private static final String TAG = "StockStatisticsActivity";

    MaterialToolbar mtb;
    TextView tv_time_start,tv_time_end;
    Button btn_query;

    Spinner spn_time_scale;

    /**
     * Start defaults to the beginning of today and end to the end of today; the pickers replace
     * them with the beginning and end of the chosen days, so both end days are fully covered.
     */
    Timestamp timestamp_start;
    Timestamp timestamp_end;

    RecyclerView rv_summary;
    StockSummaryStatisticsAdapter stockSummaryStatisticsAdapter;
    RecyclerView rv_detail;
    StockDetailStatisticsAdapter stockDetailStatisticsAdapter;
    /**
     * Both lists are handed by reference to their adapters, so new rows must be written into these
     * same objects and followed by notifyDataSetChanged; assigning a new list here would leave the
     * adapter showing the old one.
     */
    List<StockSummary> amountSummaries;
    List<StockSummary> amountDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_statistics);
        // The default action bar is hidden so that the MaterialToolbar in the layout serves as the
        // only header.
        getSupportActionBar().hide();

        // With these defaults, pressing query before touching either date fetches the current day
        // only.
        timestamp_start = DateTimeUtil.getCurrentDateBegin();
        timestamp_end = DateTimeUtil.getCurrentDateEnd();

        // Created before initRecyclerView runs, since the adapters keep these exact references.
        amountSummaries = new ArrayList<>();
        amountDetails = new ArrayList<>();

        initView();
        initRecyclerView();
        initButton();
    }

    private void initView() {

        mtb = findViewById(R.id.stock_statistics_mtb);
        // The toolbar's navigation icon closes the screen.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_time_start = findViewById(R.id.tv_time_start);

        tv_time_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picker opens on today's date, not on the date chosen last time.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(AmountStatisticsActivity.this
                        , new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tv_time_start.setText("开始时间：" + DateTimeUtil.getStrHistoryDate(i,i1,i2));
                        // The day's beginning is stored, so a start of a given day includes
                        // everything from its first moment.
                        timestamp_start = DateTimeUtil.getHistoryDateBegin(i,i1,i2);
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        tv_time_end = findViewById(R.id.tv_time_end);
        tv_time_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(AmountStatisticsActivity.this
                        , new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tv_time_end.setText("结束时间：" + DateTimeUtil.getStrHistoryDate(i,i1,i2));
                        // The day's end is stored, so the chosen end day is included in full.
                        timestamp_end = DateTimeUtil.getHistoryDateEnd(i,i1,i2);
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        // The initial labels show today's date to match the default timestamps set in onCreate.
        tv_time_start.setText("开始时间：" + DateTimeUtil.getStrCurrentDate());
        tv_time_end.setText("结束时间：" + DateTimeUtil.getStrCurrentDate());


    }


    private void initButton() {
        btn_query = findViewById(R.id.btn_query);
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current field values are passed, so the most recent picker choices are what
                // gets queried.
                Log.d(TAG, "onClick: " + timestamp_start + "   " + timestamp_end);
                queryAmountInfo(timestamp_start,timestamp_end);
            }
        });
    }

    /**
     * Each timestamp is turned into JSON text through TimestampTypeAdapter and sent as a form
     * field in an asynchronous POST that carries the jwtToken header. The reply is read as a JSON
     * map, and its amountSummariesTotal entry is parsed into StockSummary rows on the UI thread.
     */
    private void queryAmountInfo(Timestamp timestamp_start, Timestamp timestamp_end) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // These strings are the Gson output for each Timestamp, sent as plain form values named
        // timestamp_start and timestamp_end.
        String sTimestamp_start = gson.toJson(timestamp_start);
        String sTimestamp_end = gson.toJson(timestamp_end);
        final FormBody formBody = new FormBody.Builder()
                .add("timestamp_start",sTimestamp_start)
                .add("timestamp_end",sTimestamp_end)
                .build();

        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .post(formBody)
                .url("http://api.example:8084/api/statistics/amountsummary")
                .addHeader("jwtToken",MyToken.getToken())
                .build();

        Call call = client.newCall(request);
        // enqueue runs the callback on an OkHttp background thread, which is why the dialog helper
        // and runOnUiThread are used for every UI change.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(AmountStatisticsActivity.this, "查询失败，请检查网络设置！");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is handled the same way as a network error; the exception
                // argument is null here and onFailure does not read it.
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                // The body can be read only once, so the text is kept in result for logging and
                // parsing.
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                final Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // The outer JSON object is read as a map first, and the entry for the rows is
                // converted to StockSummary objects in a second step.
                final Map<String,String> map = gson.fromJson(result, Map.class);

                AmountStatisticsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the key is missing, map.get returns null, Gson returns null for null
                        // input, and the check below treats that like an empty result.
                        List<StockSummary> list = gson.fromJson(map.get("amountSummariesTotal"), new TypeToken<List<StockSummary>>(){}.getType());
                        Log.d(TAG, "run: " + list);
                        // Cleared before the check so that an empty or missing result shows an
                        // empty list instead of the previous query's rows.
                        amountSummaries.clear();
                        if(list != null && list.size() != 0){
                            for(StockSummary stockSummary : list){
                                amountSummaries.add(stockSummary);
                            }
                        }
                        // the list was cleared, so the adapter must be told even when nothing came back
                        stockSummaryStatisticsAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    /**
     * Both lists are stacked vertically with dividers; the summary list starts visible and the
     * detail list is shown only after a detail query returns rows.
     */
    private void initRecyclerView() {
        rv_summary = findViewById(R.id.rv_sale_summary);
        stockSummaryStatisticsAdapter = new StockSummaryStatisticsAdapter(amountSummaries,2);
        stockSummaryStatisticsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final int type;
                // The type of the tapped summary row is sent to the server as a decimal string and
                // selects which detail rows come back.
                type = amountSummaries.get(position).getType();
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // The range is read from the fields at tap time, so if the dates were changed
                // after the summary query, the detail uses the new range.
                String sTimestamp_start = gson.toJson(timestamp_start);
                String sTimestamp_end = gson.toJson(timestamp_end);
                final FormBody formBody = new FormBody.Builder()
                        .add("timestamp_start",sTimestamp_start)
                        .add("timestamp_end",sTimestamp_end)
                        .add("type", Integer.toString(type))
                        .build();

                OkHttpClient client = new OkHttpClient();
                final Request request = new Request.Builder()
                        .post(formBody)
                        .url("http://api.example:8084/api/statistics/amountdetail")
                        .addHeader("jwtToken",MyToken.getToken())
                        .build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(AmountStatisticsActivity.this, "查询失败，请检查网络设置！");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, null);
                            return;
                        }
                        String result = response.body().string();
                        Log.d(TAG, "onResponse: " + result);
                        final Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        final Map<String,String> map = gson.fromJson(result, Map.class);

                        AmountStatisticsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Detail rows are read from the saleSummariesDetail entry of the
                                // reply map.
                                List<StockSummary> list = gson.fromJson(map.get("saleSummariesDetail"), new TypeToken<List<StockSummary>>(){}.getType());
                                Log.d(TAG, "run: " + list);
                                // An empty or missing detail result changes nothing: the old
                                // detail rows stay in place and the summary list stays visible.
                                if (list != null && list.size() > 0){
                                    amountDetails.clear();
                                    for(StockSummary ss : list){
                                        amountDetails.add(ss);
                                    }
                                    stockDetailStatisticsAdapter.notifyDataSetChanged();
                                    // Only one list is visible at a time, and a successful detail
                                    // load swaps the summary list out.
                                    rv_summary.setVisibility(View.GONE);
                                    rv_detail.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });

            }
        });
        rv_summary.setAdapter(stockSummaryStatisticsAdapter);
        rv_summary.setLayoutManager(new LinearLayoutManager(AmountStatisticsActivity.this,LinearLayoutManager.VERTICAL,false));
        rv_summary.addItemDecoration(new DividerItemDecoration(AmountStatisticsActivity.this,LinearLayoutManager.VERTICAL));

        rv_detail = findViewById(R.id.rv_sale_detail);
        stockDetailStatisticsAdapter = new StockDetailStatisticsAdapter(amountDetails,2);
        stockDetailStatisticsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping any detail row, whatever its position, returns to the summary list
                // without refetching it.
                rv_summary.setVisibility(View.VISIBLE);
                rv_detail.setVisibility(View.GONE);
            }
        });
        rv_detail.setAdapter(stockDetailStatisticsAdapter);
        rv_detail.setLayoutManager(new LinearLayoutManager(AmountStatisticsActivity.this,LinearLayoutManager.VERTICAL,false));
        rv_detail.addItemDecoration(new DividerItemDecoration(AmountStatisticsActivity.this,LinearLayoutManager.VERTICAL));
    }

}
