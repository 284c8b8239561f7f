/*
 * Shows a paged list of sale refund orders fetched from the tea-shop server, and lets the user
 * search by order number, open an order, delete one, or pick one and return it to the caller.
 * onCreate wires the toolbar and search box, then getRefundData loads the first page into a new
 * BrowseSaleOrderAdapter. Scrolling to the end calls loadMoreRefundData, which appends the next
 * page, while a submitted search swaps in queryData and queryLoadMore against the query endpoint.
 * Every request runs on OkHttp's background thread and shares the paging fields, and all adapter
 * or view changes are posted back with runOnUiThread.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.BrowseSaleOrderAdapter;
import com.selretix.teajxc.bean.Customer;
import com.selretix.teajxc.bean.SaleOrder;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The list screen reuses the activity_browse_sale_order layout and BrowseSaleOrderAdapter, and
 * sends form value 3 for browse_sale_order_type on every list and search request.
 */
public class BrowseRefundSaleOrderActivity extends AppCompatActivity {
    private final static String TAG = "BrowseSaleOrderActivity";
    MaterialToolbar mtb;
    SearchView searchView;
    BrowseSaleOrderAdapter browseSaleOrderAdapter;
    RecyclerView recyclerView;
    /**
     * Picks the row buttons and click handling the adapter is built with; onCreate sets it to 1,
     * which selects the browse and delete branch in both switch statements below.
     */
    int type;
    int totalPage = 0;
    /**
     * Page index of the last page the server returned; the load-more listener increments it before
     * a request and each response overwrites it with pageable.pageNumber.
     */
    int currentNumber = 0;
    /**
     * isLoadMore and isLastPage are always set together from the server's "last" flag, one as the
     * negation of the other.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;
    boolean is_special_customer = false;
    boolean is_browse_refund = false;
    Customer customer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_sale_order);
        // The layout supplies its own MaterialToolbar, so the theme action bar is hidden;
        // requireNonNull throws if the theme has no action bar at all.
        Objects.requireNonNull(getSupportActionBar()).hide();
        mtb = findViewById(R.id.browse_sale_order_mtb);
        mtb.setTitle("销售退货单列表");
        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The search menu must be inflated first, because the SearchView is the action view of its
        // R.id.search item.
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        // Numeric input matches the numeric parse done on submit.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchView.setQueryHint("订单编号");
        recyclerView = findViewById(R.id.rv_browse_sale_order);
        type = 1;
        // initSearchView needs searchView already assigned, and getRefundData needs recyclerView
        // and type set, so these calls come last.
        initSearchView();
        getRefundData();
    }

    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit sends nothing. Parsing as Long strips leading zeros, so "00123"
                // is sent as "123"; text that is not a number or overflows a long throws
                // NumberFormatException, which is caught and logged and no request goes out.
                if(!TextUtils.isEmpty(query)){
                    try{
                        Long saleNumber = Long.parseLong(query);
                        queryData(saleNumber.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Returning false lets SearchView carry on with its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box reloads the unfiltered first page, replacing any search
                // results on screen.
                getRefundData();
                return false;
            }
        });
    }
    /**
     * Requests the first page of refund orders; no pageNum field is sent, so the server chooses
     * the starting page.
     */
    void getRefundData(){
        RequestBody requestBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(3))
                .build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://www.tea-shop.example:8084/api/tea/browsesaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request asynchronously; both callbacks below run off the main thread,
        // so views are touched only inside runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseRefundSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is routed into onFailure, so the user sees the same
                // network-error dialog as for a lost connection.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Reads the whole body as one string; the parse below expects a JSON object
                // holding a content array of orders, a pageable object with pageNumber, and
                // totalPages and last fields.
                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: "+responseBody);
                Gson gson = new Gson();
                JsonParser jsonParser = new JsonParser();
                JsonObject contentObj = (JsonObject) jsonParser.parse(responseBody);
                JsonArray jsonArray = contentObj.getAsJsonArray("content");
                List<SaleOrder> saleOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<SaleOrder>>() {
                }.getType());
                Log.d(TAG, "onResponse: "+saleOrders);
                JsonObject pageableObj = contentObj.getAsJsonObject("pageable");
                totalPage = contentObj.get("totalPages").getAsInt();
                currentNumber = pageableObj.get("pageNumber").getAsInt();
                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);
                // A fresh adapter is built on each first-page load, so any earlier page data and
                // listeners are dropped with the old adapter.
                browseSaleOrderAdapter = new BrowseSaleOrderAdapter(saleOrders, type);
                switch (type) {
                    case 1:
                        browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                switch (view.getId()) {
                                    // Opens SaleActivity on the tapped order as an existing one,
                                    // passing it under key "saleorder" with isNewCreated false.
                                    case R.id.button_browse:
                                        Intent intent = new Intent(BrowseRefundSaleOrderActivity.this, SaleActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("saleorder", browseSaleOrderAdapter.getData().get(position));
                                        mBundle.putBoolean("isNewCreated", false);
                                        intent.putExtras(mBundle);
                                        startActivity(intent);
                                        break;
                                    // Delete hands over the adapter and row position so the row
                                    // can be removed once the server confirms.
                                    case R.id.button_delete:
                                        deleteSaleOrder(adapter, position);
                                        break;
                                }
                            }
                        });
                        break;
                    default:
                        browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                switch (view.getId()) {
                                    // Selection mode returns the tapped order to the calling
                                    // activity under key "saleOrder" (capital O, unlike the browse
                                    // intent) with RESULT_OK and closes this screen.
                                    case R.id.button_choose:
                                        Intent intent = new Intent();
                                        Bundle mBundle = new Bundle();
                                        SaleOrder saleOrder = browseSaleOrderAdapter.getData().get(position);
                                        mBundle.putSerializable("saleOrder", saleOrder);
                                        intent.putExtras(mBundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        break;

                                }
                            }
                        });
                }
                // Example: a first response with pageNumber 0 and last false sets isLoadMore true
                // and isLastPage false, so the load-more listener can fire.
                isLoadMore = !contentObj.get("last").getAsBoolean();
                isLastPage = contentObj.get("last").getAsBoolean();
                browseSaleOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Moves to the next page before the request; loadMoreRefundData sends this
                        // value as pageNum, e.g. 0 becomes 1.
                        currentNumber++;
                        loadMoreRefundData();
                    }
                }, recyclerView);
                // The adapter, layout manager and divider are attached on the UI thread after
                // parsing has finished in the background.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseSaleOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                    }
                });
            }
        });
    }
    /**
     * Fetches the page numbered currentNumber and appends it to the existing adapter, so
     * getRefundData must have created that adapter first.
     */
    void loadMoreRefundData(){
        RequestBody requestBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(3))
                .add("pageNum", Integer.toString(currentNumber))
                .build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://www.tea-shop.example:8084/api/tea/browsesaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseRefundSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseBody = response.body().string();
                Gson gson = new Gson();
                JsonParser jsonParser = new JsonParser();
                JsonObject contentObj = (JsonObject) jsonParser.parse(responseBody);//json字符串转成JsonObject对象
                JsonArray jsonArray = contentObj.getAsJsonArray("content");
                totalPage = contentObj.get("totalPages").getAsInt();
                JsonObject pageableObj = contentObj.getAsJsonObject("pageable");
                // Syncs the paging fields with what the server actually returned, not with the
                // number that was requested.
                currentNumber = pageableObj.get("pageNumber").getAsInt();
                isLoadMore = !contentObj.get("last").getAsBoolean();
                isLastPage = contentObj.get("last").getAsBoolean();

                List<SaleOrder> saleOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<SaleOrder>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the rows; the only difference is that the first
                        // clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseSaleOrderAdapter.addData(saleOrders);
                        } else {
                            browseSaleOrderAdapter.addData(saleOrders);
                        }
                        // Example: a response with last true calls loadMoreEnd(true), which stops
                        // further load-more callbacks; otherwise loadMoreComplete re-arms the
                        // listener for the next scroll to the end.
                        if (isLastPage) {
                            browseSaleOrderAdapter.loadMoreEnd(true);
                        } else {
                            browseSaleOrderAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as getRefundData but posts to the querysaleorder endpoint with the order-number
     * text, and replaces the on-screen list with the matching orders.
     */
    void queryData(String query){
        RequestBody requestBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(3))
                .add("query", query)
                .build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://www.tea-shop.example:8084/api/tea/querysaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseRefundSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: "+responseBody);
                Gson gson = new Gson();
                JsonParser jsonParser = new JsonParser();
                JsonObject contentObj = (JsonObject) jsonParser.parse(responseBody);
                JsonArray jsonArray = contentObj.getAsJsonArray("content");
                List<SaleOrder> saleOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<SaleOrder>>() {
                }.getType());
                Log.d(TAG, "onResponse: "+saleOrders);
                JsonObject pageableObj = contentObj.getAsJsonObject("pageable");
                totalPage = contentObj.get("totalPages").getAsInt();
                currentNumber = pageableObj.get("pageNumber").getAsInt();
                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);
                // Search results get their own new adapter, so the listeners are installed again
                // with the same type-based branches as the unfiltered list.
                browseSaleOrderAdapter = new BrowseSaleOrderAdapter(saleOrders, type);
                switch (type) {
                    case 1:
                        browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                switch (view.getId()) {
                                    case R.id.button_browse:
                                        Intent intent = new Intent(BrowseRefundSaleOrderActivity.this, SaleActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("saleorder", browseSaleOrderAdapter.getData().get(position));
                                        mBundle.putBoolean("isNewCreated", false);
                                        intent.putExtras(mBundle);
                                        startActivity(intent);
                                        break;
                                    case R.id.button_delete:
                                        deleteSaleOrder(adapter, position);
                                        break;
                                }
                            }
                        });
                        break;
                    default:
                        browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                switch (view.getId()) {
                                    case R.id.button_choose:
                                        Intent intent = new Intent();
                                        Bundle mBundle = new Bundle();
                                        SaleOrder saleOrder = browseSaleOrderAdapter.getData().get(position);
                                        mBundle.putSerializable("saleOrder", saleOrder);
                                        intent.putExtras(mBundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        break;
                                }
                            }
                        });
                }
                isLoadMore = !contentObj.get("last").getAsBoolean();
                isLastPage = contentObj.get("last").getAsBoolean();
                browseSaleOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Load-more on a search result keeps the query, so later pages stay
                        // filtered by the same order number.
                        currentNumber++;
                        queryLoadMore(query);
                    }
                }, recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseSaleOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                    }
                });
            }
        });
    }
    /**
     * Appends the next page of search results, sending currentNumber as pageNum together with the
     * original query; it relies on the adapter built by queryData.
     */
    void queryLoadMore(String query) {
        RequestBody requestBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(3))
                .add("pageNum", Integer.toString(currentNumber))
                .add("query", query)
                .build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://www.tea-shop.example:8084/api/tea/querysaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseRefundSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseBody = response.body().string();
                Gson gson = new Gson();
                JsonParser jsonParser = new JsonParser();
                JsonObject contentObj = (JsonObject) jsonParser.parse(responseBody);//json字符串转成JsonObject对象
                JsonArray jsonArray = contentObj.getAsJsonArray("content");
                totalPage = contentObj.get("totalPages").getAsInt();
                JsonObject pageableObj = contentObj.getAsJsonObject("pageable");
                currentNumber = pageableObj.get("pageNumber").getAsInt();
                isLoadMore = !contentObj.get("last").getAsBoolean();
                isLastPage = contentObj.get("last").getAsBoolean();
                // Paging fields are updated before deserializing the rows, and the UI block below
                // reads them to decide how to end the load-more.
                List<SaleOrder> saleOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<SaleOrder>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same append-and-finish rule as loadMoreRefundData: rows are always
                        // added, then loadMoreEnd(true) on the last page or loadMoreComplete
                        // otherwise.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseSaleOrderAdapter.addData(saleOrders);
                        } else {
                            browseSaleOrderAdapter.addData(saleOrders);
                        }
                        if (isLastPage) {
                            browseSaleOrderAdapter.loadMoreEnd(true);
                        } else {
                            browseSaleOrderAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }
    /** Deletes the order of the row on the server and then from the list. */
    private void deleteSaleOrder(BaseQuickAdapter adapter, int position) {
        // Reads the order from the adapter passed in by the click listener, at the position
        // captured when the delete button was tapped.
        SaleOrder saleOrder = (SaleOrder) adapter.getData().get(position);
        // Timestamp fields go through TimestampTypeAdapter, other dates through the yyyy-MM-dd
        // HH:mm:ss pattern, so the server receives the order in that textual form.
        Gson gsonOjb = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        RequestBody requestBody = new FormBody.Builder()
                .add("saleorder", gsonOjb.toJson(saleOrder))
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://www.tea-shop.example:8084/api/tea/deletesaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseRefundSaleOrderActivity.this, "删除失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The row stays in the list unless the server answers with a success status.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removal runs on the UI thread after the server call succeeds, using the
                        // same position that was sent.
                        adapter.remove(position);
                        adapter.notifyItemMoved(position, position);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
