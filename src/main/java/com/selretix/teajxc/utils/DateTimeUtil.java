/*
 * Formats days as yyyy-MM-dd text and builds Timestamps for today or a given day, using a Calendar
 * in the device's default zone. historyDay keeps the current time of day, and timeOfDay then
 * overwrites hour through millisecond. Each Begin and End pair thus brackets one day inclusively,
 * from 00:00:00.000 to 23:59:59.999.
 */
package com.selretix.teajxc.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtil {

    private static String format(Calendar calendar) {
        // A new formatter is made on each call because SimpleDateFormat isn't thread-safe;
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    private static Calendar historyDay(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The default lenient Calendar rolls out-of-range values over: month 0 with day 32 becomes
        // day 1 of month 1.
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    private static Timestamp timeOfDay(Calendar calendar, int hour, int minute, int second, int millisecond) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return new Timestamp(calendar.getTimeInMillis());
    }

    public static String getStrCurrentDate() {
        return format(Calendar.getInstance());
    }

    public static Timestamp getCurrentDate() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * month is 0-based, as DatePicker gives it.
     */
    public static String getStrHistoryDate(int year, int month, int dayOfMonth) {
        return format(historyDay(year, month, dayOfMonth));
    }

    /**
     * That day at the current time of day.
     */
    public static Timestamp getHistoryDate(int year, int month, int dayOfMonth) {
        return new Timestamp(historyDay(year, month, dayOfMonth).getTimeInMillis());
    }

    public static String getStrTimeStamp(Timestamp timestamp) {
        // A null timestamp gives an empty string, so a missing time shows blank instead of
        // throwing.
        if (timestamp == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timestamp);
    }

    public static Timestamp getCurrentDateBegin() {
        return timeOfDay(Calendar.getInstance(), 0, 0, 0, 0);
    }

    public static Timestamp getCurrentDateEnd() {
        return timeOfDay(Calendar.getInstance(), 23, 59, 59, 999);
    }

    public static Timestamp getHistoryDateBegin(int year, int month, int dayOfMonth) {
        return timeOfDay(historyDay(year, month, dayOfMonth), 0, 0, 0, 0);
    }

    public static Timestamp getHistoryDateEnd(int year, int month, int dayOfMonth) {
        return timeOfDay(historyDay(year, month, dayOfMonth), 23, 59, 59, 999);
    }
}
