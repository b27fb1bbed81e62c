/*
 * Holds the contents of a configuration bundle manifest as plain mutable state: general bundle
 * information, the inputs for a firmware update, and the terminal configuration parameters and
 * files. It has no logic of its own; each field has a getter and a setter, and callers may read or
 * fill them in any order. The list fields start as empty ArrayList instances, so their getters
 * return an empty list rather than null until a setter replaces them. Setters store the given
 * reference as is, so a list passed in stays shared with the caller.
 */
package com.fenterio.terminal.ingenico.util;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the object map for the configuration bundle manifest.
 */
public class ConfigurationBundleManifest {

    //FIELDS

    //General bundle info
    private String version;
    private String branding;
    private String minimumAppVersion;

    //Firmware update files
    private List<String> preFirmwareUpdateFiles = new ArrayList<>();
    private String baseFirmwareFile;
    /**
     * Each patch entry pairs a firmware version string with a file name; the list keeps whatever
     * order the caller or loader supplied.
     */
    private List<IngenicoFirmwarePatchItem> firmwarePatchFiles = new ArrayList<>();

    //Configuration parameters and files
    private String emvKeyDate;
    /**
     * Stored exactly as given; the setter's parameter name suggests a hex string, but nothing here
     * checks the format.
     */
    private String terminalCapabilitiesBaseline;
    private String terminalDeviceType;
    private String encryptionSettingsFile;
    private String binWhitelistFile;
    /**
     * Unlike the list fields this has no default instance, so it stays null until
     * setSupportedLanguages is called and readers must check for null.
     */
    private IngenicoSupportedLanguages supportedLanguages;
    /**
     * Each entry is a group, index and data triple; the order is the one supplied, and nothing
     * here removes duplicates.
     */
    private List<IngenicoConfigurationParameter> configurationParameters = new ArrayList<>();
    private List<String> filesToUpdate = new ArrayList<>();
    private List<String> filesToDelete = new ArrayList<>();

    //GETTERS/SETTERS

    public List<String> getFilesToDelete() {
        // Returns the live list, not a copy, so removing or adding entries through it changes what
        // later readers see.
        return filesToDelete;
    }

    /**
     * Replaces the list by reference; passing null makes the getter return null instead of an
     * empty list.
     */
    public void setFilesToDelete(List<String> filesToDelete) {
        this.filesToDelete = filesToDelete;
    }

    public String getVersion() {
        return version;
    }

    public String getBranding() {
        return branding;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    /**
     * No conversion or validation happens here; the string is kept and returned unchanged by the
     * getter.
     */
    public void setTerminalCapabilitiesBaseline(String terminalCapabilitiesBaselineAsHexString) {
        this.terminalCapabilitiesBaseline = terminalCapabilitiesBaselineAsHexString;
    }

    public String getTerminalCapabilitiesBaseline() {
        return this.terminalCapabilitiesBaseline;
    }

    public void setTerminalDeviceType(String terminalDeviceType) {
        this.terminalDeviceType = terminalDeviceType;
    }

    public String getTerminalDeviceType() {
        return terminalDeviceType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBranding(String branding) {
        this.branding = branding;
    }

    public IngenicoSupportedLanguages getSupportedLanguages() {
        return supportedLanguages;
    }

    public void setSupportedLanguages(IngenicoSupportedLanguages supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    public List<IngenicoConfigurationParameter> getConfigurationParameters() {
        return configurationParameters;
    }

    public void setConfigurationParameters(List<IngenicoConfigurationParameter> configurationParameters) {
        this.configurationParameters = configurationParameters;
    }

    public List<String> getFilesToUpdate() {
        return filesToUpdate;
    }

    public void setFilesToUpdate(List<String> filesToUpdate) {
        this.filesToUpdate = filesToUpdate;
    }

    public String getMinimumAppVersion() {
        return minimumAppVersion;
    }

    public void setMinimumAppVersion(String minimumAppVersion) {
        this.minimumAppVersion = minimumAppVersion;
    }

    public List<String> getPreFirmwareUpdateFiles() {
        return preFirmwareUpdateFiles;
    }

    public void setPreFirmwareUpdateFiles(List<String> preFirmwareUpdateFiles) {
        this.preFirmwareUpdateFiles = preFirmwareUpdateFiles;
    }

    public String getBaseFirmwareFile() {
        return baseFirmwareFile;
    }

    public void setBaseFirmwareFile(String baseFirmwareFile) {
        this.baseFirmwareFile = baseFirmwareFile;
    }

    public List<IngenicoFirmwarePatchItem> getFirmwarePatchFiles() {
        return firmwarePatchFiles;
    }

    public void setFirmwarePatchFiles(List<IngenicoFirmwarePatchItem> firmwarePatchFiles) {
        this.firmwarePatchFiles = firmwarePatchFiles;
    }

    public String getEncryptionSettingsFile() {
        return encryptionSettingsFile;
    }

    public void setEncryptionSettingsFile(String encryptionSettingsFile) {
        this.encryptionSettingsFile = encryptionSettingsFile;
    }

    public String getBinWhitelistFile() { return binWhitelistFile; }

    public void setBinWhitelistFile(String binWhitelistFile) { this.binWhitelistFile = binWhitelistFile; }

}
