/*
 * EMV card data as read from a chip, ready for Jackson. Its final fields arrive through the JSON
 * creator constructor. Two mutable values, the entry type and the contact fallback flag, are set
 * afterwards through setters.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Card data read from a chip, contact or contactless: the application provider and the TLV data
 * of the first generate AC, both as the raw string and as a tag to value map.
 */
public class ECLEmvCardData extends ECLCardData {

    @JsonProperty("applicationProviderRid")
    private final ECLEmvApplicationProviderRid applicationProviderRid;
    @JsonProperty("tlvData")
    private final String tlvData;
    @JsonProperty("tlvDataMap")
    private final HashMap<String, String> tlvDataMap;

    /**
     * This is not a creator parameter, so it stays null until setEmvCardEntryType is called. On
     * JSON input, Jackson fills it through the annotated field.
     */
    @JsonProperty("emvCardEntryType")
    private ECLEmvCardEntryType emvCardEntryType;
    /**
     * Defaults to false until setIsEmvContactFallback is called or JSON supplies it.
     */
    @JsonProperty("isEmvContactFallback")
    private boolean isEmvContactFallback;

    /**
     * The map is kept by reference, so later changes made through it show here.
     */
    @JsonCreator
    public ECLEmvCardData(@JsonProperty("applicationProviderRid") ECLEmvApplicationProviderRid applicationProviderRid,
                          @JsonProperty("source") ECLCardEntryType source,
                          @JsonProperty("posEntryCapability") ECLPosEntryCapability posEntryCapability,
                          @JsonProperty("posEntryMode") ECLPosEntryMode posEntryMode,
                          @JsonProperty("tlvData") String tlvData,
                          @JsonProperty("tlvDataMap") HashMap<String, String> tlvDataMap) {
        // The entry source, entry capability and entry mode are handed to ECLCardData and are not
        // stored in this class.
        super(source, posEntryCapability, posEntryMode);
        this.applicationProviderRid = applicationProviderRid;
        this.tlvData = tlvData;
        this.tlvDataMap = tlvDataMap;
    }

    public ECLEmvApplicationProviderRid getApplicationProviderRid() {
        return applicationProviderRid;
    }

    public String getTlvData() {
        return tlvData;
    }

    /**
     * Returns the kept map itself, so a caller that changes it changes this object's data as well.
     */
    public HashMap<String, String> getTlvDataMap() {
        return tlvDataMap;
    }

    public ECLEmvCardEntryType getEmvCardEntryType() {
        return emvCardEntryType;
    }

    public void setEmvCardEntryType(ECLEmvCardEntryType emvCardEntryType) {
        this.emvCardEntryType = emvCardEntryType;
    }

    /**
     * Pins the JSON name to isEmvContactFallback. Without this annotation, Jackson would derive
     * emvContactFallback from the is-getter, and the value would appear under two names next to
     * the field's own name.
     */
    @JsonProperty("isEmvContactFallback")
    public boolean isEmvContactFallback() {
        return isEmvContactFallback;
    }

    public void setIsEmvContactFallback(boolean isEmvContactFallback) {
        this.isEmvContactFallback = isEmvContactFallback;
    }
}
