/*
 * Turns numbers into display strings and parses text into BigDecimal, with variants that show null
 * or zero either as "0" or as an empty string.
 */
package com.selretix.teajxc.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CommonUtil {

    public static String getDecimalToStringZeroToZero(BigDecimal bigDecimal) {
        // compareTo ignores scale, so 0.00 counts as zero here, while equals would treat it as
        // different from ZERO.
        if (bigDecimal == null || bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            return "0";
        }
        // The pattern keeps at most three decimals and drops trailing zeros, so 12.3400 gives
        // 12.34.
        DecimalFormat decimalFormat = new DecimalFormat("###.###");
        return decimalFormat.format(bigDecimal);
    }

    public static String getDecimalToStringZeroToSpace(BigDecimal bigDecimal) {
        if (bigDecimal == null || bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            return "";
        }
        DecimalFormat decimalFormat = new DecimalFormat("###.###");
        return decimalFormat.format(bigDecimal);
    }

    public static String setDecimalFormat(BigDecimal bigDecimal) {
        // There is no null or zero case here, so callers must pass a non-null value.
        DecimalFormat decimalFormat = new DecimalFormat("###.###");
        return decimalFormat.format(bigDecimal);
    }

    public static String getIntegerToStringZeroToZero(Integer i) {
        if (i == null || i.compareTo(0) == 0) {
            return "0";
        }
        return i.toString();
    }

    public static String getIntegerToStringZeroToSpace(Integer i) {
        if (i == null || i.compareTo(0) == 0) {
            return "";
        }
        return i.toString();
    }

    public static BigDecimal getDecimalFromString(String s) {
        // Text made only of minus signs and dots, such as "-" or "-.", counts as zero; any other
        // non-numeric text makes parseDouble throw NumberFormatException.
        if (TextUtils.isEmpty(s) || s.matches("[-.]*")) {
            return BigDecimal.valueOf(0);
        }
        return BigDecimal.valueOf(Double.parseDouble(s));
    }

}
