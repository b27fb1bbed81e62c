package com.fenterio.commerce.datatype;

import java.util.Objects;

/**
 * ECLTime is "yet another" implementation of a time class. The requirement is to have a simple
 * time class that JSON serialization can deal with easily.
 */
public class ECLTime {

    private static final Class timeClass = ECLTime.class;

    private int hours;
    private int minutes;

    /**
     * Values are stored without range checks; for example, 25 and 70 are accepted.
     */
    public ECLTime(int hour, int minute) {
        this.hours = hour;
        this.minutes = minute;
    }

    public int getHour() {
        return hours;
    }

    public void setHour(int hour) {
        this.hours = hour;
    }

    public int getMinute() {
        return minutes;
    }

    public void setMinute(int minute) {
        this.minutes = minute;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance is never equal to an ECLTime.
        if (o == null || timeClass != o.getClass()) return false;
        ECLTime eclTime = (ECLTime) o;
        return hours == eclTime.hours &&
                minutes == eclTime.minutes;
    }

    @Override
    public int hashCode() {
        return Objects.hash(hours, minutes);
    }

    @Override
    public String toString() {
        // Pads each part to two digits: 9 and 5 give "09:05". Negative values show their sign, so
        // -5 gives "-5".
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
    }
}
