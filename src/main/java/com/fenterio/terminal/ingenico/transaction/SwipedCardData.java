/*
 * Card-data wrapper for swiped, contactless MSD and manually keyed cards that answers the
 * CardDataWrapper getters from an IngenicoCardData. The POS entry mode is worked out once in the
 * constructor from the card source and the flow's card-present setting. Payment type and PIN data
 * are mutable and are set later by the flow through their setters. The PIN getters return null
 * until setPinData has been called with a non-null value.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;

public class SwipedCardData extends CardDataWrapper
{
    private final IngenicoCardData cardData;
    private final ECLPosEntryMode posEntryMode;
    private IngenicoPaymentType paymentType;
    private IngenicoPinData pinData;

    SwipedCardData(IngenicoCardData cardData, IngenicoTransactionFlowProperties transactionFlowProperties)
    {
        this.cardData = cardData;
        // cardData must already be assigned here, because determinePosEntryMode reads the card
        // source from it.
        posEntryMode = determinePosEntryMode(transactionFlowProperties);
    }

    @Override
    IngenicoCardData getCardData()
    {
        return cardData;
    }

    @Override
    String getAccountNumber()
    {
        return "";
    }

    @Override
    ECLCardBrand getCardBrand()
    {
        // The brand is derived from the PAN of the card data rather than from EMV application
        // data.
        return ECLCardBrand.getCardBrandFromPan(cardData.getPan());
    }

    @Override
    String getKeySerialNumber()
    {
        return cardData.getTrackAllEncrypted();
    }

    @Override
    String getEncryptedTrackData()
    {
        return cardData.getEncryptionKsn();
    }

    @Override
    ECLTrackDataFormat getTrackDataFormat()
    {
        return cardData.getTrackDataFormat();
    }

    @Override
    ECLCardEntryType getCardEntryType()
    {
        return IngenicoCardSource.toECLCardEntryType(cardData.getCardSource());
    }

    @Override
    ECLPosEntryMode getPosEntryMode()
    {
        return posEntryMode;
    }

    @Override
    IngenicoPaymentType getPaymentType()
    {
        return paymentType;
    }

    @Override
    void setPaymentType(IngenicoPaymentType paymentType)
    {
        this.paymentType = paymentType;
    }

    @Override
    void setPinData(IngenicoPinData pinData)
    {
        this.pinData = pinData;
    }

    @Override
    String getEncryptedPinBlock()
    {
        return pinData != null ? pinData.getPinData() : null;
    }

    @Override
    String getPinKeySerialNumber()
    {
        return pinData != null ? pinData.getKsn() : null;
    }

    private ECLPosEntryMode determinePosEntryMode(IngenicoTransactionFlowProperties transactionFlowProperties)
    {
        ECLPosEntryMode posEntryMode;

        // Maps the card source to an entry mode. Any source other than the four listed yields
        // NO_MATCH.
        switch (cardData.getCardSource())
        {
            case MSD_PROXIMITY:
                posEntryMode = ECLPosEntryMode.MSD_PROXIMITY;
                break;
            case MANUAL_ENTRY:
                // Manual entry splits on the tri-state card-present flag: YES gives card present,
                // NO gives card not present, and any other value gives presence unknown.
                if (transactionFlowProperties.getCardPresent() == ECLTriState.YES)
                {
                    posEntryMode = ECLPosEntryMode.MANUAL_ENTRY_CARD_PRESENT;
                }
                else if (transactionFlowProperties.getCardPresent() == ECLTriState.NO)
                {
                    posEntryMode = ECLPosEntryMode.MANUAL_ENTRY_CARD_NOT_PRESENT;
                }
                else
                {
                    posEntryMode = ECLPosEntryMode.MANUAL_ENTRY_PRESENCE_UNKNOWN;
                }
                break;
            case SWIPE:
            case SWIPE2:
                // SWIPE and SWIPE2 are treated alike: a normal swipe gives SWIPED, and a swipe the
                // card data flags as a fallback gives EMV_CHIP_MSR_FALLBACK.
                posEntryMode = !cardData.isSwipeFallback() ? ECLPosEntryMode.SWIPED : ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK;
                break;
            default:
                posEntryMode = ECLPosEntryMode.NO_MATCH;
                break;
        }

        return posEntryMode;
    }
}
