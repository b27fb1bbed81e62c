package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateUtils {

    /**
     * 86,400,000 ms. The product is computed in int and still fits before it is widened to long.
     */
    private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

    /**
     * Returns the difference between two dates, ignoring the time portion of either.
     *
     * For example, (12/24/2015 23:59:59.999, 12/24/2015 00:00:01 will return a value of 0 days.
     * (12/23/2015 00:00:00, 12/24/2015 12:00:00 will return -1 day.
     * (12/23/2015 23:59:59, 12/24/2015 12:00:00 will also return -1 day, as the time portion is ignored.
     *
     * @return the number of days between the two, ignoring the time portion of both.
     */
    public static long daysBetween(Date date1, Date date2) {
        // Both dates are cut to local midnight in the default time zone, so the result is date1's
        // day minus date2's day. A later date1 gives a positive count.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        List<Calendar> calendars = Arrays.asList(cal1, cal2);
        for (Calendar cal : calendars) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        // Both values sit on midnight, but a daylight saving change can shift the span by an hour,
        // so it is rounded to whole days.
        return Math.round((cal1.getTimeInMillis() - cal2.getTimeInMillis()) / (double) MILLIS_PER_DAY);
    }

    public static long daysFromNow(Date date) {
        // Positive when date falls on a later day than today, negative for past days and 0 for
        // today.
        return daysBetween(date, Calendar.getInstance().getTime());
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return  calendar.getTime();
    }

    /**
     * Now is formatted and parsed again with the same pattern and zone, so only the fields in the
     * pattern take part. With "HH:mm", for example, the seconds of now are dropped. A null or
     * empty offset keeps the default time zone, and an unknown zone ID maps to GMT.
     */
    public static long timeDifferenceFromNow(String time, String timeStringPattern, String timezoneOffsetFromUTC) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeStringPattern);
        if (!ECLStringUtil.isNullOrEmpty(timezoneOffsetFromUTC, true)) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezoneOffsetFromUTC));
        }
        String currentTime = simpleDateFormat.format(Calendar.getInstance().getTime());

        return parseMillisDifference(time, currentTime, simpleDateFormat);
    }

    /**
     * Returns the difference between the two time portions of the corresponding timeStrings.
     *
     * @param timeStringPattern - should be in a pattern that can be set on a SimpleDateFormat.
     *                            Should only have time fields, such as "HH:mm:ss.SSS". * MUST BE IN 24-HOUR FORMAT
     * @return the number of millis between the two times (difference between time1 and time2).
     */
    public static long timeDifferenceMillis(String time1, String time2, String timeStringPattern) throws ParseException {
        // Positive when time1 is later than time2. Throws ParseException when either string does
        // not match the pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeStringPattern);
        return parseMillisDifference(time1, time2, simpleDateFormat);
    }

    /**
     * Returns the difference between the two time portions of the corresponding timeStrings.
     * A negative difference is wrapped around by one day.
     *
     * @param timeStringPattern - should be in a pattern that can be set on a SimpleDateFormat.
     *                            Should only have time fields, such as "HH:mm:ss.SSS". * MUST BE IN 24-HOUR FORMAT
     * @return the number of millis between the two times (difference between time1 and time2).
     */
    public static long timeOfDayDifferenceMillis(String time1, String time2, String timeStringPattern) throws ParseException {
        // Example: time1 "00:00:10" and time2 "23:59:50" give -86,380,000, which wraps to 20,000
        // ms because time1 is taken as the next day.
        long timeDiffMillis = timeDifferenceMillis(time1, time2, timeStringPattern);
        if (timeDiffMillis < 0){
            timeDiffMillis += MILLIS_PER_DAY;
        }
        return timeDiffMillis;
    }

    public static Date roundToNearestMinute(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding 30 s before truncating rounds half up: 12:00:29.999 becomes 12:00, and 12:00:30
        // becomes 12:01.
        calendar.add(Calendar.SECOND, 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static long parseMillisDifference(String time1, String time2, SimpleDateFormat simpleDateFormat) throws ParseException {
        // With a time-only pattern both strings parse onto the same epoch day, so the difference
        // is pure time of day.
        Date dateTime1 = simpleDateFormat.parse(time1);
        Date dateTime2 = simpleDateFormat.parse(time2);

        return dateTime1.getTime() - dateTime2.getTime();
    }
}
