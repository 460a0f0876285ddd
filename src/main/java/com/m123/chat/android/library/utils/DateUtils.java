package com.m123.chat.android.library.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers
 */
public class DateUtils {

    /**
     * Check a birth date
     *
     * @param day   day of month
     * @param month month, 1 to 12
     * @param year  year
     * @return the birth date at midnight, null if it is not a calendar date or it is in the future
     */
    public static Date isValidBirthDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(year, month - 1, day);
        Date birthDate;
        try {
            birthDate = calendar.getTime();
        } catch (IllegalArgumentException e) {
            // not a calendar date, e.g. 31/02
            return null;
        }
        return birthDate.after(new Date()) ? null : birthDate;
    }

    /**
     * @param date last connection date
     * @return the date and time in the short format of the device locale
     */
    public static String getTextLastConnectionDate(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }
}
