/*
 * Decides at launch how the user signs in. Until consent is stored, a privacy consent dialog is
 * shown. After that, a stored token is checked against the server, and if that fails the phone
 * permission is requested before one-key login through JVerificationInterface is tried. A
 * successful one-key login posts the SDK token to the server and gets the matching accounts. A
 * single account then fetches a JWT and its permissions before FirstPageActivity opens, while any
 * other count opens AccountChooseActivity. Most failures end in SMSLogin, and work from OkHttp
 * callbacks that shows toasts or asks for permissions is posted with runOnUiThread.
 */
package com.selretix.teajxc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.selretix.teajxc.bean.AccountAvailable;
import com.selretix.teajxc.bean.UserPermissionItem;
import com.selretix.teajxc.livedatas.UserAgreePolicyLiveData;
import com.selretix.teajxc.livedatas.UserAgreePolicyViewModel;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.io.Serializable;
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

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    TextView textView_hello;
    /**
     * Created in onCreate; onRequestPermissionsResult writes a denied permission into its live
     * data, and registerObserver watches that same live data.
     */
    UserAgreePolicyViewModel userAgreePolicyViewModel;
    boolean is_user_agree_policy =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must be obtained before the consent or token paths start, since the permission callback
        // and registerObserver both read it.
        userAgreePolicyViewModel = new ViewModelProvider(this).get(UserAgreePolicyViewModel.class);

        //判断用户是否同意了隐私政策
        Boolean is_user_agree_prvate_policy = MyToken.getIsUserAgreePrivatePolicy();
        // Without stored consent the dialog is shown, and its agree button stores consent and then
        // calls checkToken, so both branches end in checkToken.
        if(!is_user_agree_prvate_policy){
            showPrivacy("test");
        } else {
            checkToken();
        }
    }

    /**
     * Asks for the phone permission that one-key login checks for: READ_PHONE_NUMBERS from API 30
     * (R) up, READ_PHONE_STATE from API 23 to 29. The answer arrives in onRequestPermissionsResult
     * under request code 100, which must match the value checked there. Below API 23 permissions
     * are granted at install time, so OneKeyLogin runs at once.
     */
    private void RequestPermission() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.d(TAG, "RequestPermission:    R");
                requestPermissions(new String[]{
                        Manifest.permission.READ_PHONE_NUMBERS
                }, 100);
            } else {
                Log.d(TAG, "RequestPermission:     NR");
                //安卓版本小于R的,申请权限 READ_PHONE_STATE
                requestPermissions(new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                }, 100);
            }
        } else{
            OneKeyLogin();
        }
    }

    /**
     * Checks the same per-version permission that RequestPermission asks for and returns false,
     * with a toast, only on API 23 and up when it is not granted. Below API 23 it returns true;
     * OneKeyLogin uses it as one of its three gates.
     */
    private boolean CheckPermission(){
        boolean isPermissionOk=true;
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
             int ret;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){

                ret=this.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS);
            } else {
                ret=this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            }
            if (ret!= PackageManager.PERMISSION_GRANTED){
                isPermissionOk=false;
                Toast.makeText(this, "[2016],msg = 当前缺少权限", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onCreate: 权限不正确");
            }
        }
        return isPermissionOk;
    }

    /**
     * Reacts only to request code 100 from RequestPermission. Each phone permission in the answer
     * that was granted starts OneKeyLogin, and each one that was denied is recorded in the view
     * model's live data before SMS login opens. Any other permission in the arrays is ignored.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: "+requestCode+permissions);
        if(requestCode==100){
            // permissions and grantResults are parallel arrays, so grantResults[i] is the answer
            // for permissions[i].
            for(int i=0;i<permissions.length;i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS) || permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionsResult: goto onekey login");
                        OneKeyLogin();
                    }
                }
                if (permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS) || permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d(TAG, "onRequestPermissionsResult: goto sms login");
                        userAgreePolicyViewModel.getUserAgreePolicyLiveData().setIs_permission_granted(false);
                        SMSLogin();
                    }
                }
            }
        }
    }


    /**
     * 一键登录
     */
    private void OneKeyLogin(){
        // The login UI config is applied first. Login then starts only when the SDK reports init
        // success, checkVerifyEnable is true for this device and CheckPermission passes; if any of
        // the three is false it goes straight to SMSLogin.
        Log.d(TAG, "OneKeyLogin: ");

        boolean isPermissionOk= CheckPermission();
        boolean cm_enable = JVerificationInterface.checkVerifyEnable(this);
        Button button_other_login = new Button(this);
        button_other_login.setText("其他方式登录");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            //设置控件边距
        layoutParams.setMargins(0, 500, 0, 0);
        button_other_login.setLayoutParams(layoutParams);
        // Puts the privacy notice on the SDK's auth page, 30 in from the left and 100 down in size
        // 12 text, and links the user privacy policy and the user service agreement.
        JVerifyUIConfig config=new JVerifyUIConfig.Builder()
                .setPrivacyOffsetY(100)
                .setPrivacyTextSize(12)
                .setPrivacyCheckboxSize(18)
                .setPrivacyText("登录即同意","和茶园助手","、","")
                .setAppPrivacyOne("《用户隐私政策》","http://www.app-server.example/private_policy.html")
                .setAppPrivacyTwo("《用户服务协议》","http://www.app-server.example/user_policy.html")
                .setPrivacyOffsetX(30)
                .build();
            // Set before the gate below, so the config is in place whenever loginAuth opens its
            // page.
            JVerificationInterface.setCustomUIWithConfig(config);
        /*  发起登录授权  */
        if(JVerificationInterface.isInitSuccess()&&cm_enable&&isPermissionOk){
            LoginSettings loginSettings=new LoginSettings();
            loginSettings.setAutoFinish(true);
            // 15 * 1000 gives a 15000 millisecond timeout.
            loginSettings.setTimeout(15*1000);
            loginSettings.setAuthPageEventListener(new AuthPageEventListener() {
                @Override
                public void onEvent(int cmd, String msg) {

                }
            });
            JVerificationInterface.loginAuth(MainActivity.this, loginSettings, new VerifyListener() {
                @SuppressLint("NewApi")
                @Override
                public void onResult(int code, String content, String operator) {
                    // Only result code 6000 goes on, and the content string is posted to the
                    // register endpoint as the token. Any other code opens SMS login.
                    if (code == 6000) {
                        Log.d(TAG, "code=" + code + " ,operator=" + operator);
                        RequestBody requestBody = new FormBody.Builder()
                                .add("token", content)
                                .build();
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .post(requestBody)
                                .url("http://www.app-server.example:8084/api/register/onekey")
                                .build();
                        // enqueue runs the call on an OkHttp background thread, so these callbacks
                        // are off the UI thread; that is why failures go through loginFailed.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                Log.d(TAG, "onFailure: ");
                                loginFailed();
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                // A response body can be read only once, so it is kept in
                                // responStr for both the empty check and the JSON parse.
                                String responStr = response.body().string();
                                Log.d(TAG, "onResponse: accountinfo" + responStr);
                                // A non-2xx status or an empty body both count as failure and fall
                                // back to SMS login.
                                if (!response.isSuccessful() || TextUtils.isEmpty(responStr)) {
                                    loginFailed();
                                    return;
                                }
                                // Parsed as a JSON array into a list of AccountAvailable, which
                                // decides the next screen.
                                List<AccountAvailable> accountList = new Gson().fromJson(responStr, new TypeToken<List<AccountAvailable>>() {
                                }.getType());

                                // With exactly one account the sign-in finishes here. Zero or two
                                // or more accounts go to the else branch with the whole list.
                                if (accountList.size() == 1) {
                                    AccountAvailable accountItem = accountList.get(0);
                                    // The ids and phone number of the one account are posted to
                                    // get a JWT for it.
                                    RequestBody requestBody = new FormBody.Builder()
                                            .add("accountId", accountItem.getAccount_id().toString())
                                            .add("userId", accountItem.getUser_id().toString())
                                            .add("userPhone", accountItem.getUser_phone())
                                            .build();
                                    OkHttpClient client = new OkHttpClient();
                                    Request request = new Request.Builder()
                                            .post(requestBody)
                                            .url("http://www.app-server.example:8084/api/user/jwttoken")
                                            .build();
                                    client.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                            // A non-2xx reply from the JWT endpoint falls back to
                                            // SMS login before the body is read.
                                            if (!response.isSuccessful()) {
                                                loginFailed();
                                                return;
                                            }
                                            Gson gson = new Gson();
                                            String token_res = response.body().string();
                                            // Parsed as a plain map, and only its jwtToken entry
                                            // is used.
                                            Map<String, String> map = gson.fromJson(token_res, HashMap.class);
                                            // Written under key token in the config preferences,
                                            // the same file that agree writes consent to. commit
                                            // writes synchronously, so the token is on disk before
                                            // the permission request starts.
                                            SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("config", MODE_PRIVATE).edit();
                                            editor.putString("token", map.get("jwtToken"));
                                            Log.d(TAG, "onResponse: jwt token received");
                                            editor.commit();

                                            //根据用户id获取用户权限
                                            RequestBody requestBody_permission = new FormBody.Builder()
                                                    .add("userId", accountList.get(0).getUser_id().toString())
                                                    .build();
                                            OkHttpClient client_permission = new OkHttpClient();
                                            Request request_permission = new Request.Builder()
                                                    .post(requestBody_permission)
                                                    .url("http://www.app-server.example:8084/api/user/permission")
                                                    .build();
                                            client_permission.newCall(request_permission).enqueue(new Callback() {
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
                                                    String responStr = response.body().string();
                                                    // The Timestamp adapter and date format cover any
                                                    // Timestamp or date fields in the reply. The first
                                                    // fromJson yields a map, and its permission entry is
                                                    // read as a string and parsed a second time into the
                                                    // item list.
                                                    Gson gson = new GsonBuilder().registerTypeAdapter(java.sql.Timestamp.class, new TimestampTypeAdapter())
                                                            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                                    Map<String, String> map = gson.fromJson(responStr, Map.class);
                                                    String permission = map.get("permission");
                                                    List<UserPermissionItem> permissionRes = gson.fromJson(permission, new TypeToken<List<UserPermissionItem>>() {
                                                    }.getType());
                                                    // Account name and type come from the account list
                                                    // entry, not from the permission reply.
                                                    String account_name = accountItem.getAccount_name();
                                                    int account_type = accountItem.getAccount_type();

                                                    // CLEAR_TOP and NEW_TASK are added for this start
                                                    // but not for the same start in checkToken.
                                                    Intent intent = new Intent(MainActivity.this, FirstPageActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Bundle bundle = new Bundle();
                                                    // The list is cast to Serializable to fit in the
                                                    // bundle. The keys permission, accountName and
                                                    // accountType match the ones checkToken sends to
                                                    // FirstPageActivity.
                                                    bundle.putSerializable("permission", (Serializable) permissionRes);
                                                    bundle.putString("accountName", account_name);
                                                    bundle.putInt("accountType", account_type);
                                                    intent.putExtras(bundle);

                                                    startActivity(intent);
                                                    // Finishing removes this activity, so back does not
                                                    // return to the launch flow.
                                                    finish();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                            loginFailed();
                                        }
                                    });





                                } else {
                                    // The whole list, even an empty one, goes under key
                                    // AvailableAccount.
                                    Intent intent = new Intent(MainActivity.this, AccountChooseActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("AvailableAccount", (Serializable) accountList);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    } else{
                        SMSLogin();

                    }


                }
            });
        }else{
            SMSLogin();
        }


    }

    /**
     * 短信登录
     */
    private void SMSLogin(){
        // The shared fallback for denied permissions, an unavailable SDK, a non-6000 result,
        // failed requests and live data type 2. It opens SMSLoginActivity and finishes this
        // activity.
        Intent intent = new Intent(MainActivity.this, SMSLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 一键登录的请求失败：提示后转到短信登录
     */
    private void loginFailed(){
        // Called from OkHttp callback threads, so the toast and the switch to SMS login are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "登录失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
                SMSLogin();
            }
        });
    }

    /**
     * 注册liveData观察者
     */
    private void registerObserver(){
        // Observes with this activity as lifecycle owner, so LiveData delivers changes on the main
        // thread while it is active. Change type 1 with consent set starts the permission request,
        // and type 2 with the permission flag false opens SMS login. Any other type does nothing.
        userAgreePolicyViewModel.getUserAgreePolicyLiveData().observe(MainActivity.this, new Observer<UserAgreePolicyLiveData>() {
            @SuppressLint("NewApi")
            @Override
            public void onChanged(UserAgreePolicyLiveData userAgreePolicyTypeLiveData) {
                Log.d(TAG, "onChanged: "+userAgreePolicyTypeLiveData.getChange_type());
                switch (userAgreePolicyTypeLiveData.getChange_type()){
                    case 1:
                        if(userAgreePolicyTypeLiveData.isIs_user_agree_policy()){
                            Log.d(TAG, "onChanged: requestpermission");
                            //校验手机权限并且登录
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RequestPermission();
                                }
                            });
                        }
                        break;
                    case 2:
                        if(!userAgreePolicyTypeLiveData.isIs_permission_granted()){
                            SMSLogin();
                        }
                }
            }
        });
    }

    /**
     * 展示隐私政策同意
     */
    public void showPrivacy(String msg) {
        // The dialog is built with setCancelable(false), so back and outside taps cannot close it,
        // and the user has to press agree or disagree.
        final Dialog dialog;
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_privacy_show, null);// 得到加载view
        // 对话框
        dialog = new AlertDialog.Builder(this).setView(v).setCancelable(false).show();
        TextView textView=v.findViewById(R.id.tv_title);
        textView.setText("茶园助手隐私政策");
        TextView title=v.findViewById(R.id.tv_content);
        Button button_agree=v.findViewById(R.id.btn_agree);
        Button button_disagree=v.findViewById(R.id.btn_disagree);
        TextView textViewUserPolicy=v.findViewById(R.id.tv_user_policy);
        TextView textViewPrivatePolicy=v.findViewById(R.id.tv_private_policy);
        textViewUserPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user policy link passes type 1 and the private policy link type 2 to
                // PolicyActivity. The dialog is not dismissed, so it is still there on return.
                Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        textViewPrivatePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        title.setText("感谢您选择使用示例科技茶园助手软件服务（以下简称本服务）！在您使用本服务前，请务必仔细阅读、充分理解《用户协议》和《隐私政策》各项条款，特别是免除或者限制责任的条款、对用户权利进行限制的条款。一旦您选择同意，将意味您同意并认可《用户协议》和《隐私政策》。我们会遵循隐私政策收集、使用您的信息，但不会仅因您同意本隐私政策而采用强制捆绑的方式一揽子收集个人信息。为实现业务功能或根据法律法规要求所必需，我们会在您使用特定功能或服务时收集、使用您的敏感个人信息。我们对于敏感个人信息实行严格保护，并将通过隐私政策、协议、即时告知等方式对涉及到处理敏感个人信息的业务场景进行告知，用于提示您需要特别关注该类信息的使用安全。");
        button_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disagree closes this activity without storing consent.
                dialog.dismiss();
                finish();
            }
        });
        button_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first. agree then stores consent and goes on to
                // checkToken.
                dialog.dismiss();
                agree();
            }
        });
        // 调整dialog宽高
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These window attributes belong to the dialog that show() has already displayed, and
        // setAttributes applies the new size.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 调整为屏幕的4/5
        lp.width = dm.widthPixels * 4 / 5;
        // Multiplying before the integer division keeps precision; for example, a 1080 x 2400
        // screen gives a dialog 864 wide and 1920 high.
        lp.height = dm.heightPixels * 4 / 5;
        dialog.getWindow().setAttributes(lp);
        // 背景设为透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Stores consent as true under IsUserAgreePrivatePolicy in the config preferences. apply
     * writes asynchronously, and the flow then moves straight to checkToken.
     */
    private void agree(){
        //1.写入配置
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("config", MODE_PRIVATE).edit();
        editor.putBoolean("IsUserAgreePrivatePolicy", true);
        editor.apply();
        //2.检查本地是否有用户信息

        checkToken();

    }

    /**
     * A stored token of 10 or more characters is posted to the permission-by-token endpoint, while
     * an empty or shorter one goes straight to RequestPermission. A non-2xx reply or a network
     * failure also goes to RequestPermission, the failure with a toast, so a rejected token leads
     * to a fresh one-key attempt.
     */
    private void checkToken(){
        String token= MyToken.getToken();
        if(!TextUtils.isEmpty(token)&&token.length()>=10){
            //先检查token是否有效，然后进入主页
            String jwtToken = MyToken.getToken();
            Log.d(TAG, "onCreate: token found");
            RequestBody requestBody = new FormBody.Builder()
                    .add("jwtToken",jwtToken)
                    .build();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url("http://www.app-server.example:8084/api/user/permissionbytoken")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The request runs off the UI thread, so the permission request is posted back
                    // to it.
                    if (!response.isSuccessful()) {
                        //token无效，重新登录
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RequestPermission();
                            }
                        });
                        return;
                    }
                    String responStr = response.body().string();
                    Log.d(TAG, "onResponse: "+responStr);
                    Gson gson = new GsonBuilder().registerTypeAdapter(java.sql.Timestamp.class,new TimestampTypeAdapter())
                            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    Map<String, String> map = gson.fromJson(responStr, Map.class);
                    // The permission entry is read as a string and parsed again into the item
                    // list, as in the one-key path.
                    String permission=map.get("permission");
                    List<UserPermissionItem> permissionRes = gson.fromJson(permission,new TypeToken<List<UserPermissionItem>>() {
                    }.getType());
                    // Here account_name and account_type come from the same reply as the
                    // permissions, unlike the one-key path, which takes them from the account
                    // list.
                    String account_name=map.get("account_name");
                    int account_type=Integer.parseInt(map.get("account_type"));

                    Intent intent=new Intent(MainActivity.this, FirstPageActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("permission", (Serializable) permissionRes);
                    bundle.putString("accountName",account_name);
                    bundle.putInt("accountType",account_type);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "登录失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
                            RequestPermission();
                        }
                    });
                }
            });
        } else {
            //如果没有登录就在这里请求权限
            Log.d(TAG, "onCreate: token is empty");
            RequestPermission();
        }
    }

}
