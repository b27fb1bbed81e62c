package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * The modes in which Store and Forward can be configured to operate.
 * @since 6.8.0
 */
@SupportedSince(Version = "6.8.0")
public enum ECLStoreAndForwardMode {
    /**
     * Declaration order sets the ordinals and the values() order, with NONE at 0.
     */
    NONE,
    FORCE,
    AUTO
}
