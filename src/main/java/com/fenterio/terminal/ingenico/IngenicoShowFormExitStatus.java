package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A show form exit status is the return code specifying the exit condition of a form rendered on the payment
 * device screen.
 * @hide
 */
public enum IngenicoShowFormExitStatus {

    /**
     * UNKNOWN's code is "-1", so that literal resolves to UNKNOWN just as any unlisted code does.
     */
    UNKNOWN("-1"),
    SUCCESS("0"),
    INVALID_FORM("1"),
    INVALID_PROMPT("6"),
    TIME_OUT("8"),
    FORM_DECLINED("9"),
    /**
     * Codes are compared as exact strings, so only lower case "a" matches, never "A".
     */
    AXIUM_SUCCESS("a");

    private static final Map<String, IngenicoShowFormExitStatus> exitStatusesById;
    static
    {
        exitStatusesById = new HashMap<String, IngenicoShowFormExitStatus>();
        for (IngenicoShowFormExitStatus exitStatus : EnumSet.allOf(IngenicoShowFormExitStatus.class))
            exitStatusesById.put(exitStatus.getId(), exitStatus);
    }

    private String code;

    IngenicoShowFormExitStatus(String id) {
        this.code = id;
    }

    public String getId() {
        return code;
    }

    public static IngenicoShowFormExitStatus getExitStatusById(String id)
    {
        if(exitStatusesById.containsKey(id))
        {
            return exitStatusesById.get(id);
        }
        else
        {
            return UNKNOWN;
        }
    }
}
