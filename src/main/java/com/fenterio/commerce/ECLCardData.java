/*
 * Carries card data for a transaction as a Jackson-mapped bean: how the card was entered,
 * encrypted card fields with their KSN, and terminal capabilities such as PIN entry, PIN length,
 * cardholder verification and output. Jackson builds it through the three-argument constructor,
 * which fixes entry capability and entry mode for the object's life. That constructor also gives
 * trackDataFormat and extraChargeConfirmationOption non-null defaults, while every other field
 * stays null until its setter or JSON key sets it. getCardholderVerificationMethod depends on the
 * PIN object alone, so setCardReaderPin must run before that method is read.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCatLevelIndicator;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ECLCardData {

    /**
     * These two fields are protected, unlike the rest, so subclasses can reach the PIN entry
     * capability and the acceptance device mode directly.
     */
    @JsonProperty("pinEntryCapability")
    protected ECLCardReaderPinEntryCapability pinEntryCapability;
    @JsonProperty("mposAcceptanceDevice")
    protected ECLMposAcceptanceDeviceMode mposAcceptanceDevice;


    /**
     * Stored exactly as given; this class does no encryption, decoding or validation of these
     * strings.
     */
    @JsonProperty("encryptedCvv")
    private String encryptedCvv;
    @JsonProperty("ksn")
    private String ksn;
    @JsonProperty("encryptedCombineTrackData")
    private String encryptedCombineTrackData;
    @JsonProperty("trackDataFormat")
    private ECLTrackDataFormat trackDataFormat;
    @JsonProperty("extraChargeConfirmationOption")
    private ECLExtraChargeConfirmationOption extraChargeConfirmationOption;

    @JsonProperty("source")
    private ECLCardEntryType source;
    @JsonProperty("accountType")
    private ECLAccountType accountType;
    @JsonProperty("cardReaderPin")
    private ECLCardReaderPin cardReaderPin;
    @JsonProperty("posEntryCapability")
    private final ECLPosEntryCapability posEntryCapability;
    @JsonProperty("posEntryMode")
    private final ECLPosEntryMode posEntryMode;
    @JsonProperty("extraChargeLookupData")
    private ECLCardEligibilityLookupData extraChargeLookupData;
    @JsonProperty("cardholderVerificationCapabilities")
    private List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities;
    @JsonProperty("pinLengthCapability")
    private ECLCardReaderPinLengthCapability pinLengthCapability;
    @JsonProperty("terminalOutputCapabilities")
    private List<ECLTerminalOutputCapability> terminalOutputCapabilities;
    @JsonProperty("maskedPan")
    private String maskedPan;
    @JsonProperty("catLevelIndicator")
    private ECLCatLevelIndicator catLevelIndicator;
    @JsonProperty("signatureOption")
    private ECLSignatureOption signatureOption;


    /**
     * Jackson passes source, posEntryCapability and posEntryMode here, using null for any key
     * missing from the JSON, and then fills the remaining properties.
     */
    @JsonCreator
    public ECLCardData(@JsonProperty("source") ECLCardEntryType source,
                       @JsonProperty("posEntryCapability") ECLPosEntryCapability posEntryCapability,
                       @JsonProperty("posEntryMode") ECLPosEntryMode posEntryMode) {
        // These defaults let a card built without the matching setters report a format and an
        // option instead of null; JSON that carries these keys replaces the defaults after
        // construction.
        this.trackDataFormat = ECLTrackDataFormat.UNSPECIFIED;
        this.extraChargeConfirmationOption = ECLExtraChargeConfirmationOption.UNSET;
        this.source = source;
        this.posEntryCapability = posEntryCapability;
        this.posEntryMode = posEntryMode;
    }

    public ECLPosEntryCapability getPosEntryCapability() {
        return posEntryCapability;
    }

    public ECLPosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public ECLCardEntryType getSource() {
        return source;
    }

    /**
     * Unlike the other two constructor arguments, source is not final, so it can be replaced after
     * construction.
     */
    public void setSource(ECLCardEntryType source) {
        this.source = source;
    }


    public ECLAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(ECLAccountType accountType) {
        this.accountType = accountType;
    }

    public ECLCardReaderPin getCardReaderPin() {
        return this.cardReaderPin;
    }

    public void setCardReaderPin(ECLCardReaderPin cardReaderPin) {
        this.cardReaderPin = cardReaderPin;
    }

    public String getEncryptedCvv() {
        return this.encryptedCvv;
    }

    public void setEncryptedCvv(String value) {
        this.encryptedCvv = value;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getKsn() {
        return this.ksn;
    }

    public void setKsn(String value) {
        this.ksn = value;
    }

    public String getEncryptedCombineTrackData() {
        return encryptedCombineTrackData;
    }

    public void setEncryptedCombineTrackData(String encryptedCombineTrackData) {
        this.encryptedCombineTrackData = encryptedCombineTrackData;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return this.trackDataFormat;
    }

    public void setTrackDataFormat(ECLTrackDataFormat trackDataFormat) {
        this.trackDataFormat = trackDataFormat;
    }

    public void setExtraChargeConfirmationOption(ECLExtraChargeConfirmationOption extraChargeConfirmationOption) {
        this.extraChargeConfirmationOption = extraChargeConfirmationOption;
    }

    public ECLExtraChargeConfirmationOption getExtraChargeConfirmationOption() {
        return extraChargeConfirmationOption;
    }

    public void setExtraChargeLookupData(ECLCardEligibilityLookupData extraChargeLookupData) {
        this.extraChargeLookupData = extraChargeLookupData;
    }

    public ECLCardEligibilityLookupData getExtraChargeLookupData() {
        return this.extraChargeLookupData;
    }

    public ECLCardReaderPinEntryCapability getPinEntryCapability() {
        return pinEntryCapability;
    }

    public void setPinEntryCapability(ECLCardReaderPinEntryCapability pinEntryCapability) {
        this.pinEntryCapability = pinEntryCapability;
    }

    public ECLMposAcceptanceDeviceMode getMposAcceptanceDevice() {
        return mposAcceptanceDevice;
    }

    public void setMposAcceptanceDevice(ECLMposAcceptanceDeviceMode mposAcceptanceDevice) {
        this.mposAcceptanceDevice = mposAcceptanceDevice;
    }

    /**
     * Returns true for every instance of this class, whatever its field values.
     */
    public boolean canApplySurcharge() {
        return true;
    }

    public List<ECLCardholderVerificationCapability> getCardholderVerificationCapabilities() {
        return cardholderVerificationCapabilities;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through the getter.
     */
    public void setCardholderVerificationCapabilities(List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities) {
        this.cardholderVerificationCapabilities = cardholderVerificationCapabilities;
    }

    public ECLCardReaderPinLengthCapability getPinLengthCapability() {
        return pinLengthCapability;
    }

    public void setPinLengthCapability(ECLCardReaderPinLengthCapability pinLengthCapability) {
        this.pinLengthCapability = pinLengthCapability;
    }

    public List<ECLTerminalOutputCapability> getTerminalOutputCapabilities() {
        return terminalOutputCapabilities;
    }

    public void setTerminalOutputCapabilities(List<ECLTerminalOutputCapability> terminalOutputCapabilities) {
        this.terminalOutputCapabilities = terminalOutputCapabilities;
    }

    /**
     * Only whether a PIN object is present matters. Any non-null cardReaderPin gives PIN, and null
     * gives NO_CVM_PERFORMED; signatureOption and the capability lists play no part in the result.
     */
    public ECLCardholderVerificationMethod getCardholderVerificationMethod() {
        return cardReaderPin != null
            ? ECLCardholderVerificationMethod.PIN
            : ECLCardholderVerificationMethod.NO_CVM_PERFORMED;
    }

    public ECLCatLevelIndicator getCatLevelIndicator() {
        return catLevelIndicator;
    }

    public void setCatLevelIndicator(ECLCatLevelIndicator catLevelIndicator) {
        this.catLevelIndicator = catLevelIndicator;
    }

    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }

    public void setSignatureOption(ECLSignatureOption signatureOption) {
        this.signatureOption = signatureOption;
    }
}
