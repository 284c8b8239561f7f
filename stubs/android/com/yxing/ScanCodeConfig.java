// Stand-in for the code-scanner library: starts the scan screen for a result; the code comes back
// under CODE_KEY with request code QUESTCODE.
package com.yxing;

import android.app.Activity;
import android.content.Intent;

public class ScanCodeConfig {

    public static final int QUESTCODE = 1;
    public static final String CODE_KEY = "code";

    private final Activity activity;

    ScanCodeConfig(Activity activity) {
        this.activity = activity;
    }

    public static ScanCodeModel create(Activity activity) {
        return new ScanCodeModel(activity);
    }

    public void start(Class<?> cls) {
        activity.startActivityForResult(new Intent(activity, cls), QUESTCODE);
    }
}
