/*
 * Reads values saved in the private "config" preferences through the application context. Each
 * getter opens the file again and returns an empty string, or false for the policy flag, when the
 * key was never written. The login flow writes the token under "token".
 */
package com.selretix.teajxc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selretix.teajxc.MyApplication;

public class MyToken {

    public  static String getToken(){
        Context mCon = MyApplication.getContext();
        SharedPreferences data = mCon.getSharedPreferences("config", Context.MODE_PRIVATE);
        return data.getString("token", "");

    }
    public  static boolean getIsUserAgreePrivatePolicy(){
        Context mCon = MyApplication.getContext();
        SharedPreferences data = mCon.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Defaults to false, so a user with no saved answer counts as not having agreed.
        boolean result = data.getBoolean("IsUserAgreePrivatePolicy", false);
        return result;
    }
    public static String getAccountName(){
        Context mCon = MyApplication.getContext();
        SharedPreferences data = mCon.getSharedPreferences("config", Context.MODE_PRIVATE);
        return data.getString("accountName", "");
    }
    public static String getBlueToothAddress() {
        Context mCon = MyApplication.getContext();
        SharedPreferences data = mCon.getSharedPreferences("config", Context.MODE_PRIVATE);
        return data.getString("bluetoothaddress", "");

    }


}
