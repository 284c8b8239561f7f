/*
 * Keeps the application context and an IWXAPI instance in static fields, both set in onCreate, so
 * other classes can reach them through getContext and getApi. The API is created and registered
 * with APP_ID.
 */
package com.selretix.teajxc;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    static Context context;
    private static final String APP_ID="YOUR_WECHAT_APP_ID";
    static IWXAPI api ;
    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        api = WXAPIFactory.createWXAPI(this,APP_ID,true);
        api.registerApp(APP_ID);
    }
    public static Context getContext(){
        return context;
    }

    public static IWXAPI getApi(){
        return api;
    }


}
