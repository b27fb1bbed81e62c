/*
 * Holds the tone and duration strings for a beep, with one constant using tone "0" and duration
 * "1".
 */
package com.fenterio.terminal.ingenico;

public enum IngenicoBeepType {

    ATTENTION_REQUESTED_NON_ERROR("0", "1");

    private final String tone;
    private final String duration;

    IngenicoBeepType(String tone, String duration) {
        this.tone = tone;
        this.duration = duration;
    }

    public String getTone() {
        return tone;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Joins tone and duration with a pipe; for ATTENTION_REQUESTED_NON_ERROR this yields "0|1".
     */
    private String formatToneAndDuration() {
        return tone + "|" + duration;
    }
}
