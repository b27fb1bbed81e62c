package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueCalculationResponse {

    private final String macValue;
    private final String macKsn;

    public IngenicoMacValueCalculationResponse(final String macValue) {
        // The KSN stays null with this constructor.
        this(macValue, null);
    }

    /**
     * Constructor
     *
     * @param macValue The calculated MAC value
     * @param macKsn The calculated MAC KSN
     */
    public IngenicoMacValueCalculationResponse(final String macValue, final String macKsn) {
        this.macValue = macValue;
        this.macKsn = macKsn;
    }

    /**
     * @return The calculated MAC KSN
     */
    public String getMacKsn() {
        return macKsn;
    }

    /**
     * @return The calculated MAC value
     */
    public String getMacValue() {
        return macValue;
    }

}
