/*
 * Shows the home screen for the current account, using the account name, account type and
 * permission list from the hosting activity's intent extras. The permissions become rows in a
 * function list, and each row's browse or create button opens a screen whose class name is stored
 * in that row's permission. The change-account button downloads the accounts available to the
 * token holder and passes the parsed list to the account chooser. The scan icon only asks for
 * camera permission; the scanner starts later, from the permission callback, once the permission
 * is granted.
 */
package com.selretix.teajxc.ui.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.AccountChooseActivity;
import com.selretix.teajxc.AwardVideoActivity;
import com.selretix.teajxc.R;
import com.selretix.teajxc.adapter.MainFunctionAdapter;
import com.selretix.teajxc.bean.AccountAvailable;
import com.selretix.teajxc.bean.SecondLevelItem;
import com.selretix.teajxc.bean.UserPermission;
import com.selretix.teajxc.bean.UserPermissionItem;
import com.selretix.teajxc.livedatas.HomeLiveData;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.WidgetUtil;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private HomeViewModel homeViewModel;

    private TextView textView_current_account_name;
    private RecyclerView recyclerView_function;
    /**
     * Both fields are filled from the intent extras in onActivityCreated, which always runs after
     * onCreateView, so the views found there already exist.
     */
    private String accountName;
    /**
     * Defaults to 1 when the extra is missing; type 1 together with row type 3 sends create clicks
     * through the reward video screen.
     */
    private int account_type;

    /**
     * Built in onActivityCreated rather than in onCreateView, and attached again by the live-data
     * observer whenever the shared home data changes.
     */
    MainFunctionAdapter mainFunctionAdapter;

    MaterialToolbar materialToolbar;
    ImageView iv_bluetooth;
    ImageView iv_scan;
    ImageView iv_customer_service;
    //切换账户按钮
    Button button_change_account;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view-model is scoped to this fragment, but its live data comes from
        // HomeLiveData.getInstance(), so other holders of that instance can trigger the observer
        // below.
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        // Passing false leaves attaching the view to the fragment framework; attaching it here as
        // well would add it to the container twice.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        textView_current_account_name = root.findViewById(R.id.tv_current_account_name);
        recyclerView_function = root.findViewById(R.id.rv_function);


        button_change_account = root.findViewById(R.id.button_change_account);
        button_change_account.setOnClickListener(new View.OnClickListener() {
            //切换头页面的账户
            @Override
            public void onClick(View v) {
                // A new client is built on every click, so no connection pool or settings carry
                // over between requests.
                OkHttpClient okHttpClient = new OkHttpClient();
                // The server identifies the user by the token sent in the "jwtToken" header, so
                // MyToken must already hold a token when the button is pressed.
                Request request = new Request.Builder().get()
                        .url("http://server.example:8084/api/account/allbyphone")
                        .addHeader("jwtToken", MyToken.getToken())
                        .build();
                Call call = okHttpClient.newCall(request);
                // enqueue returns at once, and OkHttp runs both callbacks on a background thread,
                // which is why the failure dialog goes through the on-UI-thread helper.
                call.enqueue(new Callback() {
                    //请求失败
                    @Override
                    public void onFailure(Call call, IOException e) {
                        WidgetUtil.showDialogOnUiThread(getActivity(), "切换账户失败，请检查网络设置！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx status is sent to onFailure so the user sees the same network
                        // dialog as for a lost connection.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // string() reads the whole body into memory and closes it, so the body can
                        // only be read once.
                        String result = response.body().string();
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, which
                        // erasure would otherwise lose, so Gson builds AccountAvailable objects
                        // and not plain maps.
                        List<AccountAvailable> accountAvailables = gson.fromJson(result, new TypeToken<List<AccountAvailable>>() {
                        }.getType());
                        Intent intent = new Intent(getContext(), AccountChooseActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole list travels as one Serializable extra, so AccountAvailable
                        // itself has to be Serializable for the bundle to be written.
                        bundle.putSerializable("AvailableAccount", (Serializable) accountAvailables);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
        // The observer ignores the new value; it only attaches the adapter again with a fresh
        // vertical layout manager, and it stops with the view's lifecycle, not the fragment's.
        homeViewModel.getHomeLiveData().observe(getViewLifecycleOwner(), new Observer<HomeLiveData>() {
            @Override
            public void onChanged(HomeLiveData homeLiveData) {
                recyclerView_function.setAdapter(mainFunctionAdapter);
                recyclerView_function.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        });

        materialToolbar = root.findViewById(R.id.first_page_mtb);
        iv_bluetooth = root.findViewById(R.id.iv_first_page_bluetooth);
        // The Bluetooth icon is hidden and its click handler does nothing.
        iv_bluetooth.setVisibility(View.GONE);
        iv_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        iv_scan = root.findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 has to match the check in onRequestPermissionsResult, or the
                // scanner never starts.
                String[] key = {Manifest.permission.CAMERA};
                requestPermissions(key, 100);
            }
        });
        iv_customer_service = root.findViewById(R.id.iv_customer_service);
        iv_customer_service.setVisibility(View.GONE);//隐藏客服

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This assumes the activity was started with extras; a null bundle makes the getString
        // call below throw.
        Bundle bundle = getActivity().getIntent().getExtras();
        accountName = bundle.getString("accountName", "");
        account_type = bundle.getInt("accountType", 1);

        textView_current_account_name.setText("账户：" + accountName);

        List<UserPermissionItem> userPermissions = new ArrayList<>();
        // This is an unchecked cast: the "permission" extra must be a serialized list of
        // UserPermissionItem, or a ClassCastException appears later, when the elements are read.
        userPermissions = (List<UserPermissionItem>) bundle.getSerializable("permission");

        Log.d(TAG, "onActivityCreated: " + accountName + userPermissions);

        // The permission items are turned into the multi-type rows that MainFunctionAdapter draws.
        List<MultiItemEntity> functionItems = UserPermission.getFunctionItems(userPermissions);

        mainFunctionAdapter = new MainFunctionAdapter(functionItems);
        // Tapping a whole row only logs a message; the real actions are on the row's child
        // buttons, handled below.
        mainFunctionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d("TAG", "onItemClick: ");
            }
        });
        mainFunctionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemChildClick: " + ((MultiItemEntity) adapter.getData().get(position)).getItemType() + "  " + account_type);
                // The view id tells which button in the row was pressed; a click on any other
                // child falls through both cases and does nothing.
                switch (view.getId()) {
                    case R.id.button_function_browse: {
                        //浏览按钮,跳转到浏览页面
                        try {
                            Log.d(TAG, "onItemChildClick: " + ((MultiItemEntity) adapter.getData().get(position)).getItemType());
                            // The cast assumes the row at this position is a SecondLevelItem; its
                            // stored class name is loaded by reflection, and the browse screen is
                            // told it is not in tea-selection mode.
                            Class<?> clazz = Class.forName(((SecondLevelItem) adapter.getData().get(position)).getUserPermission().getBrowse_activity());
                            Intent intent = new Intent(getContext(), clazz);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("is_select_tea", false);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            //当按钮上没有添加反射类时，由于异常不会执行跳转
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.button_create: {
                        /**
                         * 点击列表内部的创建按钮时，通过UserPermission中记录的类名反射进入创建页面：
                         *        1、当item类型为3并且账户类型为1时，进入看广告页面，并把创建页面类名传过去
                         *        2、其余情况直接跳转到创建页面，传递的是父页面的bundle。
                         */
                        if (((MultiItemEntity) adapter.getData().get(position)).getItemType() == 3 && account_type == 1) {
                            String activity = ((SecondLevelItem) adapter.getData().get(position)).getUserPermission().getCreate_activity();
                            Intent intent = new Intent(getContext(), AwardVideoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("activity", activity);
                            intent.putExtras(bundle);
                            Log.d(TAG, "onItemChildClick: 看广告");
                            startActivity(intent);
                        } else {
                            try {
                                Class<?> clazz = Class.forName(((SecondLevelItem) adapter.getData().get(position)).getUserPermission().getCreate_activity());
                                Intent intent = new Intent(getContext(), clazz);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("isNewCreated", true);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } catch (ClassNotFoundException e) {
                                //当按钮上没有添加反射类时，由于异常不会执行跳转
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        });
        // The adapter and a vertical layout manager are attached here, as soon as the adapter
        // exists, without waiting for the live data to change.
        recyclerView_function.setAdapter(mainFunctionAdapter);
        recyclerView_function.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code sent by the scan icon is handled; other codes are left to the
        // super call.
        if (requestCode == 100) {
            // permissions and grantResults are parallel arrays, so index i pairs a permission with
            // its result; if the request is interrupted, both arrays are empty and nothing
            // happens.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //获得了摄像头权限，启动扫描
                    ScanCodeConfig.create(getActivity())
                            .setStyle(1002)
                            .setPlayAudio(false)
                            .buidler()
                            .start(ScanCodeActivity.class);
                }
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    //拒绝了摄像头权限，不能使用扫描
                    WidgetUtil.showDialogAlert(getContext(), "扫描功能由于缺少权限无法使用！");

                }
            }
        }
    }
}
