/*
 * Forwards straight to MainActivity and finishes itself, so going back from the next screen does
 * not return here.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 已保存token时的启动页，交给MainActivity检查token
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
