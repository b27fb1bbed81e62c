/*
 * Describes the card data for an extra-charge eligibility lookup. It extends ECLCardLookupData
 * with a lookup data type, an extra-charge type, a confirmation option and a flag for whether an
 * extra-charge amount is required. The constructors cover sensitive card data, a saved-card token,
 * and encrypted track data with a KSN, with or without an online PIN block. Each constructor
 * passes the card part to a matching ECLCardLookupData constructor and then sets the fields here.
 * Only the token constructor can set extraChargeAmountRequired to true, and only the track-data
 * constructors accept a confirmation option; the others fix it to UNSET.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLCardEligibilityLookupData extends ECLCardLookupData {
    @JsonProperty("lookupType")
    private final ExtraChargeLookupDataType lookupType;

    /**
     * Names the form of card data the object carries; the constructors store whatever value is
     * passed and do not compare it with the data actually given.
     */
    public enum ExtraChargeLookupDataType {NONE, ENCRYPTED_TRACK_DATA, TOKEN, PLAIN_CARD_DATA};

    @JsonProperty("extraChargeAmountRequired")
    private final boolean extraChargeAmountRequired;

    @JsonProperty("extraChargeConfirmationOption")
    private final ECLExtraChargeConfirmationOption extraChargeConfirmationOption;

    /**
     * The only non-final field of this class, so setExtraChargeLookupType can change the lookup
     * type after construction.
     */
    @JsonProperty("extraChargeLookupType")
    private ECLExtraChargeType extraChargeLookupType;

    public ECLCardEligibilityLookupData(final ExtraChargeLookupDataType lookupType,
                                        final ECCSensitiveDataInterface cardData,
                                        final ECLExtraChargeType extraChargeLookupType) {
        super(cardData);
        this.lookupType = lookupType;
        this.extraChargeLookupType = extraChargeLookupType;
        this.extraChargeConfirmationOption = ECLExtraChargeConfirmationOption.UNSET;
        this.extraChargeAmountRequired = false;
    }

    /**
     * Lookup data for a saved card, identified by its token.
     */
    public ECLCardEligibilityLookupData(final ExtraChargeLookupDataType lookupType,
                                        final String token,
                                        final ECLExtraChargeType extraChargeLookupType,
                                        boolean extraChargeAmountRequired) {
        super(token);

        this.lookupType = lookupType;
        this.extraChargeLookupType = extraChargeLookupType;
        this.extraChargeConfirmationOption = ECLExtraChargeConfirmationOption.UNSET;
        this.extraChargeAmountRequired = extraChargeAmountRequired;
    }

    public ECLCardEligibilityLookupData(final ExtraChargeLookupDataType lookupType,
                                        final String ksn,
                                        final String encryptedTrackData,
                                        final ECLTrackDataFormat trackDataFormat,
                                        final ECLExtraChargeType extraChargeLookupType,
                                        final ECLExtraChargeConfirmationOption extraChargeConfirmationOption,
                                        final ECLPosEntryMode cardEntryType,
                                        final ECLCardEntryType source) {
        // Delegates with null for onlinePinBlock and onlinePinBlockKsn, so the parent receives the
        // track data without a PIN block.
        this(lookupType, ksn, encryptedTrackData, trackDataFormat, extraChargeLookupType, extraChargeConfirmationOption, null, null, cardEntryType, source);
    }

    /**
     * Jackson builds instances through this constructor, passing null for absent keys.
     * extraChargeAmountRequired is not one of the parameters and starts out false here.
     */
    @JsonCreator
    public ECLCardEligibilityLookupData(@JsonProperty("lookupType") final ExtraChargeLookupDataType lookupType,
                                        @JsonProperty("ksn") final String ksn,
                                        @JsonProperty("encryptedTrackData") final String encryptedTrackData,
                                        @JsonProperty("trackDataFormat") final ECLTrackDataFormat trackDataFormat,
                                        @JsonProperty("extraChargeLookupType") final ECLExtraChargeType extraChargeLookupType,
                                        @JsonProperty("extraChargeConfirmationOption") final ECLExtraChargeConfirmationOption extraChargeConfirmationOption,
                                        @JsonProperty("onlinePinBlock") final String onlinePinBlock,
                                        @JsonProperty("onlinePinBlockKsn") final String onlinePinBlockKsn,
                                        @JsonProperty("cardEntryType") final ECLPosEntryMode cardEntryType,
                                        @JsonProperty("source") final ECLCardEntryType source) {

        // The parent takes the PIN block and its KSN last, after cardEntryType and source, which
        // is a different order from this constructor's parameters.
        super(ksn, encryptedTrackData, trackDataFormat, cardEntryType, source, onlinePinBlock, onlinePinBlockKsn);
        this.lookupType = lookupType;
        this.extraChargeLookupType = extraChargeLookupType;
        this.extraChargeConfirmationOption = extraChargeConfirmationOption;
        this.extraChargeAmountRequired = false;
    }

    /**
     * The getter name differs from the field name, so this annotation keeps lookupType as the JSON
     * key instead of a key derived from the method name.
     */
    @JsonProperty("lookupType")
    public ExtraChargeLookupDataType getLookupDataType() {
        return this.lookupType;
    }

    public ECLExtraChargeType getExtraChargeLookupType() {
        return this.extraChargeLookupType;
    }

    public ECLExtraChargeConfirmationOption getExtraChargeConfirmationOption() {
        return this.extraChargeConfirmationOption;
    }

    public void setExtraChargeLookupType(ECLExtraChargeType extraChargeLookupType) {
        this.extraChargeLookupType = extraChargeLookupType;
    }

    public boolean isExtraChargeAmountRequired() {
        return this.extraChargeAmountRequired;
    }
}
