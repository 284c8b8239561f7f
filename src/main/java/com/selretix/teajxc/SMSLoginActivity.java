/*
 * Runs the login screen. A fragment is swapped in for either SMS or password login, and the button
 * handler checks the fields of the `LoginInfor` object and posts it as JSON. On a zero result with
 * exactly one account, it chains a token request, whose token goes to the "config" preferences,
 * and then a permission request before opening `FirstPageActivity`. Any other account count opens
 * `AccountChooseActivity` with the list. Network callbacks run off the main thread, so every
 * dialog they raise is routed to the UI thread. The login button stays disabled until the policy
 * checkbox is ticked.
 */
package com.selretix.teajxc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.bean.AccountAvailable;
import com.selretix.teajxc.bean.LoginInfor;
import com.selretix.teajxc.bean.UserPermissionItem;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the views and the login mode, which `onCreate` and the listeners in `initTextView` read
 * and change.
 */
public class SMSLoginActivity extends AppCompatActivity {
    private static final String TAG = "SMSLoginActivity";
    Button button_phone_login;
    TextView tv_change_login_type, tv_private_policy;
    TextView tv_user_policy;
    /**
     * Starts true to match login type 1 and the `PhoneFragment` loaded in `onCreate`; the toggle
     * listener flips this flag, the labels, the login type and the fragment together so they stay
     * in step.
     */
    boolean is_sms_login = true;
    CheckBox cb_agree_private_policy;
    TextView tv_login_type;
    /**
     * The object from `LoginInfor.getInstance()`; the click handler validates and serializes
     * whatever values this instance holds at the moment of the tap.
     */
    LoginInfor loginInfor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_m_s_login);
        button_phone_login = findViewById(R.id.button_phone_number_login);
        // Disabled until the policy checkbox is checked; the checkbox listener set in
        // `initTextView` is the only code here that enables it.
        button_phone_login.setEnabled(false);
        tv_change_login_type = findViewById(R.id.tv_change_login_type);
        cb_agree_private_policy = findViewById(R.id.cb_agree_private_policy);
        tv_login_type = findViewById(R.id.tv_login_type);
        initTextView();
        loginInfor = LoginInfor.getInstance();
        // Type 1 selects the SMS path and URL in the click handler, and type 2 the password path;
        // it must agree with the fragment shown.
        loginInfor.setLogin_type(1);
        PhoneFragment phoneFragment = PhoneFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, phoneFragment).commit();
        button_phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: "+ loginInfor);
                // SMS input is rejected if the entered code is empty, is not exactly 6 characters,
                // or differs from `getSms_code()`, or if the phone number is empty; for example
                // "12345" fails on length, and "123456" against an `sms_code` of "654321" fails on
                // equality.
                if (loginInfor.getLogin_type() == 1 && (TextUtils.isEmpty(loginInfor.getVerify_code()) || loginInfor.getVerify_code().length() != 6 || TextUtils.isEmpty(loginInfor.getPhone_number()) || !loginInfor.getVerify_code().equals(loginInfor.getSms_code())))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SMSLoginActivity.this);
                    builder.setTitle("登录错误");
                    builder.setMessage("手机号或验证码输入错误，请重新输入！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    builder.show();


                } else if (loginInfor.getLogin_type() == 2 &&(TextUtils.isEmpty(loginInfor.getUsername())|| TextUtils.isEmpty(loginInfor.getPwd()))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SMSLoginActivity.this);
                    builder.setTitle("登录错误");
                    builder.setMessage("用户名或密码没有输入");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else{
                    // The endpoint follows the login type: type 1 posts to the SMS register URL,
                    // and any other value to the password login URL.
                    String url = (loginInfor.getLogin_type() == 1 )? "http://www.loginhost.example:8084/api/register/smscoderegister" : "http://www.loginhost.example:8084/api/login/pwd";
                    Log.d(TAG, "onClick: " + loginInfor.toString());
                    // The whole `LoginInfor` object is serialized and sent as the single form
                    // field "logininfo".
                    String loginInforJson = new Gson().toJson(loginInfor);
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    FormBody formBody = new FormBody.Builder().add("logininfo", loginInforJson).build();
                    OkHttpClient client = new OkHttpClient();
                    final Request request = new Request.Builder().post(formBody).url(url).build();
                    Call call = client.newCall(request);
                    // `enqueue` delivers callbacks on an OkHttp background thread, which is why
                    // failures go through `loginFailed` and error dialogs through `runOnUiThread`.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            loginFailed();
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                            // The body can be read only once, so it is kept as a string and parsed
                            // from there.
                            final String responseData = response.body().string();
                            Log.d(TAG, "onResponse: "+ responseData );
                            Gson gson = new Gson();
                            Map map = gson.fromJson(responseData, Map.class);
                            // The server is expected to send "result" as a JSON string, which
                            // `Integer.valueOf` turns into a number; "0" gives 0, the success
                            // case.
                            Integer result = Integer.valueOf((String) map.get("result"));
                            final String msg = (String) map.get("msg");
                            if(result == 0){
                                // "allPhoneAccount" is itself a JSON string inside the response,
                                // so it is parsed a second time into a typed list with a
                                // `TypeToken`.
                                List<AccountAvailable> availableAccountList = gson.fromJson((String) map.get("allPhoneAccount"), new TypeToken<List<AccountAvailable>>(){}.getType());
                                Log.d(TAG, "onResponse: gson" + availableAccountList);
                                // Exactly one account is selected automatically; any other size
                                // falls to the account chooser branch.
                                if(availableAccountList.size() == 1){
                                    AccountAvailable accountAvailable = availableAccountList.get(0);
                                    // Sends the account id, user id and phone of the only account
                                    // to obtain a token.
                                    FormBody requestBody = new FormBody.Builder().add("accountId", accountAvailable.getAccount_id().toString()).add("userId", accountAvailable.getUser_id().toString()).add("userPhone", accountAvailable.getUser_phone()).build();
                                    OkHttpClient okHttpClient = new OkHttpClient();
                                    Request request1 = new Request.Builder().post(requestBody).url("http://www.loginhost.example:8084/api/user/jwttoken").build();
                                    Call call1 = okHttpClient.newCall(request1);
                                    call1.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                            loginFailed();
                                        }

                                        @Override
                                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                            // A non-2xx status is reported the same way as a
                                            // network failure, and the chain stops there.
                                            if (!response.isSuccessful()) {
                                                loginFailed();
                                                return;
                                            }
                                            Gson gson = new Gson();
                                            String valueJson = response.body().string();
                                            Map map = gson.fromJson(valueJson, HashMap.class);
                                            Context context = MyApplication.getContext();
                                            SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor edit = sharedPreferences.edit();
                                            // The token is stored under "token" in the private
                                            // "config" preferences obtained through
                                            // `MyApplication`'s context.
                                            edit.putString("token", (String) map.get("jwtToken"));
                                            Log.d(TAG, "onResponse: token received");
                                            // `commit` writes synchronously, so the token is saved
                                            // before the permission request below is sent.
                                            edit.commit();

                                            // Permissions are requested for the same single
                                            // account's user id used for the token.
                                            FormBody requestBody1 = new FormBody.Builder().add("userId", availableAccountList.get(0).getUser_id().toString()).build();
                                            OkHttpClient okHttpClient1 = new OkHttpClient();
                                            Request request2 = new Request.Builder().post(requestBody1).url("http://www.loginhost.example:8084/api/user/permission").build();
                                            Call call2 = okHttpClient1.newCall(request2);
                                            call2.enqueue(new Callback() {
                                                @Override
                                                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                                    loginFailed();
                                                }

                                                @Override
                                                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                                    if (!response.isSuccessful()) {
                                                        loginFailed();
                                                        return;
                                                    }
                                                    String valueJson = response.body().string();
                                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                                    // The permission items need this adapter and date
                                                    // format so their `Timestamp` and date values parse
                                                    // from the server's strings.
                                                    gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter());
                                                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Gson gson1 = gsonBuilder.create();

                                                    Map map = gson1.fromJson(valueJson, Map.class);

                                                    // "permission" is also a nested JSON string, parsed
                                                    // into typed items with the configured Gson.
                                                    List<UserPermissionItem> userPermissionItemList = gson1.fromJson((String)map.get("permission"), new TypeToken<List<UserPermissionItem>>(){}.getType());
                                                    String accountName = accountAvailable.getAccount_name();
                                                    int accountType = accountAvailable.getAccount_type();

                                                    Log.d(TAG, "onResponse: " + accountName);

                                                    Intent intent = new Intent(SMSLoginActivity.this, FirstPageActivity.class);
                                                    // `CLEAR_TOP` together with `NEW_TASK` makes the
                                                    // first page start without login screens stacked
                                                    // above it, and `finish` below removes this activity
                                                    // so back does not return to it.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Bundle bundle = new Bundle();
                                                    // The extras carry the permission list, account name
                                                    // and account type under these keys; the cast needs
                                                    // the list Gson built to be Serializable.
                                                    bundle.putSerializable("permission", (Serializable)userPermissionItemList);
                                                    bundle.putString("accountName", accountName);
                                                    bundle.putInt("accountType", accountType);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    finish();

                                                }
                                            });
                                        }
                                    });
                                }else{
                                    // Reached when the account list size is zero or more than one;
                                    // the full list is handed over under "AvailableAccount", and
                                    // this screen finishes.
                                    Intent intent = new Intent(SMSLoginActivity.this,  AccountChooseActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("AvailableAccount", (Serializable)availableAccountList);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }

                            }else{
                                // A non-zero result is shown on the UI thread; SMS login always
                                // shows a fixed wrong-code message, while password login shows the
                                // server's msg.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(loginInfor.getLogin_type() == 1){
                                            WidgetUtil.showDialogAlert(SMSLoginActivity.this, "验证码输入错误，请重新输入！");
                                        }else{
                                            WidgetUtil.showDialogAlert(SMSLoginActivity.this, msg);
                                        }

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 登录请求失败时提示
     */
    private void loginFailed(){
        // Called from OkHttp callbacks, so it uses the helper that shows the dialog on the UI
        // thread.
        WidgetUtil.showDialogOnUiThread(SMSLoginActivity.this, "登录失败，请检查网络设置！");
    }

    /**
     * Looks up the two policy links and wires them, the login-type toggle and the agreement
     * checkbox.
     */
    private void initTextView(){
        tv_user_policy = findViewById(R.id.tv_user_policy);
        tv_private_policy = findViewById(R.id.tv_private_policy);
        tv_private_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SMSLoginActivity.this,  PolicyActivity.class);
                Bundle bundle = new Bundle();
                // Type 2 is sent for the privacy policy link and type 1 for the user policy link
                // below; `PolicyActivity` receives it under "type".
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_user_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SMSLoginActivity.this,  PolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_change_login_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap switches mode; the new value decides the labels, the login type (1 or
                // 2) and which fragment replaces the one in `fl_fragment`.
                is_sms_login = !is_sms_login;
                if(is_sms_login){
                    tv_change_login_type.setText("密码登录");
                    tv_login_type.setText("茶园助手短信登录");
                    loginInfor.setLogin_type(1);
                    PhoneFragment phoneFragment = PhoneFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, phoneFragment).commit();
                }else{
                    tv_change_login_type.setText("短信登录");
                    tv_login_type.setText("茶园助手账号密码登录");
                    loginInfor.setLogin_type(2);
                    AccountFragment accountFragment = AccountFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, accountFragment).commit();
                }
            }
        });

        cb_agree_private_policy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box enables login and unchecking disables it, so the button state
                // always follows the checkbox.
                button_phone_login.setEnabled(b);
            }
        });
    }
}
