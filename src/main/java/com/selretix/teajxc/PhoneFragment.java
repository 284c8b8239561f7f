/*
 * Drives the phone sign-in screen. Two text watchers copy the typed phone number and verification
 * code into the shared LoginInfor singleton, and the get-code button reads the number back from
 * there. A click checks for an 11-character number and posts it as a form to the SMS-code
 * endpoint. On a zero result it stores the returned uuid and code in LoginInfor, while other
 * results and network failures show alert dialogs on the UI thread. At the same time a 60-second
 * CountDownTimer keeps the button disabled, shows the remaining seconds and copies them into
 * PhoneViewModel.timer, so a later onCreateView can decide whether the button should start
 * enabled.
 */
package com.selretix.teajxc;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.selretix.teajxc.bean.LoginInfor;
import com.selretix.teajxc.bean.SMSCode;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PhoneFragment extends Fragment {

    private static final String TAG = "PhoneFragment";
    /**
     * Shared instance that newInstance hands out; because it is static, its fields, mViewModel
     * included, outlive any single view.
     */
    private  static  PhoneFragment phoneFragment = null;
    /**
     * Assigned in onActivityCreated, which runs after onCreateView, so it is still null during the
     * first onCreateView.
     */
    PhoneViewModel mViewModel;
    SMSCode smsCode;
    Button button_get_verify_code;
    TextView textView;


    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static PhoneFragment newInstance() {
        if (phoneFragment == null) {
            phoneFragment = new PhoneFragment();
        }
        return  phoneFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.phone_fragment, container, false);
        button_get_verify_code = view.findViewById(R.id.button_get_verify_code);
        textView = view.findViewById(R.id.tv_count_down);
        LoginInfor loginInfor = LoginInfor.getInstance();

        // On the first view creation mViewModel is null and the button keeps its layout default.
        // After that, any timer string other than "0s" means a countdown is still running, so the
        // button starts disabled.
        if (mViewModel != null) {
            if (mViewModel.timer != null && !mViewModel.timer.equals("0s")) {
                button_get_verify_code.setEnabled(false);
            } else {
                button_get_verify_code.setEnabled(true);
            }
        }

        button_get_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation so repeated taps cannot start overlapping requests or
                // timers. It is enabled again straight away for a bad number, on a failed request,
                // or when the timer's onFinish runs.
                button_get_verify_code.setEnabled(false);
                String phone_number = loginInfor.getPhone_number();
                // Checks only for non-empty text of exactly 11 characters. A 10-digit entry goes
                // to the alert branch, while 11 characters of any kind are sent.
                if (!TextUtils.isEmpty(phone_number) && phone_number.length() == 11) {
                    FormBody formBody = new FormBody.Builder()
                            .add("phone", phone_number)
                            .build();

                    OkHttpClient okHttpClient = new OkHttpClient();
                    // The POST carries the single form field phone. enqueue returns at once and
                    // the callbacks run on an OkHttp worker thread, which is why every UI change
                    // below is posted through runOnUiThread.
                    Call call = okHttpClient.newCall(new Request.Builder().post(formBody).url("http://shop.example:8084/api/register/getsmscode").build());
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    button_get_verify_code.setEnabled(true);
                                    WidgetUtil.showDialogAlert(getActivity(), "获取验证码失败，请检查网络设置！");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String res = response.body().string();
                            Log.d(TAG, "onResponse");
                            // The body is parsed into a raw Map. The result entry is read as a
                            // numeric string such as "0" and parsed by Integer.valueOf.
                            Map<String, String> map = new Gson().fromJson(res, Map.class);

                            int resultCode = Integer.valueOf(map.get("result"));
                            if (resultCode == 0) {
                                // A zero result stores the server's uuid and code in the shared
                                // LoginInfor. No views change in this branch, so it runs directly
                                // on the worker thread.
                                loginInfor.setSms_uuid(map.get("uuid"));
                                loginInfor.setSms_code(map.get("code"));
                                Log.d(TAG, "onResponse: sms code received");
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                            // The alert text is the server-supplied errcode value.
                                            WidgetUtil.showDialogAlert(getActivity(), map.get("errcode"));
                                    }
                                });
                            }
                        }
                    });



                    // Runs 60 000 ms in 1 000 ms ticks and starts right after enqueue, whatever
                    // the response turns out to be. millisUntilFinished/1000 gives whole seconds,
                    // so 59 400 ms shows "59s".
                    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            textView.setText(millisUntilFinished/1000 + "s");
                            // Copies the label into the view model; onCreateView compares this
                            // string with "0s".
                            mViewModel.timer = millisUntilFinished/1000+"s";
                        }

                        @Override
                        public void onFinish() {
                            button_get_verify_code.setEnabled(true);
                            textView.setText("");
                            // onCreateView reads "0s" as meaning no countdown is running, so
                            // resetting to it lets a new view start with the button enabled.
                            mViewModel.timer = "0s";
                        }
                    };

                    timer.start();
                } else {
                    // Invalid input never starts the request or the timer, so the button is
                    // enabled again immediately.
                    WidgetUtil.showDialogAlert(getContext(), "手机号码输入不正确");
                    button_get_verify_code.setEnabled(true);
                }
            }
        });



        TextInputEditText textInputEditTextPhoneNumber = view.findViewById(R.id.tie_phone_number);
        textInputEditTextPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit overwrites the number in LoginInfor; the get-code click reads it from
                // there, not from this field.
                loginInfor.setPhone_number(s.toString());
            }
        });

        TextInputEditText textInputEditTextVerifyCode = view.findViewById(R.id.tie_phone_verify_code);
        textInputEditTextVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The typed code is kept in the same LoginInfor object that receives the server's
                // sms code.
                loginInfor.setVerify_code(s.toString());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment. Because this runs after onCreateView, only later onCreateView
        // calls on the reused instance see it.
        mViewModel = new ViewModelProvider(this).get(PhoneViewModel.class);
    }

}
