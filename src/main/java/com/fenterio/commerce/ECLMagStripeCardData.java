/*
 * Holds what a magnetic stripe read (or a keyed entry) gave the card reader. When read from JSON,
 * the creator constructor takes the source, entry capability, entry mode and card-present state,
 * and the remaining properties are filled in after construction. The card type, the encryption
 * format, the track data, the expiry, the fallback flag, the name parts and the service code can
 * also be changed later through their setters. ECLMagStripeOnlyData reuses this constructor and
 * adds no fields.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Card data read from a magnetic stripe (or keyed in): the track data, the cardholder name and the
 * card details that come with it. Ksn, masked PAN, source, track data format and account type are
 * inherited from {@link ECLCardData}.
 */
public class ECLMagStripeCardData extends ECLCardData {

    /**
     * Fixed at construction, like the entry capability and mode.
     */
    @JsonProperty("cardPresent")
    private final ECLTriState cardPresent;

    /**
     * Every field from here down is mutable and starts empty: references are null and fallback is
     * false until a setter or the JSON reader gives a value.
     */
    @JsonProperty("cardType")
    private ECLCardType cardType;
    @JsonProperty("cardEncryptionFormat")
    private ECLCardEncryptionFormat cardEncryptionFormat;
    /**
     * Both encrypted tracks and the clear track 1 are kept as the strings given, and nothing in
     * this class checks or decodes them.
     */
    @JsonProperty("encryptedTrack1Data")
    private String encryptedTrack1Data;
    @JsonProperty("encryptedTrack2Data")
    private String encryptedTrack2Data;
    @JsonProperty("track1Data")
    private String track1Data;
    /**
     * The expiry is stored as unparsed text, so its format is whatever the reader or the JSON
     * supplied.
     */
    @JsonProperty("expirationDate")
    private String expirationDate;
    /**
     * Being a primitive, this reads false when the JSON has no fallback property.
     */
    @JsonProperty("fallback")
    private boolean fallback;
    /**
     * The cardholder name is kept as two separate parts, and no combined name is built here.
     */
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("serviceCode")
    private String serviceCode;

    /**
     * Jackson passes null for any of these four properties that is missing from the JSON, and the
     * constructor does not check for it.
     */
    @JsonCreator
    public ECLMagStripeCardData(@JsonProperty("source") ECLCardEntryType source,
                                @JsonProperty("posEntryCapability") ECLPosEntryCapability posEntryCapability,
                                @JsonProperty("posEntryMode") ECLPosEntryMode posEntryMode,
                                @JsonProperty("cardPresent") ECLTriState cardPresent) {
        // The superclass takes the first three values; only cardPresent is kept by this class.
        super(source, posEntryCapability, posEntryMode);
        this.cardPresent = cardPresent;
    }

    public ECLTriState getCardPresent() {
        return cardPresent;
    }

    public ECLCardType getCardType() {
        return cardType;
    }

    public void setCardType(ECLCardType cardType) {
        this.cardType = cardType;
    }

    public ECLCardEncryptionFormat getCardEncryptionFormat() {
        return cardEncryptionFormat;
    }

    public void setCardEncryptionFormat(ECLCardEncryptionFormat cardEncryptionFormat) {
        this.cardEncryptionFormat = cardEncryptionFormat;
    }

    public String getEncryptedTrack1Data() {
        return encryptedTrack1Data;
    }

    public void setEncryptedTrack1Data(String encryptedTrack1Data) {
        this.encryptedTrack1Data = encryptedTrack1Data;
    }

    public String getEncryptedTrack2Data() {
        return encryptedTrack2Data;
    }

    public void setEncryptedTrack2Data(String encryptedTrack2Data) {
        this.encryptedTrack2Data = encryptedTrack2Data;
    }

    public String getTrack1Data() {
        return track1Data;
    }

    public void setTrack1Data(String track1Data) {
        this.track1Data = track1Data;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
}
