package com.fenterio.terminal.ingenico.dto;

import java.util.HashMap;

public class IngenicoGenericConfirmationRequest  {

    /**
     * The constant names are the map keys: "R" holds the positive button prompt and "L" holds the
     * negative one.
     */
    private enum BUTTON_IDS {
        L, R
    }

    private String promptIdOrText = null;
    private final HashMap<String, String> buttonIdToPromptMap = new HashMap<String, String>();

    public IngenicoGenericConfirmationRequest() {
       //no-op
    }

    /**
     * @param promptIdOrText the prompt ID or text of the prompt for the form to display.
     */
    public void setPromptIdOrText(final String promptIdOrText) {
        this.promptIdOrText = promptIdOrText;
    }

    /**
     * @return the prompt ID or text of the prompt for the form to display.
     */
    public String getPromptIdOrText() {
        return promptIdOrText;
    }

    /**
     * @return A map containing the click-able button IDs mapped to their textual descriptions that are
     * to be displayed to the user.  Note: the button IDs may be a more concise/different description to
     * the button prompt the user sees.
     */
    public HashMap<String, String> getButtonIdToPromptMap() {
        // This returns the live map, so entries added here by callers are sent alongside the ones
        // set through the button setters.
        return buttonIdToPromptMap;
    }

    /**
     * @param promptIdOrText The prompt text to display on the button representing a positive
     * response by the cardholder.
     */
    public void setButtonPositive(final String promptIdOrText) {
        // Null or blank text is ignored and any earlier prompt is kept. Surrounding whitespace is
        // trimmed, and a second call replaces the first.
        if (promptIdOrText != null && !promptIdOrText.trim().isEmpty()) {
            buttonIdToPromptMap.put(BUTTON_IDS.R.name(), promptIdOrText.trim());
        }
    }

    /**
     * @param promptIdOrText The prompt text to display on the button representing a negative
     * response by the cardholder.
     */
    public void setButtonNegative(final String promptIdOrText) {
        // Null or blank text is ignored and any earlier prompt is kept. Surrounding whitespace is
        // trimmed, and a second call replaces the first.
        if (promptIdOrText != null && !promptIdOrText.trim().isEmpty()) {
            buttonIdToPromptMap.put(BUTTON_IDS.L.name(), promptIdOrText.trim());
        }
    }

}
