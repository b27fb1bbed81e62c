package com.fenterio.terminal.ingenico.dto;

import java.util.Arrays;

public class IngenicoMacValueCalculationRequest {

    /**
     * Stays -1 and null when the two-argument constructor is used.
     */
    protected int macKeyIndex = -1;
    protected String sessionKey = null;
    protected final boolean dataPreEncoded; //specifies whether the data is pre-encoded (in a text format like Base64) or not
    
    protected byte macData[];
    
    public IngenicoMacValueCalculationRequest(final int macKeyIndex, final String sessionKey, final byte macData[],
            final boolean isDataPreEncoded) {
        this.macKeyIndex = macKeyIndex;
        this.sessionKey = sessionKey;
        // The array is kept by reference, so cleanupMacDataInMemory also zeroes the caller's
        // array.
        this.macData = macData;
        this.dataPreEncoded = isDataPreEncoded;
    }

    public IngenicoMacValueCalculationRequest(final byte macData[], final boolean isDataPreEncoded) {
        this.macData = macData;
        this.dataPreEncoded = isDataPreEncoded;
    }

    public int getMacKeyIndex() {
        return macKeyIndex;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public byte[] getMacData() {
        return macData;
    }

    /**
     * Handles the cleanup of this arrays data in memory, ensuring that all
     * data contained in the byte array is zeroed out.
     */
    public void cleanupMacDataInMemory() {
        if (macData != null) {
            // After this call, getMacData returns the same array filled with zeros. A null array
            // is skipped.
            Arrays.fill(macData, (byte) 0);
        }
    }

    public boolean isDataPreEncoded() {
        return dataPreEncoded;
    }

}
