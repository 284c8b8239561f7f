/*
 * Lists sale orders fetched from the sales server, page by page, and lets the user open, delete or
 * pick one. onCreate chooses a first loader from the intent extras: getData for the "type" list or
 * getCustomerData for one customer. queryData replaces the list when a numeric search is
 * submitted, and getRefundData is another loader built the same way. Each loader builds a fresh
 * BrowseSaleOrderAdapter, wires its row buttons, and registers a load-more listener that bumps
 * currentNumber and calls the matching page loader, which appends to that same adapter. Every
 * request is an OkHttp form POST with the jwtToken header, answered off the main thread; paging
 * fields are written there and view changes are posted with runOnUiThread.
 */
package com.selretix.teajxc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseSaleOrderActivity extends AppCompatActivity {
    MaterialToolbar mtb;
    SearchView searchView;
    RecyclerView recyclerView;
    /**
     * Read once in onCreate from the "type" extra, defaulting to 1. getData, loadMore, queryData
     * and queryLoadMore send it as browse_sale_order_type, and it picks the row buttons: 1 wires
     * browse and delete, and any other value wires a single choose button that returns the order
     * to the caller.
     */
    int type;

    BrowseSaleOrderAdapter browseSaleOrderAdapter;

    /**
     * Set from the "is_select_tea" extra; when true, onCreate reads customer and loads through
     * getCustomerData instead of getData.
     */
    boolean is_special_customer = false;
    /**
     * Read from the extras only when is_special_customer is true, so it stays null otherwise. It
     * is passed to getCustomerData, which, like loadCustomerMore, calls getId on it.
     */
    Customer customer;
    boolean is_browse_refund = false;

    private static final String TAG = "BrowseSaleOrderActivity";


    /**
     * Copied from each reply's totalPages field; the paging decisions in this class use the last
     * flag rather than this count.
     */
    int totalPage = 0;
    /**
     * Server page index of the most recent reply. A load-more listener increments it before
     * calling a page loader, which sends it as pageNum, and each reply then overwrites it with
     * pageable.pageNumber. For example, a first reply reporting 0 sets it to 0; scrolling to the
     * end makes it 1, the request asks for pageNum=1, and a reply reporting page 1 sets it to 1
     * again.
     */
    int currentNumber = 0;

    /**
     * Whenever a loader sets it from a reply, it is the negation of the reply's last flag; the
     * page loaders' UI runnables also clear it after appending.
     */
    boolean isLoadMore = true;
    /**
     * Mirrors the reply's last flag; the page loaders use it to choose between loadMoreEnd and
     * loadMoreComplete on the adapter.
     */
    boolean isLastPage = true;

    /**
     * Sets up the toolbar and search view, reads the extras, then starts one initial load; the
     * list stays empty until that request answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_sale_order);
        // The layout's MaterialToolbar takes the action bar's place. It is never installed with
        // setSupportActionBar, so its menu is inflated and handled directly on the toolbar below.
        getSupportActionBar().hide();

        mtb = findViewById(R.id.browse_sale_order_mtb);

        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Looks up the search item in the toolbar's own menu; its action view must be an androidx
        // SearchView, or the cast on the next line throws ClassCastException.
        MenuItem menuItem = mtb.getMenu().findItem(R.id.search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("订单编号");
        // The numeric keyboard matches the Long.parseLong check in initSearchView; text that still
        // fails to parse sends no request.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

        recyclerView = findViewById(R.id.rv_browse_sale_order);
        // getExtras() returns null when the activity is started without extras, so a bundle must
        // always be supplied; a missing "type" key falls back to 1.
        type = getIntent().getExtras().getInt("type", 1);


        // The customer entry is deserialized only in this mode. If the flag is set without a
        // "customer" entry, customer stays null and getCustomerData fails on getId.
        is_special_customer = getIntent().getExtras().getBoolean("is_select_tea", false);
        if(is_special_customer){
            customer = (Customer) getIntent().getExtras().getSerializable("customer");
            Log.d(TAG, "onCreate: " + customer);
        }
        // Listeners are attached before any load starts and in both modes. A search submitted from
        // a customer list therefore goes to queryData, which filters by the type field rather than
        // by customer.
        initSearchView();
        if(!is_special_customer){
            Log.d(TAG, "onCreate: normal");
            getData();
        }else{
            Log.d(TAG, "onCreate: customer");
            getCustomerData(customer);
        }

    }

    /**
     * Submitting runs queryData with the typed number. Closing the search view reloads the first
     * page via getData, whichever loader filled the list before.
     */
    private void initSearchView(){
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // Parsing to Long both checks and normalizes the text: "00123" becomes 123 and
                    // is sent as "123". Letters or a value above Long.MAX_VALUE throw
                    // NumberFormatException, which is caught and only printed, so no request goes
                    // out.
                    Long order_number = Long.parseLong(query);
                    queryData(order_number.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returning false leaves SearchView to run its own default submit handling after
                // this listener.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter anything; a request is sent only on submit.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // getData reuses the type field and sends no pageNum, so the list restarts at
                // whatever page the server returns by default.
                getData();
                return false;
            }
        });
    }

    /**
     * Loads the first page of the "type" list. It posts browse_sale_order_type, parses the paged
     * reply, builds a new adapter with row actions, registers load-more through loadMore, and
     * attaches everything on the UI thread.
     */
    void getData(){
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(type))
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.sales-server.example:8084/api/tea/browsesaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why
        // view work below is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures end here, and so do non-2xx replies through the status check
                // below; both show the same message.
                WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status becomes an IOException carrying the code and is passed to
                // onFailure, so error replies never reach the JSON parsing.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // body().string() reads the whole reply into memory and can be called only once
                // per response.
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // The reply must be a JSON object holding content, pageable.pageNumber, totalPages
                // and last. Any other top-level value fails this cast, and a missing key makes get
                // return null, so the following getAsInt or getAsBoolean throws on this worker
                // thread.
                JsonObject jsonObject = (JsonObject) parser.parse(result);
                // The anonymous TypeToken subclass keeps the List<SaleOrder> element type that
                // erasure would otherwise hide, so Gson builds SaleOrder objects. This reader is a
                // plain Gson, without the Timestamp adapter used when deleting.
                List<SaleOrder> saleOrderList = gson.fromJson(jsonObject.getAsJsonArray("content").toString(),
                        new TypeToken<List<SaleOrder>>() {
                        }.getType());
                Log.d(TAG, "onResponse: " + saleOrderList);
                // Both paging fields are overwritten from this reply, replacing whatever an
                // earlier list left behind.
                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();
                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);

                // The new adapter replaces the previous one in the field, so later load-more
                // replies append to this list. The listeners below are set on the worker thread,
                // before the runnable at the end attaches the adapter to the RecyclerView.
                browseSaleOrderAdapter = new BrowseSaleOrderAdapter(saleOrderList, type);
                // With type 1 each row offers browse and delete; with any other type the else
                // branch makes each row a choice returned to the caller.
                if(type == 1){

                    browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                            switch(view.getId()){
                                case R.id.button_browse:{
                                    Intent intent = new Intent(BrowseSaleOrderActivity.this, SaleActivity.class);
                                    Bundle bundle = new Bundle();
                                    // Opens the order in SaleActivity under the "saleorder" key,
                                    // with isNewCreated false to mark it as an existing order.
                                    bundle.putSerializable("saleorder", browseSaleOrderAdapter.getData().get(position));
                                    bundle.putBoolean("isNewCreated", false);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    break;
                                }
                                case R.id.button_delete:{
                                    // The callback's adapter has the raw BaseQuickAdapter type, so
                                    // items from getData() need a cast to SaleOrder.
                                    SaleOrder saleOrder = (SaleOrder) adapter.getData().get(position);
                                    // Serializes the whole order for the delete request, using
                                    // TimestampTypeAdapter for Timestamp fields and the
                                    // "yyyy-MM-dd HH:mm:ss" pattern for other Date fields.
                                    Gson gson = new GsonBuilder()
                                            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                            .create();
                                    // The order travels as JSON inside a single form field named
                                    // "saleorder", not as a JSON request body.
                                    FormBody formBody = new FormBody.Builder()
                                            .add("saleorder", gson.toJson(saleOrder))
                                            .build();
                                    OkHttpClient okHttpClient = new OkHttpClient();
                                    Request request1 = new Request.Builder()
                                            .post(formBody)
                                            .url("http://www.sales-server.example:8084/api/tea/deletesaleorder")
                                            .addHeader("jwtToken", MyToken.getToken())
                                            .build();
                                    // The row stays on screen until the server confirms. On a
                                    // connection failure or a non-2xx status, only a dialog
                                    // appears and the list is unchanged.
                                    okHttpClient.newCall(request1).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "删除失败，请检查网络设置！");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (!response.isSuccessful()) {
                                                onFailure(call, new IOException("HTTP " + response.code()));
                                                return;
                                            }
                                            // Removing a row changes the adapter, which must
                                            // happen on the main thread, so it is posted there
                                            // from the OkHttp callback.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Uses the position captured when the button was
                                                    // clicked.
                                                    adapter.remove(position);
                                                    adapter.notifyItemMoved(position, position);
                                                }
                                            });
                                        }
                                    });
                                    break;
                                }

                            }
                        }
                    });
                }else{
                    // Selection mode for any type other than 1: button_choose is the only case
                    // handled, so clicks on other child views do nothing.
                    browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                            switch (view.getId()){
                                case R.id.button_choose:{
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The result key is "saleOrder" with a capital O, unlike the
                                    // "saleorder" key given to SaleActivity, so callers must read
                                    // exactly this spelling.
                                    bundle.putSerializable("saleOrder", browseSaleOrderAdapter.getData().get(position));
                                    intent.putExtras(bundle);
                                    // The caller gets RESULT_OK with the order through its
                                    // activity result, and finish returns control to it at once.
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                    break;
                                }
                            }
                        }
                    });
                }

                // 判断能否加载更多
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                // Both flags come from the same last value and are opposites at this point. For
                // example, a reply with last false gives isLoadMore true and isLastPage false, so
                // the adapter keeps requesting pages.
                isLastPage = jsonObject.get("last").getAsBoolean();

                // 下拉加载
                browseSaleOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // 页码加1
                        currentNumber++;
                        // The increment above runs first, so loadMore asks for the page after the
                        // one last reported by the server.
                        loadMore();
                    }
                }, recyclerView);
                // Attaching the adapter and layout manager touches views, so it runs on the main
                // thread; setAdapter replaces whatever list was shown before.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseSaleOrderAdapter);
                        // A vertical, non-reversed layout, so the first page appears at the top
                        // and later pages are added below it.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
                    }
                });
            }
        });
    }

    /**
     * Fetches the next page of the "type" list and appends it to the current adapter. It relies on
     * browseSaleOrderAdapter already existing, which holds because only getData's load-more
     * listener calls it.
     */
    void loadMore(){
        OkHttpClient okHttpClient = new OkHttpClient();
        // pageNum is the already incremented currentNumber, turned into decimal text by string
        // concatenation.
        FormBody formBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(type))
                .add("pageNum", currentNumber + "")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.sales-server.example:8084/api/tea/browsesaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        // Failures are handled as in getData: connection errors and non-2xx replies show a dialog,
        // and nothing is appended.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject jsonObjects = (JsonObject) parser.parse(result);
                JsonArray content = jsonObjects.getAsJsonArray("content");
                totalPage = jsonObjects.get("totalPages").getAsInt();
                JsonObject pageble = jsonObjects.getAsJsonObject("pageable");
                // The page index the server reports replaces the local value, so the next
                // increment starts from the page the server actually returned.
                currentNumber = pageble.get("pageNumber").getAsInt();
                isLoadMore = !jsonObjects.get("last").getAsBoolean();
                isLastPage = jsonObjects.get("last").getAsBoolean();
                // Parsing happens on the worker thread; only the finished list is handed to the UI
                // runnable.
                List<SaleOrder> saleOrders = gson.fromJson(content.toString(), new TypeToken<List<SaleOrder>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Either branch appends saleOrders after the existing rows; the first
                        // branch also clears isLoadMore.
                        if(isLoadMore){
                            // 可以继续加载
                            isLoadMore = false;
                            browseSaleOrderAdapter.addData(saleOrders);
                        }else{
                            browseSaleOrderAdapter.addData(saleOrders);
                        }
                        // loadMoreEnd(true) tells the adapter that no more pages follow and hides
                        // the end-of-list footer, so the listener stops firing. loadMoreComplete
                        // finishes this load so the listener can fire again at the next scroll to
                        // the bottom.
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
     * Same flow as getData, but the request always sends browse_sale_order_type 3, and its
     * load-more listener calls loadMoreRefundData, which also sends 3.
     */
    void getRefundData(){
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(3))
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.sales-server.example:8084/api/tea/browsesaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        // Errors are handled as in getData: a dialog on a connection failure or a non-2xx status.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = (JsonObject) parser.parse(result);
                List<SaleOrder> saleOrderList = gson.fromJson(jsonObject.getAsJsonArray("content").toString(),
                        new TypeToken<List<SaleOrder>>() {
                        }.getType());
                Log.d(TAG, "onResponse: " + saleOrderList);
                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();
                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);

                // The adapter gets the type field, not the 3 sent in the request, so the row
                // buttons follow how the activity was started.
                browseSaleOrderAdapter = new BrowseSaleOrderAdapter(saleOrderList, type);
                if(type == 1){

                    browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                            switch(view.getId()){
                                case R.id.button_browse:{
                                    Intent intent = new Intent(BrowseSaleOrderActivity.this, SaleActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("saleorder", browseSaleOrderAdapter.getData().get(position));
                                    bundle.putBoolean("isNewCreated", false);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    break;
                                }
                                case R.id.button_delete:{
                                    SaleOrder saleOrder = (SaleOrder) adapter.getData().get(position);
                                    Gson gson = new GsonBuilder()
                                            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                            .create();
                                    FormBody formBody = new FormBody.Builder()
                                            .add("saleorder", gson.toJson(saleOrder))
                                            .build();
                                    OkHttpClient okHttpClient = new OkHttpClient();
                                    Request request1 = new Request.Builder()
                                            .post(formBody)
                                            .url("http://www.sales-server.example:8084/api/tea/deletesaleorder")
                                            .addHeader("jwtToken", MyToken.getToken())
                                            .build();
                                    okHttpClient.newCall(request1).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "删除失败，请检查网络设置！");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (!response.isSuccessful()) {
                                                onFailure(call, new IOException("HTTP " + response.code()));
                                                return;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.remove(position);
                                                    adapter.notifyItemMoved(position, position);
                                                }
                                            });
                                        }
                                    });
                                    break;
                                }

                            }
                        }
                    });
                }else{
                    browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                            switch (view.getId()){
                                case R.id.button_choose:{
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("saleOrder", browseSaleOrderAdapter.getData().get(position));
                                    intent.putExtras(bundle);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                    break;
                                }
                            }
                        }
                    });
                }

                // 判断能否加载更多
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                // 下拉加载
                browseSaleOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // 页码加1
                        currentNumber++;
                        // Further pages of this list go through loadMoreRefundData, so the request
                        // keeps type 3.
                        loadMoreRefundData();
                    }
                }, recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseSaleOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
                    }
                });
            }
        });
    }

    /**
     * Appends the next page of the type-3 list to the adapter attached by getRefundData. Apart
     * from the hard-coded type, it matches loadMore.
     */
    void loadMoreRefundData(){
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(3))
                .add("pageNum", currentNumber + "")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.sales-server.example:8084/api/tea/browsesaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject jsonObjects = (JsonObject) parser.parse(result);
                JsonArray content = jsonObjects.getAsJsonArray("content");
                totalPage = jsonObjects.get("totalPages").getAsInt();
                JsonObject pageble = jsonObjects.getAsJsonObject("pageable");
                // As in loadMore, the server's page index replaces the incremented local value.
                currentNumber = pageble.get("pageNumber").getAsInt();
                isLoadMore = !jsonObjects.get("last").getAsBoolean();
                isLastPage = jsonObjects.get("last").getAsBoolean();
                List<SaleOrder> saleOrders = gson.fromJson(content.toString(), new TypeToken<List<SaleOrder>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append; isLastPage then picks between ending and
                        // completing the load-more, as in loadMore.
                        if(isLoadMore){
                            // 可以继续加载
                            isLoadMore = false;
                            browseSaleOrderAdapter.addData(saleOrders);
                        }else{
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

    /**
     * Loads one customer's orders from browsecustomersaleorder, sending browse_sale_order_type 2
     * and the customer's id. customer and its id must be non-null, because getId().toString() runs
     * before any request is built.
     */
    void getCustomerData(Customer customer){
        OkHttpClient okHttpClient = new OkHttpClient();
        // This Gson instance is created before the call, and the callback captures it to parse the
        // reply.
        Gson gson = new Gson();
        FormBody formBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(2))
                .add("customer_id", customer.getId().toString())
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.sales-server.example:8084/api/tea/browsecustomersaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = (JsonObject) parser.parse(result);
                JsonArray content = jsonObject.getAsJsonArray("content");
                List<SaleOrder> saleOrderList = gson.fromJson(content.toString(), new TypeToken<List<SaleOrder>>() {
                }.getType());
                Log.d(TAG, "onResponse: " + saleOrderList);
                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();
                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);

                // The adapter type is fixed at 1, so a customer list always shows browse and
                // delete and never the choose button, whatever type the activity was started with.
                browseSaleOrderAdapter = new BrowseSaleOrderAdapter(saleOrderList, 1);
                // The same two actions as getData's type 1 branch, with no button_choose case.
                browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                        switch (view.getId()) {
                            case R.id.button_browse: {
                                Intent intent = new Intent(BrowseSaleOrderActivity.this, SaleActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("saleorder", browseSaleOrderAdapter.getData().get(position));
                                bundle.putBoolean("isNewCreated", false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            }
                            case R.id.button_delete:{
                                SaleOrder saleOrder = (SaleOrder) adapter.getData().get(position);
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .create();
                                FormBody formBody = new FormBody.Builder()
                                        .add("saleorder", gson.toJson(saleOrder))
                                        .build();
                                OkHttpClient okHttpClient = new OkHttpClient();
                                Request request1 = new Request.Builder()
                                        .post(formBody)
                                        .url("http://www.sales-server.example:8084/api/tea/deletesaleorder")
                                        .addHeader("jwtToken", MyToken.getToken())
                                        .build();
                                okHttpClient.newCall(request1).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "删除失败，请检查网络设置！");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        if (!response.isSuccessful()) {
                                            onFailure(call, new IOException("HTTP " + response.code()));
                                            return;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.remove(position);
                                                adapter.notifyItemMoved(position, position);
                                            }
                                        });
                                    }
                                });
                                break;
                            }
                        }
                    }
                });
                // 判断能否加载更多
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                // As in getData, both flags come from the reply's single last value.
                isLastPage = jsonObject.get("last").getAsBoolean();

                // 下拉加载
                browseSaleOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // 页码加1
                        currentNumber++;
                        // The customer captured from getCustomerData's argument is passed on, so
                        // every later page uses the same customer id.
                        loadCustomerMore(customer);
                    }
                }, recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseSaleOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
                    }
                });
            }
        });
    }

    /**
     * Appends the next page of one customer's orders to the adapter attached by getCustomerData.
     * The id is encoded with gson.toJson rather than toString; for a numeric id both give the same
     * digits, for example 42 becomes "42".
     */
    void loadCustomerMore(Customer customer){
        Gson gson = new Gson();
        OkHttpClient okHttpClient = new OkHttpClient();
        // Sends type 2, the customer id and the incremented page number, which are
        // getCustomerData's fields plus pageNum.
        FormBody formBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(2))
                .add("customer_id", gson.toJson(customer.getId()))
                .add("pageNum", currentNumber + "")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.sales-server.example:8084/api/tea/browsecustomersaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject jsonObjects = (JsonObject) parser.parse(result);
                JsonArray content = jsonObjects.getAsJsonArray("content");
                totalPage = jsonObjects.get("totalPages").getAsInt();
                JsonObject pageble = jsonObjects.getAsJsonObject("pageable");
                // The server's page index overwrites the incremented value before the next scroll
                // increments it again.
                currentNumber = pageble.get("pageNumber").getAsInt();
                isLoadMore = !jsonObjects.get("last").getAsBoolean();
                isLastPage = jsonObjects.get("last").getAsBoolean();
                List<SaleOrder> saleOrders = gson.fromJson(content.toString(), new TypeToken<List<SaleOrder>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isLoadMore){
                            // 可以继续加载
                            isLoadMore = false;
                            browseSaleOrderAdapter.addData(saleOrders);
                        }else{
                            browseSaleOrderAdapter.addData(saleOrders);
                        }
                        // The same choice as in loadMore: end the load-more on the last page,
                        // otherwise complete it so another page can be requested.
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
     * Searches by order number. query_string holds the normalized digits from the search view and
     * is posted with the type field to querysaleorder. The reply replaces the list with a new
     * adapter that has getData's row actions, and load-more goes to queryLoadMore.
     */
    void queryData(String query_string){
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(type))
                .add("query", query_string)
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.sales-server.example:8084/api/tea/querysaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        // Failures show a dialog and leave the previously shown list in place.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = (JsonObject) parser.parse(result);
                List<SaleOrder> saleOrderList = gson.fromJson(jsonObject.getAsJsonArray("content").toString(),
                        new TypeToken<List<SaleOrder>>() {
                        }.getType());
                Log.d(TAG, "onResponse: " + saleOrderList);
                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();
                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);

                // Replaces the previous adapter, so rows from earlier loaders or pages leave the
                // screen once the runnable below attaches this one.
                browseSaleOrderAdapter = new BrowseSaleOrderAdapter(saleOrderList, type);
                if(type == 1){

                    browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                            switch(view.getId()){
                                case R.id.button_browse:{
                                    Intent intent = new Intent(BrowseSaleOrderActivity.this, SaleActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("saleorder", browseSaleOrderAdapter.getData().get(position));
                                    bundle.putBoolean("isNewCreated", false);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    break;
                                }
                                case R.id.button_delete:{
                                    SaleOrder saleOrder = (SaleOrder) adapter.getData().get(position);
                                    // The delete request is built inline here, but it posts the
                                    // same "saleorder" field, header and endpoint as the delete in
                                    // getData.
                                    Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    new OkHttpClient().newCall(new Request.Builder()
                                            .post(new FormBody.Builder().add("saleorder", gson.toJson(saleOrder)).build())
                                            .url("http://www.sales-server.example:8084/api/tea/deletesaleorder")
                                            .addHeader("jwtToken", MyToken.getToken())
                                            .build()).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "删除失败，请检查网络设置！");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (!response.isSuccessful()) {
                                                onFailure(call, new IOException("HTTP " + response.code()));
                                                return;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.remove(position);
                                                    adapter.notifyItemMoved(position, position);
                                                }
                                            });
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    });
                }else{
                    browseSaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                            switch (view.getId()){
                                case R.id.button_choose:{
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The same "saleOrder" result key and RESULT_OK return as in
                                    // getData's selection branch.
                                    bundle.putSerializable("saleOrder", browseSaleOrderAdapter.getData().get(position));
                                    intent.putExtras(bundle);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                    break;
                                }
                            }
                        }
                    });
                }

                // 判断能否加载更多
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                // 下拉加载
                browseSaleOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // 页码加1
                        currentNumber++;
                        // This listener captures query_string, so every further page asks for the
                        // same search.
                        queryLoadMore(query_string);
                    }
                }, recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseSaleOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
                    }
                });
            }
        });
    }

    /**
     * Fetches the next page of search results, sending the type field, the incremented pageNum and
     * the same query text, and appends the reply to the adapter attached by queryData.
     */
    void queryLoadMore(String query_string){
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("browse_sale_order_type", Integer.toString(type))
                .add("pageNum", currentNumber + "")
                .add("query", query_string)
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.sales-server.example:8084/api/tea/querysaleorder")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSaleOrderActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject jsonObjects = (JsonObject) parser.parse(result);
                JsonArray content = jsonObjects.getAsJsonArray("content");
                totalPage = jsonObjects.get("totalPages").getAsInt();
                JsonObject pageble = jsonObjects.getAsJsonObject("pageable");
                // The server's page index overwrites the incremented value, as in the other page
                // loaders.
                currentNumber = pageble.get("pageNumber").getAsInt();
                isLoadMore = !jsonObjects.get("last").getAsBoolean();
                isLastPage = jsonObjects.get("last").getAsBoolean();
                List<SaleOrder> saleOrders = gson.fromJson(content.toString(), new TypeToken<List<SaleOrder>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isLoadMore){
                            // 可以继续加载
                            isLoadMore = false;
                            browseSaleOrderAdapter.addData(saleOrders);
                        }else{
                            browseSaleOrderAdapter.addData(saleOrders);
                        }
                        // The same end-or-complete choice as in loadMore, driven by the reply's
                        // last flag.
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
     * Only calls the superclass. Nothing is reloaded here, so returning from SaleActivity keeps
     * the list as last fetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
