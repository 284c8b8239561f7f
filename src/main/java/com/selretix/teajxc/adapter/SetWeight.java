/*
 * Callback through which the material adapters report a row position and the raw text typed into
 * its amount or weight field.
 */
package com.selretix.teajxc.adapter;

public interface SetWeight {
    void setWeightByString(int position, String amount);
}
