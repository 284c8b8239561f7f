/*
 * Lets the signed-in user set a new password after SMS verification. Form state is kept in the
 * SetPwdLiveData held by an activity-scoped ViewModel: text watchers copy each field into it,
 * getUserPhone stores the account's phone number, the verify-code button stores the server's uuid
 * and code and starts a timer, and an observer mirrors that timer into the countdown text and the
 * button's enabled state. The confirm button builds a SetPwd from the same live data and posts it
 * as JSON with the token header. All network calls are asynchronous, and their callbacks move to
 * the UI thread before showing dialogs or touching views.
 */
package com.selretix.teajxc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.selretix.teajxc.bean.SetPwd;
import com.selretix.teajxc.livedatas.SetPWDViewModel;
import com.selretix.teajxc.livedatas.SetPwdLiveData;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SetPwdActivity extends AppCompatActivity {
    private static final String TAG = "SetPwdActivity";
    TextView tv_user_phone;
    TextInputEditText tie_phone_verify_code;
    TextInputEditText tie_first_pwd;
    TextInputEditText tie_confirm_pwd;
    Button btn_get_verify_code;
    Button btn_cancel;
    Button btn_confirm;
    TextView tv_count_time;
    TextInputLayout til_first_pwd;
    TextInputLayout til_confirm_pwd;
    TextInputLayout til_phone_verify_code;
    SetPWDViewModel setPWDViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        this.getSupportActionBar().hide();

        // ViewModelProvider returns the same instance after a configuration change, so typed
        // values, the stored phone number and a running countdown survive rotation.
        setPWDViewModel=new ViewModelProvider(this).get(SetPWDViewModel.class);

        // initButton must run before initTextView, which enables or disables btn_get_verify_code;
        // registerObserver comes after all views exist because its callback touches them.
        initButton();
        initTextView();
        intTil();
        registerObserver();
        getUserPhone();//获取用户手机号

    }

    //初始化TextView
    private void initTextView(){
        tv_user_phone = findViewById(R.id.tv_user_phone);
        tv_count_time = findViewById(R.id.tv_count_down);
        if(setPWDViewModel != null){
            // A null timer or one at "0s" means no countdown is running; otherwise, as after a
            // rotation mid-countdown, the button stays disabled and the countdown text visible.
            if(setPWDViewModel.getSetPwdLiveData().getTimer()==null || setPWDViewModel.getSetPwdLiveData().getTimer().equals("0s")){
                btn_get_verify_code.setEnabled(true);
            }else {
                btn_get_verify_code.setEnabled(false);
                tv_count_time.setVisibility(View.VISIBLE);
                Log.d(TAG, "initTextView: "+setPWDViewModel.getSetPwdLiveData().toString());
            }
        }
    }
    //初始化输入框
    private void intTil(){
        til_first_pwd = findViewById(R.id.til_first_pwd);
        til_first_pwd.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        til_confirm_pwd = findViewById(R.id.til_confirm_pwd);
        til_confirm_pwd.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        til_phone_verify_code = findViewById(R.id.til_phone_verify_code);
        til_phone_verify_code.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        tie_phone_verify_code = findViewById(R.id.tie_phone_verify_code);
        tie_phone_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit copies the field's full text into the live data; the confirm button
                // reads from there, not from the views.
                setPWDViewModel.getSetPwdLiveData().setPhone_verify_code(s.toString());
            }
        });
        tie_first_pwd = findViewById(R.id.tie_first_pwd);
        tie_first_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPWDViewModel.getSetPwdLiveData().setFirst_pwd(s.toString());
            }
        });
        tie_confirm_pwd = findViewById(R.id.tie_confirm_pwd);
        tie_confirm_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPWDViewModel.getSetPwdLiveData().setConfirm_pwd(s.toString());
            }
        });
    }
    //初始化按钮 （获取验证码按钮，取消，确定）
    public void initButton(){
        btn_get_verify_code = findViewById(R.id.button_get_verify_code);
        btn_get_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps send one request; it is enabled again here
                // only for an invalid number, and otherwise by the observer when the timer text
                // becomes empty.
                btn_get_verify_code.setEnabled(false);

                String phone_number = setPWDViewModel.getSetPwdLiveData().getPhone_number();
                // The number must be non-empty and exactly 11 characters; it is filled only by
                // getUserPhone, so a tap before that reply arrives shows the invalid-number alert.
                if( !TextUtils.isEmpty(phone_number)  && phone_number.length()==11) {
                    FormBody body = new FormBody.Builder()
                            .add("phone", phone_number)
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .post(body)
                            .url("http://www.server.example:8084/api/register/getsmscode")
                            .build();
                    // The code request carries no token header, unlike the other requests in this
                    // activity.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            WidgetUtil.showDialogOnUiThread(SetPwdActivity.this, "获取验证码失败，请检查网络设置！");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String str = response.body().string();
                            Log.d(TAG, "onResponse: " + response.code());
                            final Map<String, String> map = new Gson().fromJson(str, Map.class);
                            int result = Integer.valueOf(map.get("result"));
                            // A result of 0 means the code was sent; the uuid and code are stored
                            // in the live data alongside the typed fields, and any other result
                            // shows the server's errcode text.
                            if (result == 0) {
                                setPWDViewModel.getSetPwdLiveData().setUuid(map.get("uuid"));
                                setPWDViewModel.getSetPwdLiveData().setSms_code(map.get("code"));
                                Log.d(TAG, "onResponse: "+setPWDViewModel.getSetPwdLiveData().toString());
                            } else {
                                SetPwdActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WidgetUtil.showDialogAlert(SetPwdActivity.this, map.get("errcode"));
                                    }
                                });
                            }
                        }
                    });
                    // The countdown starts right after the request is queued, without waiting for
                    // the reply, so it also runs when the request fails.
                    setPWDViewModel.getSetPwdLiveData().startTimer();//执行时间倒计时
                }else{
                    WidgetUtil.showDialogAlert(SetPwdActivity.this,"手机号码输入不正确");
                    btn_get_verify_code.setEnabled(true);
                }
            }
        });
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of the live data at click time, including the phone number, uuid and
                // codes collected earlier.
                SetPwd setPwd = new SetPwd(setPWDViewModel.getSetPwdLiveData());
                // Both entries must be non-empty and equal: "abc1" and "abc1" is sent, while
                // "abc1" and "abc2", or an empty field, shows the local alert and sends nothing.
                if(!TextUtils.isEmpty(setPwd.getConfirm_pwd()) && !TextUtils.isEmpty(setPwd.getFirst_pwd()) && setPwd.getConfirm_pwd().equals(setPwd.getFirst_pwd())) {
                    Gson gson = new Gson();
                    FormBody body = new FormBody.Builder()
                            .add("pwd", gson.toJson(setPwd))
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .post(body)
                            .url("http://www.server.example:8084/api/user/setpwd")
                            .addHeader("jwtToken",MyToken.getToken())
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            WidgetUtil.showDialogOnUiThread(SetPwdActivity.this, "设置密码失败，请检查网络设置！");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (!response.isSuccessful()) {
                                // Non-2xx replies take the network-failure path, with the status
                                // code in the exception message.
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            final String str = response.body().string();
                            final Gson gson = new Gson();
                            final Map<String, String> map = gson.fromJson(str, Map.class);
                            // Any non-zero result is reported as a wrong verification code; the
                            // reply's own error details are not shown.
                            int result = Integer.parseInt(map.get("result"));
                            if (result == 0) {
                                SetPwdActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WidgetUtil.showDialogSave(SetPwdActivity.this, "设置密码成功！",2);
                                    }
                                });
                            } else {
                                SetPwdActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WidgetUtil.showDialogAlert(SetPwdActivity.this, "验证码输入错误，请重新输入！");
                                    }
                                });
                            }
                        }
                    });
                }else{
                    WidgetUtil.showDialogAlert(SetPwdActivity.this,"输入密码不正确");
                }
            }
        });

    }
    //获取用户手机号
    private void getUserPhone(){
        // The body is empty; the user is identified only by the token header.
        FormBody body = new FormBody.Builder().build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url("http://www.server.example:8084/api/user/getphone")
                .addHeader("jwtToken",MyToken.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    return;
                }
                final String str = response.body().string();
                final Map<String,String> map = new Gson().fromJson(str,Map.class);
                int result = Integer.parseInt(map.get("result"));
                if(result == 0){
                    SetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String phone =map.get("phone");
                            // Masks digits 4 to 7 for display: 12345678901 becomes 123****8901.
                            String phone_num =phone.substring(0,3)+ "****"+ phone.substring(7,phone.length());
                            tv_user_phone.setText("手机号码："+phone_num);
                            // The full, unmasked number is stored, since the verify-code request
                            // sends it to the server.
                            setPWDViewModel.getSetPwdLiveData().setPhone_number(phone);
                        }
                    });
                }
            }
        });

    }
    //注册observer观察者
    private void registerObserver(){
        // The observer is bound to this activity's lifecycle; an empty timer hides the countdown
        // and re-enables the button, and any other value shows it and keeps the button disabled.
        setPWDViewModel.getSetPwdLiveData().observe(this, new Observer<SetPwdLiveData>() {
            @Override
            public void onChanged(SetPwdLiveData setPwdLiveData) {
                String time = setPwdLiveData.getTimer();
                if(TextUtils.isEmpty(time)) {
                    tv_count_time.setVisibility(View.INVISIBLE);
                    btn_get_verify_code.setEnabled(true);
                }else{
                    tv_count_time.setVisibility(View.VISIBLE);
                    tv_count_time.setText(time);
                    btn_get_verify_code.setEnabled(false);
                }
            }
        });
    }
}
