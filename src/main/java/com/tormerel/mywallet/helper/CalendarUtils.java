/*
 * Offers two static text helpers for dates: a short weekday name in the app's chosen locale, and
 * two-character padding.
 */
package com.tormerel.mywallet.helper;

import com.tormerel.mywallet.common.LanguageCommon;

import java.util.Calendar;

public class CalendarUtils {
    public static String getWeekdayName(Calendar date) {
        return date.getDisplayName(
                Calendar.DAY_OF_WEEK, Calendar.SHORT, LanguageCommon.getInstance().getMyLocale()
        );
    }

    public static String padTwoDigits(String text) {
        // Pads only lengths 0 or 1: "7" becomes "07", an empty string becomes "0", and "123" is
        // returned unchanged.
        return text.length() <= 1 ? "0" + text : text;
    }

}
