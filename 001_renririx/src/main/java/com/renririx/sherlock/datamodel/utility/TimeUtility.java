/*
 * Snaps Dates to the first or last instant of a minute, hour, day, week, month or year as seen at
 * a fixed GMT+7 offset, and lists the starts of every such period between two Dates. Each unit has
 * a LocalDateTime method that does the rounding and a ToDate wrapper that turns the result back
 * into an instant through the same zone. The interpolate methods round the first Date down to its
 * period start, round the second up to its period end, and step one unit at a time between them.
 * The offset decides only where boundaries fall; the returned Dates are plain instants.
 */
package com.renririx.sherlock.datamodel.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeUtility {

    /**
     * A fixed offset has no daylight saving, so each local time maps to exactly one instant, and
     * day starts fall at 17:00 UTC of the previous day.
     */
    private static final ZoneId timezone = ZoneId.of("GMT+7");

    public static Date toStartOfDay(Date date) {
        return roundStartDayToDate(date);
    }

    public static Date toEndOfDay(Date date) {
        return roundEndDayToDate(date);
    }

    public static Date roundStartMinuteToDate(Date startDate) {
        return Date.from(roundStartMinute(startDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundStartMinute(Date startDate) {
        return LocalDateTime.ofInstant(startDate.toInstant(), timezone)
                .withSecond(0)
                .withNano(0);
    }

    public static Date roundEndMinuteToDate(Date endDate) {
        return Date.from(roundEndMinute(endDate).atZone(timezone).toInstant());
    }

    /**
     * Returns the last nanosecond of the minute: 10:15:42 becomes 10:15:59.999999999. After
     * conversion to Date, which holds milliseconds, that reads 10:15:59.999.
     */
    public static LocalDateTime roundEndMinute(Date endDate) {
        return LocalDateTime.ofInstant(endDate.toInstant(), timezone)
                .withSecond(0)
                .withNano(0)
                .plusMinutes(1)
                .minusNanos(1);
    }

    public static Date roundStartHourToDate(Date startDate) {
        return Date.from(roundStartHour(startDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundStartHour(Date startDate) {
        return LocalDateTime.ofInstant(startDate.toInstant(), timezone)
                .withMinute(0)
                .withSecond(0)
                .withNano(0);
    }

    public static Date roundEndHourToDate(Date endDate) {
        return Date.from(roundEndHour(endDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundEndHour(Date endDate) {
        return LocalDateTime.ofInstant(endDate.toInstant(), timezone)
                .withMinute(0)
                .withSecond(0)
                .withNano(0)
                .plusHours(1)
                .minusNanos(1);
    }

    public static Date roundStartDayToDate(Date startDate) {
        return Date.from(roundStartDay(startDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundStartDay(Date startDate) {
        return LocalDateTime.ofInstant(startDate.toInstant(), timezone).with(LocalTime.MIN);
    }

    public static Date roundStartWeekToDate(Date startDate) {
        return Date.from(roundStartWeek(startDate).atZone(timezone).toInstant());
    }

    /**
     * The week's first day and time of day come from DateUtility.getDateWeekly, called with the
     * same GMT+7 zone; this method only reinterprets that result at the offset.
     */
    public static LocalDateTime roundStartWeek(Date startDate) {
        Date startWeek = DateUtility.getDateWeekly(startDate, TimeZone.getTimeZone(timezone));
        return LocalDateTime.ofInstant(startWeek.toInstant(), timezone);
    }

    public static Date roundEndWeekToDate(Date endDate) {
        return Date.from(roundEndWeek(endDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundEndWeek(Date endDate) {
        // Built from the week start rather than rounded on its own, so a week ends one nanosecond
        // before the next one begins, whatever start getDateWeekly picks.
        return roundStartWeek(endDate).plusWeeks(1).minusNanos(1);
    }

    public static Date roundStartMonthToDate(Date startDate) {
        return Date.from(roundStartMonth(startDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundStartMonth(Date startDate) {
        return LocalDateTime.ofInstant(startDate.toInstant(), timezone)
                .with(LocalTime.MIN)
                .withDayOfMonth(1);
    }

    public static Date roundEndMonthToDate(Date endDate) {
        return Date.from(roundEndMonth(endDate).atZone(timezone).toInstant());
    }

    /**
     * The order matters. After moving to day 1, plusMonths cannot clamp, and minusDays(1) then
     * lands on the month's last day. From the 10th of a leap-year February this goes to the 1st,
     * then March 1st, then the 29th, keeping 23:59:59.999999999 throughout.
     */
    public static LocalDateTime roundEndMonth(Date endDate) {
        return LocalDateTime.ofInstant(endDate.toInstant(), timezone)
                .with(LocalTime.MAX)
                .withDayOfMonth(1)
                .plusMonths(1)
                .minusDays(1);
    }

    public static Date roundEndDayToDate(Date endDate) {
        return Date.from(roundEndDay(endDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundEndDay(Date endDate) {
        return LocalDateTime.ofInstant(endDate.toInstant(), timezone).with(LocalTime.MAX);
    }

    public static Date roundStartYearToDate(Date startDate) {
        return Date.from(roundStartYear(startDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundStartYear(Date startDate) {
        return LocalDateTime.ofInstant(startDate.toInstant(), timezone)
                .with(LocalTime.MIN)
                .withDayOfYear(1);
    }

    public static Date roundEndYearToDate(Date endDate) {
        return Date.from(roundEndYear(endDate).atZone(timezone).toInstant());
    }

    public static LocalDateTime roundEndYear(Date endDate) {
        // Like the week end, this is the start of the same year plus one year minus a nanosecond,
        // so year length needs no special case.
        return roundStartYear(endDate).plusYears(1).minusNanos(1);
    }

    /**
     * Lists every minute start from the rounded start through the minute holding endDate,
     * inclusive: 10:15:30 to 10:17:05 gives 10:15, 10:16 and 10:17. Both inside one minute gives
     * one entry. An endDate whose minute ends before startDate's minute begins gives an empty
     * list.
     */
    public static List<Date> interpolateDateMinute(Date startDate, Date endDate) {
        LocalDateTime sdt = roundStartMinute(startDate);
        LocalDateTime edt = roundEndMinute(endDate);

        List<Date> dates = new ArrayList<>();
        for (LocalDateTime d = sdt; !d.isAfter(edt); d = d.plusMinutes(1)) {
            dates.add(Date.from(d.atZone(timezone).toInstant()));
        }
        return dates;
    }

    public static List<Date> interpolateDateHourly(Date startDate, Date endDate) {
        LocalDateTime sdt = roundStartHour(startDate);
        LocalDateTime edt = roundEndHour(endDate);

        List<Date> dates = new ArrayList<>();
        for (LocalDateTime d = sdt; !d.isAfter(edt); d = d.plusHours(1)) {
            dates.add(Date.from(d.atZone(timezone).toInstant()));
        }
        return dates;
    }

    /**
     * Day starts use the fixed offset, so stepping with plusDays keeps every element at local
     * midnight.
     */
    public static List<Date> interpolateDateDaily(Date startDate, Date endDate) {
        LocalDateTime sdt = roundStartDay(startDate);
        LocalDateTime edt = roundEndDay(endDate);

        List<Date> dates = new ArrayList<>();
        for (LocalDateTime d = sdt; !d.isAfter(edt); d = d.plusDays(1)) {
            dates.add(Date.from(d.atZone(timezone).toInstant()));
        }
        return dates;
    }

    public static List<Date> interpolateDateWeekly(Date startDate, Date endDate) {
        LocalDateTime sdt = roundStartWeek(startDate);
        LocalDateTime edt = roundEndWeek(endDate);

        List<Date> dates = new ArrayList<>();
        // Each step adds exactly seven days to the getDateWeekly start, so every element keeps
        // that weekday and time of day.
        for (LocalDateTime d = sdt; !d.isAfter(edt); d = d.plusWeeks(1)) {
            dates.add(Date.from(d.atZone(timezone).toInstant()));
        }
        return dates;
    }

    public static List<Date> interpolateDateMonthly(Date startDate, Date endDate) {
        LocalDateTime sdt = roundStartMonth(startDate);
        LocalDateTime edt = roundEndMonth(endDate);

        List<Date> dates = new ArrayList<>();
        // Starting from day 1 keeps every plusMonths result on day 1, so each element is a month
        // start.
        for (LocalDateTime d = sdt; !d.isAfter(edt); d = d.plusMonths(1)) {
            dates.add(Date.from(d.atZone(timezone).toInstant()));
        }
        return dates;
    }

    public static List<Date> interpolateDateYearly(Date startDate, Date endDate) {
        LocalDateTime sdt = roundStartYear(startDate);
        LocalDateTime edt = roundEndYear(endDate);

        List<Date> dates = new ArrayList<>();
        for (LocalDateTime d = sdt; !d.isAfter(edt); d = d.plusYears(1)) {
            dates.add(Date.from(d.atZone(timezone).toInstant()));
        }
        return dates;
    }

    /**
     * Text without its own zone is read as GMT+7. A new formatter per call keeps
     * SimpleDateFormat's mutable state unshared between threads. parse throws ParseException when
     * the start of dateString does not match format, and may ignore text after a matching prefix.
     */
    public static Date convertStringToDate(String dateString,String format) throws ParseException {
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return simpleDateFormat.parse(dateString);
    }
}
