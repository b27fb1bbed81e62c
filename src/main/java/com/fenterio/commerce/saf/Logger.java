package com.fenterio.commerce.saf;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

/**
 * The logger handed to the native store-and-forward engine, which calls log for its messages.
 * Messages go to the client's commerce logger, or to this class's own logger when the client gave
 * none.
 */
public class Logger implements LoggingAdapter {
    private final CommerceLogger commerceLogger;

    public Logger(CommerceLogger commerceLogger) {
        this.commerceLogger = commerceLogger != null ? commerceLogger : CommerceLogger.getLogger(Logger.class);
    }

    @Override
    public void log(LogLevel logLevel, String message) {
        switch (logLevel) {
            case TRACE:
                commerceLogger.trace(message);
                break;
            case DEBUG:
                commerceLogger.debug(message);
                break;
            case INFO:
                commerceLogger.info(message);
                break;
            case WARNING:
                commerceLogger.warn(message);
                break;
            default:
                commerceLogger.error(message);
                break;
        }
    }
}
