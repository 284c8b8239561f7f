/*
 * Decides at launch how the user signs in, then opens the first page with the user's permission
 * list and account name. A stored token of at least 10 characters is posted to the server to fetch
 * permissions. Otherwise one-key login runs through the verification SDK. It needs the phone
 * permission, and agreeing to the policy on the auth page triggers the permission request, whose
 * result re-enters one-key login or falls back to SMS login. A successful one-key login is
 * exchanged for an account list. One account leads through JWT and permission requests to the
 * first page, and several lead to an account chooser. Most network failures end in SMS login.
 */
package com.selretix.teajxc.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.AccountChooseActivity;
import com.selretix.teajxc.FirstPageActivity;
import com.selretix.teajxc.MyApplication;
import com.selretix.teajxc.R;
import com.selretix.teajxc.SMSLoginActivity;
import com.selretix.teajxc.bean.AccountAvailable;
import com.selretix.teajxc.bean.UserPermissionItem;
import com.selretix.teajxc.livedatas.UserAgreePolicyLiveData;
import com.selretix.teajxc.livedatas.UserAgreePolicyViewModel;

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

public class MainActivitybak extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    TextView textView_hello;
    boolean is_user_agree_policy=false;

    /**
     * Shared between the auth page event listener, which sets the agreed flag, and the observer in
     * registerObserver, which reacts to it; it must exist before either is used.
     */
    UserAgreePolicyViewModel userAgreePolicyViewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userAgreePolicyViewModel = new ViewModelProvider(this).get(UserAgreePolicyViewModel.class);

        String token = MyToken.getToken();
        // Registered before any login path starts, so a policy agreement made on the auth page
        // reaches the observer.
        registerObserver();

        // A stored token shorter than 10 characters counts as absent; MyToken returns an empty
        // string when none was saved.
        if(TextUtils.isEmpty(token)||token.length()<10){
            Log.d(TAG, "onCreate: token is empty");
            OneKeyLogin();
            return;
        }
        token = MyToken.getToken();
        Log.d(TAG, "onCreate: token loaded");


        // The saved JWT goes in as form field "jwtToken"; the server answers with the permissions
        // and account name for it.
        FormBody.Builder formBuilderToken = new FormBody.Builder();
        RequestBody formBodyToken = formBuilderToken.add("jwtToken", token).build();
        OkHttpClient okHttpToken = new OkHttpClient();
        Request requestToken;

        requestToken = new Request.Builder()
                .post(formBodyToken)
                .url(  "http://www.tea-server.example:8084/api/user/permissionbytoken")
                .build();

        okHttpToken.newCall(requestToken).enqueue(  new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivitybak.this, "登录失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
                        OneKeyLogin();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status means the token was rejected, so one-key login restarts; a
                // network failure does the same after a toast.
                if (!response.isSuccessful()) {
                    //token无效，重新登录
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OneKeyLogin();
                        }
                    });
                    return;
                }
                String responseData = response.body().string();

                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // The top level is parsed as a map, and its "permission" entry is itself a JSON
                // string, so it is parsed a second time into permission items.
                Map<String,Object> data = gson.fromJson(responseData, Map.class);

                String json_userPermission = (String) data.get("permission") ;
                List<UserPermissionItem> listPermission = gson.fromJson(json_userPermission,new TypeToken<List<UserPermissionItem>>(){}.getType());
                String accountName =(String) data.get("account_name") ;


                Intent intent = new Intent(MainActivitybak.this, FirstPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable( "permission" , (Serializable) listPermission);
                bundle.putString("accountName",accountName);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes this launcher screen, so Back from the first page does not
                // return here.
                finish();
                Log.d( TAG, "onCreate: token is not empty");


            }
        });


    }







    /**
     * On API levels above R it asks for READ_PHONE_NUMBERS, and above M for READ_PHONE_STATE; for
     * example API 31 asks for the first and API 30 for the second. At M or below no runtime
     * request is made and one-key login runs at once. Request code 100 links the answer to
     * onRequestPermissionsResult.
     */
    private void RequestPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.R) {
                Log.d(TAG, "RequestPermission:    R");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 100);
            }else {
                Log.d(TAG, "RequestPermission:     NR");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }
        }
        else
        {
            OneKeyLogin();
        }
    }


    /**
     * Returns true when the phone permission for this API level is granted or the level is below
     * M; otherwise it shows a toast and returns false, which blocks one-key login.
     */
    private boolean CheckPermission() {
        boolean result=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int perm=0;
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.R)
                perm= checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS);
            else
                perm= checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                result=false;
                Toast.makeText(this,"[2016],msg = 当前缺少权限", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onCreate: 权限不正确");
            }

        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,   int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each answered phone permission is handled on its own: granted retries one-key login,
        // denied moves to SMS login. Other permissions and request codes are ignored.
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {

                if ((permissions[i].equals("android.permission.READ_PHONE_NUMBERS")||permissions[i].equals("android.permission.READ_PHONE_STATE")) && grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                   //权限允许
                    Log.d(TAG, "onRequestPermissionsResult: goto onekey login");
                    OneKeyLogin();
                }
                if((permissions[i].equals("android.permission.READ_PHONE_NUMBERS")||permissions[i].equals("android.permission.READ_PHONE_STATE")) && grantResults[i] == PackageManager.PERMISSION_DENIED ){
                    //权限禁止
                    Log.d(TAG, "onRequestPermissionsResult: goto sms login");
                    SMSLogin();
                }

            }
        }
    }

    /**
     * Runs one-key login only when three conditions all hold: the permission is granted, the SDK
     * initialised, and the device can verify. If any fails, SMS login follows. On success it
     * chains the one-key token, account, JWT and permission requests, each on an OkHttp callback
     * thread.
     */
    private void OneKeyLogin()  {
        Log.d(TAG, "OneKeyLogin: ");
       boolean isCanDo=true;

        isCanDo=CheckPermission();
        boolean isOneKeyLoginEnable = JVerificationInterface.checkVerifyEnable(this);

        Button buttonBack = new Button(this);
        buttonBack.setText("其他方式登录");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 500, 0, 0);
        buttonBack.setLayoutParams(layoutParams);

        // The auth page shows the privacy text and the two agreement links; the config must be set
        // before loginAuth opens the page.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setPrivacyOffsetY(100)
                .setPrivacyTextSize(12)
                .setPrivacyCheckboxSize(18)
                .setPrivacyText("登录即同意","和茶园助手","、","")
                .setAppPrivacyOne("《用户隐私政策》" , "http://www.tea-server.example/private_policy.html" )
                .setAppPrivacyTwo("《用户服务协议》", "http://www.tea-server.example/user_policy.html")
                .setPrivacyOffsetX(30)
                .build();

        JVerificationInterface.setCustomUIWithConfig(uiConfig);
        Log.d(TAG, "OneKeyLogin: "+JVerificationInterface.isInitSuccess()+isOneKeyLoginEnable+isCanDo);
        if (JVerificationInterface.isInitSuccess() && isOneKeyLoginEnable && isCanDo) {
            LoginSettings settings = new LoginSettings();

            // The SDK closes its page itself after a result, and waits at most 15 * 1000 = 15000
            // ms.
            settings.setAutoFinish(true);
            settings.setTimeout( 15 * 1000);
            settings.setAuthPageEventListener(new AuthPageEventListener() {
                @Override
                public void onEvent(int i, String s) {
                    // Event 6 marks the policy as agreed in the shared LiveData; the observer then
                    // calls RequestPermission.
                    if (i==6) {
                        userAgreePolicyViewModel.getUserAgreePolicyLiveData().setIs_user_agree_policy(true);

                    }
                }
            });
            JVerificationInterface.loginAuth( this,settings,new VerifyListener () {
                @Override
                public void onResult(int code,String token, String operator) {

                    // Only result code 6000 carries a usable token forward; any other code goes to
                    // SMS login.
                    if (code==6000){
                        Log.d(TAG, "code="+code+" ,operator="+operator);
                        FormBody.Builder formBuilderToken = new FormBody.Builder();
                        // The token returned by the SDK is posted as form field "token"; the
                        // server answers with the accounts tied to that number.
                        RequestBody formBodyToken = formBuilderToken.add("token", token).build();
                        OkHttpClient okHttpToken = new OkHttpClient();
                        Request requestToken = new Request.Builder()
                                .post(formBodyToken)
                                .url(  "http://www.tea-server.example:8084/api/register/onekey")
                                .build();

                        okHttpToken.newCall(requestToken).enqueue(  new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d(TAG, "onFailure: ");
                                loginFailed();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {



                                String responseData = response.body().string();
                                // The body is read before the status check so that an empty body
                                // also counts as failure, not only a non-success status.
                                if (!response.isSuccessful() || TextUtils.isEmpty(responseData)) {
                                    loginFailed();
                                    return;
                                }
                                Gson gson = new Gson();
                                List<AccountAvailable> list = gson.fromJson(responseData, new TypeToken<List<AccountAvailable>>(){}.getType());

                                // Exactly one account continues straight to sign-in. Any other
                                // size, an empty list included, goes to the account chooser.
                                if (list.size() == 1) {
                                    AccountAvailable ac = list.get(0);

                                    FormBody.Builder formBuilder = new FormBody.Builder();
                                    // The account and user ids are sent as their string forms,
                                    // together with the phone number of the single account.
                                    RequestBody formBody = formBuilder.add("accountId", ac.getAccount_id().toString()).add("userId", ac.getUser_id().toString()).add("userPhone", ac.getUser_phone()).build();
                                    OkHttpClient okHttp = new OkHttpClient();
                                    Request requestJwtOken = new Request.Builder()
                                            .post(formBody)
                                            .url(  "http://www.tea-server.example:8084/api/user/jwttoken")
                                            .build();

                                    okHttp.newCall(requestJwtOken).enqueue(  new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            loginFailed();
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (!response.isSuccessful()) {
                                                loginFailed();
                                                return;
                                            }
                                            Gson gson = new Gson();
                                            String jwtOkenStrRes=response.body().string();
                                            // The response is read as a map, and its "jwtToken"
                                            // entry is stored under "token" in the "config"
                                            // preferences. That is the key MyToken.getToken reads,
                                            // so the next launch takes the stored-token path.
                                            Map<String, Object> map = gson.fromJson(jwtOkenStrRes, HashMap.class);
                                            SharedPreferences sp  = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor ed = sp.edit();
                                            ed.putString("token", (String) map.get("jwtToken")); //获取经过JwtToken认证的信息
                                            Log.d(TAG, "onResponse: jwt token received");
                                            // commit writes synchronously, so the token is saved
                                            // before the permission request starts.
                                            ed.commit();

                                            FormBody.Builder formBuilderPermission = new FormBody.Builder();
                                            // Uses the user id of the same single account held in
                                            // ac.
                                            RequestBody formBodyPermission = formBuilderPermission.add("userId", list.get(0).getUser_id().toString() ).build();
                                            OkHttpClient okHttpPermission = new OkHttpClient();

                                            Request requestPermission = new Request.Builder()
                                                    .post(formBodyPermission)
                                                    .url(  "http://www.tea-server.example:8084/api/user/permission")
                                                    .build();
                                            okHttpPermission.newCall(requestPermission).enqueue(  new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    loginFailed();
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    if (!response.isSuccessful()) {
                                                        loginFailed();
                                                        return;
                                                    }

                                                    String responseDataParmission = response.body().string();

                                                    Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                                            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                                    Map<String,Object> data = gson.fromJson(responseDataParmission, Map.class);
                                                    String json_userPermission = (String) data.get("permission") ;
                                                    List<UserPermissionItem> listPermission = gson.fromJson(json_userPermission,new TypeToken<List<UserPermissionItem>>(){}.getType());


                                                    // The account name comes from the chosen account,
                                                    // not from the permission response.
                                                    String accountName = ac.getAccount_name();
                                                    Intent intent = new Intent(MainActivitybak.this, FirstPageActivity.class);
                                                    // CLEAR_TOP removes activities above an existing
                                                    // first page. NEW_TASK allows the start from this
                                                    // callback thread's context.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  //关闭其他activity，使其成为栈顶线程
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable( "permission" , (Serializable) listPermission);
                                                    bundle.putString("accountName",accountName);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    finish();







                                                }
                                            });
                                        }
                                    });


                            }//end if
                            else{  //有多个账户
                                Intent intent = new Intent(MainActivitybak.this, AccountChooseActivity.class);
                                Bundle bundle = new Bundle();
                                // The whole account list is passed under "AvailableAccount" so the
                                // chooser can finish sign-in for the one picked.
                                bundle.putSerializable( "AvailableAccount" , (  Serializable) list);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                                    }
                                }
                        });//enquene

                    }  //end of onekeylogin
                    else
                        SMSLogin();
                }
            } );

            }else {
                SMSLogin();
            }
        }



/**
 * Hands sign-in to the SMS login screen and finishes this one, so Back does not return to the
 * launcher.
 */
private void SMSLogin()  {
        Intent intent =  new Intent(this, SMSLoginActivity.class);
        startActivity(intent);
        finish();
    }

    //一键登录的请求失败：提示后转到短信登录
    private void loginFailed() {
        // Callers are OkHttp callbacks on background threads, so the toast and activity switch are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivitybak.this, "登录失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
                SMSLogin();
            }
        });
    }


    /**
     * The observer is bound to this activity's lifecycle. Whenever the agreed flag is true on a
     * change, it starts the permission request that leads back into one-key login.
     */
    private void registerObserver(){

        userAgreePolicyViewModel.getUserAgreePolicyLiveData().observe(this, new Observer<UserAgreePolicyLiveData>() {
            @Override
            public void onChanged(@Nullable UserAgreePolicyLiveData userAgreePolicyLiveData) {
                Log.d(TAG, "onChanged: ");
                if (userAgreePolicyLiveData.isIs_user_agree_policy()) {
                    Log.d(TAG, "onChanged: requestpermission");
                    RequestPermission();
                }
            }
        });
    }




}
