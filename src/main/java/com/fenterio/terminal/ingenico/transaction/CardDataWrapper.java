/*
 * Gives card data from different entry methods one shape, so that eligibility lookups are built
 * the same way. Subclasses must supply account, brand, encrypted track data, key serial number,
 * track format, entry type and POS entry mode. The EMV request, card data, PIN block, PIN key
 * serial number and payment type default to null, and the setters do nothing unless overridden.
 * buildCardEligibilityLookupData combines these values with device capabilities taken from the
 * selected device operation, the device registry and the configuration helper.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.ECLCardholderVerificationCapability;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoDeviceRegistry;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;

import java.util.Arrays;

public abstract class CardDataWrapper {
    IngenicoCardData getCardData() { return null; }

    IngenicoEmvAuthorizationRequest getEmvAuthorizationRequest() { return null; }

    abstract String getAccountNumber();

    abstract ECLCardBrand getCardBrand();

    abstract String getKeySerialNumber();

    abstract String getEncryptedTrackData();

    abstract ECLTrackDataFormat getTrackDataFormat();

    abstract ECLCardEntryType getCardEntryType();

    abstract ECLPosEntryMode getPosEntryMode();

    /**
     * Null unless overridden, so the lookup is built without PIN data for wrappers that do not
     * capture a PIN.
     */
    String getEncryptedPinBlock() { return null; }

    String getPinKeySerialNumber() { return null; }

    IngenicoPaymentType getPaymentType() { return null; }

    /**
     * Both setters discard their argument here; a wrapper that does not override setPaymentType
     * keeps returning null from getPaymentType.
     */
    void setPaymentType(IngenicoPaymentType paymentType) { }

    void setPinData(IngenicoPinData pinData) { }

    ECLCardEligibilityLookupData buildCardEligibilityLookupData(ECLExtraChargeType extraChargeLookupType, String avsZip) {
        // The lookup always sends encrypted track data and sets confirmation to the card reader,
        // whatever the entry type.
        ECLCardEligibilityLookupData cardEligibilityLookupData = new ECLCardEligibilityLookupData(
                ECLCardEligibilityLookupData.ExtraChargeLookupDataType.ENCRYPTED_TRACK_DATA,
                getEncryptedTrackData(),
                getKeySerialNumber(),
                getTrackDataFormat(),
                extraChargeLookupType,
                ECLExtraChargeConfirmationOption.CARD_READER,
                getEncryptedPinBlock(),
                getPinKeySerialNumber(),
                getPosEntryMode(),
                getCardEntryType());
        // avsZip is stored without any check here.
        cardEligibilityLookupData.setZipCode(avsZip);
        // Every value of the capability enum is advertised, not a per-device subset.
        cardEligibilityLookupData.setCardholderVerificationCapabilities(Arrays.asList(ECLCardholderVerificationCapability.values()));
        cardEligibilityLookupData.setTerminalOutputCapabilities(DeviceOperationSelector.INSTANCE.getOperation().getTerminalOutputCapabilities());
        cardEligibilityLookupData.setPinLengthCapability(IngenicoDeviceRegistry.getInstance().getDeviceInformation().getPinLengthCapability());
        ECLMposAcceptanceDeviceMode merchantType;
        // Example: on Android with a non-Axium device the mode is MPOS_WITH_DONGLE; an Axium
        // device on Android, or any device on another platform, gets NON_MPOS.
        if (IngenicoRbaWrapper.isPlatformAndroid() && !IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
            merchantType = ECLMposAcceptanceDeviceMode.MPOS_WITH_DONGLE;
        } else {
            merchantType = ECLMposAcceptanceDeviceMode.NON_MPOS;
        }
        cardEligibilityLookupData.setMposAcceptanceDevice(merchantType);
        return cardEligibilityLookupData;
    }
}
