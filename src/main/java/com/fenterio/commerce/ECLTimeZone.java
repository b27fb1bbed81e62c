package com.fenterio.commerce;

/**
 * A time zone given by its id in the form {@link java.util.TimeZone#getTimeZone(String)} reads,
 * e.g. "America/Toronto" or "GMT-05:00".
 */
public class ECLTimeZone {

    private final String id;

    public ECLTimeZone(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
