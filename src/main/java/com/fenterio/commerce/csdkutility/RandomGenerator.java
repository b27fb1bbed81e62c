package com.fenterio.commerce.csdkutility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * Picks random points in time, e.g. when a terminal calls its maintenance server.
 */
public final class RandomGenerator {

    public static final RandomGenerator INSTANCE = new RandomGenerator();

    private final Random random = new Random();

    private RandomGenerator() {
    }

    /**
     * Returns a random time in the window that starts on the given day at startHour:startMinute
     * and lasts durationHours. The offset into the window is a multiple of stepSeconds (1 for any
     * second).
     *
     * @param date the day, yyyyMMdd
     * @throws IllegalArgumentException if the day cannot be read
     */
    public Calendar generateRandomTimestampByDate(String date, int stepSeconds, int startHour, int durationHours, int startMinute) {
        if (date == null) {
            throw new IllegalArgumentException("date is missing");
        }
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("invalid date: " + date, e);
        }
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        int step = Math.max(1, stepSeconds);
        int steps = Math.max(1, durationHours * 3600 / step);
        calendar.add(Calendar.SECOND, random.nextInt(steps) * step);
        return calendar;
    }
}
