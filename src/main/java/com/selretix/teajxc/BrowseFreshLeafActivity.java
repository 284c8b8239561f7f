/*
 * Shows a paged list of fresh-leaf records from the tea server, either for plain browsing or for
 * picking one record to hand back to the calling screen. Every list load is an asynchronous OkHttp
 * POST with the jwtToken header. Each list response is a page object: its content array becomes
 * FreshLeaf items, and its pageable.pageNumber, totalPages and last fields update the shared
 * paging fields. getData and queryData build a new BrowseTeaAdapter and attach it on the UI
 * thread, and loadMore and queryLoadMore append later pages to that adapter when the list scrolls
 * to its end. In browse mode, rows can also open detail screens or delete records, and closing the
 * search box or resuming the activity reloads the unfiltered first page.
 */
package com.selretix.teajxc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.selretix.teajxc.adapter.BrowseTeaAdapter;
import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseFreshLeafActivity extends AppCompatActivity {
    private static final String TAG = "BrowseTeaActivity";

    RecyclerView recyclerView;
    BrowseTeaAdapter browseTeaAdapter;
    /**
     * Assigned only when a getData response is handled in browse mode. queryData reuses it rather
     * than building its own, so search results get the detail and delete handlers only after a
     * getData response has arrived.
     */
    BaseQuickAdapter.OnItemChildClickListener browseListener;
    /**
     * Launch flags read by getType. When is_select_tea is set, tapping a row returns it as the
     * result instead of opening details or deleting.
     */
    boolean is_select_tea = false;
    boolean is_sale_tea = false;
    /**
     * Sent as browse_tea_type on every list request. It is 1 when neither flag is set and 2 when
     * either is set, so is_sale_tea=true gives 2.
     */
    Integer type = 0;

    /**
     * Paging state that each list response overwrites from its totalPages and pageable.pageNumber
     * fields.
     */
    int totalPage = 0;
    /**
     * Holds the server's pageNumber for the last page loaded. The load-more listener increments it
     * before it is sent as pageNum, so after page 0 loads, the next request asks for pageNum=1.
     */
    int currentNumber = 0;
    /**
     * Both are derived from the response's last field and are always opposites: last=true gives
     * isLoadMore=false and isLastPage=true.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    SearchView searchView;
    MaterialToolbar mtb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_tea);
        // The layout supplies its own MaterialToolbar, so the theme's action bar is hidden; this
        // call expects the theme to provide an action bar.
        getSupportActionBar().hide();

        mtb =  findViewById(R.id.tea_browse_mtb);
        // The toolbar's navigation icon closes the screen without calling setResult, so a caller
        // in select mode gets no selection back.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtb.inflateMenu(R.menu.search);
        // The SearchView is the action view of the inflated search menu item, so it can only be
        // fetched after inflateMenu.
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("编号或名称");
        // getType must run before getData so that the first request carries the correct
        // browse_tea_type.
        getType();

        recyclerView = findViewById(R.id.rv_browse_tea);
        // recyclerView is looked up before getData because the response handler attaches the
        // adapter and the load-more listener to it.
        initSearchView();
        getData();

    }
    /**
     * Requires the launching Intent to carry an extras Bundle, because getExtras() is dereferenced
     * directly; a missing flag inside that bundle defaults to false.
     */
    private void getType(){
        is_select_tea = getIntent().getExtras().getBoolean("is_select_tea", false);
        is_sale_tea = getIntent().getExtras().getBoolean("is_sale_tea", false);
        type = (!is_select_tea && !is_sale_tea) ? 1 : 2;
    }
    private void initSearchView(){
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submission is ignored and the current list stays. Any other text starts
                // a filtered first-page request, and returning false leaves SearchView's own
                // submit handling in place.
                if(!TextUtils.isEmpty(query)){
                    queryData(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never sends a query; only submitting the text does.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box drops the filter by reloading the unfiltered first page,
                // which also replaces the adapter and its load-more listener.
                getData();
                return false;
            }
        });
    }
    /**
     * Requests the first page of the unfiltered list. It sends no pageNum, so the server's default
     * page is used, and the result replaces the adapter instead of appending, which discards any
     * search results or appended pages.
     */
    void getData(){
        FormBody formBody = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .build();


        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.tea-server.example:8084/api/tea/browsefreshleaf")
                .addHeader("jwtToken", MyToken.getToken())
                .build();

        // Callbacks arrive on an OkHttp worker thread, so attaching the adapter to the
        // RecyclerView is posted to the UI thread further down.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseFreshLeafActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are routed to onFailure, so they show the same network dialog as
                // a transport error.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The response body can be read only once, so its text is kept here and everything
                // below parses from it.
                String responseStjson = response.body().string();
                Log.d(TAG, "onResponse: " + responseStjson);
                //responseStjson 转list
                Gson gson = new Gson();
                // The top-level JSON must be an object. Its content array is turned back into text
                // and deserialized with a plain Gson into a List of FreshLeaf.
                JsonObject contentjsonobj = (JsonObject) new JsonParser().parse(responseStjson);
                JsonArray contentjson = contentjsonobj.getAsJsonArray("content");
                List<FreshLeaf> freshLeafList = gson.fromJson(contentjson.toString(), new TypeToken<List<FreshLeaf>>(){}.getType());
                Log.d(TAG, "onResponse: " + freshLeafList);

                JsonObject pageablejson = contentjsonobj.getAsJsonObject("pageable");
                totalPage = contentjsonobj.get("totalPages").getAsInt();
                // pageable.pageNumber becomes currentNumber, the base value that the load-more
                // listener increments.
                currentNumber = pageablejson.get("pageNumber").getAsInt();

                //创建适配器
                browseTeaAdapter = new BrowseTeaAdapter(freshLeafList, is_select_tea);
                if(is_select_tea){
                    //选择鲜叶进行入库
                    browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            if(view.getId() == R.id.button_select) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("freshLeafBrowse", (FreshLeaf) adapter.getData().get(position));
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();

                            }
                        }
                    });
                }else {
                    //浏览鲜叶，不进行入库操作
                    browseTeaAdapter.setOnItemChildClickListener(browseListener = new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            FreshLeaf freshLeafItem = (FreshLeaf) adapter.getData().get(position);
                            switch (view.getId()) {
                                case R.id.button_browse_detail:
                                    //根据source来决定跳转到那个界面
                                    if(freshLeafItem.getSource() == 1){
                                        Intent intent = new Intent(BrowseFreshLeafActivity.this, PickupTeaActivity.class);
                                        Bundle bundles = new Bundle();
                                        bundles.putSerializable("freshLeafBrowse", browseTeaAdapter.getData().get(position));
                                        bundles.putBoolean("isNewCreated", false);
                                        intent.putExtras(bundles);
                                        startActivity(intent);
                                    }else {
                                        // This Gson writes Timestamp fields through
                                        // TimestampTypeAdapter with the yyyy-MM-dd HH:mm:ss
                                        // format. The purchase order id is sent JSON-encoded, so a
                                        // string id would arrive wrapped in quotes.
                                        Gson gsonv2 = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                        FormBody formBody = new FormBody.Builder()
                                                .add("purchaseorderid", gsonv2.toJson(freshLeafItem.getPurchaseOrderId()))
                                                .build();
                                        OkHttpClient okHttpClient = new OkHttpClient();
                                        Request request = new Request.Builder()
                                                .post(formBody)
                                                .url("http://www.tea-server.example:8084/api/purchaseorder/querybyid")
                                                .addHeader("jwtToken", MyToken.getToken())
                                                .build();

                                        okHttpClient.newCall(request).enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                WidgetUtil.showDialogOnUiThread(BrowseFreshLeafActivity.this, "加载数据失败，请检查网络设置！");
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                if (!response.isSuccessful()) {
                                                    onFailure(call, new IOException("HTTP " + response.code()));
                                                    return;
                                                }
                                                final String responseStjson = response.body().string();
                                                // The reply is read as a map whose purchaseOrder
                                                // entry must itself be a JSON string. That string is
                                                // parsed a second time into a PurchaseOrder; an
                                                // entry that is not a string fails the cast.
                                                Map<String, Object> mapRet = gsonv2.fromJson(responseStjson,  new TypeToken<Map<String, Object>>(){}.getType());
                                                PurchaseOrder purchaseOrder = gsonv2.fromJson((String)mapRet.get("purchaseOrder"), PurchaseOrder.class);
                                                Intent intent = new Intent(BrowseFreshLeafActivity.this, PurchaseActivity.class);
                                                Bundle bundles = new Bundle();
                                                bundles.putSerializable("purchaseorder", purchaseOrder);
                                                bundles.putBoolean("isNewCreated", false);
                                                intent.putExtras(bundles);
                                                startActivity(intent);

                                            }
                                        });
                                    }

                                    break;
                                case R.id.button_delete:
                                    // Delete sends the whole FreshLeaf, serialized with the same
                                    // Timestamp handling, rather than just its id.
                                    Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    FormBody formBodyd = new FormBody.Builder()
                                            .add("freshLeaf", gson.toJson(adapter.getData().get(position)))
                                            .build();
                                    OkHttpClient okHttpClientd = new OkHttpClient();
                                    Request requestd = new Request.Builder()
                                            .post(formBodyd)
                                            .url("http://www.tea-server.example:8084/api/tea/deletefrehleaf")
                                            .addHeader("jwtToken", MyToken.getToken())
                                            .build();
                                    okHttpClientd.newCall(requestd).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            WidgetUtil.showDialogOnUiThread(BrowseFreshLeafActivity.this, "删除失败，请检查网络设置！");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // Deletion counts as done only when the HTTP status is
                                            // 2xx and the reply's result field equals the string
                                            // "0". Any other reply shows the delete-failed dialog
                                            // and leaves the row in place.
                                            if (!response.isSuccessful() || !"0".equals(gson.fromJson(response.body().string(), Map.class).get("result"))) {
                                                onFailure(call, new IOException("not deleted"));
                                                return;
                                            }
                                            // The row is removed on the UI thread, using the
                                            // position captured when it was tapped.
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
                    });
                }

                // The last field sets the paging flags; for a result that fits on one page, last
                // is true, so isLastPage becomes true and isLoadMore false.
                isLoadMore = contentjsonobj.get("last").getAsBoolean() ? false : true;
                isLastPage = contentjsonobj.get("last").getAsBoolean() ? true : false;

                // When the list scrolls to its end, this listener bumps currentNumber and fetches
                // the next unfiltered page. It is bound to recyclerView so the adapter can detect
                // the end of the list.
                browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber += 1;
                        loadMore();
                    }
                }, recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseTeaAdapter);
                        //设置布局管理器
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        //设置纵向分割线
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        }


                    }
                });
            }
        });
    }
    /**
     * Fetches page currentNumber of the unfiltered list and appends it to the existing adapter. It
     * relies on getData having already created browseTeaAdapter and its listeners.
     */
    void loadMore(){
        FormBody formBody = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", currentNumber+ "")
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.tea-server.example:8084/api/tea/browsefreshleaf")
                .addHeader("jwtToken", MyToken.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseFreshLeafActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseStjson = response.body().string();

                //responseStjson 转list
                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(responseStjson);
                JsonArray contentjson = jsonObject.getAsJsonArray("content");
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject pageablejson = jsonObject.getAsJsonObject("pageable");
                // The server's pageNumber overwrites the incremented value, keeping currentNumber
                // in step with the page that was actually returned.
                currentNumber = pageablejson.get("pageNumber").getAsInt();

                isLoadMore = jsonObject.get("last").getAsBoolean() ? false : true;
                isLastPage = jsonObject.get("last").getAsBoolean() ? true : false;

                List<FreshLeaf> freshLeafList = gson.fromJson(contentjson.toString(), new TypeToken<List<FreshLeaf>>(){}.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; isLoadMore is cleared when it was set.
                        // After that, isLastPage alone decides whether loading more stays enabled.
                        if(isLoadMore){
                            isLoadMore = false;
                            browseTeaAdapter.addData(freshLeafList);

                        }else
                            browseTeaAdapter.addData(freshLeafList);

                        // loadMoreEnd(true) stops further load-more requests for this adapter and
                        // hides the footer. loadMoreComplete re-arms it so the next scroll to the
                        // end asks for another page.
                        if(isLastPage)
                            browseTeaAdapter.loadMoreEnd(true);
                        else
                            browseTeaAdapter.loadMoreComplete();
                    }
                });

            }
        });
    }
    /**
     * Follows the same flow as getData but calls queryfreshleaf with the search text, so the
     * filtered first page replaces whatever list was shown.
     */
    void queryData(String field){
        FormBody formBody = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("query", field)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.tea-server.example:8084/api/tea/queryfreshleaf")
                .addHeader("jwtToken", MyToken.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseFreshLeafActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseStjson = response.body().string();
                Log.d(TAG, "onResponse: " + responseStjson);
                //responseStjson 转list
                Gson gson = new Gson();
                JsonObject contentjsonobj = (JsonObject) new JsonParser().parse(responseStjson);
                JsonArray contentjson = contentjsonobj.getAsJsonArray("content");
                List<FreshLeaf> freshLeafList = gson.fromJson(contentjson.toString(), new TypeToken<List<FreshLeaf>>(){}.getType());
                Log.d(TAG, "onResponse: " + freshLeafList);

                JsonObject pageablejson = contentjsonobj.getAsJsonObject("pageable");
                totalPage = contentjsonobj.get("totalPages").getAsInt();
                currentNumber = pageablejson.get("pageNumber").getAsInt();

                //创建适配器
                browseTeaAdapter = new BrowseTeaAdapter(freshLeafList, is_select_tea);
                // Select mode gets its own handler here, matching the one in getData, because the
                // new adapter starts with no listeners.
                if(is_select_tea){
                    //选择鲜叶进行入库
                    browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            if(view.getId() == R.id.button_select) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("freshLeafBrowse", (FreshLeaf) adapter.getData().get(position));
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();

                            }
                        }
                    });
                }else {
                    //浏览鲜叶，不进行入库操作
                    browseTeaAdapter.setOnItemChildClickListener(browseListener);
                }

                isLoadMore = contentjsonobj.get("last").getAsBoolean() ? false : true;
                isLastPage = contentjsonobj.get("last").getAsBoolean() ? true : false;

                // The listener captures field, so later pages keep the same filter until getData
                // replaces the adapter.
                browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber += 1;
                        queryLoadMore(field);
                    }
                }, recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseTeaAdapter);
                        //设置布局管理器
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        //设置纵向分割线
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        }

                    }
                });
            }
        });
    }
    /**
     * Fetches the next page of a search. It sends the type, pageNum and the same query text, then
     * appends the rows exactly as loadMore does.
     */
    void queryLoadMore(String field){
        FormBody formBody = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", currentNumber+ "")
                .add("query", field)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://www.tea-server.example:8084/api/tea/queryfreshleaf")
                .addHeader("jwtToken", MyToken.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseFreshLeafActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseStjson = response.body().string();

                //responseStjson 转list
                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(responseStjson);
                JsonArray contentjson = jsonObject.getAsJsonArray("content");
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject pageablejson = jsonObject.getAsJsonObject("pageable");
                // As in loadMore, the returned pageNumber replaces the incremented currentNumber.
                currentNumber = pageablejson.get("pageNumber").getAsInt();

                isLoadMore = jsonObject.get("last").getAsBoolean() ? false : true;
                isLastPage = jsonObject.get("last").getAsBoolean() ? true : false;

                List<FreshLeaf> freshLeafList = gson.fromJson(contentjson.toString(), new TypeToken<List<FreshLeaf>>(){}.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isLoadMore){
                            isLoadMore = false;
                            browseTeaAdapter.addData(freshLeafList);

                        }else
                            browseTeaAdapter.addData(freshLeafList);

                        if(isLastPage)
                            browseTeaAdapter.loadMoreEnd(true);
                        else
                            browseTeaAdapter.loadMoreComplete();
                    }
                });


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the unfiltered first page, so changes made in detail screens show up
        // and any active search is replaced. This also runs right after onCreate, which has
        // already called getData.
        getData();
    }
}
