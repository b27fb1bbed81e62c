package com.fenterio.commerce.datatype.logging;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging class.
 */
public class CommerceLogger {

    /**
     * The logger instance.
     */
    private final Logger logger;

    /**
     * The class's fully qualified name.
     */
    private final String classFullyQualifiedName;

    /**
     * The maximum length (in characters) of a log string part.
     */
    private final static int MAX_PART_LENGTH = 3900;

    /**
     * Constructor for the CommerceLogger.
     *
     * @param logger A logger instance.
     * @param classFullyQualifiedName A fully qualified name of the class this logger belongs to.
     */
    private CommerceLogger(final Logger logger, final String classFullyQualifiedName) {
        // Private; instances come only from the getLogger factories.
        this.logger = logger;
        this.classFullyQualifiedName = classFullyQualifiedName;
    }

    /**
     * Gets a logger.
     *
     * @param logger A logger instance.
     * @param classFullyQualifiedName A fully qualified name of the class this
     *                                logger belongs to.
     * @return A logger instance.
     */
    public static CommerceLogger getLogger(final Logger logger, final String classFullyQualifiedName) {
        // A new wrapper is made on each call; nothing is cached or shared.
        return new CommerceLogger(logger, classFullyQualifiedName);
    }

    /**
     * Gets a logger.
     *
     * @param klass The class which the logger belongs to.
     * @return A logger.
     */
    public static CommerceLogger getLogger(final Class<?> klass) {
        // The class supplies both the SLF4J logger name and the name passed to the global recorder
        // with every message.
        return new CommerceLogger(LoggerFactory.getLogger(klass), klass.getName());
    }

    /**
     * Tests whether the log level is enabled.
     *
     * @param logLevel The log level to be tested.
     * @return True if the log level is enabled, false otherwise.
     */
    private static boolean isLevelEnabled(final ECLCommerceLogLevel logLevel) {
        // The configuration singleton is read on every call, so a level change applies to the next
        // message without recreating loggers.
        final ECLCommerceLoggerConfiguration loggerConfig = ECLCommerceLoggerConfiguration.getInstance();
        return loggerConfig.isLogLevelEnabled(logLevel);
    }

    /**
     * Instead of using the separate levels for logging, TRACE and DEBUG messages
     * just get a prefix on the log message.
     *
     * @param logLevel The log level for which the method is called.
     * @param originalLogString The log string that we will add the prefix to.
     * @return The modified log string.
     */
    private static String withPrefix(final ECLCommerceLogLevel logLevel, final String originalLogString) {
        // Only TRACE and DEBUG get a prefix; other levels return the text unchanged. Example:
        // DEBUG with "x" gives "[CSDK-DEBUG] x", and a null string becomes "[CSDK-DEBUG] null".
        String prefix = null;
        switch (logLevel) {
            case TRACE:
                prefix = "[CSDK-TRACE] ";
                break;
            case DEBUG:
                prefix = "[CSDK-DEBUG] ";
                break;
            default:
                break;
        }
        return prefix != null
                ? prefix + originalLogString
                : originalLogString;
    }

    /**
     * Logs trace level information.
     *
     * @param msg The log message.
     */
    public void trace(final String msg) {
        // The level is checked first, so neither the prefixed string nor the recorder call is made
        // while TRACE is off.
        if (isLevelEnabled(ECLCommerceLogLevel.TRACE)) {
            final String traceLog = withPrefix(ECLCommerceLogLevel.TRACE, msg);
            // Use info(...) in order to log all messages for the CSDK as INFO.
            logger.info(traceLog);
            // The recorder gets the prefixed text, so recorded and logged messages match.
            ECLCommerceGlobalLoggerRecorder.INSTANCE.trace(traceLog, classFullyQualifiedName);
        }
    }

    /**
     * Logs trace level information.
     *
     * @param format The format of the message.
     * @param arg The argument to format.
     */
    public void trace(final String format, final Object arg) {
        if (isLevelEnabled(ECLCommerceLogLevel.TRACE)) {
            // The prefix is added to the format, not to the arguments, so the {} placeholders
            // still line up with their values.
            final String traceLogFormatter = withPrefix(ECLCommerceLogLevel.TRACE, format);
            // Use info(...) in order to log all messages for the CSDK as INFO.
            logger.info(traceLogFormatter, arg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.trace(traceLogFormatter, classFullyQualifiedName, arg);
        }
    }

    /**
     * Logs trace level information.
     *
     * @param format The format of the message.
     * @param arg1 The first argument to format.
     * @param arg2 The second argument to format.
     */
    public void trace(final String format, final Object arg1, final Object arg2) {
        if (isLevelEnabled(ECLCommerceLogLevel.TRACE)) {
            final String traceLogFormatter = withPrefix(ECLCommerceLogLevel.TRACE, format);
            // Use info(...) in order to log all messages for the CSDK as INFO.
            logger.info(traceLogFormatter, arg1, arg2);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.trace(traceLogFormatter, classFullyQualifiedName, arg1, arg2);
        }
    }

    /**
     * Logs trace level information.
     *
     * @param format The format of the message.
     * @param arguments An array of arguments to format.
     */
    public void trace(final String format, final Object... arguments) {
        // Arguments go on as one array to both the SLF4J logger and the recorder.
        if (isLevelEnabled(ECLCommerceLogLevel.TRACE)) {
            final String traceLogFormatter = withPrefix(ECLCommerceLogLevel.TRACE, format);
            // Use info(...) in order to log all messages for the CSDK as INFO.
            logger.info(traceLogFormatter, arguments);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.trace(traceLogFormatter, classFullyQualifiedName, arguments);
        }
    }

    /**
     * Logs debug level information.
     *
     * @param msg The log message.
     */
    public void debug(final String msg) {
        // Same gate, prefix and info-level output as trace, but the recorder files the message as
        // debug.
        if (isLevelEnabled(ECLCommerceLogLevel.DEBUG)) {
            final String logString = withPrefix(ECLCommerceLogLevel.DEBUG, msg);
            // Use info(...) in order to log all messages for the CSDK as INFO.
            logger.info(logString);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(logString, classFullyQualifiedName);
        }
    }

    /**
     * Logs debug level information.
     *
     * @param format The format of the message.
     * @param arg The argument to format.
     */
    public void debug(final String format, final Object arg) {
        if (isLevelEnabled(ECLCommerceLogLevel.DEBUG)) {
            final String logFormatter = withPrefix(ECLCommerceLogLevel.DEBUG, format);
            // Use info(...) in order to log all messages for the CSDK as INFO.
            logger.info(logFormatter, arg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(logFormatter, classFullyQualifiedName, arg);
        }
    }

    /**
     * Logs debug level information.
     *
     * @param format The format of the message.
     * @param arg1 The first argument to format.
     * @param arg2 The second argument to format.
     */
    public void debug(final String format, final Object arg1, final Object arg2) {
        if (isLevelEnabled(ECLCommerceLogLevel.DEBUG)) {
            final String logFormatter = withPrefix(ECLCommerceLogLevel.DEBUG, format);
            // Use info(...) in order to log all messages for the CSDK as INFO.
            logger.info(logFormatter, arg1, arg2);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(logFormatter, classFullyQualifiedName, arg1, arg2);
        }
    }

    /**
     * Logs debug level information.
     *
     * @param format The format of the message.
     * @param arguments An array of arguments to format.
     */
    public void debug(final String format, final Object... arguments) {
        if (isLevelEnabled(ECLCommerceLogLevel.DEBUG)) {
            final String logFormatter = withPrefix(ECLCommerceLogLevel.DEBUG, format);
            // Use info(...) in order to log all messages for the CSDK as INFO.
            logger.info(logFormatter, arguments);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(logFormatter, classFullyQualifiedName, arguments);
        }
    }

    /**
     * Logs info level information.
     *
     * @param msg The log message.
     */
    public void info(final String msg) {
        // Info messages get no prefix; only the configured level gate applies.
        if (isLevelEnabled(ECLCommerceLogLevel.INFO)) {
            logger.info(msg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.info(msg, classFullyQualifiedName);
        }
    }

    /**
     * Logs info level information.
     *
     * @param format The format of the message.
     * @param arg The argument to format.
     */
    public void info(final String format, final Object arg) {
        if (isLevelEnabled(ECLCommerceLogLevel.INFO)) {
            logger.info(format, arg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.info(format, classFullyQualifiedName, arg);
        }
    }

    /**
     * Logs info level information.
     *
     * @param format The format of the message.
     * @param arg1 The first argument to format.
     * @param arg2 The second argument to format.
     */
    public void info(final String format, final Object arg1, final Object arg2) {
        if (isLevelEnabled(ECLCommerceLogLevel.INFO)) {
            logger.info(format, arg1, arg2);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.info(format, classFullyQualifiedName, arg1, arg2);
        }
    }

    /**
     * Logs info level information.
     *
     * @param format The format of the message.
     * @param arguments An array of arguments to format.
     */
    public void info(final String format, final Object... arguments) {
        if (isLevelEnabled(ECLCommerceLogLevel.INFO)) {
            logger.info(format, arguments);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.info(format, classFullyQualifiedName, arguments);
        }
    }

    /**
     * Logs warn level information.
     *
     * @param msg The log message.
     */
    public void warn(final String msg) {
        // Unlike trace and debug, warn goes to the SLF4J logger at warn level.
        if (isLevelEnabled(ECLCommerceLogLevel.WARN)) {
            logger.warn(msg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.warn(msg, classFullyQualifiedName);
        }
    }

    /**
     * Logs warn level information.
     *
     * @param format The format of the message.
     * @param arg The argument to format.
     */
    public void warn(final String format, final Object arg) {
        if (isLevelEnabled(ECLCommerceLogLevel.WARN)) {
            logger.warn(format, arg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.warn(format, classFullyQualifiedName, arg);
        }
    }

    /**
     * Logs warn level information.
     *
     * @param format The format of the message.
     * @param arg1 The first argument to format.
     * @param arg2 The second argument to format.
     */
    public void warn(final String format, final Object arg1, final Object arg2) {
        if (isLevelEnabled(ECLCommerceLogLevel.WARN)) {
            logger.warn(format, arg1, arg2);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.warn(format, classFullyQualifiedName, arg1, arg2);
        }
    }

    /**
     * Logs warn level information.
     *
     * @param format The format of the message.
     * @param arguments An array of arguments to format.
     */
    public void warn(final String format, final Object... arguments) {
        if (isLevelEnabled(ECLCommerceLogLevel.WARN)) {
            logger.warn(format, arguments);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.warn(format, classFullyQualifiedName, arguments);
        }
    }

    /**
     * Logs error level information.
     *
     * @param msg The log message.
     */
    public void error(final String msg) {
        // Error messages skip the level check and are always logged and recorded.
        logger.error(msg);
        ECLCommerceGlobalLoggerRecorder.INSTANCE.error(msg, classFullyQualifiedName);
    }

    /**
     * Logs error level information.
     *
     * @param format The format of the message.
     * @param arg The argument to format.
     */
    public void error(final String format, final Object arg) {
        logger.error(format, arg);
        ECLCommerceGlobalLoggerRecorder.INSTANCE.error(format, classFullyQualifiedName, arg);
    }

    /**
     * Logs error level information.
     *
     * @param format The format of the message.
     * @param arg1 The first argument to format.
     * @param arg2 The second argument to format.
     */
    public void error(final String format, final Object arg1, final Object arg2) {
        logger.error(format, arg1, arg2);
        ECLCommerceGlobalLoggerRecorder.INSTANCE.error(format, classFullyQualifiedName, arg1, arg2);
    }

    /**
     * Logs error level information.
     *
     * @param format The format of the message.
     * @param arguments An array of arguments to format.
     */
    public void error(final String format, final Object... arguments) {
        logger.error(format, arguments);
        ECLCommerceGlobalLoggerRecorder.INSTANCE.error(format, classFullyQualifiedName, arguments);
    }

    /**
     * Logs a string which may be longer than the maximum log line length, with the contents
     * of the given XML fields masked. Logs it as DEBUG if it's enabled, split into parts of at
     * most MAX_PART_LENGTH chars each.
     *
     * @param msg The log message.
     * @param fieldsToSanitize The fields to be sanitized.
     */
    public void debugSanitizedXml(final String msg, final List<String> fieldsToSanitize) {
        // Masking happens only inside the DEBUG branch. fieldsToSanitize must not be null when
        // DEBUG is on, and an empty list logs the text unmasked.
        String logString = msg;
        if (isLevelEnabled(ECLCommerceLogLevel.DEBUG)) {
            for (final String field : fieldsToSanitize) {
                // The lookbehind and lookahead keep the tags and replace only the content between
                // them. Example: field "pan" turns <pan>1234</pan> into <pan>***</pan>, and each
                // occurrence is masked separately.
                logString = logString.replaceAll("(?<=<" + field + ">)(.*?)(?=</" + field + ">)", "***");
            }
            logString = withPrefix(ECLCommerceLogLevel.DEBUG, logString);
            // The prefix is added before splitting, so only the first part carries it.
            final List<String> logStringParts = splitLogString(logString, true);
            for (final String s : logStringParts) {
                // Use info(...) in order to log all messages for the CSDK as INFO.
                logger.info(s);
                // The recorder receives each part at debug level.
                ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(s, classFullyQualifiedName);
            }
        } else {
            // The parts are split but not logged when DEBUG is disabled.
            splitLogString(logString, true);
        }
    }

    /**
     * Logs a string which may be longer than the maximum log line length. Logs it as DEBUG if
     * it's enabled, split into parts of at most MAX_PART_LENGTH chars each.
     *
     * @param msg The log message.
     */
    public void debugLongString(final String msg) {
        if (isLevelEnabled(ECLCommerceLogLevel.DEBUG)) {
            final String logString = withPrefix(ECLCommerceLogLevel.DEBUG, msg);

            // The prefix is added before splitting, so only the first part starts with
            // "[CSDK-DEBUG] ".
            final List<String> logStringParts = splitLogString(logString, true);
            for (final String s : logStringParts) {
                // Use info(...) in order to log all messages for the CSDK as INFO.
                logger.info(s);
                // Here the recorder receives each part at debug level.
                ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(s, classFullyQualifiedName);
            }
        } else {
            // The parts are split but not logged when DEBUG is disabled.
            splitLogString(msg, true);
        }
    }

    /**
     * Splits a given log string into parts not exceeding the maximum length.
     * A part that doesn't end the string is cut after the last "><" combination of xml tags <br/>
     * in it, if there is one.
     *
     * @param logString            The long string entered.
     * @param containsXml          True if the log string contains Xml, otherwise false. If true
     *                             parts are broken between an end tag and the next begin tag.
     * @return A list of the parts, where each part is a part of the initial string.
     */
    private List<String> splitLogString(final String logString, final boolean containsXml) {
        // A null string throws here. An empty string gives an empty list, because the loop body
        // never runs.
        final int logStringTotalLength = logString.length();

        // Split the logs by the number of characters, without
        // caring for the meaning of the characters.
        final List<String> logStringParts = new ArrayList<>();

        // The step is the length of the part just added, which can be shorter than MAX_PART_LENGTH
        // after a cut at a tag boundary. Every part is non-empty, so the loop always moves
        // forward.
        for (int i = 0; i < logStringTotalLength; i += logStringParts.get(logStringParts.size() - 1).length()) {
            // Example: a 9000-char string with no "><" splits into parts of 3900, 3900 and 1200
            // chars.
            final int toIndex = Math.min(i + MAX_PART_LENGTH, logStringTotalLength);
            String substring = logString.substring(i, toIndex);
            // Now if it turns out the last character is part of xml starting tag, we will move it to the next log line.
            if (containsXml && toIndex != logStringTotalLength) {
                // Only parts that stop short of the end are trimmed; the last part is always kept
                // whole.
                final int indexOfLastEndPlusNextBeginTag = substring.lastIndexOf("><");
                if (indexOfLastEndPlusNextBeginTag != -1) {
                    // Keeps the closing '>' and starts the next part at '<', so "...</a><b>..."
                    // splits as "...</a>" and "<b>...". With no "><" the cut falls at exactly
                    // MAX_PART_LENGTH, even inside a tag.
                    substring = substring.substring(0, indexOfLastEndPlusNextBeginTag + 1);
                }
            }
            logStringParts.add(substring);
        }

        // Joined in order, the parts rebuild the original string exactly.
        return logStringParts;
    }
}
