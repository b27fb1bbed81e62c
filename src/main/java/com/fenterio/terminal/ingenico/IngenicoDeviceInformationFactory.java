package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderPinLengthCapability;
import com.fenterio.commerce.ECLEmvContactlessKernelVersion;
import com.fenterio.commerce.ECLEmvKernelVersion;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.dto.BmsInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.operation.IngenicoRbaMessageSender;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Factory class to create device info for Ingenico terminals
 */
public class IngenicoDeviceInformationFactory {

	/**
	 * A single reader is shared by all calls on this factory instance.
	 */
	private final IngenicoParameterReader responseReader = new IngenicoParameterReader();

	/** Device model prefix for IPP320 devices that get the V4 suffix. */
	protected static final String IPP320_PREFIX = "ipp320-31t";
	protected static final String V4_SUFFIX = "V4";
	/**
	 * Device Type prefix for LINK2500 - Change to V2 (lk2500 -> lk2500v2)
	 */
	protected static final String LINK2500_PREFIX = "lk2500";
	/**
	 * V2 suffix conversion if needed
	 */
	protected static final String V2_SUFFIX = "V2";

	// Reported model prefixes that map to iSMP4 model names
	private static final String IMP657_PREFIX = "imp657";
	private static final String ISMP4_MODEL = "iSMP4";

	private static final String IMP627_PREFIX = "imp627";
	private static final String ISMP4N_MODEL = "iSMP4n";

	/**
	 * This is the lowest app version treated as UPP-capable by isUppFirmwareSupported.
	 */
	public static final String UPP_VERSION_7_82_01 = "7.82.01-0053";

	/**
	 * Retrieves unit data, health data and the device configuration (in that order). This operates in
	 * processMessageSync mode.
	 *
	 * @param theWrapper             The RBA Sdk wrapper.
	 * @param reconnectIfNeeded      If waiting for a response times out then also try to reconnect to the device.
	 *
	 * @param versionInfoOnly If true, limit request to M07 messages to reduce the time.
	 * @param applicationContext     the application context
	 *
	 * @return Device information if available, null otherwise
	 */

	public IngenicoDeviceInformation getDeviceInformation(final IngenicoRbaWrapper theWrapper, final boolean reconnectIfNeeded,
														  final boolean versionInfoOnly, final Context applicationContext) {
		boolean retrievedVersionInfo;
		boolean retrievedHealth = false;
		final IngenicoDeviceInformation deviceInformation = new IngenicoDeviceInformation();

		// Set before the first message so every request in this method runs with these values.
		RbaOperationRouter.INSTANCE.setTimeouts(0, 2, 2);
		
		retrievedVersionInfo = populateVersionInfo(theWrapper, deviceInformation, reconnectIfNeeded, applicationContext);
		// Returns before M08 and configuration, even when M07 failed. The result is then never
		// null, but it may be unpopulated and have no signature capture flag set.
		if (versionInfoOnly) {
			return deviceInformation;
		}

		// M08 is only tried when M07 succeeded, and a failure of either returns null. Later steps
		// depend on the app version and device name these two set.
		if (retrievedVersionInfo) {
			retrievedHealth = populateHealthStatus(theWrapper, deviceInformation);
		}

		if (retrievedHealth) {
			deviceInformation.setRbaSdkVersion(RbaOperationRouter.INSTANCE.getVersion());
		}
		else {
			return null;
		}

		// Runs only after both M07 and M08 succeeded, since UPP detection and the firmware check
		// use their values.
		populateConfiguration(theWrapper, deviceInformation);

		// A null name or null pen status counts as "not ISC" and "not unsupported". So signature
		// capture is true unless the name lacks ISC and the pen reports UNSUPPORTED.
		final boolean deviceNameContainsISC = (deviceInformation.getDeviceName() != null)? deviceInformation.getDeviceName().toUpperCase().contains("ISC") : false ;
		final boolean devicePenUnsupported  = (deviceInformation.getPenStatus()   != null)? deviceInformation.getPenStatus()  .toUpperCase().contains("UNSUPPORTED") : false ;
		deviceInformation.setSignatureCaptureSupported((deviceNameContainsISC || ! devicePenUnsupported));

		return deviceInformation;
	}

	/**
	 * Reads unit data (M07) from the device, including version info and kernel versions.
	 *
	 * @param theWrapper   The RBA Sdk wrapper.
	 * @param reconnectIfNeeded      If waiting for a response times out then also try to reconnect to the device.
	 * @param applicationContext     the application context
	 *
	 * @return true if version info retrieved successfully
	 */
	private boolean populateVersionInfo(final IngenicoRbaWrapper theWrapper, final IngenicoDeviceInformation deviceInformation,
									 final boolean reconnectIfNeeded, final Context applicationContext) {
		// Sync mode is set again here and in populateHealthStatus, so each call works on its own.
		RbaOperationRouter.INSTANCE.setProcessMessageSyncMode();

		// M07 - Pass no parameters, just retrieve unit information.
		final ERROR_ID unitDataErrorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M07_UNIT_DATA, null,
			null, reconnectIfNeeded);

		// The response fields are read right after the M07 send, before any other message is sent.
		if (unitDataErrorId == ERROR_ID.RESULT_SUCCESS) {
			deviceInformation.setAppVersion(responseReader.getParameter(PARAMETER_ID.P07_RES_APPLICATION_VERSION));
			// Must run after setAppVersion above, because applyDeviceModel reads getAppVersion()
			// to decide the LINK2500 V2 suffix.
			applyDeviceModel(deviceInformation, responseReader.getParameter(PARAMETER_ID.P07_RES_DEVICE));
			deviceInformation.setSerialNumber(responseReader.getParameter(PARAMETER_ID.P07_RES_UNIT_SERIAL_NUMBER));
			deviceInformation.setRamSize(responseReader.getParameter(PARAMETER_ID.P07_RES_RAM_SIZE));
			deviceInformation.setFlashSize(responseReader.getParameter(PARAMETER_ID.P07_RES_FLASH_SIZE));
			deviceInformation.setDigitizerVersion(responseReader.getParameter(PARAMETER_ID.P07_RES_DIGITIZER_VERSION));
			deviceInformation.setSecurityModuleVersion(responseReader.getParameter(PARAMETER_ID.P07_RES_SECURITY_MODULE_VERSION));
			deviceInformation.setOsVersion(responseReader.getParameter(PARAMETER_ID.P07_RES_OS_VERSION));
			deviceInformation.setEftlVersion(responseReader.getParameter(PARAMETER_ID.P07_RES_EFTL_VERSION));
			deviceInformation.setEftpVersion(responseReader.getParameter(PARAMETER_ID.P07_RES_EFTP_VERSION));
			deviceInformation.setPciVersion(responseReader.getParameter(PARAMETER_ID.P07_RES_PCI_VERSION));
			deviceInformation.setBatteryChargingState(responseReader.getParameter(PARAMETER_ID.P07_RES_MOB_DEV_BATTERY_CHRG_STAT));
			deviceInformation.setBatteryLevel(responseReader.getParameter(PARAMETER_ID.P07_RES_MOB_DEV_BATTERY_LEVEL));

			final String emvContactKernelVersion = responseReader.getParameter(PARAMETER_ID.P07_RES_EMV_DC_KERNEL_TYPE);
			final String visaEmvContactlessKernelVersion = responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_VISA_PAYWAVE_KERNEL_TYPE);
			final String mcEmvContactlessKernelVersion = responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_PAYPASS_V3_KERNEL_TYPE);
			final String discoverEmvContactlessKernelVersion = responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_DPAS_KERNEL_TYPE);
			final String amexEmvContactlessKernelVersion = responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_EXPRESSPAY_V3_KERNEL_TYPE);
			final String upiEmvContactlessKernelVersion = responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_UPI_KERNEL_TYPE);
			final String interacEmvContactlessKernelVersion = responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_INTERAC_KERNEL_TYPE);
			final String jcbEmvContactlessKernelVersion = responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_JSPEEDY_KERNEL_TYPE);

			// Entries are added in this brand order, which differs from the order the versions are
			// read above.
			final List<ECLEmvContactlessKernelVersion> contactlessKernelVersions = new ArrayList<ECLEmvContactlessKernelVersion>() {{
				add(new ECLEmvContactlessKernelVersion(ECLCardBrand.VISA, visaEmvContactlessKernelVersion));
				add(new ECLEmvContactlessKernelVersion(ECLCardBrand.MASTERCARD, mcEmvContactlessKernelVersion));
				add(new ECLEmvContactlessKernelVersion(ECLCardBrand.AMERICAN_EXPRESS, amexEmvContactlessKernelVersion));
				add(new ECLEmvContactlessKernelVersion(ECLCardBrand.DISCOVER, discoverEmvContactlessKernelVersion));
				add(new ECLEmvContactlessKernelVersion(ECLCardBrand.CUP, upiEmvContactlessKernelVersion));
				add(new ECLEmvContactlessKernelVersion(ECLCardBrand.JCB, jcbEmvContactlessKernelVersion));
				add(new ECLEmvContactlessKernelVersion(ECLCardBrand.INTERAC, interacEmvContactlessKernelVersion));
			}};

			deviceInformation.setEmvKernelVersion(new ECLEmvKernelVersion(contactlessKernelVersions, emvContactKernelVersion, "2.01"));

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the device model and hardware configuration reference from the reported device value,
	 * adding the V4/V2 suffixes or mapping to iSMP4 model names where applicable.
	 */
	protected void applyDeviceModel(final IngenicoDeviceInformation deviceInformation, final String theDeviceModel) {
		// With either argument null, nothing is set, so any earlier model and reference stay
		// unchanged.
		if (deviceInformation == null || theDeviceModel == null) {
			// If device model info is not found to set, exit.
			return;
		}

		String baseDeviceModel = null;
		String hardwareConfigRef = null;

		/* Locate the first '-' in the reported model */
		int indexOfDash = theDeviceModel.indexOf('-');

		/* Did we not find a '-'? */
		if (indexOfDash == -1) {
			// With no dash the full value is the model and the hardware reference is set to null.
			baseDeviceModel = theDeviceModel;
		}
		else {
			/* Extract upto the 1st '-' for our model */
			baseDeviceModel = theDeviceModel.substring(0, indexOfDash);

			// The prefix includes the part after the dash, so only "ipp320-31t…" models get V4 and
			// other ipp320 variants do not. The match ignores case.
			if (theDeviceModel.toLowerCase().startsWith(IPP320_PREFIX)) {
				baseDeviceModel += V4_SUFFIX;
			}

			/* The remainder is the hardware configuration reference. */
			hardwareConfigRef = theDeviceModel.substring(indexOfDash +1);
		}

		// These checks run on the part before the dash, after any V4 suffix. For example,
		// "lk2500-x" becomes "lk2500V2" only on firmware at or above UPP_VERSION_7_82_01.
		if (baseDeviceModel.toLowerCase().startsWith(LINK2500_PREFIX)) {
			if (isUppFirmwareSupported(deviceInformation.getAppVersion())) {
				baseDeviceModel += V2_SUFFIX;
			}
		}
		else if (baseDeviceModel.toLowerCase().startsWith(IMP657_PREFIX)) {
			// The whole reported model is replaced, so "imp657-x" reports "iSMP4" and "imp627-x"
			// reports "iSMP4n".
			baseDeviceModel = ISMP4_MODEL;
		}
		else if (baseDeviceModel.toLowerCase().startsWith(IMP627_PREFIX)) {
			baseDeviceModel = ISMP4N_MODEL;
		}

		deviceInformation.setDeviceModel(baseDeviceModel);
		deviceInformation.setHardwareConfigReference(hardwareConfigRef);
	}

	/**
	 * Retrieves health data from device
	 *
	 * @param theWrapper   The wrapper for the RBA Sdk
	 *
	 * @return true if health data retrieved successfully
	 */
	private boolean populateHealthStatus(final IngenicoRbaWrapper theWrapper, final IngenicoDeviceInformation deviceInformation) {
		RbaOperationRouter.INSTANCE.setProcessMessageSyncMode();

		final ArrayList<ParamData> parameters = new ArrayList<>();

		// M08
		// P08_REQ_REQUEST_TYPE = "0"	Health, Battery and Network
		parameters.add(new ParamData(PARAMETER_ID.P08_REQ_REQUEST_TYPE, "0", 0));

		final ERROR_ID healthDataErrorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M08_HEALTH_STAT, parameters, null);

		// The fields are read right after the M08 send, before the configuration is read.
		if (healthDataErrorId == ERROR_ID.RESULT_SUCCESS) {
			deviceInformation.setDeviceName	(	responseReader.getParameter(PARAMETER_ID.P08_RES_DEVICE_NAME));
			deviceInformation.setTdaVersion(	responseReader.getParameter(PARAMETER_ID.P08_RES_TDA_VERSION));
			deviceInformation.setManufactureDate(	responseReader.getParameter(PARAMETER_ID.P08_RES_MANUFACTURE_DATE));
			deviceInformation.setCpemType	(	responseReader.getParameter(PARAMETER_ID.P08_RES_CPEM_TYPE));
			deviceInformation.setPenStatus	(	responseReader.getParameter(PARAMETER_ID.P08_RES_PEN_STATUS));
			deviceInformation.setPaymentAppName(	responseReader.getParameter(PARAMETER_ID.P08_RES_APP_NAME));
			deviceInformation.setPaymentAppVersion(	responseReader.getParameter(PARAMETER_ID.P08_RES_APP_VERSION));
			deviceInformation.setSecurityLibVersion(	responseReader.getParameter(PARAMETER_ID.P08_RES_SECURITY_LIB_VERSION));
			deviceInformation.setManufactureId(	responseReader.getParameter(PARAMETER_ID.P08_RES_MANUFACTURE_ID));
			deviceInformation.setDigitizerVersion(	responseReader.getParameter(PARAMETER_ID.P08_RES_DIGITIZER_VERSION));
			deviceInformation.setManufactureSerialNumber(	responseReader.getParameter(PARAMETER_ID.P08_RES_MANUFACTURING_SERIAL_NUMBER));

			responseReader.getParameter(PARAMETER_ID.P08_RES_S2_MSR_ENABLED);
			responseReader.getParameter(PARAMETER_ID.P08_RES_S2_SMART_ENABLED);
			responseReader.getParameter(PARAMETER_ID.P08_RES_S2_BARCODE_ENABLED);
			responseReader.getParameter(PARAMETER_ID.P08_RES_S2_BLUETOOTH_SEARCHING);
			responseReader.getParameter(PARAMETER_ID.P08_RES_S2_BLUETOOTH_CONNECTED);
			responseReader.getParameter(PARAMETER_ID.P08_RES_S2_DISPLAY_LIGHT_ENABLED);

			deviceInformation.setCountMsrSwipes(	responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_MSR_SWIPES));
			deviceInformation.setCountBadTrack1Reads(	responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK1_READS));
			deviceInformation.setCountBadTrack2Reads(	responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK2_READS));
			deviceInformation.setCountBadTrack3Reads(	responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK3_READS));
			deviceInformation.setCountSignatures	(	responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_SIGNATURES));
			deviceInformation.setCountReboots(	responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_REBOOT));

			// Runs after M08 fields are set, and may overwrite the model derived from the M07
			// device value.
			applyDeviceModelFromName(deviceInformation);

			return true;

		} else {
			return false;
		}
	}

	/**
	 * Set the device model from the device name. This occurs after other device info has been set.
	 */
	private void applyDeviceModelFromName(final IngenicoDeviceInformation deviceInformation) {
		String deviceModel = deviceInformation.getDeviceName();
		// A missing name leaves the model from M07 in place.
		if (ECLStringUtil.isNullOrEmpty(deviceModel, true)) {
			return;
		}

		// Trim just in case.
		deviceModel = deviceModel.trim();
		boolean isSupportedModel;

		// When the firmware is unsupported, the model set from M07 is kept.
		if (deviceInformation.isUppDevice()) {
			isSupportedModel = isUppFirmwareSupported(deviceInformation.getAppVersion());
			// Add V2 suffix for lk2500 on supported UPP firmware.
			if (isSupportedModel) {
				if (deviceModel.toLowerCase().startsWith(LINK2500_PREFIX)) {
					deviceModel += V2_SUFFIX;
				}
				deviceInformation.setDeviceModel(deviceModel);
			}
		}
		else if (deviceInformation.isAxiumDevice()) {
			// Axium devices use the name unchanged.
			deviceInformation.setDeviceModel(deviceModel);
		}
	}

	/**
	 * Return true if firmware version supports UPP devices.
	 * @param theFirmwareVersion the firmware version is <major.minor.build> format.
	 */
	private boolean isUppFirmwareSupported(String theFirmwareVersion) {
		// A missing version is treated as unsupported, so no V2 suffix is added and the UTF-8
		// parameter is not requested.
		if (ECLStringUtil.isNullOrEmpty(theFirmwareVersion, true)) {
			return false;
		}
		theFirmwareVersion = theFirmwareVersion.trim();
		// Numeric comparison, part by part, against the minimum supported version.
		return (compareVersionNumbers(theFirmwareVersion, UPP_VERSION_7_82_01) >= 0);
	}

	/**
	 * Compare two versions by their numeric parts in order. A missing part counts as zero.
	 */
	static int compareVersionNumbers(final String theLeft, final String theRight) {
		final String[] left = theLeft.split("[^0-9]+");
		final String[] right = theRight.split("[^0-9]+");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			final String l = (i < left.length) ? left[i].replaceFirst("^0+", "") : "";
			final String r = (i < right.length) ? right[i].replaceFirst("^0+", "") : "";
			if (l.length() != r.length()) {
				return l.length() - r.length();
			}
			final int result = l.compareTo(r);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Reads the configuration of the device to determine which settings are enabled/disabled
	 */
	private void populateConfiguration(final IngenicoRbaWrapper theWrapper, final IngenicoDeviceInformation deviceInformation) {
		final IngenicoConfigurationHelper ingenicoConfigurationHelper = IngenicoConfigurationHelper.getInstance();

		final EnumSet<IngenicoConfigurationParameterType> parameterTypes =
				EnumSet.of(IngenicoConfigurationParameterType.CONTACTLESS_GROUP_MODE,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_FENTERIO_VERSION,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_BRANDING,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_PINLESS_DEBIT_AMOUNT,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_BMS_INFORMATION,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_FIRMWARE_PATCH_VERSION,
						IngenicoConfigurationParameterType.CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE,
						IngenicoConfigurationParameterType.EMV_GROUP_POS_SUPPORT,
						// For Track Data format.
						IngenicoConfigurationParameterType.SECURITY_GROUP_ENCRYPTION_METHOD,
						// For PIN capability.
						IngenicoConfigurationParameterType.PIN_GROUP_PIN_MAX_LENGTH
				);

		// Adding to the EnumSet here changes which parameters are requested from the device, and
		// so whether the UTF-8 key appears in the map below.
		if (deviceInformation.isUppDevice() &&
				isUppFirmwareSupported(deviceInformation.getAppVersion())) {
			// Only read on UPP devices with supported firmware.
			parameterTypes.add(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_USE_UTF8_ENCODING);
		}

		final Map<IngenicoConfigurationParameterType, String> configurationParameters =
				ingenicoConfigurationHelper.readConfigurationParameters(theWrapper, parameterTypes);

		final String fenterioVersion = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(
				configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_FENTERIO_VERSION), null);
		deviceInformation.setFenterioConfigVersion(fenterioVersion);

		final String branding = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(
				configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_BRANDING), null);
		deviceInformation.setFenterioConfigBranding(branding);

		// Set terminal capabilities

		final IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline =
				ingenicoConfigurationHelper.getTerminalCapabilitiesBaselineFromDeviceHexString(configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE));
		deviceInformation.setTerminalCapabilitiesBaseline(terminalCapabilitiesBaseline);

		final String pinlessDebitAmount = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(
				configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_PINLESS_DEBIT_AMOUNT), null);
		deviceInformation.setEmvClessPinlessDebitAmount(pinlessDebitAmount);

		final String timeZone = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(
					configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC), "").trim();
		deviceInformation.setTimeZoneOffsetFromUTC(timeZone);

		/*Set the <BmsInfo> value*/
		final String bmsInformation = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(
				configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_BMS_INFORMATION), "").trim();
		BmsInformation bmsInformationObject;
		// Any value holding both braces counts as JSON. Anything else, including an empty value,
		// takes the migration path. That path writes a JSON record back, so the next read finds
		// braces and skips it.
		if (bmsInformation.contains("{") && bmsInformation.contains("}")) {
			bmsInformationObject = BmsInformation.fromJson(bmsInformation);
		}
		else	{

			/*If not in JSON format then read the separate custom groups and move them into a JSON record.*/

			final String uuid = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10), "").trim();
			// Blanks the migrated value in the map as well, so getEnabledCardReaderInputModes
			// below no longer sees it. put() requires the map returned by
			// readConfigurationParameters to be mutable.
			configurationParameters.put(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10, "");

			final String dailyCallTime = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11), "").trim();
			configurationParameters.put(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11, "");

			final String lastCallTimestamp = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12), "").trim();
			configurationParameters.put(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12, "");

			final String actionResult = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13), "").trim();
			configurationParameters.put(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13, "");

			/*Now store in JSON for future check.*/
			final BmsInformation newBmsInformation = new BmsInformation(uuid, dailyCallTime, lastCallTimestamp, actionResult);
			// The old non-JSON BMS value is kept as the cert date of the new record.
			newBmsInformation.setCertDate(bmsInformation);


			/*Write the new BmsInfo record and clear the old ones.*/
			final ArrayList<IngenicoConfigurationParameter> parametersToWrite = new ArrayList<>();
			parametersToWrite.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_BMS_INFORMATION, newBmsInformation.toJson()));
			parametersToWrite.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10, " "));
			parametersToWrite.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11, " "));
			parametersToWrite.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12, " "));
			parametersToWrite.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13, " "));

			// Writes the JSON record and blanks the four legacy groups in one call.
			ingenicoConfigurationHelper.writeConfigurationParameters(theWrapper, false, parametersToWrite, true);

			bmsInformationObject = newBmsInformation;
		}
		deviceInformation.setBmsInformation(bmsInformationObject);

		/* Set the firmware patch version. */
		final String firmwarePatchVersion = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(
				configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_FIRMWARE_PATCH_VERSION), "").trim();
		deviceInformation.setFirmwarePatchVersion(firmwarePatchVersion);

		final String additionalRebootAfterFenterioUpdate = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(
				configurationParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE), "").trim();
		deviceInformation.setAdditionalRebootAfterFenterioUpdate(additionalRebootAfterFenterioUpdate);

		// Set enabled card reader input modes

		final EnumSet<IngenicoCardReaderMode> inputModes = ingenicoConfigurationHelper.getEnabledCardReaderInputModes(
				configurationParameters, terminalCapabilitiesBaseline);
		deviceInformation.setEnabledCardReaderInputModes(inputModes);

		// Determine the track data format based on the configured encryption method.

		final ECLTrackDataFormat trackDataFormat = ingenicoConfigurationHelper.convertTrackDataFormatFromEncryptionMethod(
				configurationParameters.get(IngenicoConfigurationParameterType.SECURITY_GROUP_ENCRYPTION_METHOD));
		deviceInformation.setTrackDataFormat(trackDataFormat);

		// Determine PIN length capabilities based on the configured max PIN length.

		deviceInformation.setPinLengthCapability(ECLCardReaderPinLengthCapability.getPinLengthCapability(
				configurationParameters.get(IngenicoConfigurationParameterType.PIN_GROUP_PIN_MAX_LENGTH)));

		// MAIN_FLOW_GROUP_USE_UTF8_ENCODING is only requested for UPP devices on supported
		// firmware. Otherwise get() returns null and UTF-8 is reported as disabled.
		final boolean isUtf8EncodingEnabled = "1".equals(configurationParameters.get(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_USE_UTF8_ENCODING));
		deviceInformation.setIsUtf8EncodingEnabled(isUtf8EncodingEnabled);
	}
}
