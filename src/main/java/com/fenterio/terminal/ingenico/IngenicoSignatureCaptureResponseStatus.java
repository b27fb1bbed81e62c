/*
 * Maps signature capture response status codes to constants through a static map built at class
 * load, with UNKNOWN as the fallback.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 */
public enum IngenicoSignatureCaptureResponseStatus {

    /**
     * UNKNOWN carries "-1", so it can be reached by its own id as well as serving as the lookup
     * fallback.
     */
    UNKNOWN("-1"),
    KEY_PRESSED_ENTER("0"),
    KEY_PRESSED_CANCEL("1"),
    KEY_PRESSED_BUTTON("2"),
    INVALID_PROMPT("6"),
    ERROR_STATE_SAVE("9");

    private static final Map<String, IngenicoSignatureCaptureResponseStatus> statusesById;
    static {
        statusesById = new HashMap<String, IngenicoSignatureCaptureResponseStatus>();
        for (IngenicoSignatureCaptureResponseStatus status : EnumSet.allOf(IngenicoSignatureCaptureResponseStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code;

    IngenicoSignatureCaptureResponseStatus(String id) {
        this.code = id;
    }

    public String getId() {
        return code;
    }

    /**
     * A null or unmatched id, for example "5", fails containsKey and returns UNKNOWN, so this
     * method never returns null.
     */
    public static IngenicoSignatureCaptureResponseStatus getStatusById(String id) {
        if(statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }

}
