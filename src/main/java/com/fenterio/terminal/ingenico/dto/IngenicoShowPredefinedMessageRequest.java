package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;

/**
 * Ingenico wrapper for providing the ability to add a predefined message.
 *
 */
public class IngenicoShowPredefinedMessageRequest {

    private IngenicoPredefinedMessageType predefinedMessageType = null;

    /**
     * Null means no display time was given, which happens whenever the one-argument or no-argument
     * constructor is used.
     */
    private Integer displayTime = null;

    public IngenicoShowPredefinedMessageRequest() {

    }

    public IngenicoShowPredefinedMessageRequest(final IngenicoPredefinedMessageType predefinedMessageType, final Integer displayTime) {
        this.predefinedMessageType = predefinedMessageType;
        this.displayTime = displayTime;
    }

    public IngenicoShowPredefinedMessageRequest(final IngenicoPredefinedMessageType predefinedMessageType) {
        // The display time is left null.
        this(predefinedMessageType, null);
    }

    /**
     * @param predefinedMessageType the predefined message that should be displayed.
     */
    public void setPredefinedMessageType(IngenicoPredefinedMessageType predefinedMessageType) {
        this.predefinedMessageType = predefinedMessageType;
    }

    /**
     * @return The predefined message to display.
     */
    public IngenicoPredefinedMessageType getPredefinedMessageType() {
        return predefinedMessageType;
    }

    /**
     * @param displayTime The length of time to display the message.
     */
    public void setDisplayTime(Integer displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * @return The length of time to display the message.
     */
    public Integer getDisplayTime() {
        return displayTime;
    }

}
