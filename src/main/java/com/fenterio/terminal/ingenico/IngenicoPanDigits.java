package com.fenterio.terminal.ingenico;

/**
 * Plain holder for PAN digit fields. All values are kept as strings exactly as set, with no
 * parsing or length checks. Each field is null until its setter is called.
 */
public class IngenicoPanDigits {

    private String requestCounter;
    private String panLength;
    private String leadingDigits;
    private String trailingDigits;

    /**
     * Returns the request counter.
     */
    public String getRequestCounter() {
        return requestCounter;
    }

    /**
     * Sets the request counter.
     */
    public void setRequestCounter(String requestCounter) {
        this.requestCounter = requestCounter;
    }

    /**
     * Returns the Pan Length.
     */
    public String getPanLength() {
        return panLength;
    }

    /**
     * Sets the Pan Length.
     */
    public void setPanLength(String panLength) {
        this.panLength = panLength;
    }

    /**
     * Returns the Lead Digits.
     */
    public String getLeadingDigits() {
        return leadingDigits;
    }

    /**
     * Sets the Lead Digits.
     */
    public void setLeadingDigits(String leadingDigits) {
        this.leadingDigits = leadingDigits;
    }

    /**
     * Returns the Last Digits.
     */
    public String getTrailingDigits() {
        return trailingDigits;
    }

    /**
     * Sets the Last Digits.
     */
    public void setTrailingDigits(String trailingDigits) {
        this.trailingDigits = trailingDigits;
    }
}
