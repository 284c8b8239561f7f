/*
 * Keeps one static, app-wide mutable list of Bluetooth devices.
 */
package com.selretix.teajxc.utils;

import com.selretix.teajxc.bean.BlueDevice;

import java.util.ArrayList;

//设备列表
public class BluetoothPrint {
    public static ArrayList<BlueDevice> mDeviceList = new ArrayList<BlueDevice>();
}
