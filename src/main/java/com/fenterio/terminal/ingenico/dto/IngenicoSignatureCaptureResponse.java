package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;

/**
 * Response object for the signature capture request issued to the Ingenico terminal device.
 *
 */
public class IngenicoSignatureCaptureResponse {

    /**
     * The format of the signature data presented in the response
     */
    private final IngenicoSignatureCaptureDataFormat dataFormat;

    /**
     * The signature data provided by the Ingenico device.  The form is dependent on the data format.
     */
    private final String signatureData;

    /**
     * Constructor
     */
    public IngenicoSignatureCaptureResponse(final IngenicoSignatureCaptureDataFormat dataFormat, final String signatureData) {
        // Both values are stored as given. Read signatureData according to dataFormat.
        this.dataFormat = dataFormat;
        this.signatureData = signatureData;
    }

    /**
     * The format of the signature data presented in the response
     */
    public IngenicoSignatureCaptureDataFormat getDataFormat() {
        return dataFormat;
    }

    /**
     * The signature data provided by the Ingenico device.  The form is dependent on the data format.
     */
    public String getSignatureData() {
        return signatureData;
    }

}
