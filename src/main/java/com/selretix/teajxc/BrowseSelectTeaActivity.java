/*
 * Lists select-tea products from the server page by page, either for browsing or for picking one
 * to return to the caller, and lets each row open its detail, be chosen or be deleted. onResume
 * and closing the search box call getData(null) for the full list, while submitting a non-empty
 * query calls getData(query). getData installs a new adapter with the first page, and its
 * load-more listener increments currentNumber and calls loadMore, which appends later pages for
 * the same query. post picks the browse or query endpoint from whether query is null and adds the
 * token header. OkHttp callbacks run off the main thread and hand adapter work to runOnUiThread.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.BrowseSelectTeaAdapter;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.bean.SelectTeaProduct;
import com.selretix.teajxc.configuration.NetWorkConf;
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

public class BrowseSelectTeaActivity extends AppCompatActivity {

    private static final String TAG = "BrowseSelectTeaActivity";

    MaterialToolbar mtb;
    SearchView searchView;

    /**
     * Read from the launching intent's extras; when true, rows offer a select button whose click
     * returns the product as the activity result.
     */
    boolean is_select_tea = false;
    /**
     * Sent as browse_tea_type on every list request: 2 when selecting, 1 when browsing.
     */
    Integer type = 0;

    /**
     * Page index last reported by the server in pageable.pageNumber. The load-more listener
     * increments it before loadMore sends it, so after page 0 the next request asks for pageNum 1.
     */
    int currentNumber = 0;

    /**
     * Recreated on every getData result, so loadMore appends to whichever adapter the latest full
     * load installed.
     */
    BrowseSelectTeaAdapter browseTeaAdapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_select_tea);

        // 隐藏 ActionBar
        getSupportActionBar().hide();

        mtb = findViewById(R.id.tea_browse_select_tea_mtb);
        // The ActionBar is hidden, so the search menu is inflated into this toolbar and the
        // SearchView below is taken from its item.
        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 初始化 searchView
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("编号或名称");

        // 判断是否是选择挑拣茶产品页面，如果是，则 type 置为 2，否则置为 1
        is_select_tea = getIntent().getExtras().getBoolean("is_select_tea", false);
        type = is_select_tea ? 2 : 1;

        recyclerView = findViewById(R.id.rv_browse_tea);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Only wires the listeners; the first data load happens in onResume, which follows
        // onCreate.
        initSearchView();
    }

    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submission leaves the current list as it is. Returning false keeps the
                // SearchView's default submit handling.
                if (!TextUtils.isEmpty(query)) {
                    getData(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // 重置为最原始的状态
                getData(null);
                return false;
            }
        });
    }

    /**
     * query 为 null 时浏览全部，否则按编号或名称查询
     */
    void post(String query, FormBody.Builder builder, Callback callback) {
        // The query field goes into the caller's builder only when searching; browse requests
        // carry just the paging fields. Example: query "T01" with a builder holding
        // browse_tea_type=1 posts browse_tea_type=1&query=T01 to /api/tea/queryselecttea.
        if (query != null) {
            builder.add("query", query);
        }
        String url = NetWorkConf.baseURL + (query == null ? "/api/tea/browseselecttea" : "/api/tea/queryselecttea");
        Request request = new Request.Builder().post(builder.build()).url(url)
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        // A new OkHttpClient is built for each call; enqueue returns at once, and the callback
        // runs on a background thread.
        new OkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Loads the first page for query (null means browse all) and installs a fresh adapter, which
     * drops rows from earlier loads.
     */
    void getData(final String query) {
        // No pageNum is sent here, so the page is left to the server's default; the pageNumber it
        // reports then seeds currentNumber.
        post(query, new FormBody.Builder().add("browse_tea_type", type.toString()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSelectTeaActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success HTTP status goes to the same failure dialog as a network error.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);

                // The reply is read as a paged object: content holds the products, and
                // pageable.pageNumber holds the index of this page.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(res);
                final List<SelectTeaProduct> selectTeaProducts = new Gson().fromJson(jsonObject.getAsJsonArray("content").toString(), new TypeToken<List<SelectTeaProduct>>() {}.getType());
                // Overwrites any value left from an earlier list, so a reload from onResume
                // restarts paging at the page the server returned.
                currentNumber = jsonObject.getAsJsonObject("pageable").get("pageNumber").getAsInt();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Creating the adapter and wiring its listeners must happen on the main
                        // thread, because they touch the RecyclerView.
                        browseTeaAdapter = new BrowseSelectTeaAdapter(selectTeaProducts, is_select_tea);
                        browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                SelectTeaProduct selectTeaProduct = (SelectTeaProduct) adapter.getData().get(position);
                                switch (view.getId()) {
                                    // Select mode: the chosen product goes back to the caller
                                    // under the key selecttea with RESULT_OK, and this screen
                                    // closes.
                                    case R.id.button_select:
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("selecttea", selectTeaProduct);
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        break;
                                    case R.id.button_browse_detail:
                                        // A product whose source equals 1 opens in
                                        // SelectTeaActivity with isNewCreated false; any other
                                        // source is shown through its purchase order instead.
                                        if (selectTeaProduct.getSource() == (byte) 1) {
                                            Intent toDetail = new Intent(BrowseSelectTeaActivity.this, SelectTeaActivity.class);
                                            Bundle detailBundle = new Bundle();
                                            detailBundle.putSerializable("selectteaitem", selectTeaProduct);
                                            detailBundle.putBoolean("isNewCreated", false);
                                            toDetail.putExtras(detailBundle);
                                            startActivity(toDetail);
                                        } else {
                                            showPurchaseOrder(selectTeaProduct.getPurchaseOrderId());
                                        }
                                        break;
                                    case R.id.button_delete:
                                        // The row is removed only after the server confirms the
                                        // deletion.
                                        delete(adapter, position, selectTeaProduct);
                                        break;
                                }
                            }
                        });
                        browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                            @Override
                            public void onLoadMoreRequested() {
                                // 请求下一页
                                currentNumber++;
                                // The same query is carried into every later page, so search
                                // results and the full list each page on their own.
                                loadMore(query);
                            }
                        }, recyclerView);
                        recyclerView.setAdapter(browseTeaAdapter);
                    }
                });
            }
        });
    }

    /**
     * Fetches page currentNumber for the given query and appends it to the current adapter; the
     * caller must have incremented currentNumber first.
     */
    void loadMore(String query) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", currentNumber + "");
        post(query, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSelectTeaActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body().string());
                final List<SelectTeaProduct> selectTeaProducts = new Gson().fromJson(jsonObject.getAsJsonArray("content").toString(), new TypeToken<List<SelectTeaProduct>>() {}.getType());
                // Resynchronises with the page index the server reports, in case it differs from
                // the one requested.
                currentNumber = jsonObject.getAsJsonObject("pageable").get("pageNumber").getAsInt();
                // The last flag decides whether the adapter stops asking for more pages.
                final boolean isLastPage = jsonObject.get("last").getAsBoolean();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        browseTeaAdapter.addData(selectTeaProducts);
                        if (isLastPage) {
                            //数据全部加载完毕
                            browseTeaAdapter.loadMoreEnd(true);
                        } else {
                            // Re-arms the load-more trigger for the next scroll to the end.
                            browseTeaAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the full purchase order by id and opens it in PurchaseActivity with isNewCreated
     * false.
     */
    void showPurchaseOrder(Long purchaseOrderId) {
        // Timestamp fields are handled by TimestampTypeAdapter with this date format. The same
        // instance builds the request and parses the reply.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // The id is sent as its JSON text; for example, a Long of 42 becomes the form value 42.
        FormBody body = new FormBody.Builder().add("purchaseorderid", gson.toJson(purchaseOrderId))
                .build();
        Request request = new Request.Builder().post(body).url(NetWorkConf.baseURL + "/api/purchaseorder/querybyid")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSelectTeaActivity.this, "加载数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                Map result = gson.fromJson(response.body().string(), Map.class);
                // The order arrives as a JSON string nested inside the outer object, so it is
                // parsed twice: first into a Map, then the purchaseOrder string into
                // PurchaseOrder.
                PurchaseOrder purchaseOrder = gson.fromJson((String) result.get("purchaseOrder"), PurchaseOrder.class);

                Intent toNextActivity = new Intent(BrowseSelectTeaActivity.this, PurchaseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("purchaseorder", purchaseOrder);
                bundle.putBoolean("isNewCreated", false);
                toNextActivity.putExtras(bundle);
                // Started straight from the OkHttp callback thread; only the intent is built here,
                // and no views are touched.
                startActivity(toNextActivity);
            }
        });
    }

    /**
     * Sends the whole product as JSON to the delete endpoint and removes the row at position once
     * the server confirms.
     */
    void delete(final BaseQuickAdapter adapter, final int position, SelectTeaProduct selectTeaProduct) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        FormBody body = new FormBody.Builder().add("selecttea", gson.toJson(selectTeaProduct))
                .build();
        Request request = new Request.Builder().post(body).url(NetWorkConf.baseURL + "/api/tea/deleteselecttea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseSelectTeaActivity.this, "删除失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an HTTP success whose JSON result field equals the string "0" counts as
                // deleted; anything else shows the delete-failure dialog.
                if (!response.isSuccessful() || !"0".equals(gson.fromJson(response.body().string(), Map.class).get("result"))) {
                    onFailure(call, new IOException("not deleted"));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread because removing a row updates the RecyclerView.
                        adapter.remove(position);
                    }
                });
            }
        });
    }

    /**
     * Runs on first show and each time the screen comes back to the foreground, for example after
     * SelectTeaActivity or PurchaseActivity closes, so changes made there appear. Any active
     * search is dropped and browsing restarts.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 重新获取这个页面的数据
        getData(null);
    }
}
