/*
 * Maps the input codes reported with a signature capture response to constants through a static
 * map built at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 */
public enum IngenicoSignatureCaptureResponseInput {

    SIGNATURE_ACCEPTED("2"),
    KEY_CLEAR("08"),
    KEY_YES("89"),
    KEY_NO("78");

    private static final Map<String, IngenicoSignatureCaptureResponseInput> inputsById;

    static {
        inputsById = new HashMap<String, IngenicoSignatureCaptureResponseInput>();
        for (IngenicoSignatureCaptureResponseInput input : EnumSet.allOf(IngenicoSignatureCaptureResponseInput.class)) {
            inputsById.put(input.getId(), input);
        }
    }

    private String code;

    IngenicoSignatureCaptureResponseInput(String id) {
        this.code = id;
    }

    public String getId() {
        return code;
    }

    /**
     * Matching uses exact strings, so "8" does not match KEY_CLEAR's "08", and any unmatched id
     * returns null.
     */
    public static IngenicoSignatureCaptureResponseInput getInputById(String id) {
        return inputsById.get(id);
    }

}
