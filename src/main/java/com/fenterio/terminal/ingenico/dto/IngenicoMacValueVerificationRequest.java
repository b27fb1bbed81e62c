/*
 * Extends the MAC calculation request with the MAC value to compare against, reusing the parent's
 * key index, session key, data and encoding flag.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueVerificationRequest extends IngenicoMacValueCalculationRequest {
    private final String originalMacValue;

    public IngenicoMacValueVerificationRequest(final int macKeyIndex, 
                                                  final String sessionKey, 
                                                  final byte macData[],
                                                  final boolean isDataPreEncoded,
                                                  final String originalMacValue) {
        // The parent keeps the caller's array reference, so cleanupMacDataInMemory on this object
        // zeroes the caller's array too.
        super(macKeyIndex, sessionKey, macData, isDataPreEncoded);
        this.originalMacValue = originalMacValue;
    }


    public String getOriginalMacValue() {
        return originalMacValue;
    }
 
    
}
