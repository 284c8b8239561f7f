/*
 * Acts as the launch gate for the app. On first run it shows a privacy dialog that cannot be
 * cancelled. Only after the user agrees does it initialize the ad SDK and the JVerification SDK,
 * record the agreement and move to MainActivity. When the agreement is already recorded, onCreate
 * initializes the same SDKs itself and routes by the stored token: a token of ten or more
 * characters goes to SplashActivity, and anything else goes to MainActivity. Each path that
 * forwards or declines finishes this activity, so it does not stay on the back stack.
 */
package com.selretix.teajxc;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.selretix.teajxc.livedatas.UserAgreePolicyViewModel;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TTAdManagerHolder;

public class StartActivityVivo extends AppCompatActivity {



    /**
     * Hidden in onCreate, but its click handler still leads into the same agree() path as the
     * dialog's agree button.
     */
    Button btn_one_key_login;
    UserAgreePolicyViewModel userAgreePolicyViewModel;



    TextView textView_hello;

    boolean is_user_agree_policy = false;
    private static final String TAG = "MainActivity";

    public static final int store_type = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        btn_one_key_login = findViewById(R.id.btn_one_key_login);


        btn_one_key_login.setVisibility(View.GONE);
        btn_one_key_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });


        // Until agreement is recorded, this branch initializes no SDK and navigates nowhere; the
        // dialog's two buttons decide what happens next.
        if(!MyToken.getIsUserAgreePrivatePolicy()) {

            showPrivacy("test");

        } else {

                // 初始化广告联盟
                TTAdManagerHolder.init(this);

                // 初始化极光

                JVerificationInterface.setDebugMode(false);
                // The initialization result is only logged, and the navigation below does not wait
                // for this callback.
                JVerificationInterface.init(getApplicationContext(), new RequestCallback<String>() {

                    @Override
                    public void onResult(int code, String result) {
                        Log.d("MyApplication", "onResult: " + code + result);
                    }
                });





            String token = MyToken.getToken();
            // A null, empty or short token counts as not logged in; for example, a 9-character
            // token goes to MainActivity and a 10-character one goes to SplashActivity.
            if(!TextUtils.isEmpty(token) && token.length() >=10) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Log.d(TAG, "onCreate: token is empty");
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Builds the agreement dialog from the dialog_privacy_show layout with a fixed title and body
     * text, then wires its links and buttons to the dialog it shows.
     */
    public void showPrivacy(String promptInformation) {

        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);


        TextView tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText("茶园助手隐私政策");

        TextView tv_content = contentView.findViewById(R.id.tv_content);
        Button btn_agree = contentView.findViewById(R.id.btn_agree);
        Button btn_disagree = contentView.findViewById(R.id.btn_disagree);
        TextView user_policy = contentView.findViewById(R.id.tv_user_policy);
        TextView private_policy = contentView.findViewById(R.id.tv_private_policy);

        // Both policy links open PolicyActivity with a "type" extra, 1 for the user agreement and
        // 2 for the privacy policy, and leave the dialog open underneath.
        user_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StartActivityVivo.this, PolicyActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);


                startActivity(intent);
            }
        });

        private_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StartActivityVivo.this, PolicyActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        StringBuilder sb = new StringBuilder();

        sb.append("感谢您选择使用示例公司茶园助手软件服务（以下简称本服务）！在您使用本服务前，请务必仔细阅读、充分理解《用户协议》和《隐私政策》各项条款，特别是免除或者限制责任的条款、对用户权利进行限制的条款。一旦您选择同意，将意味您同意并认可《用户协议》和《隐私政策》。我们会遵循隐私政策收集、使用您的信息，但不会仅因您同意本隐私政策而采用强制捆绑的方式一揽子收集个人信息。为实现业务功能或根据法律法规要求所必需，我们会在您使用特定功能或服务时收集、使用您的敏感个人信息。我们对于敏感个人信息实行严格保护，并将通过隐私政策、协议、即时告知等方式对涉及到处理敏感个人信息的业务场景进行告知，用于提示您需要特别关注该类信息的使用安全。");


        tv_content.setText(sb.toString());

        // Because setCancelable(false) is set, back presses and outside taps cannot dismiss the
        // dialog, so the user must pick one of the two buttons; the listeners below capture this
        // dialog instance.
        Dialog dialog = new AlertDialog.Builder(this).setView(contentView).setCancelable(false).show();

        // Declining closes the activity without storing anything, so the dialog appears again on
        // the next launch.
        btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Dismissing before agree() keeps the dialog from outliving the activity that agree()
        // finishes.
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                agree();
            }
        });

        // The window size is set after show(), once the dialog window exists; for example, a
        // 1080x2400 screen gives an 864x1920 dialog, since the code multiplies before dividing.
        DisplayMetrics m = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(m);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = m.widthPixels * 4 / 5;//宽度为屏幕的4/5
        p.height = m.heightPixels * 4 / 5;//高度为屏幕的4/5

        dialog.getWindow().setAttributes(p);
        // A transparent window background lets the inflated layout supply the dialog's visible
        // background.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


    /**
     * Repeats the SDK initialization from the already-agreed branch of onCreate and then stores
     * the agreement flag in the "config" preferences, where apply() writes in the background. It
     * always goes to MainActivity and skips the token check that onCreate performs.
     */
    private void agree() {



        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", MODE_PRIVATE);

        // 初始化广告联盟
        TTAdManagerHolder.init(this);

        JVerificationInterface.setDebugMode(false);
        JVerificationInterface.init(getApplicationContext(), new RequestCallback<String>() {

            @Override
            public void onResult(int code, String result) {
                Log.d("MyApplication", "onResult: " + code + result);
            }
        });

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsUserAgreePrivatePolicy", true);
        editor.apply();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
