/*
 * Parses and formats dates with SimpleDateFormat in the default locale, so month and day names in
 * a pattern follow the device language. A fresh formatter per call means no formatter instance is
 * shared between threads. getAge builds on the same parse step.
 */
package de.norbenor.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between date strings of SimpleDateFormat patterns, Dates and Calendars.
 */
public class DateUtils {

    public static String convertDateString(String fromPattern, String toPattern, String value)
            throws ParseException {
        // Parses with the first pattern and formats with the second; e.g. going from yyyy-MM-dd to
        // dd.MM.yyyy only reorders the fields. Text that the first pattern does not match throws.
        return formatDateTimeFromDate(toPattern, getDateFromDateString(fromPattern, value));
    }

    public static String formatDateFromDateString(String fromPattern, String toPattern, String value)
            throws ParseException {
        return convertDateString(fromPattern, toPattern, value);
    }

    public static Date getDateFromDateString(String pattern, String value) throws ParseException {
        // A null value throws ParseException as well, so callers handle a single exception type
        // and getCalendarByDateString falls back to the current time for it.
        if (value == null) {
            throw new ParseException("no date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
    }

    /**
     * Never null: a value that does not parse gives the current time.
     */
    public static Calendar getCalendarByDateString(String pattern, String value) {
        try {
            return getCalendarByDate(getDateFromDateString(pattern, value));
        } catch (ParseException e) {
            e.printStackTrace();
            return Calendar.getInstance();
        }
    }

    public static Calendar getCalendarByDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String formatDateTimeFromDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Age in years from the birth date until today. With fullYears a year whose birthday has not
     * come yet is not counted.
     */
    public static int getAge(String pattern, String birth, boolean fullYears) throws ParseException {
        Calendar born = getCalendarByDate(getDateFromDateString(pattern, birth));
        Calendar today = Calendar.getInstance();
        // E.g. with a year difference of 30 and today in the birth month but on an earlier day,
        // the age is 30 by default and 29 with fullYears.
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        boolean beforeBirthday = today.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH));
        if (fullYears && beforeBirthday) {
            age--;
        }
        // A birth date later this year with fullYears, or one in a future year, would give a
        // negative age; such a result is clamped to 0.
        return Math.max(age, 0);
    }
}
