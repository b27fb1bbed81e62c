package com.fenterio.commerce.datatype.logging;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class can be used to record log statements for a limited time.
 * Recorded statements are kept for a while after recording stops and then cleared.
 */
public class ECLCommerceGlobalLoggerRecorder {

    /**
     * Task names are the keys in TimeoutTaskStore. Scheduling again under the same name replaces
     * the pending run, so each name has at most one pending run.
     */
    private static final String TIMEOUT_TASK_NAME = "logTimeoutTask";
    private static final String CACHE_TIMEOUT_TASK_NAME = "logCacheTimeoutTask";

    private static final int MIN_TIME_IN_MILLISECONDS = 100; // 100 ms
    private static final int MAX_LOG_RECORD_TIME_IN_MILLISECONDS = 600000; // 10 minutes in milliseconds
    private static final int MAX_LOG_CACHE_TIME_IN_MILLISECONDS = 300000; // 5 minutes in milliseconds
    private static final int MAX_CLASS_NAME_LENGTH = 40;
    private static final String ELLIPSIS = "...";
    private static final int ELLIPSIS_LENGTH = ELLIPSIS.length();
    private static final String UNKNOWN_CLASS_NAME = "unknownClass";
    /**
     * One formatter instance is shared by every append on every thread.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static final ECLCommerceGlobalLoggerRecorder INSTANCE = new ECLCommerceGlobalLoggerRecorder();

    private volatile StringBuffer logStatements = new StringBuffer();
    private volatile boolean isRecording = false;
    private final Map<String, String> classNameCache = new ConcurrentHashMap<>();
    private int logRecordTimeInMilliseconds = MAX_LOG_RECORD_TIME_IN_MILLISECONDS; // 10 minutes in milliseconds
    private int logCacheTimeInMilliseconds = MAX_LOG_CACHE_TIME_IN_MILLISECONDS; // 5 minutes in milliseconds

    /**
     * Runs on the store's timer thread once the record time has elapsed, unless stop() cancelled
     * it first.
     */
    private final Runnable stopTimeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ECLCommerceGlobalLoggerRecorder.this) {
                // stop() or start() cancelled this run (by interrupt) while it waited for the lock:
                // the recording state is theirs now, so leave it.
                if (Thread.interrupted()) {
                    return;
                }
                isRecording = false;
                // The recording time is over. Schedule the clear task so that the recorded logs are
                // dropped once the cache time has elapsed. Starting the recording again stops
                // this clear task.
                TimeoutTaskStore.INSTANCE.schedule(CACHE_TIMEOUT_TASK_NAME, clearTask, logCacheTimeInMilliseconds);
            }
        }
    };

    /**
     * Once the cache time after stopping has elapsed, this drops the recorded text, unless a
     * recording has started again.
     */
    private final Runnable clearTask = () -> {
        synchronized (ECLCommerceGlobalLoggerRecorder.this) {
            if (!isRecording) {
                clear();
            }
        }
    };

    private ECLCommerceGlobalLoggerRecorder() {
    }

    public int getLogRecordTimeInMilliseconds() {
        return logRecordTimeInMilliseconds;
    }
    
    public int getLogCacheTimeAfterStopInMilliseconds() {
        return logCacheTimeInMilliseconds;
    }
    
    /**
     * Clamps to 100..600000 ms, so 50 becomes 100 and 900000 becomes 600000. The value is read
     * only when start() schedules the auto-stop, so a recording already running keeps its old
     * limit.
     */
    public void setLogRecordTimeInMilliseconds(int logRecordTime) {
        if (logRecordTime < MIN_TIME_IN_MILLISECONDS) {
            logRecordTimeInMilliseconds = MIN_TIME_IN_MILLISECONDS;
        } else if (logRecordTime > MAX_LOG_RECORD_TIME_IN_MILLISECONDS) {
            logRecordTimeInMilliseconds = MAX_LOG_RECORD_TIME_IN_MILLISECONDS;
        } else {
            logRecordTimeInMilliseconds = logRecordTime;
        }
    }

    /**
     * Clamps to 100..300000 ms. The value is read when stop() or the auto-stop schedules the clear
     * task.
     */
    public void setLogCacheTimeInMilliseconds(int logCacheTimeAfterStop) {
        if (logCacheTimeAfterStop < MIN_TIME_IN_MILLISECONDS) {
            logCacheTimeInMilliseconds = MIN_TIME_IN_MILLISECONDS;
        } else if (logCacheTimeAfterStop > MAX_LOG_CACHE_TIME_IN_MILLISECONDS) {
            logCacheTimeInMilliseconds = MAX_LOG_CACHE_TIME_IN_MILLISECONDS;
        } else {
            logCacheTimeInMilliseconds = logCacheTimeAfterStop;
        }
    }

    /**
     * Cancels any pending clear and swaps in an empty buffer. The recording state is unchanged, so
     * an active recording keeps appending to the new buffer.
     */
    public synchronized void clear() {
        TimeoutTaskStore.INSTANCE.stopTask(CACHE_TIMEOUT_TASK_NAME);
        logStatements = new StringBuffer();              
    }
    
    /**
     * Does nothing while already recording, so a second start() neither restarts the timer nor
     * wipes the buffer.
     */
    public synchronized void start() {
        if (!isRecording) {
            // Cancel a clear left pending by an earlier stop before replacing the buffer.
            // Otherwise that clear would later wipe the new recording.
            TimeoutTaskStore.INSTANCE.stopTask(CACHE_TIMEOUT_TASK_NAME);
            this.logStatements = new StringBuffer();               
            TimeoutTaskStore.INSTANCE.schedule(TIMEOUT_TASK_NAME, stopTimeoutTask, this.logRecordTimeInMilliseconds);
            // Set last, so appends only begin once the fresh buffer and the auto-stop timer are in
            // place.
            isRecording = true;
        }
    }

    public synchronized void stop() {
        if (isRecording) {   
            // Set first so appends stop before the timers change. Cancelling the auto-stop keeps
            // it from scheduling the clear a second time.
            isRecording = false;    
            TimeoutTaskStore.INSTANCE.stopTask(TIMEOUT_TASK_NAME);
            TimeoutTaskStore.INSTANCE.schedule(CACHE_TIMEOUT_TASK_NAME, clearTask, logCacheTimeInMilliseconds);
        }
    }

    /**
     * Each logging method checks isRecording before formatting, so nothing is formatted while not
     * recording. The level letter written is T, D, I, W or E.
     */
    public void trace(String logMessage, String classFullyQualifiedName) {
        if (isRecording) {
            appendLog(logMessage, "T", classFullyQualifiedName);
        }
    }

    public void trace(String formatterString, String classFullyQualifiedName, Object arg) {
        if (isRecording) {
            String updatedLog = formatMessage(formatterString, arg);
            appendLog(updatedLog, "T", classFullyQualifiedName);
        }
    }

    public void trace(String formatterString, String classFullyQualifiedName, Object arg1, Object arg2) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg1, arg2), "T", classFullyQualifiedName);
        }
    }

    public void trace(String formatterString, String classFullyQualifiedName, Object... arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "T", classFullyQualifiedName);
        }
    }

    public void debug(String logMessage, String classFullyQualifiedName) {
        if (isRecording) {
            appendLog(logMessage, "D", classFullyQualifiedName);
        }
    }

    public void debug(String formatterString, String classFullyQualifiedName, Object arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "D", classFullyQualifiedName);
        }
    }

    public void debug(String formatterString, String classFullyQualifiedName, Object arg1, Object arg2) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg1, arg2), "D", classFullyQualifiedName);
        }
    }

    public void debug(String formatterString, String classFullyQualifiedName, Object... arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "D", classFullyQualifiedName);
        }
    }

    public void info(String logMessage, String classFullyQualifiedName) {
        if (isRecording) {
            appendLog(logMessage, "I", classFullyQualifiedName);
        }
    }

    public void info(String formatterString, String classFullyQualifiedName, Object arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "I", classFullyQualifiedName);
        }
    }

    public void info(String formatterString, String classFullyQualifiedName, Object arg1, Object arg2) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg1, arg2), "I", classFullyQualifiedName);
        }
    }

    public void info(String formatterString, String classFullyQualifiedName, Object... arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "I", classFullyQualifiedName);
        }
    }

    public void warn(String logMessage, String classFullyQualifiedName) {
        if (isRecording) {
            appendLog(logMessage, "W", classFullyQualifiedName);
        }

    }

    public void warn(String formatterString, String classFullyQualifiedName, Object arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "W", classFullyQualifiedName);
        }
    }

    public void warn(String formatterString, String classFullyQualifiedName, Object arg1, Object arg2) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg1, arg2), "W", classFullyQualifiedName);
        }
    }

    public void warn(String formatterString, String classFullyQualifiedName, Object... arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "W", classFullyQualifiedName);
        }
    }

    public void error(String logMessage, String classFullyQualifiedName) {
        if (isRecording) {
            appendLog(logMessage, "E", classFullyQualifiedName);
        }
    }

    public void error(String formatterString, String classFullyQualifiedName, Object arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "E", classFullyQualifiedName);
        }
    }

    public void error(String formatterString, String classFullyQualifiedName, Object arg1, Object arg2) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg1, arg2), "E", classFullyQualifiedName);
        }
    }

    public void error(String formatterString, String classFullyQualifiedName, Object... arg) {
        if (isRecording) {
            appendLog(formatMessage(formatterString, arg), "E", classFullyQualifiedName);
        }
    }

    /**
     * After start() or clear() this returns an empty string. After the cache time has elapsed, the
     * text recorded before is gone.
     */
    public String getLogStatements() {
        return logStatements.toString();
    }

    private static String formatMessage(String formatterString, Object arg) {
        // Turns "{}" placeholders into String.format conversions, so "id={} amt={}" becomes "id=%s
        // amt=%s". Any other '%' in the message is escaped first, so it is printed as is.
        String newFormat = formatterString.replace("%", "%%").replace("{}", "%s");
        // A null argument is printed as the text "null".
        return String.format(newFormat, (arg != null ? arg.toString() : "null"));
    }

    private static String formatMessage(String formatterString, Object arg1, Object arg2) {
        String newFormat = formatterString.replace("%", "%%").replace("{}", "%s");
        return String.format(newFormat, (arg1 != null ? arg1.toString() : "null"), (arg2 != null ? arg2.toString() : "null"));
    }

    private static String formatMessage(String formatterString, Object[] args) {
        String newFormat = formatterString.replace("%", "%%").replace("{}", "%s");
        // Nulls are replaced in a copy, so the caller's array is left unchanged.
        Object[] localArgs = new Object[args.length];
        for (int idx = 0; idx < args.length; idx++) {
            localArgs[idx] = (args[idx] != null ? args[idx] : "null");
        }
        return String.format(newFormat, localArgs);
    }

    /**
     * One line per call: timestamp, class name padded or cut to 40 characters, tab, level letter,
     * the thread name in brackets, the message, then a newline.
     */
    private void appendLog(String logMessage, String type, String classFullyQualifiedName) {
        String timestamp;
        synchronized (DATE_FORMAT) {
            timestamp = DATE_FORMAT.format(new Date());
        }
        this.logStatements
        .append(timestamp)
        .append(" ")
        .append(getShortClassName(classFullyQualifiedName))
        .append("\t")
        .append(" ")
        .append(type)
        .append(" ")
        .append("[")
        .append(Thread.currentThread().getName())
        .append("] ")
        .append(logMessage).append("\n");
    }

    /**
     * This method gets the class name within 40 characters
     * 
     * @param originalClassFullyQualifiedName fully qualified class name, may be null or empty
     * @return the cached short class name
     */
    protected String getShortClassName(String originalClassFullyQualifiedName) {
        // A null or empty name is recorded as "unknownClass", padded like any other name.
        String localClassName = ECLStringUtil.isNullOrEmpty(originalClassFullyQualifiedName, true) ?
                UNKNOWN_CLASS_NAME : originalClassFullyQualifiedName;
        // The get and the put are separate steps, so two threads may both compute the same name.
        // Both store the same string because abbreviation depends only on the input.
        String classShortName = classNameCache.get(localClassName);
        if (classShortName == null) {
            classShortName = abbreviateClassName(localClassName);
            classNameCache.put(localClassName, classShortName);
        }
        return classShortName;
    }

    /**
     * This method abbreviates the class name to 40 characters
     * 
     * @param localFullyQualifiedClassName fully qualified class name
     * @return the class name padded or abbreviated to 40 characters
     */
    private String abbreviateClassName(String localFullyQualifiedClassName) {
        // The returned name always has exactly MAX_CLASS_NAME_LENGTH characters.
        // Cases possible:
        // Total length of className <= MAX_CLASS_NAME_LENGTH: the className padded on the right with spaces.
        // Total length of className > MAX_CLASS_NAME_LENGTH:
        //  No '.' found, or the first '.' is at or after MAX_CLASS_NAME_LENGTH:
        //                      first fifteen characters + "..." + the remaining last characters
        //  The first '.' is at or after MAX_CLASS_NAME_LENGTH - 3: the leading characters + "..."
        //  Otherwise:
        //         if a second '.' is found early enough: the text up to the second '.' + "..." + the last characters
        //         else: the text up to the first '.' + "..." + the last characters

        StringBuilder returnClassName = new StringBuilder();

        // Shorter names are padded with spaces to exactly 40 characters, so the level columns line
        // up.
        if (localFullyQualifiedClassName.length() <= MAX_CLASS_NAME_LENGTH) { // Case when the className is not longer than MAX_CLASS_NAME_LENGTH
            returnClassName.append(localFullyQualifiedClassName);
            // This part of the code will pad the rightside so that the string are separated by a space identifying them
            // as logs from multiple classes
            for (int idx = localFullyQualifiedClassName.length(); idx < MAX_CLASS_NAME_LENGTH; idx++) {
                returnClassName.append(" ");
            }
            return returnClassName.toString();
        }
        // Case when the className is greater than MAX_CLASS_NAME_LENGTH, find if there is any breaking matches
        int firstSeparatorPos = localFullyQualifiedClassName.indexOf(".");
        int spaceLeft;
        // Case when the class has no '.' OR the position of firstSeparator is >= MAX_CLASS_NAME_LENGTH
        if (firstSeparatorPos == -1 || firstSeparatorPos >= MAX_CLASS_NAME_LENGTH) {
            // The 15 leading characters plus "..." plus the last 22 characters give 40. For
            // example, a 50-character name without a dot keeps characters 0-14 and 28-49.
            returnClassName.append(localFullyQualifiedClassName.substring(0, 15)).append(ELLIPSIS);

            spaceLeft = MAX_CLASS_NAME_LENGTH - ELLIPSIS_LENGTH - 15;
            returnClassName.append(localFullyQualifiedClassName
                    .substring(localFullyQualifiedClassName.length() - spaceLeft));
            return returnClassName.toString();
        } else { // Case when the class has a '.' and the position it's found >= MAX_CLASS_NAME_LENGTH -3
            // The first '.' is at index 37..39: keep the first 37 characters plus "...", which is
            // exactly 40.
            if (firstSeparatorPos >= MAX_CLASS_NAME_LENGTH - ELLIPSIS_LENGTH) {
                returnClassName.append(localFullyQualifiedClassName.substring(0, MAX_CLASS_NAME_LENGTH - ELLIPSIS_LENGTH)).append(ELLIPSIS);
                return returnClassName.toString();
            } else {
                // Append the first portion of the string till the firstSeparatorPos
                returnClassName.append(localFullyQualifiedClassName.substring(0, firstSeparatorPos));            
                // The prefix has firstSeparatorPos characters. For "com.fenterio..." the first '.'
                // is at 3, so spaceLeft is 37.
                spaceLeft = MAX_CLASS_NAME_LENGTH - firstSeparatorPos;

                // The second segment is kept only if it ends before spaceLeft - 3. That leaves
                // room for "..." and a tail.
                int secondSeparatorPos = localFullyQualifiedClassName.indexOf(".", firstSeparatorPos + 1);
                // Case when the second separator place is < the remaining space and the ELLIPSIS
                // then append the string up to the second separator and not just the first one
                if (secondSeparatorPos != -1 && secondSeparatorPos < spaceLeft - ELLIPSIS_LENGTH) {
                    returnClassName
                    .append(localFullyQualifiedClassName.substring(firstSeparatorPos, secondSeparatorPos))
                    .append(ELLIPSIS);
                    // For "com.fenterio.commerce.datatype.logging.ECLCommerceGlobalLoggerRecorder",
                    // the second '.' is at 10 and the prefix is "com.fenterio" (10 characters). Then
                    // "..." (3) and the last 27 characters give 40.
                    spaceLeft = MAX_CLASS_NAME_LENGTH - secondSeparatorPos - ELLIPSIS_LENGTH;
                    returnClassName.append(localFullyQualifiedClassName
                            .substring(localFullyQualifiedClassName.length() - spaceLeft));
                    return returnClassName.toString();
                } else { // case when there is no second '.' or it is not before spaceLeft - ELLIPSIS
                    returnClassName.append(ELLIPSIS);
                    // The first '.' position plus 3 plus (40 - first '.' position - 3) always
                    // totals 40.
                    spaceLeft -= ELLIPSIS_LENGTH;

                    returnClassName.append(localFullyQualifiedClassName
                            .substring(localFullyQualifiedClassName.length() - spaceLeft));
                    return returnClassName.toString();
                }
            }
        }
    }
}
