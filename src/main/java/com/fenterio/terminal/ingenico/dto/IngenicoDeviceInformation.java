package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCardReaderPinLengthCapability;
import com.fenterio.commerce.ECLEmvKernelVersion;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoDeviceModel;

import java.util.EnumSet;

/**
 * Mutable holder for device and payment application details. Almost every value is kept as the
 * text the device reported, so counts, sizes and versions are strings that are never parsed here,
 * and an unset string field is null. Only the derived accessors apply any logic: the serial number
 * fallback, payment application detection, V4 detection and device matching.
 */
public class IngenicoDeviceInformation {
	/**
	 * RBA SDK version identifier
	 */
	private String rbaSdkVersion = null;
	
	/**
	 * Device model identifier (e.g. IPP320V4, ISC250V3)
	 */
	private String deviceModel = null;
	
	/**
	 * Device name
	 */
	private String deviceName = null;
	
	/**
	 * Device serial number
	 */
	private String serialNumber = null;
	
	/**
	 * Device Hardware Config Reference
	 */
	private String hardwareConfigReference = null;
	
	/**
	 * Device OS version
	 */
	private String osVersion = null;
	
	/**
	 * Device App version
	 */
	private String appVersion = null;
	
	/**
	 * Device Security Library version
	 */
	private String securityLibVersion = null;
	
	/**
	 * Device Security Module version
	 */
	private String securityModuleVersion = null;
	
	/**
	 * Device TDA version
	 */
	private String tdaVersion = null;
	
	/**
	 * Device PCI version
	 */
	private String pciVersion = null;
	
	/**
	 * Device EFTL version
	 */
	private String eftlVersion = null;
	
	/**
	 * Device EFTP version
	 */
	private String eftpVersion = null;
	
	/**
	 * Device Signature Digitizer version
	 */
	private String digitizerVersion = null;

	/**
	 * Device RAM memory size
	 */
    private String ramSize = null;
	
	/**
	 * Device Flash memory size
	 */
	private String flashSize = null;
	
	/**
	 * Device Manufacture Date
	 */
	private String manufactureDate = null;
	
	/**
	 * Device Manufacture Id
	 */
	private String manufactureId = null;
	
	/**
	 * Device Manufacture Serial Number
	 */
	private String manufactureSerialNumber = null;
	
	/**
	 * Device Cryptographic PIN Entry Module (CPEM) Type
	 */
	private String cpemType = null;
	
	/**
	 * Payment Application name
	 */
	private String paymentAppName = null;
	
	/**
	 * Payment Application version; version is localized text
	 */
	private String paymentAppVersion = null;
	
	/**
	 * Firmware patch version of payment application; can be null
	 */
	private String firmwarePatchVersion = null;
	
	/**
	 * Null if no additional reboot required after RBAConfig.sig update.  If required string message returned will
	 * use all lower case, e.g. "screen disabled during update"
	 */
	private String additionalRebootAfterFenterioUpdate = null;
	
	/**
	 * Configuration file (RBAConfig.sig) version (e.g. 13300000.rba.0)
	 */
	private String fenterioConfigVersion = null;
	
	/**
	 * Configuration file (RBAConfig.sig) branding type
	 */
	private String fenterioConfigBranding = null;
	
	/**
	 * Device Pen status
	 */
	private String penStatus = null;
	
	/**
	 * Identifies if signature capture is supported
	 */
	private boolean signatureCaptureSupported = false;
	
	/**
	 * Battery charging state
	 */
	private String batteryChargingState = null;
	
	
	/**
	 * Battery level
	 */
	private String batteryLevel = null;
	
	/**
	 * Identifies the number of magnetic stripe reader data swipes since last terminal initialization
	 */
	private String countMsrSwipes = null;
	
	/**
	 * Identifies the number of track 1 bad reads from the magnetic stripe reader since last terminal initialization
	 */
	private String countBadTrack1Reads = null;
	
	/**
	 * Identifies the number of track 2 bad reads from the magnetic stripe reader since last terminal initialization
	 */
	private String countBadTrack2Reads = null;

	/**
	 * Identifies the number of track 3 bad reads from the magnetic stripe reader since last terminal initialization
	 */
	private String countBadTrack3Reads = null;

	/**
	 * Identifies the number of signatures captured since last terminal initialization
	 */
	private String countSignatures = null;

	/**
	 * Identifies the number of device reboots since last terminal initialization
	 */
	private String countReboots = null;
	
	/**
	 * EMV contactless PIN-less debit amount
	 */
	private String emvClessPinlessDebitAmount = null;
	
	/**
	 * Identifies legacy terminal capabilities baseline associated with terminal
	 */
	private IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline = null;
	
	/**
	 * Identifies if UTF8 encoding is enabled
	 */
	private boolean utf8EncodingEnabled = false;
	
	/**
	 * Identifies the UTC time offset from the device
	 */
	private String timeZoneOffsetFromUTC = null;
	
	/**
	 * Identifies the card reader input modes enabled on the device
	 */
	EnumSet<IngenicoCardReaderMode> enabledCardReaderInputModes = EnumSet.noneOf(IngenicoCardReaderMode.class);	
	
	/**
	 * Identifies the card (MSR)  track data format supported
	 */
	private ECLTrackDataFormat trackDataFormat = ECLTrackDataFormat.UNSPECIFIED;	
	
	/**
	 * BMS information parsed from device.
	 */
    private BmsInformation bmsInformation	=	new BmsInformation();
	
    /**
     * EMV Kernel Version
     */
    private ECLEmvKernelVersion emvKernelVersion;
    
    /**
     * The PIN length capability if known.
     */
    private ECLCardReaderPinLengthCapability pinLengthCapability;
    
	/**
	 * Retrieves RBA SDK version identifier
	 * @return RBA SDK version identifier
	 */
	public String getRbaSdkVersion() {
		return rbaSdkVersion;
	}
	
	/**
	 * Sets RBA SDK version identifier
	 * @param rbaSdkVersion RBA SDK version identifier
	 */
	public void setRbaSdkVersion(String rbaSdkVersion) {
		this.rbaSdkVersion = rbaSdkVersion;
	}
	
	/**
	 * Retrieves the device model identifier
	 * @return device model identifier
	 */
	public String getDeviceModel() {
		return deviceModel;
	}
	
	/**
	 * Sets the device model identifier
	 * @param deviceModel Device model identifier
	 */
	public void setDeviceModel(String deviceModel) {
		// Stored as given. isV4Device compares it case-insensitively but otherwise exactly for
		// most models, so any extra characters change the result.
		this.deviceModel = deviceModel;
	}
	
	/**
	 * Retrieves the device model identifier based upon the RBA device model string
	 * @return IngenicoDeviceModel for device
	 */
	public IngenicoDeviceModel getIngenicoDeviceModel() {
		// The stored string is passed as is, so it is null when setDeviceModel was never called.
		// The result is whatever IngenicoDeviceModel.getDeviceModel returns for that string.
		return IngenicoDeviceModel.getDeviceModel(deviceModel);
	}
	
	/**
	 * Retrieves the device name
	 * @return device name
	 */
	public String getDeviceName() {
		return deviceName;
	}
	
	/**
	 * Sets the device name
	 * @param deviceName Device name
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	/**
	 * Retrieves the device serial number.
	 * If the application serial number is null or empty then the manufacture serial number is returned as the
	 * device serial number.
	 * @return serial number
	 */
	public String getSerialNumber() {
		// Falls back to the manufacture serial number when ECLStringUtil.isNullOrEmpty treats the
		// application serial number as null or empty. Example: serialNumber "" and
		// manufactureSerialNumber "12345" gives "12345". If both are unset the result is null.
		// isSameDevice compares through this getter, so the fallback also affects device matching.
		return ECLStringUtil.isNullOrEmpty(serialNumber, true) ? manufactureSerialNumber : serialNumber;
	}
	
	/**
	 * Sets the device serial number
	 * @param serialNumber Device serial number
	 */
	public void setSerialNumber(String serialNumber) {
		// The raw value is stored, but reading it back through getSerialNumber may return the
		// manufacture serial number instead.
		this.serialNumber = serialNumber;
	}
	
	/**
	 * Retrieves the device hardware config reference
	 * @return device hardware config reference
	 */
	public String getHardwareConfigReference() {
		return hardwareConfigReference;
	}
	
	/**
	 * Sets the device hardware config reference
	 * @param hardwareConfigReference Device hardware config reference
	 */
	public void setHardwareConfigReference(String hardwareConfigReference) {
		// isV4Device reads this value only for the isc250 model.
		this.hardwareConfigReference = hardwareConfigReference;
	}
	
	/**
	 * Retrieves the device OS version
	 * @return device OS version
	 */
	public String getOsVersion() {
		return osVersion;
	}
	
	/**
	 * Sets the device OS version
	 * @param osVersion Device OS version
	 */
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	
	/**
	 * Retrieves the device App version
	 * @return device App version
	 */
	public String getAppVersion() {
		return appVersion;
	}
	
	/**
	 * Sets the device App version
	 * @param appVersion Device App version
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	/**
	 * Retrieves the device Security Library version
	 * @return device Security Library version
	 */
	public String getSecurityLibVersion() {
		return securityLibVersion;
	}
	
	/**
	 * Sets the device Security Library version
	 * @param securityLibVersion Device Security Library version
	 */
	public void setSecurityLibVersion(String securityLibVersion) {
		this.securityLibVersion = securityLibVersion;
	}
	
	/**
	 * Retrieves the device Security Module version
	 * @return device Security Module version
	 */
	public String getSecurityModuleVersion() {
		return securityModuleVersion;
	}
	
	/**
	 * Sets the device Security Module version
	 * @param securityModuleVersion Device Security Module version
	 */
	public void setSecurityModuleVersion(String securityModuleVersion) {
		this.securityModuleVersion = securityModuleVersion;
	}
	
	/**
	 * Retrieves the device TDA version
	 * @return device TDA version
	 */
	public String getTdaVersion() {
		return tdaVersion;
	}
	
	/**
	 * Sets the device TDA version
	 * @param tdaVersion Device TDA version
	 */
	public void setTdaVersion(String tdaVersion) {
		this.tdaVersion = tdaVersion;
	}
	
	/**
	 * Retrieves the device Eftl version
	 * @return device Eftl version
	 */
	public String getEftlVersion() {
		return eftlVersion;
	}
	
	/**
	 * Sets the device Eftl version
	 * @param eftlVersion Device Eftl version
	 */
	public void setEftlVersion(String eftlVersion) {
		this.eftlVersion = eftlVersion;
	}
	
	/**
	 * Retrieves the device Eftp version
	 * @return device Eftp version
	 */
	public String getEftpVersion() {
		return eftpVersion;
	}
	
	/**
	 * Sets the device Eftp version
	 * @param eftpVersion Device Eftp version
	 */
	public void setEftpVersion(String eftpVersion) {
		this.eftpVersion = eftpVersion;
	}
	
	/**
	 * Retrieves the device PCI version
	 * @return device PCI version
	 */
	public String getPciVersion() {
		return pciVersion;
	}
	
	/**
	 * Sets the device PCI version
	 * @param pciVersion Device PCI version
	 */
	public void setPciVersion(String pciVersion) {
		this.pciVersion = pciVersion;
	}
	
	/**
	 * Retrieves the device Digitizer version
	 * @return device Digitizer version
	 */
	public String getDigitizerVersion() {
		return digitizerVersion;
	}
	
	/**
	 * Sets the device Digitizer version
	 * @param digitizerVersion Device Digitizer version
	 */
	public void setDigitizerVersion(String digitizerVersion) {
		this.digitizerVersion = digitizerVersion;
	}
	
	/**
	 * Retrieves the device RAM memory size
	 * @return device RAM memory size
	 */
	public String getRamSize() {
		return ramSize;
	}

	/**
	 * Sets the device RAM memory size
	 * @param ramSize Device RAM memory size
	 */
	public void setRamSize(String ramSize) {
		this.ramSize = ramSize;
	}

	/**
	 * Retrieves the device Flash memory size
	 * @return device Flash memory size
	 */
	public String getFlashSize() {
		return flashSize;
	}
	
	/**
	 * Sets the device Flash memory size
	 * @param flashSize Device Flash memory size
	 */
	public void setFlashSize(String flashSize) {
		this.flashSize = flashSize;
	}
	
	/**
	 * Retrieves the device Manufacture Date
	 * @return device Manufacture Date
	 */
	public String getManufactureDate() {
		return manufactureDate;
	}
	
	/**
	 * Sets the device Manufacture Date
	 * @param manufactureDate Device Manufacture Date
	 */
	public void setManufactureDate(String manufactureDate) {
		this.manufactureDate = manufactureDate;
	}
	
	/**
	 * Retrieves the device Manufacture Id
	 * @return device Manufacture Id
	 */
	public String getManufactureId() {
		return manufactureId;
	}

	/**
	 * Sets the device Manufacture Id
	 * @param manufactureId Device Manufacture Id
	 */
	public void setManufactureId(String manufactureId) {
		this.manufactureId = manufactureId;
	}
	
	/**
	 * Retrieves the device Manufacture Serial Number
	 * @return device Manufacture Serial Number
	 */
	public String getManufactureSerialNumber() {
		return manufactureSerialNumber;
	}
	
	/**
	 * Sets the device Manufacture Serial Number
	 * @param manufactureSerialNumber Device Manufacture Serial Number
	 */
	public void setManufactureSerialNumber(String manufactureSerialNumber) {
		this.manufactureSerialNumber = manufactureSerialNumber;
	}
	
	/**
	 * Retrieves the device Cryptographic PIN Entry Module (CPEM) Type
	 * @return device Cryptographic PIN Entry Module (CPEM) Type
	 */
	public String getCpemType() {
		return cpemType;
	}
	
	/**
	 * Sets the device Cryptographic PIN Entry Module (CPEM) Type
	 * @param cpemType Cryptographic PIN Entry Module (CPEM) Type
	 */
	public void setCpemType(String cpemType) {
		this.cpemType = cpemType;
	}
	
	/**
	 * Retrieves Pen status information
	 * @return Pen status information
	 */
	public String getPenStatus() {
		return penStatus;
	}
	
	/**
	 * Sets Pen status information
	 * @param penStatus Pen status information
	 */	
	public void setPenStatus(String penStatus) {
		this.penStatus = penStatus;
	}
	
	/**
	 * Retrieves the Payment Application name
	 * @return Payment Application name
	 */
	public String getPaymentAppName() {
		return paymentAppName;
	}
	
	/**
	 * Retrieves the Payment Application name in abbreviated form; returns null if no matching device name found
	 * @return Payment Application name
	 */
	public String getPaymentAppNameAbbreviated() {
		// The checks run in the order RBA, UPP, ARC, so a name containing more than one marker
		// takes the first match. The result is null when paymentAppName is null or contains none
		// of the three names.
		if(isRbaDevice())
			return "RBA";
		else if(isUppDevice())
			return "UPP";
		else if(isAxiumDevice())
			return "ARC";
		return null;
	}	
	
	/**
	 * Sets the Payment Application name
	 * @param paymentAppName Payment Application name
	 */
	public void setPaymentAppName(String paymentAppName) {
		// isRbaDevice, isUppDevice, isAxiumDevice and getPaymentAppNameAbbreviated all derive from
		// this name, and isV4Device depends on it. Changing the name can therefore change V4
		// detection.
		this.paymentAppName = paymentAppName;
	}
	
	/**
	 * Retrieves the Payment Application version; version is localized text
	 * @return Payment Application version
	 */
	public String getPaymentAppVersion() {
		return paymentAppVersion;
	}
	
	/**
	 * Sets the Payment Application version
	 * @param paymentAppVersion Payment Application version
	 */
	public void setPaymentAppVersion(String paymentAppVersion) {
		this.paymentAppVersion = paymentAppVersion;
	}
	
	/**
	 * Retrieves the firmware patch version of the payment application; can be null
	 * @return Firmware patch version of the payment application
	 */
	public String getFirmwarePatchVersion() {
		return firmwarePatchVersion;
	}
	
	/**
	 * Sets the firmware patch version of the payment application
	 * @param firmwarePatchVersion Firmware patch version of the payment application
	 */
	public void setFirmwarePatchVersion(String firmwarePatchVersion) {
		this.firmwarePatchVersion = firmwarePatchVersion;
	}
	
	/**
	 * Identifies whether an additional reboot of the device is needed after successful configuration download
	 * @return true if an additional reboot of the terminal is needed after the configuration update;
	 *         false otherwise
	 */
	public boolean needsAdditionalRebootAfterFenterioUpdate() {
		// Any non-empty message means a reboot is needed, and the text itself is not examined. A
		// null or empty message means no extra reboot.
		return !ECLStringUtil.isNullOrEmpty(getAdditionalRebootAfterFenterioUpdate(), true);
	}
	
	/**
	 * Retrieves info about additional reboot after configuration update - Null if no additional reboot required after RBAConfig.sig update.  If required string message returned will
	 * use all lower case, e.g. "screen disabled during update". 	 
	 * @return reboot during configuration update string.
	 */
	public String getAdditionalRebootAfterFenterioUpdate() {
		return additionalRebootAfterFenterioUpdate;
	}

	/**
	 * Sets whether an additional reboot of the terminal is needed after successful configuration download
	 * @param additionalRebootAfterFenterioUpdateParam String identifying how an additional reboot of the terminal is needed after the configuration update; null if no additional reboot needed.  
	 */
	public void setAdditionalRebootAfterFenterioUpdate(String additionalRebootAfterFenterioUpdateParam) {
		// Pass null or an empty string to record that no extra reboot is needed.
		// needsAdditionalRebootAfterFenterioUpdate treats both the same way.
		additionalRebootAfterFenterioUpdate = additionalRebootAfterFenterioUpdateParam;
	}

	
	/**
	 * Retrieves configuration file (RBAConfig.sig) version (e.g. 13300000.rba.0)
	 * @return configuration file version
	 */
	public String getFenterioConfigVersion() {
		return fenterioConfigVersion;
	}
	
	/**
	 * Sets configuration file (RBAConfig.sig) version
	 * @param fenterioConfigVersion configuration file version
	 */
	public void setFenterioConfigVersion(String fenterioConfigVersion) {
		this.fenterioConfigVersion = fenterioConfigVersion;
	}
	
	/**
	 * Retrieves configuration file (RBAConfig.sig) branding type
	 * @return configuration file branding type
	 */
	public String getFenterioConfigBranding() {
		return fenterioConfigBranding;
	}
	
	/**
	 * Sets configuration file (RBAConfig.sig) branding type
	 * @param fenterioConfigBranding configuration file branding type
	 */
	public void setFenterioConfigBranding(String fenterioConfigBranding) {
		this.fenterioConfigBranding = fenterioConfigBranding;
	}
	
	/**
	 * Retrieves an identifier for the number of magnetic stripe reader data swipes since last terminal initialization
	 * @return Number of swipes
	 */
	public String getCountMsrSwipes() {
		// Counts are kept as device text and never converted. An unset count is null, not zero.
		return countMsrSwipes;
	}
	
	/**
	 * Sets the number of magnetic stripe reader data swipes since last terminal initialization
	 * @param countMsrSwipes Number of swipes
	 */
	public void setCountMsrSwipes(String countMsrSwipes) {
		this.countMsrSwipes = countMsrSwipes;
	}
	
	/**
	 * Retrieves the number of track 1 bad reads from the magnetic stripe reader since last terminal initialization
	 * @return Number of track 1 bad reads
	 */
	public String getCountBadTrack1Reads() {
		return countBadTrack1Reads;
	}
	
	/**
	 * Sets the number of track 1 bad reads from the magnetic stripe reader since last terminal initialization
	 * @param countBadTrack1Reads Number of track 1 bad reads
	 */
	public void setCountBadTrack1Reads(String countBadTrack1Reads) {
		this.countBadTrack1Reads = countBadTrack1Reads;
	}
	
	/**
	 * Retrieves the number of track 2 bad reads from the magnetic stripe reader since last terminal initialization
	 * @return Number of track 2 bad reads
	 */
	public String getCountBadTrack2Reads() {
		return countBadTrack2Reads;
	}
	
	/**
	 * Sets the number of track 2 bad reads from the magnetic stripe reader since last terminal initialization
	 * @param countBadTrack2Reads Number of track 2 bad reads
	 */
	public void setCountBadTrack2Reads(String countBadTrack2Reads) {
		this.countBadTrack2Reads = countBadTrack2Reads;
	}
	
	/**
	 * Retrieves the number of track 3 bad reads from the magnetic stripe reader since last terminal initialization
	 * @return Number of track 3 bad reads
	 */
	public String getCountBadTrack3Reads() {
		return countBadTrack3Reads;
	}
	
	/**
	 * Sets the number of track 3 bad reads from the magnetic stripe reader since last terminal initialization
	 * @param countBadTrack3Reads Number of track 3 bad reads
	 */
	public void setCountBadTrack3Reads(String countBadTrack3Reads) {
		this.countBadTrack3Reads = countBadTrack3Reads;
	}
	
	/**
	 * Retrieves the number of signatures captured since last terminal initialization
	 * @return Number of signature captured
	 */
	public String getCountSignatures() {
		return countSignatures;
	}
	
	/**
	 * Sets the number of signatures captured since last terminal initialization
	 * @param countSignatures Number of signature captured
	 */
	public void setCountSignatures(String countSignatures) {
		this.countSignatures = countSignatures;
	}
	
	/**
	 * Retrieves the number of device reboots since last terminal initialization
	 * @return Number of reboots
	 */
	public String getCountReboots() {
		return countReboots;
	}
	
	/**
	 * Sets the number of reboots since last terminal initialization
	 * @param countReboots Number of reboots
	 */
	public void setCountReboots(String countReboots) {
		this.countReboots = countReboots;
	}
	
	/**
	 * Returns the EMV contactless PIN-less debit amount
	 * @return EMV contactless PIN-less debit amount
	 */
	public String getEmvClessPinlessDebitAmount() {
		return emvClessPinlessDebitAmount;
	}

	/**
	 * Sets the EMV contactless PIN-less debit amount
	 * @param emvClessPinlessDebitAmount EMV contactless PIN-less debit amount
	 */
	public void setEmvClessPinlessDebitAmount(String emvClessPinlessDebitAmount) {
		this.emvClessPinlessDebitAmount = emvClessPinlessDebitAmount;
	}
	
	/**
	 * Gets the terminal capabilities baseline associated with the terminal
	 * @return terminal capabilities baseline
	 */
	public IngenicoEmvTerminalCapabilities getTerminalCapabilitiesBaseline() {
		return terminalCapabilitiesBaseline;
	}
	
	/**
	 * Sets the terminal capabilities baseline associated with the terminal
	 * @param terminalCapabilitiesBaseline terminal capabilities baseline associated with the terminal
	 */
	public void setTerminalCapabilitiesBaseline(
			IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline) {
		this.terminalCapabilitiesBaseline = terminalCapabilitiesBaseline;
	}
	
	/**
	 * Determines whether UTF8 encoding is enabled
	 * @return true if UTF8 encoding is enabled; false if not
	 */
	public boolean isUtf8EncodingEnabled() {
		// False until setIsUtf8EncodingEnabled(true) is called.
		return utf8EncodingEnabled;
	}

	/**
	 * Specifies whether UTF8 encoding is enabled
	 * @param isUtf8EncodingEnabled true if UTF8 encoding is enabled; false if not
	 */
	public void setIsUtf8EncodingEnabled(boolean isUtf8EncodingEnabled) {
		this.utf8EncodingEnabled = isUtf8EncodingEnabled;
	}

	/**
	 * Sets the device BMS information   
	 * @param bmsInformation struct for device BMS information
	 */
	public void setBmsInformation(BmsInformation bmsInformation) {
		// Replaces the default empty BmsInformation. Null is accepted, and getBmsInformation then
		// returns null.
		this.bmsInformation = bmsInformation;
	}

	/**
	 * Gets the device BMS information   
	 * @return bmsInformation struct for device BMS information
	 */
	public BmsInformation getBmsInformation() {
		return bmsInformation;
	}
	
	/**
	 * Gets the TimeZone Offset from Device UTC
	 * @return Returns the TimeZone Offset from Device UTC
	 */
	public String getTimeZoneOffsetFromUTC() {
		return timeZoneOffsetFromUTC;
	}
	
	/**
	 * Sets the TimeZone Offset from Device UTC
	 * @param timeZoneOffsetFromUTC the TimeZone Offset from Device UTC
	 */
	public void setTimeZoneOffsetFromUTC(String timeZoneOffsetFromUTC) {
		this.timeZoneOffsetFromUTC = timeZoneOffsetFromUTC;
	}	
	
	/**
	 * Gets the card reader input modes enabled on the device
	 * @return EnumSet of card reader input modes enabled on the device
	 */
	public EnumSet<IngenicoCardReaderMode> getEnabledCardReaderInputModes() {
		// Returns the live internal set, not a copy, so changes made by the caller, including
		// clear(), alter this object. The set starts empty.
		return enabledCardReaderInputModes;
	}
	
	/**
	 * Adds the given modes to the card reader input modes enabled on the device
	 * @param enabledCardReaderInputModes EnumSet of card reader input modes enabled on the device
	 */
	public void setEnabledCardReaderInputModes(
			EnumSet<IngenicoCardReaderMode> enabledCardReaderInputModes) {
		// Despite the name, this merges: modes are added to the existing set and none are removed,
		// so modes from earlier calls stay. Passing null throws NullPointerException from addAll.
		// To drop modes, modify the set returned by getEnabledCardReaderInputModes.
		this.enabledCardReaderInputModes.addAll(enabledCardReaderInputModes);
	}	
	
	/**
	 * Retrieves the card (MSR) track data format supported
	 * @return card (MSR) track data format supported
	 */
	public ECLTrackDataFormat getTrackDataFormat() {
		// Starts as ECLTrackDataFormat.UNSPECIFIED rather than null. setTrackDataFormat accepts
		// null, after which this returns null.
		return trackDataFormat;
	}

	/**
	 * Sets the card (MSR) track data format supported
	 * @param trackDataFormat card (MSR) track data format supported
	 */
	public void setTrackDataFormat(ECLTrackDataFormat trackDataFormat) {
		this.trackDataFormat = trackDataFormat;
	}	
	
	/**
	 * Determines whether signature capture is supported
	 * @return true if signature capture is supported; false if not
	 */
	public boolean isSignatureCaptureSupported() {
		// False until setSignatureCaptureSupported(true) is called. The device model is not
		// consulted.
		return signatureCaptureSupported;
	}

	/**
	 * Specifies whether signature capture is supported
	 * @param isSignatureCaptureSupported true if signature capture is supported; false if not
	 */
	public void setSignatureCaptureSupported(boolean isSignatureCaptureSupported) {
		this.signatureCaptureSupported = isSignatureCaptureSupported;
	}
	
	/**
	 * Gets the battery charging state
	 * @return battery charging state
	 */
	public String getBatteryChargingState() {
		return batteryChargingState;
	}

	/**
	 * Sets battery charging state
	 */
	public void setBatteryChargingState(String batteryChargingState) {
		this.batteryChargingState = batteryChargingState;
	}
	
	/**
	 * Gets the battery level
	 * @return battery level
	 */
	public String getBatteryLevel() {
		return batteryLevel;
	}

	/**
	 * Sets battery level 
	 */
	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}	
	
	/**
	 * Any UPP or Axium payment application counts as V4, whatever the model. An RBA application
	 * alone does not.
	 */
	public boolean isV4Device(){
		if(isUppDevice() || isAxiumDevice())
			return true;
		// Otherwise the model decides, case-insensitively: exactly "ipp320v4" or "iuc285", any
		// model containing "ismp4", or exactly "isc250" with a hardware config reference starting
		// "31t". A null model gives false. Example: "ISC250" with a reference starting "31T" is
		// V4. The same model with a null reference is not, and neither is "ISC250V3", because
		// isc250 needs an exact match.
		return ( deviceModel != null && ( deviceModel.compareToIgnoreCase( "ipp320v4" ) == 0 || deviceModel.toLowerCase().contains( "ismp4" ) || ( ( deviceModel.compareToIgnoreCase( "isc250" ) == 0 ) && hardwareConfigReference != null && hardwareConfigReference.toLowerCase().startsWith( "31t" ) ) || deviceModel.compareToIgnoreCase( "iuc285" ) == 0 ) ); 
	}
	
	/**
	 * Case-insensitive substring match on the payment application name, so "Retail Base
	 * Application" and "RETAIL BASE" both match. A null name gives false.
	 */
	public boolean isRbaDevice(){
		if(paymentAppName !=null){
			String paymentAppNameLower = paymentAppName.toLowerCase();
			return paymentAppNameLower.contains("Retail Base".toLowerCase());
		}
		else{
			return false;
		}
	}
	
	/**
	 * Same matching rule as isRbaDevice, for "Unified Payment Platform".
	 */
	public boolean isUppDevice(){
		if(paymentAppName !=null){
			String paymentAppNameLower = paymentAppName.toLowerCase();
			return paymentAppNameLower.contains("Unified Payment Platform".toLowerCase());
		}
		else{
			return false;
		}
	}
	
	/**
	 * Same matching rule as isRbaDevice, for "Axium Retail Core".
	 */
	public boolean isAxiumDevice(){
		if(paymentAppName !=null){
			String paymentAppNameLower = paymentAppName.toLowerCase();
			return paymentAppNameLower.contains("Axium Retail Core".toLowerCase());
		}
		else{
			return false;
		}
	}

	/**
	 * Sets the EMV kernel version supported
	 * @param emvKernelVersion EMV kernel versions supported
	 */
	public void setEmvKernelVersion(ECLEmvKernelVersion emvKernelVersion){
		this.emvKernelVersion = emvKernelVersion;
	}
	
	/**
	 * Gets the EMV kernel version supported
	 * @return EMV kernel versions supported
	 */
	public ECLEmvKernelVersion getEmvKernelVersion(){
		// Null until setEmvKernelVersion is called, because the field has no default.
		return this.emvKernelVersion;
	}
	
	/**
	 * Sets the PIN length capability if known.
	 * @param pinLengthCapability The PIN length capability if known.
	 */
	public void setPinLengthCapability(ECLCardReaderPinLengthCapability pinLengthCapability){
		this.pinLengthCapability = pinLengthCapability;
	}	
	
	/**
	 * Retrieves the PIN length capability if known.
	 * @return ECLCardReaderPinLengthCapability The PIN length capability if known.
	 */
	public ECLCardReaderPinLengthCapability getPinLengthCapability(){
		// Null until setPinLengthCapability is called, which means the capability is unknown.
		return this.pinLengthCapability;
	}

    /**
     * Compares whether the device is the same based upon the model, device name, and serial number.
     * Two null values count as a match.
     * @param l IngenicoDeviceInformation for left side of comparison
     * @param r IngenicoDeviceInformation for right side of comparison
     * @return true if the terminal is determined to be the same based upon the device model
     *         device name, and device serial number; false otherwise  
     */
    public static boolean isSameDevice(IngenicoDeviceInformation l, 
                                       IngenicoDeviceInformation r) {
        // Two null references count as the same device, while exactly one null reference means
        // different devices.
        if ((l == null) && (r == null))
            return true;
        else if ((l == null) || (r == null))
            return false;
        
        String lmodel = l.getDeviceModel();
        String rmodel = r.getDeviceModel();
        // Model, name and serial number each follow the same rule. Both null passes, one null
        // fails, and otherwise a case-insensitive comparison must be equal. Example: "IPP320" and
        // "ipp320" match.
        if ((lmodel == null) && (rmodel != null))
            return false;
        else if ((lmodel != null) && (rmodel == null))
            return false;
        else if (lmodel == null) {
            // Do nothing, skip comparison
        }
        else if (lmodel.compareToIgnoreCase(rmodel) != 0) {
            return false;
        }
        
        String lname = l.getDeviceName();
        String rname = r.getDeviceName();
        if ((lname == null) && (rname != null))
            return false;
        else if ((lname != null) && (rname == null))
            return false;
        else if (lname == null) {
            // Do nothing, skip comparison
        }
        else if (lname.compareToIgnoreCase(rname) != 0) {
            return false;
        }

        // Goes through getSerialNumber, so a device with only a manufacture serial number matches
        // one whose application serial number equals it.
        String lsn = l.getSerialNumber();
        String rsn = r.getSerialNumber();
        if ((lsn == null) && (rsn != null))
            return false;
        else if ((lsn != null) && (rsn == null))
            return false;
        else if (lsn == null) {
            // Do nothing, skip comparison
        }
        else if (lsn.compareToIgnoreCase(rsn) != 0) {
            return false;
        }
        
        // Reached only when model, name and serial number each matched or were null on both sides.
        // No other field is compared, so devices that differ only in OS version still count as the
        // same device.
        return true;
    }
}
