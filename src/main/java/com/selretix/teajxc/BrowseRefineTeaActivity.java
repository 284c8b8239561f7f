/*
 * Lists refined tea products from a server one page at a time. Depending on an intent flag, the
 * user either picks one product to return to the caller or opens a product's details or deletes
 * it. getData fetches the first unfiltered page and queryData fetches the first page matching a
 * submitted search; each builds a fresh adapter, wires the row-button handlers and a load-more
 * listener, then installs the adapter on the RecyclerView on the UI thread. Scrolling to the end
 * calls loadMore or queryLoadMore, which append the next page to that same adapter. All requests
 * run on OkHttp background threads and write the shared paging fields there, so only view changes
 * are posted back with runOnUiThread.
 */
package com.selretix.teajxc;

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
import com.selretix.teajxc.adapter.BrowseRefineTeaAdapter;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.bean.RefineTeaProduct;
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

public class BrowseRefineTeaActivity extends AppCompatActivity {

    /**
     * Log tag for the raw responses and parsed lists that getData and queryData log.
     */
    private static final String TAG = "BrowseRefineTeaActivity";

    MaterialToolbar mtb;
    SearchView searchView;

    /**
     * Set once in onCreate from the "is_select_tea" extra and also passed to every adapter. When
     * true, a row's select button returns that product to the caller instead of the detail and
     * delete handlers running.
     */
    boolean is_select_tea = false;
    /**
     * Sent as browse_tea_type with every list and search request: 2 in picker mode and 1
     * otherwise. It is assigned in onCreate before the first request.
     */
    Integer type = 0;

    /**
     * Page count the server reports in totalPages, refreshed on every page response.
     */
    int totalPage = 0;
    /**
     * Index of the last loaded page, taken from pageable.pageNumber. The load-more listener
     * increments it before sending it as pageNum, and the reply then overwrites it with the
     * server's value. Example: the first load returns pageNumber 0, the scroll sends pageNum 1,
     * and the reply sets it to 1.
     */
    int currentNumber = 0;
    /**
     * Both flags are derived from the response's last field: isLoadMore is its negation and
     * isLastPage its value. So after each response exactly one of them is true, until the append
     * step clears isLoadMore.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    BrowseRefineTeaAdapter browseTeaAdapter;
    /**
     * Browse-mode row handler, created when getData's response arrives. queryData installs this
     * same instance, so search results get identical detail and delete behavior.
     */
    BaseQuickAdapter.OnItemChildClickListener browseListener;
    RecyclerView recyclerView;

    /**
     * Inflates the layout and hides the built-in action bar, because the MaterialToolbar carries
     * the navigation icon and search menu. It then reads the mode flag, wires the search view and
     * starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_refine_tea);

        // 隐藏 ActionBar
        getSupportActionBar().hide();

        mtb = findViewById(R.id.tea_browse_refine_tea_mtb);
        // The search view is taken from this inflated menu's search item, so the menu must be
        // inflated before it is looked up.
        mtb.inflateMenu(R.menu.search);

        // The navigation icon closes the screen without calling setResult, so a caller in picker
        // mode gets the default canceled result and no "refinetea" extra.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 初始化 searchView
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        // 允许提交
        searchView.setSubmitButtonEnabled(true);
        // 设置搜索框提示语
        searchView.setQueryHint("编号或名称");

        recyclerView = findViewById(R.id.rv_browse_tea);

        // 判断是否是选择精制茶产品页面，如果是，则 type 置为 2，否则置为 1
        is_select_tea = getIntent().getExtras().getBoolean("is_select_tea", false);
        type = is_select_tea ? 2 : 1;

        recyclerView = findViewById(R.id.rv_browse_tea);

        // 初始化 searchView
        initSearchView();

        // 网络获取精制茶数据
        getData();
    }

    /**
     * Only submitting a non-empty query sends a server search. Text changes are ignored, and
     * closing the search view reloads the unfiltered first page.
     */
    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!TextUtils.isEmpty(query)) {
                    queryData(query);
                }
                // Returning false leaves SearchView's default submit handling in place after the
                // search request has been queued.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // No live filtering: this returns false and does nothing else, so typing alone
                // never sends a request.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // 重置为最原始的状态
                getData();
                // Returning false lets SearchView go on with its default close behavior, clearing
                // the query text.
                return false;
            }
        });
    }

    /**
     * Requests the first unfiltered page for the current type; no pageNum field is sent. The
     * request is authenticated with the jwtToken header. The reply is read as a paged object with
     * content, totalPages, pageable.pageNumber and last. It replaces the adapter and resets
     * paging, which is why both onResume and closing the search call this to restore the initial
     * list.
     */
    void getData() {
        FormBody body = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        //创建一个Request
        final Request request = new Request.Builder().post(body).url("http://server.example:8084/api/tea/browserefinetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        //new call
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Also reached for non-2xx replies, since onResponse forwards them here with a
                // synthetic IOException. Users therefore see one message for both network and HTTP
                // errors.
                WidgetUtil.showDialogOnUiThread(BrowseRefineTeaActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // string() reads and closes the body, so it is read once into res and that value
                // is reused for logging and parsing.
                final String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);

                Gson gson = new Gson();
                // The cast assumes the body is a JSON object; any other shape throws here on the
                // callback thread, before any field or view changes.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(res);
                final JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                final List<RefineTeaProduct> refineTeaProducts = gson.fromJson(jsonArray.toString(), new TypeToken<List<RefineTeaProduct>>() {}.getType());

                Log.d(TAG, "onResponse: " + refineTeaProducts);

                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();

                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);

                // A new adapter is built on each load, so old rows, handlers and load-more state
                // are replaced rather than cleared.
                browseTeaAdapter = new BrowseRefineTeaAdapter(
                        refineTeaProducts,
                        is_select_tea
                );
                if (is_select_tea) {
                    // 为子控件添加ItemChildClickListener
                    browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            switch (view.getId()) {
                                case R.id.button_select:
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // Returns the tapped product as a Serializable under
                                    // "refinetea" with RESULT_OK, then closes the screen. Reading
                                    // adapter.getData() at the click position gives the row as
                                    // currently shown, including rows appended by load-more.
                                    bundle.putSerializable("refinetea", (RefineTeaProduct) adapter.getData().get(position));
                                    intent.putExtras(bundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    break;
                            }
                        }
                    });
                } else {
                    // 为子控件添加ItemChildClickListener
                    browseTeaAdapter.setOnItemChildClickListener(browseListener = new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            RefineTeaProduct refineTeaProduct = (RefineTeaProduct) adapter.getData().get(position);
                            switch (view.getId()) {
                                case R.id.button_browse_detail:
                                    // Products with source 1 open directly in RefineTeaActivity.
                                    // Any other source value first fetches the linked purchase
                                    // order and opens PurchaseActivity instead. Both targets
                                    // receive isNewCreated set to false.
                                    if (refineTeaProduct.getSource() == 1) {
                                        Intent intent = new Intent(BrowseRefineTeaActivity.this, RefineTeaActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("refineteaproduct", browseTeaAdapter.getData().get(position));
                                        bundle.putBoolean("isNewCreated", false);
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                    } else {
                                        // Timestamp fields go through TimestampTypeAdapter and
                                        // dates use "yyyy-MM-dd HH:mm:ss". The purchase order id
                                        // is sent JSON-encoded through gson.toJson, not as plain
                                        // text.
                                        Gson gson = new GsonBuilder()
                                                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                                .create();
                                        FormBody body = new FormBody.Builder().add("purchaseorderid", gson.toJson(refineTeaProduct.getPurchaseOrderId()))
                                                .build();

                                        OkHttpClient okHttpClient = new OkHttpClient();
                                        //创建一个Request
                                        final Request request = new Request.Builder().post(body).url("http://server.example:8084/api/purchaseorder/querybyid")
                                                .addHeader("jwtToken", MyToken.getToken())
                                                .build();
                                        //new call
                                        Call call = okHttpClient.newCall(request);
                                        //请求加入调度
                                        call.enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                WidgetUtil.showDialogOnUiThread(BrowseRefineTeaActivity.this, "加载数据失败，请检查网络设置！");
                                            }

                                            @Override
                                            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                                if (!response.isSuccessful()) {
                                                    onFailure(call, new IOException("HTTP " + response.code()));
                                                    return;
                                                }

                                                String res = response.body().string();

                                                // The reply is a map whose purchaseOrder entry must
                                                // itself be a JSON string, not a nested object, or
                                                // the cast fails. That string is decoded a second
                                                // time into PurchaseOrder with the same
                                                // Timestamp-aware Gson.
                                                Map result = gson.fromJson(res, new TypeToken<Map>() {
                                                }.getType());
                                                final PurchaseOrder purchaseOrder = gson.fromJson((String) result.get("purchaseOrder"), PurchaseOrder.class);

                                                final Intent toNextActivity = new Intent(BrowseRefineTeaActivity.this, PurchaseActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("purchaseorder", purchaseOrder);
                                                bundle.putBoolean("isNewCreated", false);
                                                toNextActivity.putExtras(bundle);
                                                startActivity(toNextActivity);
                                            }
                                        });
                                    }
                                    break;
                                case R.id.button_delete:

                                    // Deletion posts the whole product under "refinetea",
                                    // serialized with the same Timestamp and date settings used
                                    // for purchase orders.
                                    Gson gson = new GsonBuilder()
                                            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                            .create();

                                    FormBody body = new FormBody.Builder().add("refinetea", gson.toJson(refineTeaProduct))
                                            .build();

                                    OkHttpClient okHttpClient = new OkHttpClient();
                                    //创建一个Request
                                    final Request request = new Request.Builder().post(body).url("http://server.example:8084/api/tea/deleterefinetea")
                                            .addHeader("jwtToken", MyToken.getToken())
                                            .build();
                                    //new call
                                    Call call = okHttpClient.newCall(request);
                                    //请求加入调度
                                    call.enqueue(new Callback() {

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            WidgetUtil.showDialogOnUiThread(BrowseRefineTeaActivity.this, "删除失败，请检查网络设置！");
                                        }

                                        @Override
                                        public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                            // Success needs both a 2xx status and a "result" value
                                            // equal to the string "0". Gson reads untyped JSON
                                            // numbers into a Map as Double, so a numeric 0 would
                                            // not match. Any other outcome goes to onFailure and
                                            // shows the delete-failed dialog.
                                            if (!response.isSuccessful() || !"0".equals(gson.fromJson(response.body().string(), Map.class).get("result"))) {
                                                onFailure(call, new IOException("not deleted"));
                                                return;
                                            }
                                            // Removing the row changes the adapter and
                                            // RecyclerView, so it is posted to the UI thread.
                                            // position is the index captured when the button was
                                            // clicked.
                                            BrowseRefineTeaActivity.this.runOnUiThread(new Runnable() {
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

                // 设置是否继续加载更多，如果是最后一页了，则设置为 false 否则设置为 true
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                // isLastPage is what the append step later checks to choose between loadMoreEnd
                // and loadMoreComplete.
                isLastPage = jsonObject.get("last").getAsBoolean();

                // Registered against recyclerView so the adapter fires it when the list scrolls to
                // its end. currentNumber is incremented before loadMore reads it, so the request
                // asks for the page after the last one loaded.
                browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // 请求下一页
                        currentNumber++;
                        loadMore();
                    }
                }, recyclerView);

                // This callback runs on an OkHttp thread, so the adapter, layout manager and
                // divider are applied on the UI thread. Decorations stay on the RecyclerView when
                // the adapter is swapped, hence the count check below.
                BrowseRefineTeaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 装载
                        recyclerView.setAdapter(browseTeaAdapter);
                        // A fresh vertical LinearLayoutManager is installed on every load,
                        // alongside the new adapter.
                        recyclerView.setLayoutManager(new LinearLayoutManager(BrowseRefineTeaActivity.this.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        // 只添加一次分割线，避免重复加载时叠加
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(BrowseRefineTeaActivity.this.getApplicationContext(),
                                    DividerItemDecoration.VERTICAL));
                        }
                    }
                });


            }
        });
    }

    /**
     * Uses the same endpoint as getData but adds pageNum set to currentNumber, and appends the
     * result to the existing adapter instead of replacing it. It depends on browseTeaAdapter
     * already having been set by getData.
     */
    void loadMore() {
        FormBody body = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", currentNumber + "")
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        //创建一个Request
        final Request request = new Request.Builder().post(body).url("http://server.example:8084/api/tea/browserefinetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        //new call
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseRefineTeaActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                String res = response.body().string();
                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(res);
                final JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                // Paging fields are refreshed from this page before the UI step reads isLoadMore
                // and isLastPage.
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                currentNumber = pageable.get("pageNumber").getAsInt();

                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                final List<RefineTeaProduct> refineTeaProducts = gson.fromJson(jsonArray.toString(), new TypeToken<List<RefineTeaProduct>>() {}.getType());
                BrowseRefineTeaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; the true branch also clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseTeaAdapter.addData(refineTeaProducts);
                        } else {
                            browseTeaAdapter.addData(refineTeaProducts);
                        }

                        // Example: with totalPages 3, the reply for pageNum 2 has last true, so
                        // loadMoreEnd(true) ends load-more for this adapter. Replies for earlier
                        // pages call loadMoreComplete, so the listener can fire again on the next
                        // scroll to the end.
                        if (isLastPage) {
                            //数据全部加载完毕
                            browseTeaAdapter.loadMoreEnd(true);
                        } else {
                            browseTeaAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirrors getData against the query endpoint, adding the search text. Its load-more listener
     * calls queryLoadMore with the same query, so later pages stay filtered. In browse mode, rows
     * get the shared browseListener rather than a new handler.
     */
    void queryData(final String query) {
        FormBody body = new FormBody.Builder().add("browse_tea_type", type.toString())
                .add("query", query)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        //创建一个Request
        final Request request = new Request.Builder().post(body).url("http://server.example:8084/api/tea/queryrefinetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        //new call
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseRefineTeaActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                final String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);

                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(res);
                final JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                final List<RefineTeaProduct> refineTeaProducts = gson.fromJson(jsonArray.toString(), new TypeToken<List<RefineTeaProduct>>() {}.getType());

                Log.d(TAG, "onResponse: " + refineTeaProducts);

                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();

                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);

                browseTeaAdapter = new BrowseRefineTeaAdapter(
                        refineTeaProducts,
                        is_select_tea
                );
                if (is_select_tea) {
                    // 为子控件添加ItemChildClickListener
                    browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            switch (view.getId()) {
                                case R.id.button_select:
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("refinetea", (RefineTeaProduct) adapter.getData().get(position));
                                    intent.putExtras(bundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    break;
                            }
                        }
                    });
                } else {
                    // 为子控件添加ItemChildClickListener
                    browseTeaAdapter.setOnItemChildClickListener(browseListener);
                }

                // 设置是否继续加载更多，如果是最后一页了，则设置为 false 否则设置为 true
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // 请求下一页
                        currentNumber++;
                        // The listener captures query, so every later page for this adapter
                        // repeats the original search text.
                        queryLoadMore(query);
                    }
                }, recyclerView);

                BrowseRefineTeaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 装载
                        recyclerView.setAdapter(browseTeaAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(BrowseRefineTeaActivity.this.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        // 只添加一次分割线，避免重复加载时叠加
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(BrowseRefineTeaActivity.this.getApplicationContext(),
                                    DividerItemDecoration.VERTICAL));
                        }
                    }
                });
            }
        });
    }

    /**
     * Like loadMore but also sends query, appending matching rows to the adapter that queryData
     * built.
     */
    void queryLoadMore(String query) {
        FormBody body = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", currentNumber + "")
                .add("query", query)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        //创建一个Request
        final Request request = new Request.Builder().post(body).url("http://server.example:8084/api/tea/queryrefinetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        //new call
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseRefineTeaActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                String res = response.body().string();
                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(res);
                final JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                currentNumber = pageable.get("pageNumber").getAsInt();

                isLoadMore = !jsonObject.get("last").getAsBoolean();
                // Same flag derivation as in queryData; the UI step below appends the rows and
                // then ends or completes load-more from isLastPage.
                isLastPage = jsonObject.get("last").getAsBoolean();

                final List<RefineTeaProduct> refineTeaProducts = gson.fromJson(jsonArray.toString(), new TypeToken<List<RefineTeaProduct>>() {}.getType());
                BrowseRefineTeaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseTeaAdapter.addData(refineTeaProducts);
                        } else {
                            browseTeaAdapter.addData(refineTeaProducts);
                        }

                        if (isLastPage) {
                            //数据全部加载完毕
                            browseTeaAdapter.loadMoreEnd(true);
                        } else {
                            browseTeaAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs after onCreate and whenever the screen returns to the front, for example when
     * RefineTeaActivity or PurchaseActivity closes, so the list reflects changes made there. It
     * always reloads the unfiltered first page, which replaces any search results and appended
     * pages.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 重新获取这个页面的数据
        getData();
    }
}
