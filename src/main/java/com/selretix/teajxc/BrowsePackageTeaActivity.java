/*
 * Shows a paged list of package tea products from the tea server, either for browsing or for
 * picking one to hand back to the caller, depending on the is_select_tea extra. getData and
 * queryData each load a first page, build a fresh BrowsePackageTeaAdapter with click and load-more
 * listeners, and attach it on the UI thread. Their load-more listeners call loadMore or
 * queryLoadMore, which append later pages to that same adapter. The pagination fields and
 * browseTeaAdapter are shared by all these callbacks, so each first-page load replaces the adapter
 * and resets paging from the server's reply. In browse mode a row can open a detail screen or be
 * deleted on the server; in select mode the chosen row is returned with RESULT_OK.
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
import com.selretix.teajxc.adapter.BrowsePackageTeaAdapter;
import com.selretix.teajxc.bean.PackageTeaProduct;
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

/**
 * Network callbacks run on OkHttp's threads, so the view updates below are posted with
 * runOnUiThread. Fields written in those callbacks are read later by other callbacks and by the UI
 * thread.
 */
public class BrowsePackageTeaActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * True when the caller opened this screen to pick a product. It is passed to the adapter
     * constructor and decides which row click listener is installed.
     */
    boolean is_select_tea = false;
    /**
     * Sent as browse_tea_type on every list and search request: 2 in select mode, 1 otherwise. It
     * is set in onCreate before the first request.
     */
    Integer type = 0;

    private static final String TAG = "BrowsePackageTeaActivit";
    /**
     * Replaced by each getData or queryData reply; loadMore and queryLoadMore append to whichever
     * adapter is current.
     */
    BrowsePackageTeaAdapter browseTeaAdapter;
    /**
     * Browse-mode row listener, created in getData's reply and reused by queryData. In browse
     * mode, queryData therefore depends on a getData reply having arrived first.
     */
    BaseQuickAdapter.OnItemChildClickListener browseListener;

    // properties related to pagination
    int totalPage = 0;
    /**
     * Page index last reported by the server in pageable.pageNumber. The load-more listener
     * increments it before each request: after a reply with pageNumber 0, the next request sends
     * pageNum=1, and that reply's pageNumber then overwrites it.
     */
    int currentNumber = 0;
    /**
     * Set to the inverse of the reply's last flag.
     */
    boolean isLoadMore = true;
    /**
     * Mirrors the reply's last flag; when true, the load-more callbacks end loading instead of
     * waiting for another page.
     */
    boolean isLastPage = true;

    // properties related to toolbar and menu
    MaterialToolbar mtb;
    /**
     * Action view of the toolbar's search item, wired up in initSearchView.
     */
    SearchView searchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_package_tea);

        // The MaterialToolbar from the layout carries the search menu and back navigation, so the
        // default action bar is hidden to avoid showing two bars.
        getSupportActionBar().hide();


        mtb = findViewById(R.id.tea_browse_package_tea_mtb);
        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way sets no result, so in select mode the caller receives the
                // default canceled result.
                finish();
            }
        });
        // The search item exists only after inflateMenu above, so this lookup must come after it.
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        // The hint reads "number or name".
        searchView.setQueryHint("编号或名称");

        recyclerView = findViewById(R.id.rv_browse_tea);


        // getExtras() is used directly, so the launching intent is expected to carry extras. A
        // missing is_select_tea key falls back to browse mode.
        is_select_tea = getIntent().getExtras().getBoolean("is_select_tea", false);
        if (is_select_tea) {
            type = 2;
        }else{
            type = 1;
        }
        recyclerView = findViewById(R.id.rv_browse_tea);


        // Listeners are set before the first load, so a search submitted early still goes to
        // queryData.
        initSearchView();
        // onResume also calls getData right after onCreate, so the first page is requested twice
        // when the screen starts.
        getData();
    }


    /**
     * Submitting non-empty text swaps the list for server search results. Closing the search view
     * goes back to the unfiltered list via getData.
     */
    private void initSearchView() {
        //为该searchview组件设置事件监听器
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            //点击搜索的时候会触发该事件
            @Override
            public boolean onQueryTextSubmit(String s) {
                // 输入文字并提交后，在服务器上搜索该茶品，返回搜索的结果
                if (!TextUtils.isEmpty(s)) {
                    // start fetching data
                    queryData(s);
                }
                // Returning false leaves the SearchView's own submit handling in place instead of
                // marking the event consumed.
                return false;
            }


            //文字改变的时候会执行该事件
            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone sends no request; searching happens only on submit.
                return false;
            }
        });
        //searchView的关闭事件
        searchView.setOnCloseListener(new SearchView.OnCloseListener(){
            @Override
            public boolean onClose(){
                getData();
                // Returning false lets SearchView carry out its normal close behavior.
                return false;
            }
        });

    }



    /**
     * Requests the first page of products for the current type. No pageNum is sent, so the server
     * picks the starting page. The reply must be a JSON object with a content array, totalPages,
     * last and pageable.pageNumber.
     */
    void getData() {
        FormBody body = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url("http://www.teashop.example:8084/api/tea/browsepackagetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is routed to this callback's own onFailure, so HTTP errors and
                // network errors show the same dialog.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body can be read only once, so it is kept in result for both logging and
                // parsing.
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);

                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                // read object
                JsonObject object = (JsonObject) parser.parse(result);
                // read Arrays - list
                JsonArray arr_json = object.getAsJsonArray("content");
                // The content array is turned back into text and bound to PackageTeaProduct
                // through a TypeToken, because a generic List type can't be named with a class
                // literal.
                List<PackageTeaProduct> manyTeas = gson.fromJson(arr_json.toString(), new TypeToken<List<PackageTeaProduct>>() {}.getType());
                Log.d(TAG, "onResponse: " + manyTeas);

                // assign the value to the pagination info of total page and current page number
                JsonObject pageableObj = object.getAsJsonObject("pageable");
                // Taking the server's page number here resets paging, so a later load-more
                // continues from this page and not from where a previous list stopped.
                totalPage = object.get("totalPages").getAsInt();
                currentNumber= pageableObj.get("pageNumber").getAsInt();
                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);
                // A fresh adapter each time discards any pages that loadMore appended to the
                // previous one.
                browseTeaAdapter = new BrowsePackageTeaAdapter(manyTeas, is_select_tea);
                if (is_select_tea) {
                    browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            // Only the select button is handled; taps on other child views of a
                            // row do nothing in select mode.
                            switch (view.getId()) {
                                case R.id.button_select:
                                    // a new intent to pass the data
                                    Intent data = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The chosen product goes back to the caller as the
                                    // serializable extra packagetea. finish follows at once, so
                                    // the caller gets the result as soon as this screen closes.
                                    bundle.putSerializable("packagetea", (PackageTeaProduct) adapter.getData().get(position));
                                    data.putExtras(bundle);
                                    setResult(RESULT_OK, data);
                                    finish();    // close current activity
                                    break;
                            }
                        }
                    });
                } else {
                    // Also storing the listener in browseListener lets queryData give search
                    // results the same detail and delete handling.
                    browseTeaAdapter.setOnItemChildClickListener(browseListener = new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            PackageTeaProduct packageTeaProduct = (PackageTeaProduct) adapter.getData().get(position);

                            switch (view.getId()) {
                                case R.id.button_browse_detail:
                                    // A source of 1 opens PackageTeaActivity with this row's
                                    // product directly. Any other value first fetches the
                                    // product's purchase order by id, then opens PurchaseActivity
                                    // with it.
                                    if (packageTeaProduct.getSource().byteValue() == 1) {
                                        Intent intent = new Intent(BrowsePackageTeaActivity.this, PackageTeaActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("packageteaproduct", browseTeaAdapter.getData().get(position));
                                        bundle.putBoolean("isNewCreated", false);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        // This Gson writes and reads Timestamp through
                                        // TimestampTypeAdapter and formats dates as yyyy-MM-dd
                                        // HH:mm:ss. The same instance encodes the request and
                                        // parses the reply, so both directions share one format.
                                        final Gson gson = new GsonBuilder()
                                                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                                .create();
                                        // The purchase order id is sent in its Gson JSON form, not
                                        // via toString.
                                        FormBody body = new FormBody.Builder()
                                                .add("purchaseorderid", gson.toJson(packageTeaProduct.getPurchaseOrderId()))
                                                .build();
                                        OkHttpClient client = new OkHttpClient();
                                        Request request = new Request.Builder()
                                                .post(body)
                                                .url("http://www.teashop.example:8084/api/purchaseorder/querybyid")
                                                .addHeader("jwtToken", MyToken.getToken())
                                                .build();

                                        client.newCall(request).enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                WidgetUtil.showDialogOnUiThread(BrowsePackageTeaActivity.this, "加载数据失败，请检查网络设置！");
                                            }
                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                if (!response.isSuccessful()) {
                                                    onFailure(call, new IOException("HTTP " + response.code()));
                                                    return;
                                                }
                                                String result = response.body().string();
                                                // 解析JSON数据
                                                Map<String, String> map = gson.fromJson(result, new TypeToken<Map>() {}.getType());
                                                // The reply is parsed as a map, and its
                                                // purchaseOrder value is taken as a String and
                                                // parsed a second time. That value must therefore be
                                                // the order's JSON carried as text; a nested JSON
                                                // object there would not arrive as a String.
                                                PurchaseOrder purchaseOrder = gson.fromJson(map.get("purchaseOrder"), PurchaseOrder.class);
                                                // 创建一个新的intent到采购单activity，传送过去
                                                Intent intent = new Intent(BrowsePackageTeaActivity.this, PurchaseActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("purchaseorder", purchaseOrder);
                                                bundle.putBoolean("isNewCreated", false);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    break;
                                case R.id.button_delete:
                                    // The whole product, not just its id, is posted as JSON, with
                                    // timestamps written by TimestampTypeAdapter.
                                    final Gson gson = new GsonBuilder()
                                            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                            .create();
                                    FormBody body = new FormBody.Builder()
                                            .add("packagetea", gson.toJson(packageTeaProduct))
                                            .build();
                                    OkHttpClient client = new OkHttpClient();
                                    Request request = new Request.Builder()
                                            .post(body)
                                            .url("http://www.teashop.example:8084/api/tea/deletepackagetea")
                                            .addHeader("jwtToken", MyToken.getToken())
                                            .build();
                                    client.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            WidgetUtil.showDialogOnUiThread(BrowsePackageTeaActivity.this, "删除失败，请检查网络设置！");
                                        }
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // Success needs both a 2xx status and a result field
                                            // equal to the string "0". Parsing with Map.class
                                            // turns a JSON number 0 into the Double 0.0, so only a
                                            // textual "0" passes; anything else shows the
                                            // delete-failed dialog.
                                            if (!response.isSuccessful() || !"0".equals(gson.fromJson(response.body().string(), Map.class).get("result"))) {
                                                onFailure(call, new IOException("not deleted"));
                                                return;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The row is removed only after the server confirms,
                                                    // using the position captured when the button was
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
                    });
                }
                // The reply's last flag decides whether the adapter should ask for more when the
                // user reaches the end of the list.
                isLoadMore = !object.get("last").getAsBoolean();
                isLastPage = object.get("last").getAsBoolean();
                // Binding the listener to recyclerView lets the adapter fire it when the list is
                // scrolled to its end. currentNumber is advanced first, so loadMore requests the
                // following page.
                browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        loadMore();
                    }
                }, recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter and layout manager are attached here because RecyclerView
                        // must be changed on the UI thread.
                        recyclerView.setAdapter(browseTeaAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                                LinearLayoutManager.VERTICAL,
                                false));
                        // The count check stops repeated reloads, such as on each onResume or
                        // search, from stacking extra dividers.
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        }


                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, and HTTP errors forwarded from onResponse, show a dialog saying
                // loading failed and asking the user to check network settings.
                WidgetUtil.showDialogOnUiThread(BrowsePackageTeaActivity.this, "加载数据失败，请检查网络设置！");
            }
        });
    }

    /**
     * Fetches page currentNumber of the unfiltered list and appends it to the current adapter. It
     * is called only from the load-more listener set in getData, which has already advanced
     * currentNumber.
     */
    void loadMore() {
        FormBody body = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", currentNumber + "")
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url("http://www.teashop.example:8084/api/tea/browsepackagetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();

                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                // read object
                JsonObject object = (JsonObject) parser.parse(result);
                // read Arrays - list
                JsonArray arr_json = object.getAsJsonArray("content");

                totalPage = object.get("totalPages").getAsInt();

                // assign the value to the pagination info of total page and current page number
                JsonObject pageableObj = object.getAsJsonObject("pageable");
                // The page number the server echoes replaces the local one, so the next increment
                // starts from the page actually returned.
                currentNumber= pageableObj.get("pageNumber").getAsInt();

                // assign to the two properties
                isLoadMore = !object.get("last").getAsBoolean();
                isLastPage = object.get("last").getAsBoolean();

                final List<PackageTeaProduct> packageTeaProducts = gson.fromJson(arr_json.toString(), new TypeToken<List<PackageTeaProduct>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadMore) {
                            isLoadMore=false;
                            // The page's items are added after the rows already shown.
                            browseTeaAdapter.addData(packageTeaProducts);

                        } else {
                            browseTeaAdapter.addData(packageTeaProducts);
                        }
                        // On the last page, loadMoreEnd(true) stops further load-more requests and
                        // hides the footer. Otherwise, loadMoreComplete lets the next scroll to
                        // the end fire the listener again.
                        if(isLastPage){
                            // notify successfully end the loading progress
                            browseTeaAdapter.loadMoreEnd(true);
                        }else{
                            // notify the loading process complete, prepare to loading more
                            browseTeaAdapter.loadMoreComplete();
                        }
                    }

                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // Any failure while appending a page shows the same loading-failed dialog as the
                // first load.
                WidgetUtil.showDialogOnUiThread(BrowsePackageTeaActivity.this, "加载数据失败，请检查网络设置！");
            }
        });
    }


    /**
     * Same flow as getData, but against querypackagetea with the query text. query is final so the
     * load-more listener can keep sending it for later pages of the same search.
     */
    void queryData(final String query) {
        FormBody body = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("query", query)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url("http://www.teashop.example:8084/api/tea/querypackagetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();

        client.newCall(request).enqueue(new Callback() {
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
                // read object
                JsonObject object = (JsonObject) parser.parse(result);
                // read Arrays - list
                JsonArray arr_json = object.getAsJsonArray("content");
                List<PackageTeaProduct> manyTeas = gson.fromJson(arr_json.toString(), new TypeToken<List<PackageTeaProduct>>() {}.getType());
                Log.d(TAG, "onResponse: " + manyTeas);

                // assign the value to the pagination info of total page and current page number
                JsonObject pageableObj = object.getAsJsonObject("pageable");
                totalPage = object.get("totalPages").getAsInt();
                currentNumber= pageableObj.get("pageNumber").getAsInt();
                Log.d(TAG, "onResponse: " + totalPage + "currentNumber" + currentNumber);
                // A new adapter replaces whatever list was showing, so search results start fresh
                // from the server's reported page.
                browseTeaAdapter = new BrowsePackageTeaAdapter(manyTeas, is_select_tea);
                if (is_select_tea) {
                    browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            switch (view.getId()) {
                                case R.id.button_select:
                                    // a new intent to pass the data
                                    Intent data = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("packagetea", (PackageTeaProduct) adapter.getData().get(position));
                                    data.putExtras(bundle);
                                    setResult(RESULT_OK, data);
                                    finish();    // close current activity
                                    break;
                            }
                        }
                    });
                } else {
                    // Browse mode reuses the listener built in getData's reply, so results get the
                    // same detail and delete actions.
                    browseTeaAdapter.setOnItemChildClickListener(browseListener);
                }
                isLoadMore = !object.get("last").getAsBoolean();
                isLastPage = object.get("last").getAsBoolean();
                // Later pages of a search come from queryLoadMore with the same query, not from
                // loadMore.
                browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        queryLoadMore(query);
                    }
                }, recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseTeaAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                                LinearLayoutManager.VERTICAL,
                                false));
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        }


                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowsePackageTeaActivity.this, "加载数据失败，请检查网络设置！");
            }
        });


    }

    /**
     * Like loadMore, but also sends the query so that later pages belong to the same search.
     */
    void queryLoadMore(final String query) {
        FormBody body = new FormBody.Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", currentNumber + "")
                .add("query", query)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url("http://www.teashop.example:8084/api/tea/querypackagetea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();

                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                // read object
                JsonObject object = (JsonObject) parser.parse(result);
                // read Arrays - list
                JsonArray arr_json = object.getAsJsonArray("content");

                totalPage = object.get("totalPages").getAsInt();

                // assign the value to the pagination info of total page and current page number
                JsonObject pageableObj = object.getAsJsonObject("pageable");
                // The echoed page number replaces the local one, keeping the next increment
                // aligned with the server.
                currentNumber= pageableObj.get("pageNumber").getAsInt();

                // assign to the two properties
                isLoadMore = !object.get("last").getAsBoolean();
                isLastPage = object.get("last").getAsBoolean();

                final List<PackageTeaProduct> packageTeaProducts = gson.fromJson(arr_json.toString(), new TypeToken<List<PackageTeaProduct>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadMore) {
                            isLoadMore=false;
                            browseTeaAdapter.addData(packageTeaProducts);

                        } else {
                            browseTeaAdapter.addData(packageTeaProducts);
                        }
                        // As in loadMore, the last page ends load-more, and any other page re-arms
                        // it.
                        if(isLastPage){
                            // notify successfully end the loading progress
                            browseTeaAdapter.loadMoreEnd(true);
                        }else{
                            // notify the loading process complete, prepare to loading more
                            browseTeaAdapter.loadMoreComplete();
                        }
                    }

                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowsePackageTeaActivity.this, "加载数据失败，请检查网络设置！");
            }
        });
    }

    /**
     * Runs after onCreate and on every return to this screen, reloading the unfiltered list so it
     * reflects the server's current data. It also replaces any search results that were on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }
}
