package com.selretix.teajxc;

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
}
