package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selretix.teajxc.ui.home.HomeFragment;

/**
 * 首页：登录后进入，HomeFragment从本页面的Intent中读取permission、accountName、accountType
 */
public class FirstPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_page);
        getSupportActionBar().hide();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_first_page, new HomeFragment()).commit();
        }
    }

    /**
     * 首页扫码结果（requestCode 1，extra "code"）：查看该编号商品的溯源信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, BrowseDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("barCode", data.getStringExtra("code"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
