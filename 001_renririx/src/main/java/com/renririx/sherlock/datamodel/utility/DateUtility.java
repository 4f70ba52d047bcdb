/*
 * Each method truncates a date in a Calendar set to the given time zone. All methods except
 * getDateHourly first zero the time of day through startOfDay, then move back to the first day of
 * the year, month or week.
 */
package com.renririx.sherlock.datamodel.utility;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Start of the year, month, week (weeks start on Monday), day and hour that hold a date, on the
 * clock of the given time zone.
 */
public class DateUtility {

    public static Date getDateYearly(Date date, TimeZone timeZone) {
        Calendar calendar = startOfDay(date, timeZone);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    public static Date getDateMonthly(Date date, TimeZone timeZone) {
        Calendar calendar = startOfDay(date, timeZone);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getDateWeekly(Date date, TimeZone timeZone) {
        Calendar calendar = startOfDay(date, timeZone);
        // Calendar numbers Sunday 1 through Saturday 7, so (d + 5) % 7 gives Monday 0 and Tuesday
        // 1, up to Saturday 5 and Sunday 6. A Sunday therefore goes back six days.
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Unlike set, add carries over into the previous month or year when that Monday falls
        // there.
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar.getTime();
    }

    public static Date getDateDaily(Date date, TimeZone timeZone) {
        return startOfDay(date, timeZone).getTime();
    }

    public static Date getDateHourly(Date date, TimeZone timeZone) {
        // Only the minutes and finer fields are cleared, in the given zone; for a zone offset by
        // half an hour this is not a whole hour of UTC.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Calendar startOfDay(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        // HOUR_OF_DAY rather than HOUR, so an afternoon time also resets to midnight and not to
        // noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
