/*
 * Formats decimal quantities for display and turns numeric unit ids into Chinese unit labels.
 */
package com.selretix.teajxc.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MyUnit {

    public static String getDecimalFormat(BigDecimal b) {
        // The pattern keeps at most three decimals and drops trailing zeros, so 2.50 gives "2.5"
        // and 1.23456 gives "1.235".
        DecimalFormat df = new DecimalFormat( "###.###");
        return df.format(b);
    }

    public static String setDecimalFormat(BigDecimal b ){
        DecimalFormat df  = new DecimalFormat("###.###");
        return df.format(b);
    }

    public static String getStrUnit(int unitid ){
        // Ids 1 to 3 map to kilogram, jin and gram; any other id keeps this error label.
        String result="错误";
        switch(unitid){
            case 1:
                result = "公斤";
                break;
            case 2:
                result = "斤";
                break;
            case 3:
                result = "克";
                break;
        }
        return result;
    }





}
