/*
 * Keeps one Bluetooth printer link on a single worker thread. openPort queues an RFCOMM connect
 * and sendDataImmediately queues writes, so they run in call order. connState is set only by a
 * successful connect and cleared by a failed write, and the connecting flag stops duplicate
 * connects.
 */
package com.selretix.teajxc.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selretix.teajxc.utils.MyToken;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 蓝牙标签打印机连接，下标1为打印机。type为1只查询状态，为2时若未连接则连接。
 * 连接和发送都在同一个后台线程中依次执行，所以连接前交来的数据在连接后发出。
 */
public class DeviceConnFactoryManager {

    private static final String TAG = "DeviceConnFactoryManager";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final DeviceConnFactoryManager[] deviceConnFactoryManagers = {null, new DeviceConnFactoryManager()};

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private OutputStream outputStream;
    /**
     * Volatile because it is written on the worker thread and read from callers' threads without a
     * lock.
     */
    private volatile boolean connState;
    /**
     * Guarded by this object's monitor; it is true from openPort until that connect task ends.
     */
    private boolean connecting;

    public static DeviceConnFactoryManager[] getDeviceConnFactoryManagers(Context context, int type) {
        if (type == 2) {
            // Only the application context reaches the worker task, so the task holds no Activity.
            deviceConnFactoryManagers[1].openPort(context.getApplicationContext());
        }
        return deviceConnFactoryManagers;
    }

    public boolean getConnState() {
        return connState;
    }

    private synchronized void openPort(final Context context) {
        // While connected, or while a connect is still pending, further calls do nothing.
        if (connState || connecting) {
            return;
        }
        connecting = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //未设置打印机地址时连接第一个已配对设备
                    BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    String address = MyToken.getBlueToothAddress();
                    // With no stored address and no paired device, next() throws, and the catch
                    // below leaves connState false.
                    BluetoothDevice device = TextUtils.isEmpty(address)
                            ? adapter.getBondedDevices().iterator().next() : adapter.getRemoteDevice(address);
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    outputStream = socket.getOutputStream();
                    connState = true;
                } catch (Exception e) {
                    Log.e(TAG, "openPort: ", e);
                }
                // Cleared after both success and failure, so after a failure the next type-2 call
                // tries again.
                synchronized (DeviceConnFactoryManager.this) {
                    connecting = false;
                }
            }
        });
    }

    public void sendDataImmediately(final Vector<Byte> data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is queued. Data queued behind a pending
                // connect goes out only if that connect succeeded; otherwise it is logged and
                // dropped.
                if (!connState) {
                    Log.e(TAG, "sendDataImmediately: 打印机未连接");
                    return;
                }
                byte[] bytes = new byte[data.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = data.get(i);
                }
                try {
                    outputStream.write(bytes);
                    outputStream.flush();
                } catch (IOException e) {
                    // A failed write marks the link as down, so the next type-2 call reconnects.
                    connState = false;
                    Log.e(TAG, "sendDataImmediately: ", e);
                }
            }
        });
    }
}
