package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Indicates the terminal status (used with TerminalInfo).
 * <ul>
 * <li><code>UNKNOWN</code> - Either the data could not be acquired, the backend returned a different value, or a future value was sent
 *      that has not yet been integrated into this definition. It is typically the safer bet to not use a terminal with a status of unknown.</li>
 * <li><code>ACTIVE</code> - The terminal is in active status</li>
 * <li><code>NOT_LIVE</code> - The terminal is not live yet; it has been added recently and not enabled for live transaction processing as of yet</li>
 * <li><code>SUSPENDED</code> - The terminal is suspended and not available for use; contact the merchant.</li>
 * </ul>
 *
 * @since 6.6.0
 */
@SupportedSince(Version = "6.6.0")
public enum ECLTerminalStatus {

    UNKNOWN, ACTIVE, NOT_LIVE, SUSPENDED;

    public static ECLTerminalStatus getTerminalStatusFromString(String terminalStatusAsString) {
        if (terminalStatusAsString == null) return UNKNOWN;
        // The input is upper-cased and expected with a space, "NOT LIVE". The constant name
        // "NOT_LIVE" does not match and gives UNKNOWN, as do null and any other text.
        switch (terminalStatusAsString.toUpperCase()) {
            case "ACTIVE":                  return ACTIVE;
            case "NOT LIVE":                return NOT_LIVE;
            case "SUSPENDED":               return SUSPENDED;
            default:
                    return UNKNOWN;
        }
    }

}
