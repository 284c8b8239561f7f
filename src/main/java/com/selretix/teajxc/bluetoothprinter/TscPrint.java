/*
 * Starts a label command with the given size, a gap of 2 and a clear, ready for content to be
 * added.
 */
package com.selretix.teajxc.bluetoothprinter;

import com.printer.command.LabelCommand;

public class TscPrint {

    //新建一张width×height毫米的标签
    public static LabelCommand getTsc(int width, int height) {
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(width, height);
        tsc.addGap(2);
        tsc.addCls();
        return tsc;
    }
}
