/*
 * Shows a customer list fetched over HTTP, either as a paged browse when no search text is given
 * or as an unpaged query for a submitted search. onCreate reads the selection-mode flag and wires
 * the toolbar's search view. getData then builds a fresh adapter from each response and installs
 * it on the RecyclerView on the UI thread. In browse mode the adapter's load-more callback
 * increments currentNumber and calls loadMore, which appends the next page and writes the paging
 * fields (totalPages, pageable.pageNumber, last) back into the shared fields. Row buttons return
 * the chosen customer as the activity result, open the edit screen, or open the customer's sale
 * orders.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.BrowseCustomerAdapter;
import com.selretix.teajxc.bean.Customer;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseCustomerActivity extends AppCompatActivity {
    private static final String TAG = "BrowseCustomerActivity";
    MaterialToolbar mtb;
    SearchView searchView;
    RecyclerView recyclerView;
    BrowseCustomerAdapter browseCustomerAdapter;
    /**
     * Set from the launching intent in getType and handed to every adapter that getData builds.
     */
    Boolean is_select_customer;

    //分页加载
    int totalPage = 0;
    /**
     * Page index taken from the server's pageable.pageNumber; incremented before each loadMore
     * request, then overwritten with the page the server actually returned.
     */
    int currentNumber = 0;
    /**
     * Both flags are set from the response's last field, with isLoadMore as its negation;
     * isLastPage decides in loadMore whether the adapter stops asking for pages.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;
    int pageSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's MaterialToolbar is used instead of the action bar, so the action bar is
        // hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_browse_customer);
        mtb = findViewById(R.id.mtb_browse_customer);
        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The search item's action view only exists after the menu has been inflated above, so
        // this lookup must come after inflateMenu.
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        //设置searchView的提示文字
        searchView.setQueryHint("名字或手机号");
        //初始化
        getType();
        initRecycler();
        initSearchView();
        // The string "empty" is the marker getData uses to select the unfiltered, paged browse
        // request.
        getData("empty");

    }

    //读取是否为选择客户模式
    private void getType(){
        Intent intent = getIntent();
        // getExtras() must return a bundle, so the activity has to be started with extras; a
        // missing key yields false.
        is_select_customer = intent.getExtras().getBoolean("is_select_customer",false);
    }


    private void initRecycler()
    {
        recyclerView = findViewById(R.id.rv_customer);
    }

    private void initSearchView()
    {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting sends a filtered query; returning false lets the SearchView carry out
                // its default submit action as well.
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
                // Closing the search reloads the unfiltered browse list.
                getData("empty");
                return false;
            }
        });
    }

    //与后台交互获取数据
    void getData(final String query)
    {
        FormBody formBody;
        String url;
        // Browse sends an empty form with no pageNum field, while a search sends the text as the
        // query field to a separate endpoint.
        if (query.equals("empty"))
        {
            //说明没有输入查询信息
            formBody = new FormBody.Builder().build();
            url = "http://api.teashop.example:8084/api/customer/browse";
        }else{
            formBody = new FormBody.Builder().add("query",query).build();
            url = "http://api.teashop.example:8084/api/customer/query";
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody)
                .url(url)
                .addHeader("jwtToken", MyToken.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs enqueue callbacks off the main thread, so any UI work here and below
                // has to be posted to the UI thread.
                WidgetUtil.showDialogOnUiThread(BrowseCustomerActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status is sent through onFailure, so the user sees the same
                    // network dialog as for a connection error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String result = response.body().string();
                Log.d(TAG, "onResponse: "+result);
                Gson gson = new Gson();
                List<Customer> customerList = null;
                // The two endpoints reply in different shapes: browse returns a page object whose
                // content array holds the customers, while query returns a bare JSON array.
                if (query.equals("empty"))
                {
                    //分页加载
                    JsonParser parser = new JsonParser();
                    JsonObject object = (JsonObject) parser.parse(result);
                    JsonArray array = object.getAsJsonArray("content");
                    customerList = gson.fromJson(array.toString(), new TypeToken<List<Customer>>() {
                    }.getType());
                    Log.d(TAG, "onResponse: " + customerList);
                    JsonObject pageable = object.getAsJsonObject("pageable");

                    //分页加载
                    totalPage = object.get("totalPages").getAsInt();
                    currentNumber = pageable.get("pageNumber").getAsInt();
                    isLoadMore = !object.get("last").getAsBoolean();
                    isLastPage = object.get("last").getAsBoolean();
                }else{
                    //没有分页加载
                    customerList = gson.fromJson(result.toString(), new TypeToken<List<Customer>>() {
                    }.getType());
                }
                // A new adapter is built for every response, so earlier rows and earlier load-more
                // state are replaced rather than merged.
                browseCustomerAdapter = new BrowseCustomerAdapter(customerList, is_select_customer);
                browseCustomerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        Customer customer = (Customer) adapter.getData().get(position);
                        switch (view.getId()) {
                            case R.id.btn_choose://选择Customer
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // The customer is put under the key "customer" in the result
                                // intent, and the screen finishes so the caller receives
                                // RESULT_OK.
                                bundle.putSerializable("customer", browseCustomerAdapter.getData().get(position));
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case R.id.btn_modify://修改Customer
                                Intent intent1 = new Intent(BrowseCustomerActivity.this, CreateCustomerActivity.class);
                                Bundle bundle1 = new Bundle();
                                // The edit screen is opened with this customer and this list is
                                // finished, so going back from the edit screen skips this list.
                                bundle1.putBoolean("is_select_customer", true);
                                bundle1.putSerializable("customer", browseCustomerAdapter.getData().get(position));
                                intent1.putExtras(bundle1);
                                startActivity(intent1);
                                finish();
                                break;
                            case R.id.btn_browse_record://浏览客户购买记录
                                Log.d(TAG, "onItemChildClick: 浏览客户购买记录");
                                Intent intent2 = new Intent(BrowseCustomerActivity.this, BrowseSaleOrderActivity.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putBoolean("is_select_tea",true);
                                bundle2.putInt("type",1);//按照消费者进行查看
                                bundle2.putSerializable("customer",customer);
                                intent2.putExtras(bundle2);
                                startActivity(intent2);
                                break;
                        }
                    }
                });

                browseCustomerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        //加载更多列表数据
                        currentNumber++;
                        loadMore();
                    }
                },recyclerView);
                // Search results arrive in a single unpaged response, so load-more is switched off
                // for them.
                if (!query.equals("empty")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            browseCustomerAdapter.setEnableLoadMore(false);
                        }
                    });
                }

                // Attaching the adapter and layout manager touches views, so it must run on the UI
                // thread rather than on the OkHttp callback thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseCustomerAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),DividerItemDecoration.VERTICAL));
                    }
                });
            }
        });
    }


    void loadMore(){
        // Sends the page index as a decimal string; loadMore always targets the browse endpoint,
        // even though only browse results have load-more enabled.
        FormBody formBody = new FormBody.Builder().add("pageNum",""+currentNumber).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody)
                .url("http://api.teashop.example:8084/api/customer/browse")
                .addHeader("jwtToken", MyToken.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WidgetUtil.showDialogOnUiThread(BrowseCustomerActivity.this, "获取数据失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Gson gson = new Gson();
                //得到一个array，转换成JSONArray类型，gson转换成List返回至runOnThread
                JsonParser parser=new JsonParser();
                JsonObject object=(JsonObject) parser.parse(result);
                JsonArray array = object.getAsJsonArray("content");
                // Reads the same page metadata as the first browse response and overwrites the
                // shared paging fields.
                totalPage = object.get("totalPages").getAsInt();
                JsonObject pageable = object.getAsJsonObject("pageable");
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !object.get("last").getAsBoolean();
                isLastPage = object.get("last").getAsBoolean();
                final List<Customer> customerList = gson.fromJson(array.toString(), new TypeToken<List<Customer>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new page is appended to the adapter's existing rows in either
                        // branch.
                        if (isLoadMore)
                        {
                            isLoadMore = false;
                            browseCustomerAdapter.addData(customerList);
                        }else{
                            browseCustomerAdapter.addData(customerList);
                        }
                        // loadMoreEnd stops further load-more requests (true hides the end
                        // footer), while loadMoreComplete lets the adapter ask for the next page
                        // on further scrolling.
                        if (isLastPage)
                        {
                            browseCustomerAdapter.loadMoreEnd(true);
                        }
                        else{
                            browseCustomerAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate on first start as well as on each return, so the list is
        // fetched again from the first page whenever the screen is shown.
        getData("empty");
    }
}
