/*
 * Shows one of two policy web pages in a WebView under a toolbar whose back arrow closes the
 * screen. The int extra type picks the page: 2 loads the privacy policy, while 1 or an absent key
 * loads the user agreement. Any other value leaves the WebView blank and keeps the layout's
 * toolbar title.
 */
package com.selretix.teajxc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

public class PolicyActivity extends AppCompatActivity {

    MaterialToolbar mtb;
    WebView webView;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        // Hides the theme's action bar because the MaterialToolbar takes its place.
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb_policy);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.wv_content);
        getType();
        initWebView();
    }

    private void getType() {
        // The launching Intent must carry an extras bundle; only the type key inside it may be
        // missing, in which case it defaults to 1.
        Bundle bundle =  getIntent().getExtras();
        type = bundle.getInt("type", 1);

    }
    private void initWebView() {
        if (type == 2) {
            mtb.setTitle("隐私政策");
            webView.loadUrl("http://shop.example/private_policy.html");
        } else if (type == 1) {
            mtb.setTitle("用户协议");
            webView.loadUrl("http://shop.example/user_policy.html");
        }
    }
}
