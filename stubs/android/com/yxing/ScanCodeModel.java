// Stand-in for the code-scanner library: scan options; style and sound have no effect since no camera is used.
package com.yxing;

import android.app.Activity;

public class ScanCodeModel {

    private final Activity activity;

    ScanCodeModel(Activity activity) {
        this.activity = activity;
    }

    public ScanCodeModel setStyle(int style) {
        return this;
    }

    public ScanCodeModel setPlayAudio(boolean playAudio) {
        return this;
    }

    public ScanCodeConfig buidler() {
        return new ScanCodeConfig(activity);
    }
}
