package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Response statuses that can be received in response to the get variable command.
 * @hide
 */
public enum IngenicoVariableResponseStatus {

    /**
     * SUCCESS and NO_DATA both mean the variable was found, but only SUCCESS carries data.
     */
    SUCCESS("2"), // Variable found, data follows.
    ERROR("3"),
    INSUFFICIENT_MEMORY("4"), // No room to save the variable.
    INVALID_ID("5"), // Improperly formatted, not implemented or out of range.
    NO_DATA("6");  // Variable is found but there is no data.

    private static final Map<String, IngenicoVariableResponseStatus> statusesById;
    static
    {
        statusesById = new HashMap<String, IngenicoVariableResponseStatus>();
        for (IngenicoVariableResponseStatus status : EnumSet.allOf(IngenicoVariableResponseStatus.class))
            statusesById.put(status.getId(), status);
    }

    private String code;

    IngenicoVariableResponseStatus(String id) {
        this.code = id;
    }

    public String getId() {
        return code;
    }

    public static IngenicoVariableResponseStatus getStatusById(String id) {
        // An unlisted code returns null, because there is no UNKNOWN constant to fall back to.
        return statusesById.get(id);
    }

}
