/*
 * Carries card data to the gateway in one of three shapes, each chosen by a public constructor
 * that forwards to the private nine-argument constructor with the unused shapes' slots null. The
 * nine constructor-set fields are final and readable through getters; the reader and terminal
 * fields that follow are filled by setters afterwards and have no getters, so they leave the
 * object only through Jackson serialization of the annotated fields. Values are stored as given,
 * without checks or copies.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCatLevelIndicator;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLShopperInteractionType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Card data sent to the gateway for a BIN or card eligibility lookup. The card is given in one of
 * three forms: sensitive (plain) card data, a token of a saved card, or encrypted track data with
 * its KSN. The card reader and terminal details are set afterwards.
 */
public class ECLCardLookupData {

    /**
     * Set only by the sensitive-data constructor; null for the token and encrypted forms.
     */
    @JsonProperty("cardData")
    private final ECCSensitiveDataInterface cardData;
    /**
     * Set only by the token constructor; null otherwise.
     */
    @JsonProperty("token")
    private final String token;
    /**
     * Together with the encrypted track data, set only by the encrypted-track constructor and null
     * in the other two forms.
     */
    @JsonProperty("ksn")
    private final String ksn;
    @JsonProperty("encryptedTrackData")
    private final String encryptedTrackData;
    /**
     * UNSPECIFIED for the sensitive-data and token forms; the caller's value for the encrypted
     * form.
     */
    @JsonProperty("trackDataFormat")
    private final ECLTrackDataFormat trackDataFormat;
    /**
     * The entry type, source and PIN block fields below are null unless the encrypted-track
     * constructor set them, and the PIN pair may be null even then.
     */
    @JsonProperty("cardEntryType")
    private final ECLPosEntryMode cardEntryType;
    @JsonProperty("source")
    private final ECLCardEntryType source;
    @JsonProperty("onlinePinBlock")
    private final String onlinePinBlock;
    @JsonProperty("onlinePinBlockKsn")
    private final String onlinePinBlockKsn;

    /**
     * Each field from here on starts null and changes only through its setter; none of them has a
     * getter.
     */
    @JsonProperty("address")
    private String address;
    @JsonProperty("zipCode")
    private String zipCode;
    @JsonProperty("catLevelIndicator")
    private ECLCatLevelIndicator catLevelIndicator;
    @JsonProperty("signatureOption")
    private ECLSignatureOption signatureOption;
    @JsonProperty("shopperInteractionType")
    private ECLShopperInteractionType shopperInteractionType;
    /**
     * Held by reference, so later changes to the attributes object are seen by any later
     * serialization of this lookup.
     */
    @JsonProperty("cardReaderAttributes")
    private ECLCardReaderAttributes cardReaderAttributes;
    @JsonProperty("cardholderVerificationCapabilities")
    private List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities;
    @JsonProperty("terminalOutputCapabilities")
    private List<ECLTerminalOutputCapability> terminalOutputCapabilities;
    @JsonProperty("pinLengthCapability")
    private ECLCardReaderPinLengthCapability pinLengthCapability;
    @JsonProperty("mposAcceptanceDevice")
    private ECLMposAcceptanceDeviceMode mposAcceptanceDevice;
    /**
     * Kept by reference like the two lists above; keys and values are strings exactly as the
     * caller built them.
     */
    @JsonProperty("tlvDataMap")
    private Map<String, String> tlvDataMap;
    @JsonProperty("emvKeyDate")
    private String emvKeyDate;

    /**
     * Lookup from sensitive card data. The track data format is UNSPECIFIED.
     */
    public ECLCardLookupData(ECCSensitiveDataInterface cardData) {
        // Only the first slot is filled; the format is passed explicitly, so it is not null in
        // this form.
        this(cardData, null, null, null, ECLTrackDataFormat.UNSPECIFIED, null, null, null, null);
    }

    /**
     * Lookup of a saved card by its token. The track data format is UNSPECIFIED.
     */
    public ECLCardLookupData(String token) {
        // The token goes in the second slot; everything else is null except the UNSPECIFIED
        // format.
        this(null, token, null, null, ECLTrackDataFormat.UNSPECIFIED, null, null, null, null);
    }

    /**
     * Lookup from encrypted track data, with the online PIN block and its KSN where the card reader
     * took a PIN (both may be null).
     */
    public ECLCardLookupData(String ksn, String encryptedTrackData, ECLTrackDataFormat trackDataFormat,
                             ECLPosEntryMode cardEntryType, ECLCardEntryType source,
                             String onlinePinBlock, String onlinePinBlockKsn) {
        // Arguments shift two places right because the cardData and token slots are null, so new
        // ECLCardLookupData(k, t, f, m, s, null, null) stores ksn=k, encryptedTrackData=t and no
        // PIN block.
        this(null, null, ksn, encryptedTrackData, trackDataFormat, cardEntryType, source, onlinePinBlock, onlinePinBlockKsn);
    }

    /**
     * Positional order matters: sensitive data, token, ksn, encrypted data, format, entry type,
     * source, PIN block, PIN block KSN; swapping two String slots would still compile yet store
     * values in the wrong fields.
     */
    private ECLCardLookupData(ECCSensitiveDataInterface cardData, String token, String ksn, String encryptedTrackData,
                              ECLTrackDataFormat trackDataFormat, ECLPosEntryMode cardEntryType, ECLCardEntryType source,
                              String onlinePinBlock, String onlinePinBlockKsn) {
        this.cardData = cardData;
        this.token = token;
        this.ksn = ksn;
        this.encryptedTrackData = encryptedTrackData;
        this.trackDataFormat = trackDataFormat;
        this.cardEntryType = cardEntryType;
        this.source = source;
        this.onlinePinBlock = onlinePinBlock;
        this.onlinePinBlockKsn = onlinePinBlockKsn;
    }

    public ECCSensitiveDataInterface getCardData() {
        return cardData;
    }

    public String getToken() {
        return token;
    }

    public String getKsn() {
        return ksn;
    }

    public String getEncryptedTrackData() {
        return encryptedTrackData;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    public ECLPosEntryMode getCardEntryType() {
        return cardEntryType;
    }

    public ECLCardEntryType getSource() {
        return source;
    }

    public String getOnlinePinBlock() {
        return onlinePinBlock;
    }

    public String getOnlinePinBlockKsn() {
        return onlinePinBlockKsn;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setCatLevelIndicator(ECLCatLevelIndicator catLevelIndicator) {
        this.catLevelIndicator = catLevelIndicator;
    }

    public void setSignatureOption(ECLSignatureOption signatureOption) {
        this.signatureOption = signatureOption;
    }

    public void setShopperInteractionType(ECLShopperInteractionType shopperInteractionType) {
        this.shopperInteractionType = shopperInteractionType;
    }

    public void setCardReaderAttributes(ECLCardReaderAttributes cardReaderAttributes) {
        this.cardReaderAttributes = cardReaderAttributes;
    }

    /**
     * The list is stored by reference, not copied; passing null clears the earlier value.
     */
    public void setCardholderVerificationCapabilities(List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities) {
        this.cardholderVerificationCapabilities = cardholderVerificationCapabilities;
    }

    public void setTerminalOutputCapabilities(List<ECLTerminalOutputCapability> terminalOutputCapabilities) {
        this.terminalOutputCapabilities = terminalOutputCapabilities;
    }

    public void setPinLengthCapability(ECLCardReaderPinLengthCapability pinLengthCapability) {
        this.pinLengthCapability = pinLengthCapability;
    }

    public void setMposAcceptanceDevice(ECLMposAcceptanceDeviceMode mposAcceptanceDevice) {
        this.mposAcceptanceDevice = mposAcceptanceDevice;
    }

    public void setTlvDataMap(Map<String, String> tlvDataMap) {
        this.tlvDataMap = tlvDataMap;
    }

    /**
     * Stored as given; no date format is parsed or checked here.
     */
    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }
}
