/*
 * Maps signature capture data format codes to constants through a static map filled from every
 * constant at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 */
public enum IngenicoSignatureCaptureDataFormat {

    BYTE_3_ASCII("9"),
    LEGACY_BASE_64("11");

    private static final Map<String, IngenicoSignatureCaptureDataFormat> formatsById;

    static {
        formatsById = new HashMap<String, IngenicoSignatureCaptureDataFormat>();
        for (IngenicoSignatureCaptureDataFormat format : EnumSet.allOf(IngenicoSignatureCaptureDataFormat.class)) {
            formatsById.put(format.getId(), format);
        }
    }

    private String code;

    IngenicoSignatureCaptureDataFormat(String id) {
        this.code = id;
    }

    public String getId() {
        return code;
    }

    /**
     * Returns null, not a default, for an id with no constant; for example, "9" gives BYTE_3_ASCII
     * but "10" gives null.
     */
    public static IngenicoSignatureCaptureDataFormat getDataFormatTypeById(String id) {
        return formatsById.get(id);
    }

}
