package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

/**
 * Holds the TLV data factory a transaction flow uses to merge TLV data.
 */
public class TlvDataMergerHolder {

    private final IngenicoTlvDataFactory tlvDataFactory = new IngenicoTlvDataFactory();

    /**
     * Merges the two sets of tags; where both hold a tag, the value from tlvData2 wins.
     */
    public IngenicoTlvData mergeTlvData(IngenicoTlvData tlvData1, IngenicoTlvData tlvData2) {
        return tlvDataFactory.mergeTlvData(tlvData1, tlvData2);
    }
}
