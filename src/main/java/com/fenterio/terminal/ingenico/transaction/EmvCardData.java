/*
 * Card-data wrapper for a chip transaction that answers the CardDataWrapper getters from an EMV
 * authorization request, mostly by reading the request's TLV data. Every TLV-based getter goes
 * through getTlvData, so a subclass can swap in another TLV source by overriding that one method,
 * as TlvCardData does. buildCardEligibilityLookupData extends the base lookup data with the full
 * EMV tag map and the key date.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import java.util.HashMap;
import java.util.Map;

public class EmvCardData extends CardDataWrapper
{
    /**
     * Protected and possibly null when a subclass supplies its own TLV data; the getters that read
     * it directly must then be overridden.
     */
    protected IngenicoEmvAuthorizationRequest emvAuthorizationRequest;

    EmvCardData(IngenicoEmvAuthorizationRequest emvAuthorizationRequest)
    {
        this.emvAuthorizationRequest = emvAuthorizationRequest;
    }

    @Override
    IngenicoEmvAuthorizationRequest getEmvAuthorizationRequest()
    {
        return emvAuthorizationRequest;
    }

    @Override
    String getAccountNumber()
    {
        return getTlvData().getEmvTagValue("9F42");
    }

    @Override
    ECLCardBrand getCardBrand()
    {
        IngenicoTlvData tlvData = getTlvData();

        // Without any tags no application provider can be determined, so the brand is UNKNOWN
        // rather than iterating a null collection.
        if(tlvData.getEmvTags() == null)
        {
            return ECLCardBrand.UNKNOWN;
        }

        // Each tag is copied with its value into a map, the form the provider lookup takes. The
        // provider found there is then mapped to a card brand, unlike the swiped path, which
        // derives the brand from the PAN.
        Map<String, String> tagToValueMap = new HashMap<String, String>();
        for(String tag : tlvData.getEmvTags())
        {
            tagToValueMap.put(tag, tlvData.getEmvTagValue(tag));
        }

        return ECLCardBrand.getCardBrandFromEmvApplicationProvider(ECLEmvApplicationProviderRid.determineApplicationProviderFromTlvDataMap(tagToValueMap));
    }

    @Override
    String getKeySerialNumber()
    {
        return getTlvData().getTrackAllEncrypted();
    }

    @Override
    String getEncryptedTrackData()
    {
        return getTlvData().getEncryptionKsn();
    }

    @Override
    ECLTrackDataFormat getTrackDataFormat()
    {
        return emvAuthorizationRequest.getTrackDataFormat();
    }

    @Override
    ECLCardEntryType getCardEntryType()
    {
        return IngenicoCardSource.toECLCardEntryType(emvAuthorizationRequest.getCardSource());
    }

    @Override
    ECLPosEntryMode getPosEntryMode()
    {
        return emvAuthorizationRequest.getPosEntryMode();
    }

    @Override
    String getEncryptedPinBlock()
    {
        return getTlvData().getEncryptedPinBlock();
    }

    @Override
    String getPinKeySerialNumber()
    {
        return getTlvData().getEncryptedPinBlockKsn();
    }

    /**
     * Single source of TLV data for every getter in this class. It dereferences the request on
     * each call, so it fails on a null request unless a subclass overrides it.
     */
    protected IngenicoTlvData getTlvData()
    {
        return emvAuthorizationRequest.getTlvData();
    }

    @Override
    ECLCardEligibilityLookupData buildCardEligibilityLookupData(ECLExtraChargeType extraChargeLookupType, String avsZip)
    {
        // Starts from the base class's lookup data and only adds the EMV-specific fields, so the
        // common fields are still filled in by CardDataWrapper.
        ECLCardEligibilityLookupData cardEligibilityLookupData = super.buildCardEligibilityLookupData(extraChargeLookupType, avsZip);
        IngenicoTlvData tlvData = getTlvData();
        cardEligibilityLookupData.setTlvDataMap(tlvData.getEmvTagsMap());
        cardEligibilityLookupData.setEmvKeyDate(tlvData.getEmvKeyDate());

        return cardEligibilityLookupData;
    }
}
