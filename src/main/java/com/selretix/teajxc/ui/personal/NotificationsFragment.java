/*
 * Shows the signed-in account and user, a user list and an origin-area list, all held in a
 * MyCentreLiveData from the fragment's NotificationsViewModel. onCreateView hands the live data's
 * lists to both adapters, wires the buttons, observes the live data, then calls loadAllInfo. The
 * reply fills the live data on the UI thread, and the observer then rewrites the header and
 * refreshes both adapters. Deletes go through post and remove a row only after the server answers,
 * while added or edited users come back through onActivityResult.
 */
package com.selretix.teajxc.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.selretix.teajxc.AddUserActivity;
import com.selretix.teajxc.R;
import com.selretix.teajxc.SetPwdActivity;
import com.selretix.teajxc.UpgradeActivity;
import com.selretix.teajxc.adapter.BrowseAreaAdapter;
import com.selretix.teajxc.adapter.BrowseUserAdapter;
import com.selretix.teajxc.bean.Account;
import com.selretix.teajxc.bean.OriginArea;
import com.selretix.teajxc.bean.User;
import com.selretix.teajxc.bean.Version;
import com.selretix.teajxc.livedatas.MyCentreLiveData;
import com.selretix.teajxc.utils.MyToken;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 个人中心：账户、用户、产地，添加用户、设置密码、版本升级
 */
public class NotificationsFragment extends Fragment {

    /**
     * One request code serves both ways of opening AddUserActivity, new and edit, so
     * onActivityResult handles them alike.
     */
    private static final int ADD_USER = 1;
    private MyCentreLiveData myCentreLiveData;
    private BrowseUserAdapter browseUserAdapter;
    private BrowseAreaAdapter browseAreaAdapter;
    /**
     * Set on the UI thread from the allinfo reply and read by the upgrade button.
     */
    private Version version;

    // /api/account/allinfo 的回复
    static class AllInfo {
        /**
         * The field names must match the reply's JSON keys, since Gson maps by field name and
         * fills these fields without setters.
         */
        List<OriginArea> areas;
        Account account;
        List<User> users;
        User currentUser;
        Version version;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModelProvider(this) scopes the view model to the fragment, so later calls with the
        // same owner reach the same instance and its live data.
        myCentreLiveData = new ViewModelProvider(this).get(NotificationsViewModel.class).getMyCentreLiveData();
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        final TextView textView_account = root.findViewById(R.id.tv_account_info);

        RecyclerView recyclerView_user = root.findViewById(R.id.rv_user);
        recyclerView_user.setLayoutManager(new LinearLayoutManager(getContext()));
        browseUserAdapter = new BrowseUserAdapter(myCentreLiveData.getUsers());
        browseUserAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The user is read from the live data's list at the clicked position. The edit
                // button opens AddUserActivity in edit mode with this user, and any other child
                // view deletes the user.
                User user = myCentreLiveData.getUsers().get(position);
                if (view.getId() == R.id.button_function_browse) {
                    Intent intent = new Intent(getContext(), AddUserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_new_created", false);
                    bundle.putSerializable("user", user);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ADD_USER);
                } else {
                    // The id is sent as text, and the row is removed only once the server has
                    // answered.
                    post("/api/user/deleteuser", "id", user.getId().toString(), new Runnable() {
                        @Override
                        public void run() {
                            browseUserAdapter.remove(position);
                        }
                    });
                }
            }
        });
        recyclerView_user.setAdapter(browseUserAdapter);

        RecyclerView recyclerView_area = root.findViewById(R.id.rv_area);
        recyclerView_area.setLayoutManager(new LinearLayoutManager(getContext()));
        browseAreaAdapter = new BrowseAreaAdapter(myCentreLiveData.getAreas());
        browseAreaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Areas are deleted by their area text, not by an id.
                post("/api/account/deleteArea", "area", myCentreLiveData.getAreas().get(position).getArea(), new Runnable() {
                    @Override
                    public void run() {
                        browseAreaAdapter.remove(position);
                    }
                });
            }
        });
        recyclerView_area.setAdapter(browseAreaAdapter);

        root.findViewById(R.id.button_add_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddUserActivity.class);
                Bundle bundle = new Bundle();
                // This uses the same request code as edit; only the flag set to true and the
                // missing user extra tell the two apart.
                bundle.putBoolean("is_new_created", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, ADD_USER);
            }
        });
        root.findViewById(R.id.button_set_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SetPwdActivity.class));
            }
        });
        root.findViewById(R.id.button_version_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Version is still null until loadAllInfo's reply arrives, so a tap before then is
                // ignored.
                if (version == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), UpgradeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("version", version);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // getViewLifecycleOwner ties the observer to the view, so it stops when the view is
        // destroyed and observers don't stack up across view recreations.
        myCentreLiveData.observe(getViewLifecycleOwner(), new Observer<MyCentreLiveData>() {
            @Override
            public void onChanged(MyCentreLiveData data) {
                User user = data.getCurrentUser();
                // Header text: the account name on one line, then the current user's name and
                // phone.
                textView_account.setText("账户：" + data.getAccount().getAccount_name() + "\n用户：" + user.getUserName() + " " + user.getUserPhone());
                browseUserAdapter.notifyDataSetChanged();
                browseAreaAdapter.notifyDataSetChanged();
            }
        });
        // Called on every onCreateView, so each new view fetches everything from the server again.
        loadAllInfo();
        return root;
    }

    //从后台读取账户、产地、用户和版本
    private void loadAllInfo() {
        Request request = new Request.Builder().get()
                .url("http://www.server.example:8084/api/account/allinfo")
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        // Uses a new OkHttpClient per request; on a network failure nothing is shown and the
        // screen keeps what it had.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed on OkHttp's callback thread; only the assignment and the live-data update
                // are posted to the UI thread, where the observer then touches views.
                final AllInfo info = new Gson().fromJson(response.body().string(), AllInfo.class);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        version = info.version;
                        // The version is kept in the fragment, not in the live data; the other
                        // four parts go to setAllInfo together.
                        myCentreLiveData.setAllInfo(info.areas, info.account, info.users, info.currentUser);
                    }
                });
            }
        });
    }

    //带jwtToken提交一个字段，回复后在主线程执行onReply
    private void post(String path, String key, String value, final Runnable onReply) {
        Request request = new Request.Builder()
                .post(new FormBody.Builder().add(key, value).build())
                .url("http://www.server.example:8084" + path)
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed unread, and onReply runs for any HTTP reply whatever its
                // status code; only a network failure skips it and leaves the row in place.
                response.close();
                getActivity().runOnUiThread(onReply);
            }
        });
    }

    //添加或修改用户后，AddUserActivity返回后台回复的用户
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_USER && resultCode == Activity.RESULT_OK) {
            // The user extra is JSON text rather than a Serializable; it is parsed here and handed
            // to addCommonUser.
            myCentreLiveData.addCommonUser(new Gson().fromJson(data.getStringExtra("user"), User.class));
        }
    }
}
