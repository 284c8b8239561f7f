/*
 * Updates a button, on the handler's looper, from messages whose what is 1, showing a connecting
 * counter until the message reports is_opened.
 */
package com.selretix.teajxc.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

public class MntPrntStaHandler extends Handler {
    Button button;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what==1){
            button.setText("连接中"+msg.getData().getString("time"));
            // When is_opened is true, the counter text is replaced by the print label and the
            // button is enabled.
            if (msg.getData().getBoolean("is_opened")){
                button.setEnabled(true);
                button.setText("打印");
            }
        }
    }

    public MntPrntStaHandler(Looper looper, Button button) {
        super(looper);
        this.button=button;
    }


}
