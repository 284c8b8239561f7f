/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.selretix.teajxc.bean;

public class BlueDevice {
}
