/*
 * Form screen that creates a user, or edits an existing user's permissions, then saves to the
 * server and hands the reply back to the caller. onCreate reads "is_new_created" and, when
 * editing, the "user" extra. initView, initCheckBox and initButton then run in that order, because
 * initView swaps in the user's own permission list and initCheckBox pre-checks boxes against it.
 * Text watchers copy the name and phone into the shared user, and five checkboxes add or remove
 * their codes 100–500 in userPermissionItems. Confirm validates, posts the user as JSON with the
 * stored token, and a successful reply goes back through setResult.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selretix.teajxc.bean.User;
import com.selretix.teajxc.bean.UserPermissionItem;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddUserActivity extends AppCompatActivity {


    private static final String TAG = "AddUserActivity";
    Button btn_confirm;
    Button btn_cancel;

    TextInputLayout til_user_name;
    TextInputLayout til_user_phone;

    TextInputEditText tie_user_name;
    TextInputEditText tie_user_phone;

    CheckBox cb_zhicha;
    CheckBox cb_caigou;
    CheckBox cb_xiaoshou;
    CheckBox cb_tongji;
    CheckBox cb_huoban;

    /**
     * A blank User when creating, or the passed-in one when editing. The text watchers and the
     * confirm handler both write into this object.
     */
    User user;
    /**
     * Holds the permissions being edited. When editing, initView replaces it with the user's own
     * list, so the checkbox toggles change that list directly.
     */
    List<UserPermissionItem> userPermissionItems;

    /**
     * true creates a new user and false edits an existing one. This choice decides the pre-filled
     * fields, the checkbox defaults and the flag sent to the server.
     */
    boolean is_new_created;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);

        user = new User();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing key counts as true, so an intent without this flag opens a blank create form.
        // getExtras must still be non-null, or this line throws.
        is_new_created = bundle.getBoolean("is_new_created",true);

        if(!is_new_created){
            // The edit path needs a Serializable User under "user", and that User's permission
            // list is later used without a null check.
            user = (User) bundle.getSerializable("user");
        }



        // Starts empty for the create path; initView overwrites it when editing.
        userPermissionItems = new ArrayList<>();



        getSupportActionBar().hide();
        initView();
        initCheckBox();
        initButton();


    }

    public void initView(){
        til_user_name = findViewById(R.id.til_user_name);
        til_user_name.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);

        til_user_phone = findViewById(R.id.til_user_phone);
        til_user_phone.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);

        tie_user_name = findViewById(R.id.tie_user_name);
        tie_user_phone = findViewById(R.id.tie_user_phone);

        // When editing, name and phone are shown but locked and their clear icons removed, so only
        // the permissions can change.
        if(!is_new_created){
            userPermissionItems = user.getUserPermission();
            til_user_phone.setEndIconMode(TextInputLayout.END_ICON_NONE);
            til_user_name.setEndIconMode(TextInputLayout.END_ICON_NONE);
            tie_user_name.setText(user.getUserName());
            tie_user_phone.setText(user.getUserPhone());
            tie_user_name.setEnabled(false);
            tie_user_phone.setEnabled(false);
        }
        // These setText calls run before the watchers are attached, so pre-filling does not fire
        // them. After that, each edit is copied into user right away.
        tie_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                user.setUserName(s.toString());
            }
        });
        tie_user_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                user.setUserPhone(s.toString());
            }
        });
    }

    public void initCheckBox(){
        cb_zhicha = findViewById(R.id.cb_zhicha);
        // contains and remove compare a freshly built item such as (100,true) with stored ones, so
        // they only match if UserPermissionItem compares by value. setChecked runs before the
        // listener is attached, so pre-checking does not add a duplicate entry.
        if(!is_new_created && user.getUserPermission().contains(new UserPermissionItem(100,true))){
            cb_zhicha.setChecked(true);
        }
        cb_zhicha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle builds a new item: checking appends it, and unchecking removes the
                // first equal entry.
                UserPermissionItem userPermissionItem = new UserPermissionItem(100,true);
                if(isChecked){
                    userPermissionItems.add(userPermissionItem);
                }
                else{
                    userPermissionItems.remove(userPermissionItem);
                }
            }
        });

        cb_caigou = findViewById(R.id.cb_caigou);
        if(!is_new_created && user.getUserPermission().contains(new UserPermissionItem(200,true))){
            cb_caigou.setChecked(true);
        }
        cb_caigou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPermissionItem userPermissionItem = new UserPermissionItem(200,true);
                if(isChecked){
                    userPermissionItems.add(userPermissionItem);
                }
                else{
                    userPermissionItems.remove(userPermissionItem);
                }

            }
        });

        cb_xiaoshou = findViewById(R.id.cb_xiaoshou);
        if(!is_new_created && user.getUserPermission().contains(new UserPermissionItem(300,true))){
            cb_xiaoshou.setChecked(true);
        }
        // New users start with code 300 checked. Because the listener is not attached yet, the
        // item is added by hand here so the list matches the box.
        if(is_new_created){
            cb_xiaoshou.setChecked(true);
            userPermissionItems.add(new UserPermissionItem(300,true));
        }
        cb_xiaoshou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPermissionItem userPermissionItem = new UserPermissionItem(300,true);
                if(isChecked){
                    userPermissionItems.add(userPermissionItem);
                }
                else{
                    userPermissionItems.remove(userPermissionItem);
                }

            }
        });

        cb_tongji = findViewById(R.id.cb_tongji);
        if(!is_new_created && user.getUserPermission().contains(new UserPermissionItem(400,true))){
            cb_tongji.setChecked(true);
        }
        cb_tongji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPermissionItem userPermissionItem = new UserPermissionItem(400,true);
                if(isChecked){
                    userPermissionItems.add(userPermissionItem);
                }
                else{
                    userPermissionItems.remove(userPermissionItem);
                }
            }
        });

        cb_huoban = findViewById(R.id.cb_huoban);
        if(!is_new_created && user.getUserPermission().contains(new UserPermissionItem(500,true))){
            cb_huoban.setChecked(true);
        }
        cb_huoban.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPermissionItem userPermissionItem = new UserPermissionItem(500,true);
                if (isChecked) {
                    userPermissionItems.add(userPermissionItem);
                } else {
                    userPermissionItems.remove(userPermissionItem);
                }
            }
        });

    }

    public void initButton(){
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddUserActivity.this.finish();
            }
        });

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty list blocks saving, for example when a new user's only default
                // box (300) has been unchecked.
                if(userPermissionItems == null || userPermissionItems.size() == 0){
                    WidgetUtil.showDialogAlert(AddUserActivity.this,"用户权限不能为空！");

                }
                else {
                    // The phone must be non-empty; the name is not checked, so it may be sent
                    // empty or null.
                    if(TextUtils.isEmpty(user.getUserPhone())){
                        WidgetUtil.showDialogAlert(AddUserActivity.this,"用户手机号码不能为空！");

                        return;
                    }

                    // Attaches the current list just before serializing. When editing, it is the
                    // same list the user already held.
                    user.setUserPermission(userPermissionItems);

                    // Same Timestamp adapter and date pattern as used for parsing permissions, so
                    // any time fields serialize in that format.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    Log.d(TAG, "onClick: " + user);

                    // The server gets "1" for create and "2" for edit, sent as a form string.
                    int flag = 0;
                    if(is_new_created){
                        flag = 1;
                    }
                    else{
                        flag = 2;
                    }

                    RequestBody requestBody = new FormBody.Builder()
                            .add("user", gson.toJson(user))
                            .add("is_new_created", Integer.toString(flag))
                            .build();

                    OkHttpClient okHttpClient = new OkHttpClient();

                    // The token saved at login is sent in the "jwtToken" header to authorize the
                    // save.
                    Request request = new Request.Builder()
                            .post(requestBody)
                            .url("http://api.server.example:8084/api/user/adduser")
                            .addHeader("jwtToken", MyToken.getToken())
                            .build();

                    // Callbacks run off the UI thread, which is why the failure dialog goes
                    // through showDialogOnUiThread.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            WidgetUtil.showDialogOnUiThread(AddUserActivity.this, "保存用户失败，请检查网络设置！");
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // A non-2xx reply is routed to onFailure and shows the same network
                            // dialog; for example, a 500 becomes IOException("HTTP 500").
                            if (!response.isSuccessful()) {
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            // The raw response body is passed back unparsed under "user", leaving
                            // parsing to the caller.
                            String added_user = response.body().string();
                            Intent responseIntent = new Intent();
                            Bundle responseBundle = new Bundle();
                            responseBundle.putString("user",added_user);
                            responseIntent.putExtras(responseBundle);
                            Log.d(TAG, "onResponse: "+added_user);

                            // Returns RESULT_OK with the reply to the activity that started this
                            // one for a result, then closes the form.
                            setResult(RESULT_OK,responseIntent);
                            finish();

                        }
                    });

                }
            }
        });

    }
}
