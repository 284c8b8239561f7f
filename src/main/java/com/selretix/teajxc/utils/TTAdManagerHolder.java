/*
 * Keeps one process-wide TTAdManager: init creates it only if none exists yet, and get returns
 * null until init has run.
 */
package com.selretix.teajxc.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

public class TTAdManagerHolder {

    private static TTAdManager ttAdManager;

    public static void init(Context context) {
        if (ttAdManager == null) {
            ttAdManager = new TTAdManager();
        }
    }

    public static TTAdManager get() {
        return ttAdManager;
    }
}
