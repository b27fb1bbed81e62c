package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumSet;

/**
 * What an initialized card reader tells about itself: identity, software versions, the card entry
 * modes it supports and its optional features.
 */
public class ECLCardReaderAttributes {

    @JsonProperty("name")
    private String name;
    @JsonProperty("manufacturer")
    private String manufacturer;
    @JsonProperty("model")
    private String model;
    @JsonProperty("serialNumber")
    private String serialNumber;
    @JsonProperty("sdkVersion")
    private String sdkVersion;
    @JsonProperty("osVersion")
    private String osVersion;
    @JsonProperty("sslCertificateMarker")
    private String sslCertificateMarker;
    /**
     * Both sets are kept by reference, so later changes made through the caller's set show here.
     */
    @JsonProperty("entryModes")
    private EnumSet<ECLCardEntryType> entryModes;
    @JsonProperty("options")
    private EnumSet<ECLCardReaderOption> options;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * @return the marker of the SSL certificate installed on the card reader, or null if none is known
     */
    public String getSslCertificateMarker() {
        return sslCertificateMarker;
    }

    public void setSslCertificateMarker(String sslCertificateMarker) {
        this.sslCertificateMarker = sslCertificateMarker;
    }

    public EnumSet<ECLCardEntryType> getEntryModes() {
        return entryModes;
    }

    public void setEntryModes(EnumSet<ECLCardEntryType> entryModes) {
        this.entryModes = entryModes;
    }

    public EnumSet<ECLCardReaderOption> getOptions() {
        return options;
    }

    public void setOptions(EnumSet<ECLCardReaderOption> options) {
        this.options = options;
    }

    /**
     * @return true if the card reader can capture a signature, i.e. its options hold SIGNATURE
     */
    @JsonIgnore
    public boolean isCapableOfSignature() {
        return options != null && options.contains(ECLCardReaderOption.SIGNATURE);
    }
}
