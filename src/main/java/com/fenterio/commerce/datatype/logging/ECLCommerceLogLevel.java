/*
 * Ranks log levels by number, smaller meaning more severe, checks a level against a threshold, and
 * parses level names.
 */
package com.fenterio.commerce.datatype.logging;

public enum ECLCommerceLogLevel {
    ERROR(100),
    WARN(200),
    INFO(300),
    DEBUG(400),
    TRACE(500);

    private final int intLevel;

    ECLCommerceLogLevel(int val) {
        intLevel = val;
    }

    public int getIntLevel() {
        return intLevel;
    }
    
    public static boolean isEnabled (ECLCommerceLogLevel logLevel, ECLCommerceLogLevel forLevel) {
        // WARN (200) passes an INFO (300) threshold but DEBUG (400) does not; a null on either
        // side gives false.
        return (logLevel == null || forLevel == null) ? false :
            logLevel.getIntLevel() <= forLevel.getIntLevel();
    }
    
    public static ECLCommerceLogLevel getLogLevelFromString(String logLevelAsString) {
        try {
            // A null or unknown name throws here, so the catch returns null.
            return valueOf(logLevelAsString.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }
}
