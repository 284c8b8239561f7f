/*
 * Shows a list of initial tea records fetched from a server, either for browsing with detail and
 * delete buttons or for picking one record to return to the caller. getData and queryData each
 * post a form request carrying the JWT header, build a fresh adapter from the first page of a
 * paged JSON reply and install it on the RecyclerView on the UI thread. loadMore and queryLoadMore
 * append later pages when the adapter asks for more. The fields currentNumber, isLoadMore,
 * isLastPage and browseListener carry paging state and the browse click handler between OkHttp
 * callbacks that run on worker threads, and onResume reloads the first page each time the screen
 * returns.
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
import com.selretix.teajxc.adapter.BrowseInitialTeaAdapter;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.PurchaseOrder;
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
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screen with two modes chosen by the is_select_tea extra: browse mode offers detail and delete
 * per row, select mode offers one select button that returns the row to the caller.
 */
public class BrowseInitialTeaActivity extends AppCompatActivity {

    MaterialToolbar mtb;
    SearchView searchView;
    RecyclerView recyclerView;
    BrowseInitialTeaAdapter browseTeaAdapter;
    /**
     * Set by getData in browse mode at the same moment it is attached, then reused by queryData so
     * search results get the same detail and delete handling without rebuilding it.
     */
    BaseQuickAdapter.OnItemChildClickListener browseListener;
    /**
     * Read from the starting intent; when true the adapter shows select buttons and a pick ends
     * the activity with RESULT_OK.
     */
    boolean is_select_tea = false;
    /**
     * Kept as an Integer so toString() gives the form value directly, for example "1" in browse
     * mode.
     */
    Integer type = 0;
    /**
     * Copied from each reply's "totalPages" field.
     */
    int totalPage = 0;
    /**
     * Page number used for the next load-more request; it is bumped by the load-more listener
     * before the request and then overwritten by the page number the server reports back.
     */
    int currentNumber = 0;
    /**
     * Set to the opposite of the reply's "last" flag after every page is received.
     */
    boolean isLoadMore = true;
    /**
     * Mirrors the reply's "last" flag and decides whether the adapter ends paging or waits for
     * another load-more.
     */
    boolean isLastPage = true;
    List<InitialTea> initialTeas = new ArrayList<>();

    private static final String TAG = "BrowseInitialTeaActivit";

    /**
     * Sets up the toolbar and search, reads the mode, then asks for the first page. onResume also
     * calls getData, so on first start two first-page requests go out and the reply handled last
     * supplies the installed adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_initial_tea);
        // The theme's action bar is hidden so that the MaterialToolbar acts as the only bar.
        getSupportActionBar().hide();

        mtb = findViewById(R.id.tea_browse_initial_tea_mtb);
        // The search menu must be inflated here so its item and action view exist for the lookup
        // that follows.
        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The SearchView is the action view of the inflated search menu item, so this line depends
        // on inflateMenu having run first.
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("编号或名称");

        // Callers must start this screen with an extras bundle, since getExtras() returns null
        // without one and this line would then throw.
        is_select_tea = getIntent().getExtras().getBoolean("is_select_tea", false);
        // browse type sent to the server: 2 when picking a tea, 1 when browsing
        type = is_select_tea ? 2 : 1;

        recyclerView = findViewById(R.id.rv_browse_tea);
        // Listeners are wired before the first load so a submit or close made while the first page
        // is loading is already handled.
        initSearchView();
        getData();
    }

    /**
     * Non-empty submits run a filtered search; closing the search view reloads the unfiltered list
     * from its first page.
     */
    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty submits are ignored, so the current list stays as it is.
                if (!TextUtils.isEmpty(query)) {
                    queryData(query);
                }
                // Returning false keeps SearchView's default submit handling in place.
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
                getData();
                // Returning false lets SearchView clear and dismiss its field as usual after the
                // reload has been started.
                return false;
            }
        });
    }

    /**
     * Requests the first unfiltered page and rebuilds the list from it. Only browse_tea_type is
     * sent, with no pageNum, so the server decides which page comes first; the page number it
     * reports back becomes the base for later load-more calls.
     */
    void getData() {
        RequestBody requestBody = new FormBody
                .Builder()
                .add("browse_tea_type", type.toString())
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request
                .Builder()
                .post(requestBody)
                .url("http://www.server.example:8084/api/tea/browseinitialtea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        // Both callbacks run on an OkHttp worker thread, which is why every view change below is
        // posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowseInitialTeaActivity.this, "加载数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Non-2xx replies go through the same failure path as network errors, so
                        // the user sees one failure message for both.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // The body can be read only once, so it is kept in data and parsed from
                        // there.
                        String data = response.body().string();

                        Log.d(TAG, "onResponse: " + data);
                        Gson gson = new Gson();
                        // The reply must be a JSON object holding a "content" array, a "pageable"
                        // object with "pageNumber", and "totalPages" and "last" fields; if a key
                        // is missing, the calls that read it throw on this worker thread.
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(data);
                        List<InitialTea> content = gson.fromJson(jsonObject.getAsJsonArray("content").toString(), new TypeToken<List<InitialTea>>() {
                        }.getType());
                        Log.d(TAG, "onResponse: " + content);
                        JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                        totalPage = jsonObject.get("totalPages").getAsInt();
                        // Resetting currentNumber here means a later load-more asks for the page
                        // after the one the server reports, not after a value left by an earlier
                        // search.
                        currentNumber = pageable.get("pageNumber").getAsInt();

                        // Every first-page load creates a new adapter, so the previous rows and
                        // load-more state are replaced rather than extended.
                        browseTeaAdapter = new BrowseInitialTeaAdapter(content, is_select_tea);

                        if (is_select_tea) {
                            browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Only the select button ends the pick; clicks on other child
                                    // views of a row are ignored in this mode.
                                    if (view.getId() == R.id.button_select) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        // The position indexes the adapter's current data, which
                                        // includes any pages appended by load-more.
                                        InitialTea initialTea = (InitialTea) adapter.getData().get(position);
                                        bundle.putSerializable("initialTea", initialTea);
                                        intent.putExtras(bundle);
                                        // The chosen record goes back to the caller under the
                                        // "initialTea" key before the activity closes.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // The assignment inside the call stores this listener in
                            // browseListener, which is how queryData gets the same browse
                            // behaviour.
                            browseTeaAdapter.setOnItemChildClickListener(browseListener = new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    InitialTea initialTea = (InitialTea) adapter.getData().get(position);
                                    switch (view.getId()) {
                                        case R.id.button_browse_detail:
                                            // A source of 1 opens InitialStageActivity with the
                                            // record itself; any other source is treated as
                                            // bought-in tea and fetched as a purchase order first.
                                            if (initialTea.getSource().byteValue() == 1) {
                                                Intent intent = new Intent(BrowseInitialTeaActivity.this, InitialStageActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("initialTeaBrowse", browseTeaAdapter.getData().get(position));
                                                // isNewCreated is passed as false next to the
                                                // existing record for the target screen.
                                                bundle.putBoolean("isNewCreated", false);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            } else {
                                                // tea bought in: open the purchase order it came from
                                                Gson gson = new GsonBuilder()
                                                        .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                                        .create();
                                                RequestBody requestBody = new FormBody
                                                        .Builder()
                                                        .add("purchaseorderid", gson.toJson(initialTea.getPurchaseOrderId()))
                                                        .build();
                                                OkHttpClient okHttpClient = new OkHttpClient();
                                                Request request = new Request
                                                        .Builder()
                                                        .post(requestBody)
                                                        .url("http://www.server.example:8084/api/purchaseorder/querybyid")
                                                        .addHeader("jwtToken", MyToken.getToken())
                                                        .build();
                                                okHttpClient.newCall(request).enqueue(
                                                        new Callback() {

                                                            @Override
                                                            public void onFailure(Call call, IOException e) {
                                                                WidgetUtil.showDialogOnUiThread(BrowseInitialTeaActivity.this, "加载数据失败，请检查网络设置！");
                                                            }

                                                            @Override
                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                if (!response.isSuccessful()) {
                                                                    onFailure(call, new IOException("HTTP " + response.code()));
                                                                    return;
                                                                }
                                                                // This callback runs on a worker thread, so the body
                                                                // is read here and decoded before the next screen is
                                                                // started.
                                                                String data = response.body().string();
                                                                // The reply is decoded twice: first into a Map,
                                                                // whose "purchaseOrder" entry must itself be a JSON
                                                                // string, then that string into a PurchaseOrder. If
                                                                // the entry were an embedded object instead, Gson
                                                                // would give a map and the String cast would throw.
                                                                Map map = gson.fromJson(data, new TypeToken<Map>() {
                                                                }.getType());
                                                                // The same configured gson is used so that timestamp
                                                                // fields in the order parse with the registered
                                                                // adapter.
                                                                PurchaseOrder purchaseOrder = gson.fromJson((String) map.get("purchaseOrder"), PurchaseOrder.class);
                                                                Intent intent = new Intent(BrowseInitialTeaActivity.this, PurchaseActivity.class);
                                                                Bundle bundle = new Bundle();
                                                                // The order is handed to PurchaseActivity under the
                                                                // "purchaseorder" key, together with isNewCreated
                                                                // set to false.
                                                                bundle.putSerializable("purchaseorder", purchaseOrder);
                                                                bundle.putBoolean("isNewCreated", false);
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                );
                                            }
                                            break;
                                        case R.id.button_delete:
                                            // The whole row is serialized with the timestamp-aware
                                            // Gson and posted, so the server gets the complete
                                            // record rather than only its id.
                                            Gson gson = new GsonBuilder()
                                                    .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                                    .create();
                                            RequestBody requestBody = new FormBody
                                                    .Builder()
                                                    .add("initialtea", gson.toJson(adapter.getData().get(position)))
                                                    .build();
                                            OkHttpClient okHttpClient = new OkHttpClient();
                                            Request request = new Request
                                                    .Builder()
                                                    .post(requestBody)
                                                    .url("http://www.server.example:8084/api/tea/deleteinitialtea")
                                                    .addHeader("jwtToken", MyToken.getToken())
                                                    .build();
                                            okHttpClient.newCall(request).enqueue(
                                                    new Callback() {

                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            WidgetUtil.showDialogOnUiThread(BrowseInitialTeaActivity.this, "删除失败，请检查网络设置！");
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {
                                                            // Success needs a 2xx status and a "result" member
                                                            // equal to the string "0". Gson reads a JSON string
                                                            // "0" as the String "0", which matches; a bare
                                                            // number 0 would come back as the Double 0.0 and
                                                            // count as a failure, showing the delete-failed
                                                            // message.
                                                            if (!response.isSuccessful() || !"0".equals(gson.fromJson(response.body().string(), Map.class).get("result"))) {
                                                                onFailure(call, new IOException("not deleted"));
                                                                return;
                                                            }
                                                            // The row is removed only after the server confirms,
                                                            // and on the UI thread because adapter changes
                                                            // redraw the list.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The position was captured when the button was
                                                                    // clicked, so it refers to the row list as it was at
                                                                    // that moment.
                                                                    adapter.remove(position);
                                                                    adapter.notifyItemMoved(position, position);
                                                                }
                                                            });

                                                        }
                                                    }
                                            );
                                            break;
                                    }
                                }
                            });
                        }
                        // Reading "last" twice keeps isLoadMore and isLastPage as opposites: a
                        // reply with last=false gives isLoadMore=true and isLastPage=false.
                        isLoadMore = jsonObject.get("last").getAsBoolean() ? false : true;
                        isLastPage = jsonObject.get("last").getAsBoolean();
                        // The listener is bound to recyclerView; each scroll to the end bumps
                        // currentNumber and fetches the next unfiltered page.
                        browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                            @Override
                            public void onLoadMoreRequested() {
                                currentNumber++;

                                loadMore();
                            }
                        }, recyclerView);
                        // Installing the adapter touches views, so it is posted to the UI thread
                        // after the adapter and listeners are fully set up.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(browseTeaAdapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                // getData and queryData reinstall the adapter many times, and
                                // without this check each reload would stack one more divider line
                                // between rows.
                                if (recyclerView.getItemDecorationCount() == 0) {
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Fetches the page numbered currentNumber and appends it. For example, if the first reply
     * reported page 0, the listener bumps the counter to 1 and this sends pageNum=1 with the same
     * browse type.
     */
    void loadMore() {
        RequestBody requestBody = new FormBody
                .Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", "" + currentNumber)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request
                .Builder()
                .post(requestBody)
                .url("http://www.server.example:8084/api/tea/browseinitialtea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowseInitialTeaActivity.this, "加载数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String data = response.body().string();

                        Gson gson = new Gson();
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(data);
                        JsonArray contentJsonArray = jsonObject.getAsJsonArray("content");
                        totalPage = jsonObject.get("totalPages").getAsInt();
                        JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                        // The counter is replaced by the page the server actually returned, so the
                        // next bump starts from that page.
                        currentNumber = pageable.get("pageNumber").getAsInt();

                        isLoadMore = jsonObject.get("last").getAsBoolean() ? false : true;
                        isLastPage = jsonObject.get("last").getAsBoolean();

                        // The page rows are decoded on the worker thread so that only the append
                        // runs on the UI thread.
                        List<InitialTea> initialTeaList = gson.fromJson(contentJsonArray.toString(), new TypeToken<List<InitialTea>>() {
                        }.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Either branch appends the new rows after the rows already shown;
                                // the first branch also clears isLoadMore.
                                if (isLoadMore) {
                                    isLoadMore = false;
                                    browseTeaAdapter.addData(initialTeaList);
                                } else {
                                    browseTeaAdapter.addData(initialTeaList);
                                }
                                // On the last page loadMoreEnd(true) stops further load-more
                                // requests; otherwise loadMoreComplete lets the next scroll to the
                                // end fire the listener again.
                                if (isLastPage) {
                                    browseTeaAdapter.loadMoreEnd(true);
                                } else {
                                    browseTeaAdapter.loadMoreComplete();
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Same flow as getData but posts the query text to the query endpoint, and its load-more
     * listener pages through results for that same query.
     */
    void queryData(String query) {
        RequestBody requestBody = new FormBody
                .Builder()
                .add("browse_tea_type", type.toString())
                .add("query", query)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request
                .Builder()
                .post(requestBody)
                .url("http://www.server.example:8084/api/tea/queryinitialtea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowseInitialTeaActivity.this, "加载数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String data = response.body().string();
                        Log.d(TAG, "onResponse: " + data);
                        Gson gson = new Gson();
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(data);
                        List<InitialTea> content = gson.fromJson(jsonObject.getAsJsonArray("content").toString(), new TypeToken<List<InitialTea>>() {
                        }.getType());
                        Log.d(TAG, "onResponse: " + content);
                        JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                        totalPage = jsonObject.get("totalPages").getAsInt();
                        currentNumber = pageable.get("pageNumber").getAsInt();
                        // A new adapter replaces the current list, so the results of a search are
                        // shown from their first page only.
                        browseTeaAdapter = new BrowseInitialTeaAdapter(content, is_select_tea);

                        if (is_select_tea) {
                            browseTeaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    if (view.getId() == R.id.button_select) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        InitialTea initialTea = (InitialTea) adapter.getData().get(position);
                                        bundle.putSerializable("initialTea", initialTea);
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // Browse mode reuses the listener built by getData, so detail and
                            // delete work on search results the same way they do on the full list.
                            browseTeaAdapter.setOnItemChildClickListener(browseListener);
                        }
                        isLoadMore = jsonObject.get("last").getAsBoolean() ? false : true;
                        isLastPage = jsonObject.get("last").getAsBoolean();
                        browseTeaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                            @Override
                            public void onLoadMoreRequested() {
                                currentNumber++;
                                // The query string is captured by this listener, so every later
                                // page keeps the same filter until a new search or a reload
                                // replaces the adapter.
                                queryLoadMore(query);
                            }
                        }, recyclerView);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(browseTeaAdapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                if (recyclerView.getItemDecorationCount() == 0) {
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Fetches page currentNumber of the filtered results, sending the browse type, the page number
     * and the query together so the server pages the same result set.
     */
    void queryLoadMore(String query) {
        RequestBody requestBody = new FormBody
                .Builder()
                .add("browse_tea_type", type.toString())
                .add("pageNum", "" + currentNumber)
                .add("query", query)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request
                .Builder()
                .post(requestBody)
                .url("http://www.server.example:8084/api/tea/queryinitialtea")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(BrowseInitialTeaActivity.this, "加载数据失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        String data = response.body().string();

                        Gson gson = new Gson();
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(data);
                        JsonArray contentJsonArray = jsonObject.getAsJsonArray("content");
                        totalPage = jsonObject.get("totalPages").getAsInt();
                        JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                        // As in loadMore, the server's reported page number replaces the counter
                        // that the listener had bumped before this request.
                        currentNumber = pageable.get("pageNumber").getAsInt();

                        isLoadMore = jsonObject.get("last").getAsBoolean() ? false : true;
                        isLastPage = jsonObject.get("last").getAsBoolean();

                        List<InitialTea> initialTeaList = gson.fromJson(contentJsonArray.toString(), new TypeToken<List<InitialTea>>() {
                        }.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoadMore) {
                                    isLoadMore = false;
                                    browseTeaAdapter.addData(initialTeaList);
                                } else {
                                    browseTeaAdapter.addData(initialTeaList);
                                }
                                // Ends paging when the filtered results report last=true;
                                // otherwise it waits for the next scroll to the end.
                                if (isLastPage) {
                                    browseTeaAdapter.loadMoreEnd(true);
                                } else {
                                    browseTeaAdapter.loadMoreComplete();
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Each return to this screen, for example back from the stage or purchase screen, reloads the
     * first page so changes made there appear, and any pages loaded earlier are dropped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }
}
