/*
 * Polls a connection state once a second on a background thread and reports each attempt to a
 * MntPrntStaHandler, which updates the button on its own looper. Each message carries the attempt
 * counter as "time" and the state as "is_opened". The loop ends after the first message whose
 * is_opened is true.
 */
package com.selretix.teajxc.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selretix.teajxc.bluetoothprinter.DeviceConnFactoryManager;

public class MntPrntStaThread extends Thread {

    private static final String TAG = "MntPrntStaThread";
    Context context;
    MntPrntStaHandler handler;

    @Override
    public void run() {
        boolean printStatus=false;
        int time=1;

        while (printStatus == false) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reads the state of the element at index 1 of the array returned for this context and
            // 2.
            printStatus=DeviceConnFactoryManager.getDeviceConnFactoryManagers(context, 2)[1].getConnState();
            Log.d(TAG, "run: "+DeviceConnFactoryManager.getDeviceConnFactoryManagers(context, 2)[1]);
            // time starts at 1 and is raised before the first send, so the first report shows 2.
            time++;
            Message message=Message.obtain();
            message.what=1;
            Bundle data=new Bundle();
            data.putString("time",""+time);
            data.putBoolean("is_opened",printStatus);
            Log.d(TAG, "run: +time"+time);
            // At 150 the thread stops waiting: it reports is_opened as true and ends the loop even
            // without a connection, so the handler enables the button after about 149 polls.
            if (time>=150){
                data.putString("time",""+time);
                data.putBoolean("is_opened",true);
                printStatus=true;

            }
            message.setData(data);
            handler.sendMessage(message);
        }

    }

    public MntPrntStaThread(Context context,MntPrntStaHandler handler) {
        this.context=context;
        this.handler=handler;
    }
}
