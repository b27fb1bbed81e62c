/*
 * EMV card data built from TLV data collected during transaction preparation rather than from an
 * authorization request. It passes null to the parent constructor. It overrides getTlvData and the
 * track format, entry type and POS entry mode getters with values fixed at construction, so every
 * inherited TLV-based getter reads this object's TLV data.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class TlvCardData extends EmvCardData
{
    private final IngenicoTlvData tlvData;
    private final ECLTrackDataFormat trackDataFormat;
    private final ECLCardEntryType cardEntryType;
    private final ECLPosEntryMode posEntryMode;

    TlvCardData(IngenicoTlvData transactionPreparationTlvData, ECLTrackDataFormat trackDataFormat, IngenicoCardSource cardSource, ECLPosEntryMode posEntryMode)
    {
        // getEmvAuthorizationRequest is not overridden, so it returns this null.
        super(null);
        this.tlvData = transactionPreparationTlvData;
        this.trackDataFormat = trackDataFormat;
        // The card source is converted to an entry type once here rather than on each call.
        this.cardEntryType = IngenicoCardSource.toECLCardEntryType(cardSource);
        this.posEntryMode = posEntryMode;
    }

    @Override
    ECLTrackDataFormat getTrackDataFormat()
    {
        return trackDataFormat;
    }

    @Override
    ECLCardEntryType getCardEntryType()
    {
        return cardEntryType;
    }

    @Override
    ECLPosEntryMode getPosEntryMode()
    {
        return posEntryMode;
    }

    @Override
    protected IngenicoTlvData getTlvData()
    {
        return tlvData;
    }
}
