package com.selretix.teajxc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

public class WidgetUtil {

    public static void showDialogAlert(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle("提醒！")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * mode 2 closes the activity once the user confirms; mode 1 only dismisses the dialog.
     */
    public static void showDialogSave(final Activity activity, String msg, final int mode) {
        new AlertDialog.Builder(activity)
                .setTitle("提醒！")
                .setMessage(msg)
                .setCancelable(mode != 2)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mode == 2) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * showDialogSave in mode 1 from a request's callback thread: how a screen reports a request that failed.
     */
    public static void showDialogOnUiThread(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialogSave(activity, msg, 1);
            }
        });
    }

    /**
     * Checks the first of the group's first count RadioButtons whose text equals text.
     */
    public static void setRGCheckByStr(RadioGroup radioGroup, int count, String text) {
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (radioButton.getText().toString().equals(text)) {
                radioGroup.check(radioButton.getId());
                return;
            }
        }
    }
}
