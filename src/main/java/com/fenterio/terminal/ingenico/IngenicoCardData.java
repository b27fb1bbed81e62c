/*
 * Serializable holder for card-read values: clear and encrypted track data, PAN, expiry,
 * cardholder names, service code, encryption key serial number, CVV and format details. Values are
 * set one at a time through setters and read back by getters; nothing is validated or derived,
 * except that storing combined encrypted track data also marks track data as set. Source,
 * encryption format, track format and application provider start at non-null defaults, so readers
 * see UNKNOWN, generic TDES, generic track format or UNSET until a setter replaces them.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;

import java.io.Serializable;

public class IngenicoCardData implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -7834638675904743964L;

    /**
     * Starts as UNKNOWN, not null, so IngenicoCardSource.toECLCardEntryType, whose switch would
     * throw on null, and the chip checks can be called before any source is set.
     */
    private IngenicoCardSource cardSource = IngenicoCardSource.UNKNOWN;
    private boolean encrypted = false;
    /**
     * The two fallback flags can only be turned on: their setters take no argument, and no method
     * clears them once set on an instance.
     */
    private boolean swipeFallback = false;
    private boolean emvContactFallback = false;
    private String track1;
    private String track2;
    private String track1encrypted;
    private String track2encrypted;
    /**
     * Becomes true only through setTrackAllEncrypted, and no method resets it; setting track1 or
     * track2 alone leaves it false.
     */
    private boolean trackDataSet;
    private String trackAllEncrypted;
    private String pan;
    private String expirationDate;
    private String cardholderName;
    private String cardholderFirstName;
    private String cardholderLastName;
    private String serviceCode;
    private String encryptionKsn;
    private String cvv;
    private String formatCode;
    private String emvKeyDate;
    /**
     * With these defaults a fresh instance reports generic TDES encryption, generic track format
     * and an unset application provider until told otherwise.
     */
    private ECLCardEncryptionFormat cardEncryptionFormat = ECLCardEncryptionFormat.INGENICO_GENERIC_TDES;
    private ECLTrackDataFormat trackDataFormat = ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC;
    private ECLEmvApplicationProviderRid applicationProvider = ECLEmvApplicationProviderRid.UNSET;


    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Unlike the fallback flags, encryption can be switched both on and off.
     */
    public void setEncrypted(boolean isEncrypted) {
        this.encrypted = isEncrypted;
    }

    public boolean isSwipeFallback() {
        return swipeFallback;
    }

    /**
     * A one-way switch: repeated calls leave the flag true, and nothing sets it back to false.
     */
    public void setSwipeFallback() {
        this.swipeFallback = true;
    }

    public void setEmvContactFallback() {
        this.emvContactFallback = true;
    }

    public boolean isEmvContactFallback() {
        return emvContactFallback;
    }

    public IngenicoCardSource getCardSource() {
        return cardSource;
    }

    public void setCardSource(IngenicoCardSource cardSource) {
        this.cardSource = cardSource;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack1encrypted() {
        return track1encrypted;
    }

    public void setTrack1encrypted(String track1encrypted) {
        this.track1encrypted = track1encrypted;
    }

    public String getTrack2encrypted() {
        return track2encrypted;
    }

    public void setTrack2encrypted(String track2encrypted) {
        this.track2encrypted = track2encrypted;
    }

    public String getTrackAllEncrypted() {
        return trackAllEncrypted;
    }

    public boolean isTrackDataSet() {
        return trackDataSet;
    }

    /**
     * Marks trackDataSet before storing the value, so even a null or empty argument counts as
     * track data having been set.
     */
    public void setTrackAllEncrypted(String trackAllEncrypted) {
        this.trackDataSet = true;
        this.trackAllEncrypted = trackAllEncrypted;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getCardholderFirstName() {
        return cardholderFirstName;
    }

    public void setCardholderFirstName(String cardholderFirstName) {
        this.cardholderFirstName = cardholderFirstName;
    }

    public String getCardholderLastName() {
        return cardholderLastName;
    }

    public void setCardholderLastName(String cardholderLastName) {
        this.cardholderLastName = cardholderLastName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getEncryptionKsn() {
        return encryptionKsn;
    }

    public void setEncryptionKsn(String encryptionKsn) {
        this.encryptionKsn = encryptionKsn;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setFormatCode(String formatCode) {
        this.formatCode = formatCode;
    }

    public String getFormatCode() {
        return formatCode;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    public ECLCardEncryptionFormat getCardEncryptionFormat() {
        return cardEncryptionFormat;
    }

    /**
     * There is no null check, so passing null replaces the generic TDES default with null for
     * later readers.
     */
    public void setCardEncryptionFormat(ECLCardEncryptionFormat fmt) {
        this.cardEncryptionFormat = fmt;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    public void setTrackDataFormat(ECLTrackDataFormat trackDataFormat) {
        this.trackDataFormat = trackDataFormat;
    }

    public ECLEmvApplicationProviderRid getApplicationProvider() {
        return applicationProvider;
    }

    public void setApplicationProvider(ECLEmvApplicationProviderRid applicationProvider) {
        this.applicationProvider = applicationProvider;
    }
}
