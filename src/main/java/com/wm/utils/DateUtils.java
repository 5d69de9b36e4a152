/*
 * Parses and formats Dates with SimpleDateFormat, using either a fixed year-month-day pattern or a
 * pattern from the caller. It also truncates Dates to midnight and shifts them through Calendar,
 * always in the default time zone.
 */
package com.wm.utils;

import com.wm.logging.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Added to have common parsing format in place. SimpleDateFormat is not
 * thread safe, so pass threadSafe = true to have a parser created on demand
 * instead of using the shared one.
 */
public class DateUtils {

    private static final Logger LOGGER = Logger.getLogger(DateUtils.class);

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DD_MM_YYYY = "dd-MM-yyyy";
    public static final String HH_mm_ss = "HH:mm:ss";
    public static final String hh_mm_a = "hh:mm a";
    public static final String DEFAULT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Shared across threads; the threadSafe=false paths use it, so those calls must not run
     * concurrently.
     */
    private static final DateFormat FORMAT_YYYY_MM_DD = new SimpleDateFormat(DateUtils.YYYY_MM_DD);
    private static final DateFormat FORMAT_DD_MM_YYYY = new SimpleDateFormat(DateUtils.YYYY_MM_DD);

    /**
     * DateFormat.parse(String) reads from the start and may ignore trailing text, so input with
     * extra characters after the date can still parse.
     */
    public static Date getDate(String formattedDate, boolean threadSafe) throws ParseException {

        if (threadSafe) {
            SimpleDateFormat f = new SimpleDateFormat(YYYY_MM_DD);
            return f.parse(formattedDate);
        }
        return FORMAT_YYYY_MM_DD.parse(formattedDate);
    }

    /**
     * Despite the declared ParseException, only formatting happens here; the exception cannot come
     * from this code path.
     */
    public static String getDate(Date date, boolean threadSafe) throws ParseException {

        if (threadSafe) {
            SimpleDateFormat f = new SimpleDateFormat(YYYY_MM_DD);
            return f.format(date);
        }
        return FORMAT_YYYY_MM_DD.format(date);
    }

    /**
     * Any failure returns null after a warning, including a null input or an invalid pattern that
     * makes the constructor throw.
     */
    public static Date tryGetDate(String formattedDate, String format) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(format);
            return f.parse(formattedDate);
        } catch (Exception ex) {
            LOGGER.warn("Exception while parsing date: " + ex.getMessage());
            return null;
        }
    }

    /**
     * A new formatter per call makes this safe to call concurrently, at the cost of building one
     * each time.
     */
    public static Date getDate(String formattedDate, String format) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(format);
        return f.parse(formattedDate);
    }

    public static String getDate(Date date, String format) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(date);
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Both dates are truncated to midnight in the default time zone, then compared. Both Calendars
     * come from getInstance, so equals compares only the truncated instants.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        Calendar date1 = Calendar.getInstance();
        date1.setTime(d1);
        date1.set(Calendar.HOUR_OF_DAY, 0);
        date1.set(Calendar.MINUTE, 0);
        date1.set(Calendar.SECOND, 0);
        date1.set(Calendar.MILLISECOND, 0);

        Calendar date2 = Calendar.getInstance();
        date2.setTime(d2);
        date2.set(Calendar.HOUR_OF_DAY, 0);
        date2.set(Calendar.MINUTE, 0);
        date2.set(Calendar.SECOND, 0);
        date2.set(Calendar.MILLISECOND, 0);

        return date1.equals(date2);
    }

    /**
     * Returns the same day at 00:00:00.000 local time; null passes through.
     */
    public static Date normalize(Date d1) {
        if (d1 == null) {
            return null;
        }
        Calendar date1 = Calendar.getInstance();
        date1.setTime(d1);
        date1.set(Calendar.HOUR_OF_DAY, 0);
        date1.set(Calendar.MINUTE, 0);
        date1.set(Calendar.SECOND, 0);
        date1.set(Calendar.MILLISECOND, 0);
        return date1.getTime();
    }

    /**
     * field is a Calendar constant, and amount is added to that field. Negative amounts
     * subtract. A null date passes through as null.
     */
    public static Date add(Date d1, int field, int amount) {
        if (d1 == null) {
            return null;
        }
        Calendar date1 = Calendar.getInstance();
        date1.setTime(d1);
        // Calendar.add rolls larger fields as needed, so subtracting one DAY_OF_MONTH from the
        // first of a month lands on the previous month's last day.
        date1.add(field, amount);
        return date1.getTime();
    }
}
