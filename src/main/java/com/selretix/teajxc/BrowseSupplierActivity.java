/*
 * Shows suppliers from the server, paged when browsing and as one unpaged list when searching by
 * name or phone. From each row the user can pick the supplier as the activity result, edit it, or
 * view its purchase records. onResume and closing the search box call getData(null), and
 * submitting text calls getData(query). getData installs a new adapter and, in browse mode only,
 * registers a load-more listener that increments currentNumber and calls loadMore to append the
 * next page. OkHttp callbacks run on a background thread and switch to the main thread for adapter
 * changes.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.BrowseSupplierAdapter;
import com.selretix.teajxc.bean.Supplier;
import com.selretix.teajxc.configuration.NetWorkConf;
import com.selretix.teajxc.utils.MyToken;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseSupplierActivity extends AppCompatActivity {
    private static final String TAG = "BrowseSupplierActivity";
    MaterialToolbar mtb;
    SearchView searchView;
    RecyclerView recyclerView;
    BrowseSupplierAdapter browseSupplierAdapter;
    /**
     * When true, rows offer a choose button that returns the supplier as the activity result.
     */
    boolean is_select_supplier;

    //分页加载
    int currentNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_browse_supplier);
        mtb = findViewById(R.id.mtb_browse_supplier);
        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        // Searching runs only when the user submits, never on each keystroke.
        searchView.setSubmitButtonEnabled(true);
        //设置searchView的提示文字
        searchView.setQueryHint("名字或手机号");
        //读取是否为选择供应商模式（采购单沿用客户的键名）
        is_select_supplier = getIntent().getExtras().getBoolean("is_select_customer", false);
        recyclerView = findViewById(R.id.rv_supplier);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Only wires the listeners; the first load happens in onResume.
        initSearchView();
    }

    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitted text goes to the query endpoint, whose reply is a plain list with no
                // paging.
                getData(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search returns to paged browsing from the first page.
                getData(null);
                return false;
            }
        });
    }

    //与后台交互获取数据，query 为 null 时分页浏览，否则查询（不分页）
    void getData(final String query) {
        FormBody formBody;
        String url;
        // Browse sends an empty form, leaving the page to the server's default, while a search
        // sends only the query field.
        if (query == null) {
            formBody = new FormBody.Builder().build();
            url = NetWorkConf.baseURL + "/api/supplier/browse";
        } else {
            formBody = new FormBody.Builder().add("query", query).build();
            url = NetWorkConf.baseURL + "/api/supplier/query";
        }
        Request request = new Request.Builder().post(formBody)
                .url(url)
                .addHeader("jwtToken", MyToken.getToken()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string, because how it is parsed depends on the mode.
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                Gson gson = new Gson();
                final List<Supplier> supplierList;
                // Browse replies are page objects (content plus pageable.pageNumber), while search
                // replies are a bare JSON array parsed straight into the list.
                if (query == null) {
                    JsonObject object = (JsonObject) new JsonParser().parse(result);
                    supplierList = gson.fromJson(object.getAsJsonArray("content").toString(), new TypeToken<List<Supplier>>() {
                    }.getType());
                    // Only browse mode updates currentNumber. Search mode never reads it, since it
                    // registers no load-more listener.
                    currentNumber = object.getAsJsonObject("pageable").get("pageNumber").getAsInt();
                } else {
                    supplierList = gson.fromJson(result, new TypeToken<List<Supplier>>() {
                    }.getType());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh adapter replaces the old one on each load, dropping any pages
                        // loaded before.
                        browseSupplierAdapter = new BrowseSupplierAdapter(supplierList, is_select_supplier);
                        browseSupplierAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                Supplier supplier = (Supplier) adapter.getData().get(position);
                                switch (view.getId()) {
                                    case R.id.btn_choose://选择供应商
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("customer", supplier);
                                        intent.putExtras(bundle);
                                        // RESULT_OK carries the supplier extra back to the caller,
                                        // and the screen then closes.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        break;
                                    case R.id.btn_modify://修改供应商
                                        // Passing the supplier makes CreateSupplierActivity edit
                                        // it instead of creating one; onResume here reloads the
                                        // list once that screen closes.
                                        Intent intent1 = new Intent(BrowseSupplierActivity.this, CreateSupplierActivity.class);
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putSerializable("supplier", supplier);
                                        intent1.putExtras(bundle1);
                                        startActivity(intent1);
                                        break;
                                    case R.id.btn_browse_record://浏览供应商采购记录
                                        Intent intent2 = new Intent(BrowseSupplierActivity.this, BrowsePurchaseOrderActivity.class);
                                        Bundle bundle2 = new Bundle();
                                        // Opens the purchase order list with is_select_tea set to
                                        // true, together with the supplier.
                                        bundle2.putBoolean("is_select_tea", true);
                                        bundle2.putSerializable("supplier", supplier);
                                        intent2.putExtras(bundle2);
                                        startActivity(intent2);
                                        break;
                                }
                            }
                        });
                        //查询结果不分页，只有浏览时加载更多
                        if (query == null) {
                            browseSupplierAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    currentNumber++;
                                    loadMore();
                                }
                            }, recyclerView);
                        }
                        recyclerView.setAdapter(browseSupplierAdapter);
                    }
                });
            }
        });
    }

    /**
     * Requests page currentNumber from the browse endpoint and appends it. It is reached only from
     * the browse-mode listener, after currentNumber has been incremented. Example: the first load
     * reports page 0, scrolling to the end sets 1, and this posts pageNum=1.
     */
    void loadMore() {
        FormBody formBody = new FormBody.Builder().add("pageNum", "" + currentNumber).build();
        Request request = new Request.Builder().post(formBody)
                .url(NetWorkConf.baseURL + "/api/supplier/browse")
                .addHeader("jwtToken", MyToken.getToken()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject object = (JsonObject) new JsonParser().parse(response.body().string());
                // Adopts the page index the server reports, so the next increment continues from
                // it.
                currentNumber = object.getAsJsonObject("pageable").get("pageNumber").getAsInt();
                // When last is true, load more stops; otherwise the trigger is re-armed for the
                // next scroll to the end.
                final boolean isLastPage = object.get("last").getAsBoolean();
                final List<Supplier> supplierList = new Gson().fromJson(object.getAsJsonArray("content").toString(), new TypeToken<List<Supplier>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        browseSupplierAdapter.addData(supplierList);
                        if (isLastPage) {
                            browseSupplierAdapter.loadMoreEnd(true);
                        } else {
                            browseSupplierAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads in browse mode each time the screen returns, for example after a supplier is edited,
     * so changes appear; any active search is dropped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData(null);
    }
}
