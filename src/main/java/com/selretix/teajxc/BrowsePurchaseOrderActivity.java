/*
 * Lists purchase orders fetched page by page from a remote HTTP API, with search by order number,
 * handing a chosen order back to the caller, opening an order in PurchaseActivity, and deleting an
 * order. onCreate reads the launch extras and picks a loader: getData for a general listing by
 * type, or getSupplierData for one supplier's orders. Submitting a search runs queryData, and
 * closing the search runs the mode's loader again. Each loader builds a new adapter whose
 * endless-scroll listener increments currentNumber and calls a paging method that appends to that
 * adapter. OkHttp callbacks update the shared paging fields, and adapter and view changes are
 * posted to the UI thread.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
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
import com.selretix.teajxc.adapter.BrowsePurchaseOrderAdapter;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.bean.Supplier;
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

public class BrowsePurchaseOrderActivity extends AppCompatActivity {
    private static final String TAG = "BrowseSaleOrderActivity";
    MaterialToolbar mtb;
    SearchView searchView;
    RecyclerView recyclerView;
    BrowsePurchaseOrderAdapter browsePurchaseOrderAdapter;
    /**
     * Row button handler created inside getData's response callback and kept so queryData can
     * attach the same handler to its search-result adapter; it stays null until a getData response
     * has been processed.
     */
    BaseQuickAdapter.OnItemChildClickListener browseListener;
    /**
     * Copied from the totalPages field of every list response.
     */
    int totalPage =0;
    /**
     * Page index of the most recently loaded page as the server reports it under
     * pageable.pageNumber; the load-more listeners increment it before it is sent as pageNum, and
     * each response then overwrites it with the server's value.
     */
    int currentNumber = 0;
    /**
     * Read from the "type" extra (default 1) and sent as browse_purchase_order_type; the adapter's
     * boolean flag is true only when this is 2.
     */
    int type;   // browse type
    /**
     * Set to the negation of the response's "last" flag; the paging callbacks clear it once a page
     * has been appended.
     */
    boolean isLoadMore=true;
    /**
     * Mirrors the response's "last" flag and decides whether a paging callback ends load-more or
     * re-arms it.
     */
    boolean isLastPage = true;
    /**
     * Set from the "is_select_tea" extra; when true, loading and the search-close reload go to the
     * per-supplier endpoint instead of the general one.
     */
    boolean is_special_supplier = false;
    /**
     * Assigned only when is_special_supplier is true, and only then dereferenced by
     * getSupplierData and loadMoreSupplier.
     */
    Supplier supplier;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_purchase_order);

        // The layout supplies its own MaterialToolbar, so the theme's action bar is hidden and the
        // search menu is inflated into the toolbar directly.
        getSupportActionBar().hide();
        mtb = findViewById(R.id.browse_purchase_order_mtb);
        mtb.inflateMenu(R.menu.search);
        // The navigation icon closes the screen without calling setResult, so a caller waiting for
        // a result gets no chosen order.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The SearchView is the action view of the search menu item; enabling the submit button
        // lets a query be sent by tapping as well as by the keyboard action, and the hint asks for
        // an order number.
        MenuItem searchItem = mtb.getMenu().findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("订单编号");

        recyclerView = findViewById(R.id.rv_browse_purchase_order);

        // The launching intent must carry extras, because getInt and getBoolean are called on the
        // Bundle directly; absent keys fall back to type 1 and the general (non-supplier) mode.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        type = extras.getInt("type",1);
        extras = intent.getExtras();
        is_special_supplier = extras.getBoolean("is_select_tea",false);
        if(is_special_supplier){
            // The supplier travels as a Serializable extra and is read only in supplier mode,
            // where the first request needs its id.
            supplier = (Supplier) extras.getSerializable("supplier");
        }

        // Search listeners are attached before the first request is queued, so a search can start
        // while the initial page is still loading.
        initSearchView();
        if(is_special_supplier){
            Log.d(TAG, "onCreate: special supplier");
            getSupplierData(supplier);
        }else {
            getData();
        }
    }

    /**
     * Wires the SearchView so that a non-empty submitted query replaces the list with server-side
     * search results and closing the search restores the unfiltered list for the current mode.
     */
    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Empty submissions are ignored, so the current list stays; any other text starts
                // a new first-page query through queryData.
                if(!TextUtils.isEmpty(s))
                    queryData(s);
                // Returning false leaves SearchView's default submit handling in place after the
                // query has been started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

        });
        // Closing the search discards the search adapter by reloading from scratch with the same
        // loader onCreate chose, so paging starts again from the server's first page.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if(is_special_supplier){
                    getSupplierData(supplier);
                }else {
                    getData();
                }
                // Returning false lets SearchView carry out its normal close behaviour as well.
                return false;
            }
        });

    }

    /**
     * Requests the server's default page of the general listing for the current type and installs
     * a new adapter with row actions and endless scrolling; the request carries no pageNum.
     */
    void getData(){
        FormBody formBody = new FormBody.Builder()
                .add("browse_purchase_order_type", Integer.toString(type))
                .build();
        // A new OkHttpClient is built for each request; the jwtToken header is taken from MyToken
        // at the moment the request is built.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://server.example:8084/api/purchaseorder/browse")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network errors, and non-success statuses routed here, show a dialog
                        // through WidgetUtil, which posts it to the UI thread because this
                        // callback runs on an OkHttp worker thread.
                        WidgetUtil.showDialogOnUiThread(BrowsePurchaseOrderActivity.this, "获取数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx reply is turned into an IOException and passed to onFailure,
                        // so the user sees the same dialog as for a network error and no list is
                        // built.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // The body can be read only once, so it is kept as a string for logging
                        // and parsing.
                        String responseData = response.body().string();
                        Log.d(TAG, "onResponse: "+responseData);
                        Gson gson = new Gson();
                        // The reply must be a JSON object with a "content" array, numeric
                        // "totalPages", boolean "last" and a "pageable" object holding
                        // "pageNumber"; if any of these is absent, the getters below throw inside
                        // this callback and the list is not shown.
                        JsonObject resultJson = (JsonObject) new JsonParser().parse(responseData);
                        // The TypeToken subclass keeps the generic type List<PurchaseOrder> so
                        // Gson builds PurchaseOrder objects instead of generic maps; this plain
                        // Gson has no Timestamp adapter registered.
                        List<PurchaseOrder> browsePurchaseOrderList = gson.fromJson(resultJson.getAsJsonArray("content").toString(), new TypeToken<List<PurchaseOrder>>() {}.getType());
                        Log.d(TAG, "onResponse: "+browsePurchaseOrderList);
                        JsonObject pageAbleJson = resultJson.getAsJsonObject("pageable");
                        totalPage = resultJson.get("totalPages").getAsInt();
                        currentNumber = pageAbleJson.get("pageNumber").getAsInt();
                        Log.d(TAG, "onResponse: "+totalPage+"currentNumber"+currentNumber);

                        // Each full load creates a new adapter instead of reusing the old one, so
                        // rows appended by earlier paging are dropped.
                        browsePurchaseOrderAdapter = new BrowsePurchaseOrderAdapter(browsePurchaseOrderList,type == 2);
                        // The handler is stored in browseListener as it is attached, and queryData
                        // later attaches that same object.
                        browsePurchaseOrderAdapter.setOnItemChildClickListener(browseListener = new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                // The order is read from the adapter's current data at the tapped
                                // position, so it matches what the row showed when the button was
                                // pressed.
                                PurchaseOrder purchaseOrder = (PurchaseOrder) adapter.getData().get(position);
                                switch (view.getId()){
                                    // Choosing hands the order back to the caller as a
                                    // Serializable extra under "purchaseorder" with RESULT_OK and
                                    // closes this screen.
                                    case R.id.button_choose:
                                        Intent data = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("purchaseorder", purchaseOrder);
                                        data.putExtras(bundle);
                                        setResult(RESULT_OK,data);
                                        finish();
                                        break;
                                    // Browsing opens PurchaseActivity on the existing order;
                                    // isNewCreated false passes the order to it as one that
                                    // already exists.
                                    case R.id.button_browse:
                                        Intent intent = new Intent(BrowsePurchaseOrderActivity.this, PurchaseActivity.class);
                                        bundle = new Bundle();
                                        bundle.putSerializable("purchaseorder", browsePurchaseOrderAdapter.getData().get(position));
                                        bundle.putBoolean("isNewCreated",false);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        break;
                                    case R.id.button_delete:
                                        // Deletion serializes the whole order with a Gson that has
                                        // the TimestampTypeAdapter registered and a "yyyy-MM-dd
                                        // HH:mm:ss" date format, and sends the JSON as the single
                                        // form field "purchaseorder".
                                        Gson gson = new GsonBuilder()
                                                .registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter())
                                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                                .create();


                                        FormBody formBody = new FormBody.Builder()
                                                .add("purchaseorder", gson.toJson(purchaseOrder))
                                                .build();
                                        OkHttpClient client = new OkHttpClient();
                                        Request request = new Request.Builder()
                                                .url("http://server.example:8084/api/tea/deletepurchaseorder")
                                                .addHeader("jwtToken", MyToken.getToken())
                                                .post(formBody)
                                                .build();
                                        client.newCall(request).enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                WidgetUtil.showDialogOnUiThread(BrowsePurchaseOrderActivity.this, "删除失败，请检查网络设置！");
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                if (!response.isSuccessful()) {
                                                    onFailure(call, new IOException("HTTP " + response.code()));
                                                    return;
                                                }
                                                // The row is removed only after the server returns a
                                                // success status, and on the UI thread because the
                                                // adapter drives the RecyclerView; position is the
                                                // index captured when the button was tapped.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.remove(position);
                                                        adapter.notifyItemMoved(position,position);
                                                    }

                                                });
                                            }
                                        });
                                        break;
                                }
                            }
                        });

                        // Both paging flags come from the same "last" value: for example,
                        // last=false on the first page gives isLoadMore true and isLastPage false,
                        // leaving scrolling to the end free to trigger loadMore.
                        isLoadMore = !resultJson.get("last").getAsBoolean();
                        isLastPage = resultJson.get("last").getAsBoolean();
                        // The listener is bound to recyclerView and runs when the user scrolls to
                        // the end; currentNumber is incremented first so loadMore asks for the
                        // next page, e.g. 0 becomes 1 and pageNum=1 is sent.
                        browsePurchaseOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                            @Override
                            public void onLoadMoreRequested() {
                                currentNumber++;
                                loadMore();
                            }
                        },recyclerView);

                        // Setting the adapter, layout manager and divider must run on the UI
                        // thread, since this callback runs on an OkHttp thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(browsePurchaseOrderAdapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
                                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),DividerItemDecoration.VERTICAL));
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the page named by currentNumber from the general listing for the current type and
     * appends it to the adapter that getData installed.
     */
    void loadMore(){
        FormBody formBody = new FormBody.Builder()
                .add("browse_purchase_order_type", Integer.toString(type))
                .add("pageNum",currentNumber+"")
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://server.example:8084/api/purchaseorder/browse")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowsePurchaseOrderActivity.this, "获取数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String responseData = response.body().string();
                        Gson gson = new Gson();
                        JsonObject resultJson = (JsonObject) new JsonParser().parse(responseData);
                        JsonArray contentJsonArray = resultJson.getAsJsonArray("content");

                        totalPage = resultJson.get("totalPages").getAsInt();
                        JsonObject pageAbleJson = resultJson.getAsJsonObject("pageable");
                        // currentNumber is reset from the server's reply, so the next increment
                        // starts from the page actually returned rather than from the requested
                        // one.
                        currentNumber = pageAbleJson.get("pageNumber").getAsInt();

                        isLoadMore = !resultJson.get("last").getAsBoolean();
                        isLastPage = resultJson.get("last").getAsBoolean();

                        List<PurchaseOrder> purchaseOrders = gson.fromJson(contentJsonArray.toString(), new TypeToken<List<PurchaseOrder>>() {}.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page is appended in either branch, so earlier rows remain;
                                // isLoadMore is cleared once the page has been added.
                                if(isLoadMore) {
                                    isLoadMore=false;
                                    browsePurchaseOrderAdapter.addData(purchaseOrders);
                                }
                                else {
                                    browsePurchaseOrderAdapter.addData(purchaseOrders);
                                }

                                // With totalPages 3, the reply for page index 2 has last=true, so
                                // loadMoreEnd(true) stops further requests and hides the load-more
                                // footer; otherwise loadMoreComplete finishes this load and lets
                                // the next scroll to the end fire the listener again.
                                if(isLastPage) {
                                    browsePurchaseOrderAdapter.loadMoreEnd(true);
                                }
                                else browsePurchaseOrderAdapter.loadMoreComplete();
                            }
                        });
                    }
                });

    }

    /**
     * Loads the server's default page of the given supplier's orders from the supplier endpoint
     * and installs a new adapter; the type is sent as the fixed value 2 and supplier_id as the
     * string form of the supplier's id.
     */
    void getSupplierData(Supplier supplier){
        FormBody formBody = new FormBody.Builder()
                .add("browse_purchase_order_type", Integer.toString(2))
                .add("supplier_id",supplier.getId().toString())
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://server.example:8084/api/purchaseorder/browsespecialsupplier")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowsePurchaseOrderActivity.this, "获取数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String responseData = response.body().string();
                        Log.d(TAG, "onResponse: "+responseData);
                        Gson gson = new Gson();
                        JsonObject resultJson = (JsonObject) new JsonParser().parse(responseData);
                        List<PurchaseOrder> browsePurchaseOrderList = gson.fromJson(resultJson.getAsJsonArray("content").toString(), new TypeToken<List<PurchaseOrder>>() {}.getType());
                        Log.d(TAG, "onResponse: "+browsePurchaseOrderList);
                        JsonObject pageAbleJson = resultJson.getAsJsonObject("pageable");
                        totalPage = resultJson.get("totalPages").getAsInt();
                        currentNumber = pageAbleJson.get("pageNumber").getAsInt();
                        Log.d(TAG, "onResponse: "+totalPage+"currentNumber"+currentNumber);

                        // In supplier mode the adapter's flag is always false, whatever the type
                        // extra held.
                        browsePurchaseOrderAdapter = new BrowsePurchaseOrderAdapter(browsePurchaseOrderList,false);
                        // This handler is not stored in browseListener, so in supplier mode
                        // browseListener keeps whatever earlier getData call set it, if any.
                        browsePurchaseOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                PurchaseOrder purchaseOrder = (PurchaseOrder) adapter.getData().get(position);
                                switch (view.getId()){
                                    case R.id.button_choose:
                                        Intent data = new Intent();
                                        Bundle bundle = new Bundle();
                                        // The chosen order is read through the field adapter,
                                        // which at this point is the one this callback installed,
                                        // and returned exactly as in the general mode.
                                        bundle.putSerializable("purchaseorder",browsePurchaseOrderAdapter.getData().get(position));
                                        data.putExtras(bundle);
                                        setResult(RESULT_OK,data);
                                        finish();
                                        break;
                                    case R.id.button_browse:
                                        Intent intent = new Intent(BrowsePurchaseOrderActivity.this, PurchaseActivity.class);
                                        bundle = new Bundle();
                                        bundle.putSerializable("purchaseorder", browsePurchaseOrderAdapter.getData().get(position));
                                        bundle.putBoolean("isNewCreated",false);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        break;
                                    // Deletion follows the same steps as in getData: a
                                    // Timestamp-aware Gson builds the form field, and the row is
                                    // removed on the UI thread after a success status.
                                    case R.id.button_delete:
                                        Gson gson = new GsonBuilder()
                                                .registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter())
                                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                                .create();


                                        FormBody formBody = new FormBody.Builder()
                                                .add("purchaseorder", gson.toJson(purchaseOrder))
                                                .build();
                                        OkHttpClient client = new OkHttpClient();
                                        Request request = new Request.Builder()
                                                .url("http://server.example:8084/api/tea/deletepurchaseorder")
                                                .addHeader("jwtToken", MyToken.getToken())
                                                .post(formBody)
                                                .build();
                                        client.newCall(request).enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                WidgetUtil.showDialogOnUiThread(BrowsePurchaseOrderActivity.this, "删除失败，请检查网络设置！");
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
                                                        adapter.notifyItemMoved(position,position);
                                                    }

                                                });
                                            }
                                        });
                                        break;
                                }
                            }
                        });

                        // Paging state is derived from "last" in the same way as in getData.
                        isLoadMore = !resultJson.get("last").getAsBoolean();
                        isLastPage = resultJson.get("last").getAsBoolean();
                        // Scrolling to the end advances currentNumber and fetches the next page
                        // for the same supplier object passed to this method.
                        browsePurchaseOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                            @Override
                            public void onLoadMoreRequested() {
                                currentNumber++;
                                loadMoreSupplier(supplier);
                            }
                        },recyclerView);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(browsePurchaseOrderAdapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
                                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),DividerItemDecoration.VERTICAL));
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the next page of one supplier's orders, sending the type field, supplier_id and the
     * incremented pageNum, and appends it to the supplier adapter.
     */
    void loadMoreSupplier(Supplier supplier){
        FormBody formBody = new FormBody.Builder()
                .add("browse_purchase_order_type", Integer.toString(type))
                .add("supplier_id",supplier.getId().toString())
                .add("pageNum",currentNumber+"")
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://server.example:8084/api/purchaseorder/browsespecialsupplier")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowsePurchaseOrderActivity.this, "获取数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String responseData = response.body().string();
                        Gson gson = new Gson();
                        JsonObject resultJson = (JsonObject) new JsonParser().parse(responseData);
                        JsonArray contentJsonArray = resultJson.getAsJsonArray("content");

                        totalPage = resultJson.get("totalPages").getAsInt();
                        JsonObject pageAbleJson = resultJson.getAsJsonObject("pageable");
                        // As in loadMore, the server's pageNumber replaces the locally incremented
                        // value.
                        currentNumber = pageAbleJson.get("pageNumber").getAsInt();

                        isLoadMore = !resultJson.get("last").getAsBoolean();
                        isLastPage = resultJson.get("last").getAsBoolean();

                        List<PurchaseOrder> purchaseOrders = gson.fromJson(contentJsonArray.toString(), new TypeToken<List<PurchaseOrder>>() {}.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page is appended in either branch; isLoadMore is only
                                // cleared.
                                if(isLoadMore) {
                                    isLoadMore=false;
                                    browsePurchaseOrderAdapter.addData(purchaseOrders);
                                }
                                else {
                                    browsePurchaseOrderAdapter.addData(purchaseOrders);
                                }

                                // On the last page, loadMoreEnd(true) stops paging and hides the
                                // footer; otherwise loadMoreComplete lets the next scroll to the
                                // end trigger another request.
                                if(isLastPage) {
                                    browsePurchaseOrderAdapter.loadMoreEnd(true);
                                }
                                else browsePurchaseOrderAdapter.loadMoreComplete();
                            }
                        });
                    }
                });

    }

    /**
     * Sends the submitted text as "query" together with the type to the general browse endpoint
     * and replaces the list with the first page of matches, in both general and supplier mode.
     */
    void queryData(String query){
        FormBody formBody = new FormBody.Builder()
                .add("browse_purchase_order_type", Integer.toString(type))
                .add("query",query)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://server.example:8084/api/purchaseorder/browse")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowsePurchaseOrderActivity.this, "获取数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String responseData = response.body().string();
                        Log.d(TAG, "onResponse: "+responseData);
                        Gson gson = new Gson();
                        JsonObject resultJson = (JsonObject) new JsonParser().parse(responseData);
                        // The reply is parsed with the same field layout as the unfiltered
                        // listing.
                        List<PurchaseOrder> browsePurchaseOrderList = gson.fromJson(resultJson.getAsJsonArray("content").toString(), new TypeToken<List<PurchaseOrder>>() {}.getType());
                        Log.d(TAG, "onResponse: "+browsePurchaseOrderList);
                        JsonObject pageAbleJson = resultJson.getAsJsonObject("pageable");
                        totalPage = resultJson.get("totalPages").getAsInt();
                        currentNumber = pageAbleJson.get("pageNumber").getAsInt();
                        Log.d(TAG, "onResponse: "+totalPage+"currentNumber"+currentNumber);

                        // A new adapter again replaces any earlier one, so paging through search
                        // results starts from an empty list.
                        browsePurchaseOrderAdapter = new BrowsePurchaseOrderAdapter(browsePurchaseOrderList,type == 2);
                        // The handler from getData is reused here, and its browse and choose
                        // actions read the field adapter, which now points at this search adapter.
                        browsePurchaseOrderAdapter.setOnItemChildClickListener(browseListener);
                        isLoadMore = !resultJson.get("last").getAsBoolean();
                        isLastPage = resultJson.get("last").getAsBoolean();
                        // The listener keeps the query string captured here, so every following
                        // page is requested with the same search text.
                        browsePurchaseOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                            @Override
                            public void onLoadMoreRequested() {
                                currentNumber++;
                                queryLoadMore(query);
                            }
                        },recyclerView);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(browsePurchaseOrderAdapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
                                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),DividerItemDecoration.VERTICAL));
                            }
                        });
                    }
                });

    }

    /**
     * Requests the page named by currentNumber for the same search, sending pageNum and query, so
     * appended pages stay within the matches of the submitted text.
     */
    void queryLoadMore(String query){

        FormBody formBody = new FormBody.Builder()
                .add("browse_purchase_order_type", Integer.toString(type))
                .add("pageNum",currentNumber+"")
                .add("query",query)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://server.example:8084/api/purchaseorder/browse")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowsePurchaseOrderActivity.this, "获取数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String responseData = response.body().string();
                        Gson gson = new Gson();
                        JsonObject resultJson = (JsonObject) new JsonParser().parse(responseData);
                        JsonArray contentJsonArray = resultJson.getAsJsonArray("content");

                        totalPage = resultJson.get("totalPages").getAsInt();
                        JsonObject pageAbleJson = resultJson.getAsJsonObject("pageable");
                        // currentNumber again follows the server's pageNumber after each search
                        // page.
                        currentNumber = pageAbleJson.get("pageNumber").getAsInt();

                        isLoadMore = !resultJson.get("last").getAsBoolean();
                        isLastPage = resultJson.get("last").getAsBoolean();

                        List<PurchaseOrder> purchaseOrders = gson.fromJson(contentJsonArray.toString(), new TypeToken<List<PurchaseOrder>>() {}.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Matching pages are appended to the search adapter in either
                                // branch; isLoadMore is only cleared.
                                if(isLoadMore) {
                                    isLoadMore=false;
                                    browsePurchaseOrderAdapter.addData(purchaseOrders);
                                }
                                else {
                                    browsePurchaseOrderAdapter.addData(purchaseOrders);
                                }

                                // last=true ends paging for this search with loadMoreEnd(true);
                                // otherwise loadMoreComplete re-arms the listener for the next
                                // page of matches.
                                if(isLastPage) {
                                    browsePurchaseOrderAdapter.loadMoreEnd(true);
                                }
                                else browsePurchaseOrderAdapter.loadMoreComplete();
                            }
                        });
                    }
                });
    }

    /**
     * Resuming adds no work, so the list is not reloaded on return from PurchaseActivity; only
     * onCreate, a search submit or closing the search issue a new full load.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
