/*
 * Shows the accounts handed over by the previous screen and logs in with the one the user picks.
 * The account list comes in as an intent extra and feeds the RecyclerView adapter. Tapping a row's
 * login button posts that row's account id, user id and phone, then saves the returned jwtToken
 * under "token" in the "config" preferences. Only then is a second request sent with the user id,
 * which returns the permission list. That list, with the account name and type, is bundled into an
 * intent that opens FirstPageActivity and closes this screen.
 */
package com.selretix.teajxc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.ChooseAccountAdapter;
import com.selretix.teajxc.bean.AccountAvailable;
import com.selretix.teajxc.bean.UserPermissionItem;
import com.selretix.teajxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AccountChooseActivity extends AppCompatActivity {


    private static final String TAG = "AccountChooseActivity";

    RecyclerView recyclerView;
    MaterialToolbar mtb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_choose);

        // The layout's own MaterialToolbar stands in for the action bar, so the default bar is
        // hidden.
        getSupportActionBar().hide();

        //获取上层发送过来的非持久化数据
        Bundle bundle = getIntent().getExtras();

        recyclerView = findViewById(R.id.rv_choose_account);

        mtb = findViewById(R.id.choose_account_page_mtb);
        // The back arrow just finishes this screen, returning to whatever started it.
        mtb.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountChooseActivity.this.finish();
            }
        });

        // The starting intent must carry extras holding a List<AccountAvailable> under
        // "AvailableAccount". With no extras, bundle is null and this line throws; the unchecked
        // cast trusts the caller about the element type.
        List<AccountAvailable> accountAvailables= (List<AccountAvailable>) bundle.getSerializable("AvailableAccount");

        ChooseAccountAdapter chooseAccountAdapter = new ChooseAccountAdapter(accountAvailables);
        // The same accountAvailables list backs the adapter, so the click position indexes
        // straight into it to find the chosen row's ids.
        chooseAccountAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                switch (viewId){
                    // Only the login button is handled; any other child view click falls through
                    // and does nothing.
                    case R.id.button_choose_account_login:
                        //提交userId accountId给后端登录，得到jwtToken
                        RequestBody requestBody = new FormBody.Builder()
                                .add("accountId", accountAvailables.get(position).getAccount_id().toString())
                                .add("userId", accountAvailables.get(position).getUser_id().toString())
                                .add("userPhone", accountAvailables.get(position).getUser_phone())
                                .build();
                        OkHttpClient okHttpClient = new OkHttpClient();

                        Request request = new Request.Builder()
                                .post(requestBody)
                                .url("http://api.server.example:8084/api/user/jwttoken").build();

                        // enqueue runs the call asynchronously, and both callbacks run on OkHttp's
                        // worker threads, not the UI thread.
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                Gson gson = new Gson();
                                // string() reads and consumes the whole body, so it can be read
                                // only once.
                                String single_json_str = response.body().string();
                                // Gson parses into a raw HashMap, so a JSON string field such as
                                // "jwtToken" comes back as a String value and can be read by key.
                                Map<String, String> single_map = gson.fromJson(single_json_str, HashMap.class);

                                //把jwtToken放进sharedPreferences
                                SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("config",Context.MODE_PRIVATE).edit();
                                editor.putString("token", single_map.get("jwtToken"));
                                // commit writes synchronously. The token is therefore saved before
                                // the permission request below is built, and since this runs on a
                                // worker thread it does not stall the UI.
                                editor.commit();

                                //发送userId给后端，得到权限列表，并跳转到主界面
                                RequestBody requestBody2 = new FormBody.Builder()
                                        .add("userId", accountAvailables.get(position).getUser_id().toString())
                                        .build();
                                OkHttpClient okHttpClient2 = new OkHttpClient();

                                Request request2 = new Request.Builder()
                                        .post(requestBody2)
                                        .url("http://api.server.example:8084/api/user/permission")
                                        .build();

                                // This request is only issued from inside the token reply's
                                // callback, so the two calls always run one after the other.
                                okHttpClient.newCall(request2).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(@NonNull Call call, @NonNull IOException e) {

                                    }

                                    @Override
                                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                                        //解析Json拿到List<UserPermission>后装进intent
                                        String user_permission_json_str = response.body().string();
                                        // The Timestamp adapter and date pattern let any time
                                        // fields in the permission items parse into Timestamp
                                        // objects.
                                        Gson gson = new GsonBuilder()
                                                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                                        Map<String, Object> map = gson.fromJson(user_permission_json_str, Map.class);

                                        // The "permission" value is itself a JSON string nested in
                                        // the outer object, so it is parsed a second time.
                                        // TypeToken keeps the List<UserPermissionItem> element
                                        // type that a plain class literal would lose.
                                        List<UserPermissionItem> userPermissionItems = gson.fromJson((String) map.get("permission"), new TypeToken<List<UserPermissionItem>>(){}.getType());

                                        //装进intent
                                        String accountName = accountAvailables.get(position).getAccount_name();
                                        int account_type = accountAvailables.get(position).getAccount_type();
                                        Intent intent = new Intent(AccountChooseActivity.this,FirstPageActivity.class);
                                        // CLEAR_TOP removes any activities above an existing
                                        // FirstPageActivity in the task. NEW_TASK is needed
                                        // because this start is made from a background thread's
                                        // callback.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Bundle permissionBundle = new Bundle();
                                        // The cast is needed because List itself is not
                                        // Serializable. Gson builds an ArrayList for a List type,
                                        // which is Serializable.
                                        permissionBundle.putSerializable("permission",(Serializable) userPermissionItems);
                                        permissionBundle.putString("accountName",accountName);
                                        permissionBundle.putInt("accountType",account_type);
                                        intent.putExtras(permissionBundle);

                                        //跳转到FirstPageActivity
                                        AccountChooseActivity.this.startActivity(intent);

                                        //结束这个activity
                                        AccountChooseActivity.this.finish();

                                    }
                                });
                            }
                        });


                        break;
                }
            }
        });
        recyclerView.setAdapter(chooseAccountAdapter);
        // Rows stack vertically, with a divider drawn between them.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getApplicationContext(),
                DividerItemDecoration.VERTICAL));
        // Logs the account list that was received.
        Log.d(TAG, "onCreate: "+accountAvailables.toString());






    }
}
