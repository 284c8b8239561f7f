/*
 * Hosts the screen shown after login, where one container swaps between a home fragment and a
 * personal fragment as bottom navigation items are tapped. A result that comes back with request
 * code 1 is turned into a detail screen for the returned code.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selretix.teajxc.ui.home.HomeFragment;
import com.selretix.teajxc.ui.personal.NotificationsFragment;

/**
 * 首页：登录后进入，HomeFragment从本页面的Intent中读取permission、accountName、accountType；底部导航切换首页和个人中心
 */
public class FirstPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_page);
        getSupportActionBar().hide();
        // On recreation the fragment manager restores the fragment that was shown, so the home
        // fragment is only added on a fresh start. Adding it again would replace whichever tab was
        // restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_first_page, new HomeFragment()).commit();
        }
        BottomNavigationView bottomNavigationView = findViewById(R.id.bnv_first_page);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any item other than the personal one maps to home. Each tap builds a new
                // fragment, so a tab's view state is not kept across switches.
                Fragment fragment = item.getItemId() == R.id.navigation_personal ? new NotificationsFragment() : new HomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_first_page, fragment).commit();
                return true;
            }
        });
    }

    /**
     * 首页扫码结果（requestCode 1，extra "code"）：查看该编号商品的溯源信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and a null intent are ignored. If the code extra
        // is absent, null is passed on as barCode.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, BrowseDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("barCode", data.getStringExtra("code"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
