package com.tormerel.mywallet.db2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses the dates the app stores and shows. formatDate(Date) gives the day key
 * ("yyyy-MM-dd") and parseDate(String) reads it back.
 */
public class DateUtils {
    public static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * Returns null for a null text or pattern, or text that does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException ex) {
            return null;
        }
    }

    public static Date parseDate(String text) {
        return parseDate(text, DAY_PATTERN);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DAY_PATTERN);
    }

    public static String formatDate(Date date, String pattern) {
        return formatDate(date, pattern, Locale.US);
    }

    /**
     * Month and day names come out in the given locale. Returns null for a null date.
     */
    public static String formatDate(Date date, String pattern, Locale locale) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
