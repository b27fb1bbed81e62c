package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoStatusIndicator;

/**
 * Response object for the getStatus() request to the terminal device.
 *
 */
public class IngenicoGetStatusResponse {

    /**
     * The status indicator returned
     */
    private final IngenicoStatusIndicator statusIndicator;

    /**
     * The form name
     */
    private final String formName;

    /**
     * The display text provided by the terminal
     */
    private final String displayText;

    /**
     * Constructor
     */
    public IngenicoGetStatusResponse(final IngenicoStatusIndicator ingenicoStatusIndicator,
            final String formName,
            final String displayText) {
        // All three values are stored as given, nulls included. The object cannot change after
        // construction.
        this.statusIndicator = ingenicoStatusIndicator;
        this.formName = formName;
        this.displayText = displayText;
    }

    /**
     * Returns some value indicating what is going on with the terminal (e.g., if the user is
     * currently on an input form or idle, etc.)
     */
    public IngenicoStatusIndicator getStatusIndicator() {
        // Reflects the terminal state at the moment of the getStatus reply, not any later state.
        return statusIndicator;
    }

    /**
     * The name of the currently displayed form.
     */
    public String getFormName() {
        return formName;
    }

    /**
     * The display text provided by the terminal.
     */
    public String getDisplayText() {
        return displayText;
    }

}
