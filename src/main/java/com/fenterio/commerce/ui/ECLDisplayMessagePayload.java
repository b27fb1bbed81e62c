package com.fenterio.commerce.ui;

/**
 *   ECLDisplayMessagePayload.java
 *   Contains data for a REQ from the CSDK Framework to libECL to display a supplied message to the user
 */
public class ECLDisplayMessagePayload {
    public final String message;
    public final int displayPeriodInMills;

    /**
     * The defaults are a null message and a period of -1. The period is never checked, so negative
     * values reach the display code.
     */
    public ECLDisplayMessagePayload() {
        this.message = null;
        this.displayPeriodInMills = -1;
    }

    public ECLDisplayMessagePayload(String message, int displayPeriodInMills) {
        this.message = message;
        this.displayPeriodInMills = displayPeriodInMills;
    }
}
