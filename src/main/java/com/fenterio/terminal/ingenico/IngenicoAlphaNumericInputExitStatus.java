/*
 * Maps the short exit status codes of an alphanumeric input request to enum constants through a
 * static index built once at class load, so a code string resolves to its constant; codes not in
 * the table resolve to UNKNOWN rather than null.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoAlphaNumericInputExitStatus {
    UNKNOWN("-1"),
    ENTER_PRESSED("0"),
    CANCELLED_ON_DEVICE("1"),
    BUTTON_PRESSED("2"),
    INVALID_FORM("4"),
    INVALID_INPUT_FORMAT("5"),
    INVALID_PROMPT("6"),
    INPUT_BASE64_ENCODED("8"),
    INPUT_DECLINED("9"),
    ERROR_RETURNING_RESPONSE("E");

    private String id;
    private static final Map<String, IngenicoAlphaNumericInputExitStatus> exitStatusById = new HashMap<String, IngenicoAlphaNumericInputExitStatus>();

    static {
        for (IngenicoAlphaNumericInputExitStatus exitStatus : EnumSet.allOf(IngenicoAlphaNumericInputExitStatus.class)) {
            exitStatusById.put(exitStatus.getId(), exitStatus);
        }
    }

    IngenicoAlphaNumericInputExitStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Unmatched or null ids yield UNKNOWN; for example "3", which no constant carries, returns
     * UNKNOWN.
     */
    public static IngenicoAlphaNumericInputExitStatus getExitStatusById(String id) {
        if (exitStatusById.containsKey(id)) {
            return exitStatusById.get(id);
        }
        return UNKNOWN;
    }
}
