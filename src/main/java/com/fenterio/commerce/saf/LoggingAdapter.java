/*
 * Lets a caller send text messages at one of five severity levels.
 */
package com.fenterio.commerce.saf;

public interface LoggingAdapter {
    enum LogLevel {
        TRACE,
        DEBUG,
        INFO,
        WARNING,
        ERROR;
    }

    void log(LogLevel logLevel, String message);
}
