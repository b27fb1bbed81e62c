/*
 * Keeps a cached terminal configuration for a card reader driven by RBA messages, and moves
 * settings between that cache, the device and bundled resource files. Device parameters are read
 * and written by building M61 and M60 parameter lists, sending them through the shared message
 * sender, and then pulling the response fields back from the operation router. Many setters update
 * the cached configuration as well as the device, so later getters can skip a device round trip. A
 * bundle is applied by parsing its JSON manifest, deploying each listed resource file through a
 * temporary copy, and then writing the manifest's parameters, languages, reboot time and
 * capability baseline. PIN and MAC session keys are held under separate locks, and a combined
 * session-keys load runs the MAC load first and starts the PIN load only after the MAC load
 * succeeds.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTerminalDeviceType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoMacSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.IngenicoRbaMessageSender;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoMacSessionKeyLoadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinSessionKeyLoadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSessionKeysLoadOperationListener;
import com.fenterio.terminal.ingenico.tms.IngenicoActivateFileListener;
import com.fenterio.terminal.ingenico.tms.IngenicoDeployUtil;
import com.fenterio.terminal.ingenico.tms.PBTConfiguration;
import com.fenterio.terminal.ingenico.util.ConfigurationBundleManifest;
import com.fenterio.terminal.ingenico.util.DateUtils;
import com.fenterio.terminal.ingenico.util.EmvCapabilityCodec;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.fenterio.terminal.ingenico.util.IngenicoFirmwarePatchItem;
import com.fenterio.terminal.ingenico.util.IngenicoSupportedLanguages;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.fenterio.terminal.ingenico.util.TempFileUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This helper encapsulates the configuration and configuration file management
 * needs of the Ingenico RBA wrapper. In this role it very much takes on the
 * aspects of a singleton, from which a wrapper can ask for configuration
 * information and to which it can request file updates or the needs to apply
 * configuration settings incorporated in a configuration file bundle.
 */
public class IngenicoConfigurationHelper {
	private static final Logger logger = LoggerFactory.getLogger(IngenicoConfigurationHelper.class);
	/**
	 * Every log call in this class goes through this wrapper around the SLF4J logger above.
	 */
	private static final CommerceLogger commerceLogger = CommerceLogger
			.getLogger(IngenicoConfigurationHelper.logger, IngenicoConfigurationHelper.class.getName());

	/**
	 * Model identifiers are compared case-insensitively against cardReaderModel by the device-type
	 * predicates near the end of the class.
	 */
	private static final String isc250Model = "isc250";
	private static final String l3600tsModel = "l3600ts";
	private static final String l5000Model = "l5000";
	private static final String s3000Model = "s3000";
	private static final String s4000Model = "s4000";
	private static final String iuc285Model = "iuc285";
	private static final String dx8000Model = "dx8000";
	/**
	 * Upper bound, in characters of the generated text, that deployPBTFile checks before anything
	 * is sent to the device.
	 */
	private static final int maxPbtFileSize = 4096;
	/**
	 * Created eagerly, so getInstance works before any setup; setInstance can swap it for another
	 * instance.
	 */
	private static IngenicoConfigurationHelper instance = new IngenicoConfigurationHelper();

	/**
	 * Lower-case model prefix taken from a manifest version by prepareForFirmwareUpdate, or set
	 * directly. While it is null, every model predicate below returns false, and bundle lookups
	 * receive a null model.
	 */
	private String cardReaderModel;
	/**
	 * Starts as a default object, so the in-place setters below can run before any device read.
	 * setTerminalConfiguration replaces the whole object, while most setters here mutate it in
	 * place.
	 */
	private IngenicoTerminalConfiguration terminalConfiguration = new IngenicoTerminalConfiguration();
	/**
	 * Last manifest parsed by getCardReaderBundleManifest. getFirmwarePatchFile reads it directly,
	 * so the manifest must be loaded before that method is called.
	 */
	protected ConfigurationBundleManifest cardReaderBundleManifest;
	/**
	 * Loaded lazily by getEmvContactlessCvmLimits and reset to null by clearCachedConfig, which
	 * forces the next call to fetch again.
	 */
	private Map<ECLCardBrand, Long> emvContactlessCvmLimits;
	/**
	 * Separate from terminalConfiguration and null until a server copy is supplied. Nothing in
	 * this class reads it except its getter.
	 */
	private IngenicoTerminalConfiguration serverTerminalConfiguration = null;
	/**
	 * Each loaded flag and its key change together, only while holding the matching lock below.
	 */
	private boolean pinSessionKeyLoaded = false;
	private boolean macSessionKeyLoaded = false;
	private String pinSessionKey = null;
	private String macSessionKey = null;
	/**
	 * PIN and MAC state use different locks, so reading or updating one never waits on the other.
	 */
	private final Object pinSessionKeyLock = new Object();
	private final Object macSessionKeyLock = new Object();
	/**
	 * Extra listeners told about the outcome of every loadSessionKeys call. Access is guarded by
	 * synchronizing on the list itself.
	 */
	private final List<IngenicoSessionKeysLoadOperationListener> internalSessionKeysListeners = new ArrayList<>();
	/**
	 * Told about deployment failures from deployManifest; when it is null, failures only throw.
	 */
	private IngenicoRbaWrapperUpdateListener ingenicoRbaWrapperUpdateListener;
	/**
	 * Resolves bundle files by model, country and file name. It is never null, because both the
	 * constructor and the setter supply a default loader.
	 */
	private IngenicoResourceLoader fileAccessManager;

	public static IngenicoConfigurationHelper getInstance() {
		return instance;
	}

	/**
	 * A null argument installs a fresh default instance instead of leaving the field null, so
	 * getInstance never returns null. Any cached configuration and session keys held by the
	 * previous instance are dropped with it.
	 */
	public static void setInstance(IngenicoConfigurationHelper instance) {
		IngenicoConfigurationHelper.instance = (instance != null) ? instance : new IngenicoConfigurationHelper();
	}

	/**
	 * Private, so default instances come only from the static initializer and from setInstance.
	 */
	private IngenicoConfigurationHelper() {
		fileAccessManager = new IngenicoResourceLoader();
	}

	/**
	 * A null argument restores a default loader, so later bundle reads never dereference null.
	 */
	public void setFileAccessManager(IngenicoResourceLoader manager) {
		fileAccessManager = (manager != null) ? manager : new IngenicoResourceLoader();
	}

	/**
	 * Replaces the whole cached configuration. Any in-place updates made to the previous object,
	 * such as debit preferences or the capability baseline, are discarded with it.
	 */
	public void setTerminalConfiguration(IngenicoTerminalConfiguration terminalConfiguration) {
		// Keep a defensive copy.
		this.terminalConfiguration = new IngenicoTerminalConfiguration(terminalConfiguration);
	}

	/**
	 * A null argument clears the server copy, and a non-null one is stored through the copy
	 * constructor.
	 */
	public void setTerminalConfigurationFromServer(IngenicoTerminalConfiguration terminalConfiguration) {
		if(terminalConfiguration != null) {
			this.serverTerminalConfiguration = new IngenicoTerminalConfiguration(terminalConfiguration);
		}
		else {
			this.serverTerminalConfiguration = null;
		}
	}

	/**
	 * Convenience overload that always sends the offline message before the write.
	 */
	private void writeConfigurationParameter(IngenicoRbaWrapper theWrapper,
			IngenicoConfigurationParameterType configurationParameterType, String data, boolean persist) {
		writeConfigurationParameter(theWrapper, configurationParameterType, data, true, persist);
	}

	/**
	 * Writes one parameter as a single M60 request carrying group, index and data. The response
	 * status is only logged, so callers cannot tell whether the device accepted the value. A null
	 * type returns before any message is sent, including the offline message. When persist is
	 * true, persistConfiguration sends one more offline message after the write.
	 */
	private void writeConfigurationParameter(IngenicoRbaWrapper theWrapper,
			IngenicoConfigurationParameterType configurationParameterType, String data,
			boolean sendOfflineMessageBeforeWrite, boolean persist) {
		if (configurationParameterType == null) {
			// Nothing to do here.
			return;
		}
		String group = configurationParameterType.getGroup();
		String index = configurationParameterType.getIndex();
		if (sendOfflineMessageBeforeWrite) {
			IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M00_OFFLINE, null, null);
		}
		ArrayList<ParamData> parameters = new ArrayList<ParamData>();
		// The third ParamData argument is 0 here, the same value the batch writer uses for its
		// first triple.
		parameters.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, group, 0));
		parameters.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, index, 0));
		parameters.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, data, 0));
		ERROR_ID result = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M60_CONFIGURATION_WRITE, parameters, null);
		commerceLogger.debug("[INGENICO] writeConfigurationParameter :: M60_CONFIGURATION_WRITE result = " + result);
		// The status is read from the router after sendMessage returns, so this relies on the
		// router still holding the response to this write.
		String status60 = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P60_RES_STATUS);
		commerceLogger.debug("[INGENICO] writeConfigurationParameter :: group = " + group + " ... index = " + index
				+ " ... data = " + data + " -> Status = " + status60);
		// Persistence runs whatever the returned status was.
		if (persist) {
			persistConfiguration(theWrapper);
		}
	}

	/**
	 * Packs every parameter into one M60 request and maps the returned status to an error value.
	 * When the list is null or empty, nothing beyond the optional offline message is sent, persist
	 * is skipped, and the result is Success.
	 */
	public IngenicoRbaWrapperError.WriteConfigurationParameterError writeConfigurationParameters(IngenicoRbaWrapper theWrapper,
			boolean sendOfflineMessageFirst, List<IngenicoConfigurationParameter> configurationParameters,
			boolean persist) {
		if (sendOfflineMessageFirst) {
			IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M00_OFFLINE, null, null);
		}
		IngenicoRbaWrapperError.WriteConfigurationParameterError ret = IngenicoRbaWrapperError.WriteConfigurationParameterError.Success;
		if ((configurationParameters != null) && !configurationParameters.isEmpty()) {
			ListIterator<IngenicoConfigurationParameter> listIterator = configurationParameters.listIterator();
			// The first triple is added with a third argument of 0, and every later triple with 2,
			// so order in the list matters.
			IngenicoConfigurationParameter configurationParameter = listIterator.next();
			ArrayList<ParamData> parameters = new ArrayList<ParamData>();
			parameters.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, configurationParameter.getGroup(), 0));
			parameters.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, configurationParameter.getIndex(), 0));
			parameters.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, configurationParameter.getData(), 0));
			while (listIterator.hasNext()) {
				configurationParameter = listIterator.next();
				parameters.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, configurationParameter.getGroup(), 2));
				parameters.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, configurationParameter.getIndex(), 2));
				parameters.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, configurationParameter.getData(),
						2));
			}
			ERROR_ID result = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M60_CONFIGURATION_WRITE, parameters,
					null);
			commerceLogger.debug("[INGENICO] writeConfigurationParameter :: M60_CONFIGURATION_WRITE result = " + result);
			String status60 = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P60_RES_STATUS);
			commerceLogger.debug("[INGENICO] writeConfigurationParameters :: Status = " + status60);
			// A null status becomes "" so the switch cannot throw, and it then falls to the
			// default case. One- and two-digit forms are both accepted. For example, "04" and "4"
			// both give OneOrMoreParamsWasNotUpdated, while "6" gives UnknownError.
			switch ((status60 != null) ? status60 : "") {
			case "2":
			case "02":
				commerceLogger.debug("[INGENICO] writeConfigurationParameters - SUCCESS");
				ret = IngenicoRbaWrapperError.WriteConfigurationParameterError.Success;
				break;
			case "1":
			case "01":
				commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, unknown error");
				ret = IngenicoRbaWrapperError.WriteConfigurationParameterError.UnknownError;
				break;
			case "3":
			case "03":
				commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, one or more params has invalid Id");
				ret = IngenicoRbaWrapperError.WriteConfigurationParameterError.OneOrMoreParamsHasInvalidId;
				break;
			case "4":
			case "04":
				commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, one or more params was not updated");
				ret = IngenicoRbaWrapperError.WriteConfigurationParameterError.OneOrMoreParamsWasNotUpdated;
				break;
			case "5":
			case "05":
				commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, message rejected, can't be executed");
				ret = IngenicoRbaWrapperError.WriteConfigurationParameterError.CanNotBeExecuted;
				break;
			default:
				commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, unknown status response");
				ret = IngenicoRbaWrapperError.WriteConfigurationParameterError.UnknownError;
				break;
			}
			// Persistence happens even when the status reported a failure.
			if (persist) {
				persistConfiguration(theWrapper);
			}
		}
		return ret;
	}

	/**
	 * Returns null for a null type, for a failed read, or when the device does not echo this
	 * parameter back.
	 */
	public String readConfigurationParameter(IngenicoRbaWrapper theWrapper,
			IngenicoConfigurationParameterType configurationParameterType) {
		if (configurationParameterType == null) {
			return null;
		}
		EnumSet<IngenicoConfigurationParameterType> configurationParameters = EnumSet.of(configurationParameterType);
		Map<IngenicoConfigurationParameterType, String> configurationParametersResultsMap = readConfigurationParameters(theWrapper,
				configurationParameters);
		return configurationParametersResultsMap.get(configurationParameterType);
	}

	/**
	 * Sends every requested type in one M61 request and returns the values keyed by the type the
	 * device reports. The result is never null; it is empty when the input is empty or null, or
	 * when the read fails.
	 */
	public Map<IngenicoConfigurationParameterType, String> readConfigurationParameters(IngenicoRbaWrapper theWrapper,
			EnumSet<IngenicoConfigurationParameterType> configurationParameters) {
		Map<IngenicoConfigurationParameterType, String> configurationParametersResultsMap = new HashMap<>();
		if ((configurationParameters != null) && !configurationParameters.isEmpty()) {
			Iterator<IngenicoConfigurationParameterType> iterator = configurationParameters.iterator();
			IngenicoConfigurationParameterType configurationParameterType = iterator.next();
			ArrayList<ParamData> parameters = new ArrayList<ParamData>();
			// As with writes, the first group/index pair uses 0 for the third argument and each
			// later pair uses 2.
			parameters.add(new ParamData(PARAMETER_ID.P61_REQ_GROUP_NUM, configurationParameterType.getGroup(), 0));
			parameters.add(new ParamData(PARAMETER_ID.P61_REQ_INDEX_NUM, configurationParameterType.getIndex(), 0));
			while (iterator.hasNext()) {
				configurationParameterType = iterator.next();
				parameters.add(new ParamData(PARAMETER_ID.P61_REQ_GROUP_NUM, configurationParameterType.getGroup(), 2));
				parameters.add(new ParamData(PARAMETER_ID.P61_REQ_INDEX_NUM, configurationParameterType.getIndex(), 2));
			}
			ERROR_ID result = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M61_CONFIGURATION_READ, parameters, null);
			commerceLogger.debug("[INGENICO] readConfigurationParameters :: M61_CONFIGURATION_READ result = {}", result);
			// Success here is only the exact string "2". Any other status, including null, logs an
			// error and leaves the map empty.
			String readStatus = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P61_RES_STATUS);
			if ((readStatus != null) && readStatus.equals("2")) {
				// The same four getters are called once per requested type. Each value is stored
				// under the group/index pair the response carries, not under the request order.
				for (int i = 0; i < configurationParameters.size(); i++) {
					String readGroup = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P61_RES_GROUP_NUM);
					String readIndex = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P61_RES_INDEX_NUM);
					// The config name is read but not used.
					RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P61_RES_CONFIG_NAME);
					String readData = RbaOperationRouter.INSTANCE
							.getStringParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER);
					// A group/index pair that maps to no known type gives null, and that value is
					// dropped rather than stored.
					IngenicoConfigurationParameterType type = IngenicoConfigurationParameterType.getParameterType(readGroup, readIndex);
					commerceLogger.debug("[INGENICO] readConfigurationParameters :: {} ({},{}) = {}",
							new Object[] { type, readGroup, readIndex, readData });
					if (type != null) {
						configurationParametersResultsMap.put(type, readData);
					}
				}
			} else {
				commerceLogger.error("[INGENICO] readConfigurationParameters :: failed: readStatus = {}", readStatus);
			}
		}
		return configurationParametersResultsMap;
	}

	/**
	 * Returns the default when ECLStringUtil.isNullOrEmpty, with its true flag, reports the device
	 * value as empty; otherwise the value is returned unchanged and untrimmed.
	 */
	public static String sanitizeConfigurationParameterValue(String cardReaderValue, String defaultString) {
		return (ECLStringUtil.isNullOrEmpty(cardReaderValue, true)) ? defaultString : cardReaderValue;
	}

	/**
	 * Stores the given version string in the custom group on the device.
	 */
	void setFenterioVersion(IngenicoRbaWrapper theWrapper, String version, boolean sendOfflineMessageBeforeWrite, boolean persist) {
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_FENTERIO_VERSION, version, sendOfflineMessageBeforeWrite, persist);
	}

	private void setBranding(IngenicoRbaWrapper theWrapper, String branding, boolean sendOfflineMessageBeforeWrite, boolean persist) {
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_BRANDING, branding, sendOfflineMessageBeforeWrite, persist);
	}

	/**
	 * applyBundleConfiguration calls this with a single space.
	 */
	public void setEmvClessPinlessDebitAmount(IngenicoRbaWrapper theWrapper, String emvClessPinlessDebitAmount, boolean sendOfflineMessageBeforeWrite, boolean persist) {
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_PINLESS_DEBIT_AMOUNT, emvClessPinlessDebitAmount, sendOfflineMessageBeforeWrite, persist);
	}

	/**
	 * Reads from the cache first. On a miss it reads the device and caches the result, even when
	 * that result is null, so a null stays a miss and is fetched again next time. A blank value is
	 * returned as null through sanitizeConfigurationParameterValue.
	 */
	public String getEmvKeyDate(IngenicoRbaWrapper theWrapper) {
		String emvKeyDate = null;
		if ((terminalConfiguration != null) && (terminalConfiguration.getEmvKeyDate() != null)) {
			emvKeyDate = terminalConfiguration.getEmvKeyDate();
			commerceLogger.debug("returning cached emvKeyDate - {}", emvKeyDate);
		} else {
			commerceLogger.warn("Don't have the emvKeyDate yet, fetching it from device");
			emvKeyDate = readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_EMV_KEY_DATE);
			if (terminalConfiguration != null) {
				terminalConfiguration.setEmvKeyDate(emvKeyDate);
			}
		}
		return sanitizeConfigurationParameterValue(emvKeyDate, null);
	}

	/**
	 * The cache is updated before the write, and the write status is never checked, so the cache
	 * holds the requested date even if the device rejects it.
	 */
	public void setEmvKeyDate(IngenicoRbaWrapper theWrapper, String emvKeyDate, boolean sendOfflineMessageBeforeWrite, boolean persist) {
		if (terminalConfiguration != null) {
			terminalConfiguration.setEmvKeyDate(emvKeyDate);
		}
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_EMV_KEY_DATE, emvKeyDate, sendOfflineMessageBeforeWrite, persist);
	}

	/**
	 * Uses the overload that always sends the offline message first. The cached firmware version
	 * is updated before the device write.
	 */
	public void setIngenicoFirmwareVersion(IngenicoRbaWrapper theWrapper, String ingenicoFirmwareVersion, boolean persist) {
		if (terminalConfiguration != null) {
			terminalConfiguration.setIngenicoFirmwareVersion(ingenicoFirmwareVersion);
		}
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_INGENICO_FIRMWARE_VERSION, ingenicoFirmwareVersion, persist);
	}

	/**
	 * After the write, the wrapper's cached device information is patched, so readers of that
	 * cache see the new offset without another device read.
	 */
	public void setTimezoneOffsetFromUTC(IngenicoRbaWrapper theWrapper, String timezoneOffsetFromUTC, boolean persist) {
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC, timezoneOffsetFromUTC, persist);

		// Optimization: Update the cached value.
		IngenicoDeviceInformation deviceInformation = theWrapper.getDeviceInformationCached();
		if (deviceInformation != null) {
			deviceInformation.setTimeZoneOffsetFromUTC(timezoneOffsetFromUTC);
		}
	}

	/**
	 * Always reads the device and never the cache. Returns "" when the value is missing or blank,
	 * and the trimmed value otherwise.
	 */
	public String getTimeZoneOffsetFromUTC(IngenicoRbaWrapper theWrapper) {
		String timeZoneOffsetFromUTC = readConfigurationParameter(theWrapper,
				IngenicoConfigurationParameterType.CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC);
		return ECLStringUtil.isNullOrEmpty(timeZoneOffsetFromUTC, true) ? "" : timeZoneOffsetFromUTC.trim();
	}

	public void setFirmwarePatchVersion(IngenicoRbaWrapper theWrapper, String version, boolean persist) {
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_FIRMWARE_PATCH_VERSION, version, persist);
	}

	/**
	 * A blank value is written as a single space, so the device always receives some data for this
	 * parameter.
	 */
	public void setAdditionalRebootAfterFenterioUpdate(IngenicoRbaWrapper theWrapper, String value, boolean persist) {
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE,
				ECLStringUtil.isNullOrEmpty(value, true) ? " " : value, persist);
	}

	/**
	 * Reads the device when forceRetrieveFromDevice is true or nothing is cached. The parsed
	 * result is cached by getTerminalCapabilitiesBaselineFromDeviceHexString, so the next unforced
	 * call returns it without a device read.
	 */
	public IngenicoEmvTerminalCapabilities getTerminalCapabilitiesBaseline(IngenicoRbaWrapper theWrapper, boolean forceRetrieveFromDevice) {
		IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline;
		if (forceRetrieveFromDevice || (terminalConfiguration == null) || (terminalConfiguration.getTerminalCapabilitiesBaseline() == null)) {
			String terminalCapabilitiesBaselineHexString = readConfigurationParameter(theWrapper,
					IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE);
			terminalCapabilitiesBaseline = getTerminalCapabilitiesBaselineFromDeviceHexString(terminalCapabilitiesBaselineHexString);
		} else {
			terminalCapabilitiesBaseline = terminalConfiguration.getTerminalCapabilitiesBaseline();
			commerceLogger.debug("[INGENICO] getTerminalCapabilitiesBaseline :: Returning cached terminalCapabilitiesBaseline - "
					+ EmvCapabilityCodec.formatTerminalCapabilities(terminalCapabilitiesBaseline));
		}
		return terminalCapabilitiesBaseline;
	}

	/**
	 * Parses the hex string and caches the result in the current configuration, whatever the parse
	 * gives, including null.
	 */
	public IngenicoEmvTerminalCapabilities getTerminalCapabilitiesBaselineFromDeviceHexString(
			String terminalCapabilitiesBaselineHexString) {
		IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline = EmvCapabilityCodec.parseTerminalCapabilities(terminalCapabilitiesBaselineHexString);
		if ((terminalConfiguration != null)) {
			terminalConfiguration.setTerminalCapabilitiesBaseline(terminalCapabilitiesBaseline);
		}
		return terminalCapabilitiesBaseline;
	}

	/**
	 * Caches the parsed baseline first and then writes the raw hex string to the device, so the
	 * cache and the device hold the same input.
	 */
	private void setTerminalCapabilitiesBaseline(IngenicoRbaWrapper theWrapper, String terminalCapabilitiesBaselineAsHexString,
			boolean sendOfflineMessageBeforeWrite, boolean persist) {
		if ((terminalConfiguration != null)) {
			IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline = EmvCapabilityCodec.parseTerminalCapabilities(terminalCapabilitiesBaselineAsHexString);
			terminalConfiguration.setTerminalCapabilitiesBaseline(terminalCapabilitiesBaseline);
		}
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE,
				terminalCapabilitiesBaselineAsHexString, sendOfflineMessageBeforeWrite, persist);
	}

	/**
	 * Works out the live set of usable input modes. Each contact or proximity check uses the
	 * registry's cached modes when present, and otherwise a device read. The capability baseline
	 * comes from the cache unless it is empty.
	 */
	public EnumSet<IngenicoCardReaderMode> getEnabledCardReaderInputModes(IngenicoRbaWrapper theWrapper) {
		boolean isDeviceInputConfiguredForChipContact = isCardReaderModeEnabled(theWrapper,
				IngenicoCardReaderMode.CHIP_CONTACT);
		boolean isDeviceInputConfiguredForChipProximity = isCardReaderModeEnabled(theWrapper,
				IngenicoCardReaderMode.CHIP_PROXIMITY);
		boolean isDeviceInputConfiguredForMsdProximity = isCardReaderModeEnabled(theWrapper,
				IngenicoCardReaderMode.MSD_PROXIMITY);
		return resolveCardReaderModes(isDeviceInputConfiguredForChipContact, isDeviceInputConfiguredForChipProximity,
				isDeviceInputConfiguredForMsdProximity, getTerminalCapabilitiesBaseline(theWrapper, false));
	}

	/**
	 * Variant for a parameter map that has already been read, so it needs no device access.
	 * CONTACTLESS_GROUP_MODE drives both proximity checks. A null or empty map leaves all three
	 * configured flags false.
	 */
	public EnumSet<IngenicoCardReaderMode> getEnabledCardReaderInputModes(Map<IngenicoConfigurationParameterType, String> configurationParameters, IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline) {
		boolean isDeviceInputConfiguredForChipContact = false;
		boolean isDeviceInputConfiguredForChipProximity = false;
		boolean isDeviceInputConfiguredForMsdProximity = false;
		if ((configurationParameters != null) && !configurationParameters.isEmpty()) {
			isDeviceInputConfiguredForChipContact = isCardReaderModeValueEnabled(configurationParameters.get(IngenicoConfigurationParameterType.EMV_GROUP_POS_SUPPORT),
							IngenicoCardReaderMode.CHIP_CONTACT);
			isDeviceInputConfiguredForChipProximity = isCardReaderModeValueEnabled(configurationParameters.get(IngenicoConfigurationParameterType.CONTACTLESS_GROUP_MODE),
							IngenicoCardReaderMode.CHIP_PROXIMITY);
			isDeviceInputConfiguredForMsdProximity = isCardReaderModeValueEnabled(configurationParameters.get(IngenicoConfigurationParameterType.CONTACTLESS_GROUP_MODE),
							IngenicoCardReaderMode.MSD_PROXIMITY);
		}
		return resolveCardReaderModes(isDeviceInputConfiguredForChipContact, isDeviceInputConfiguredForChipProximity,
				isDeviceInputConfiguredForMsdProximity, terminalCapabilitiesBaseline);
	}

	/**
	 * Combines the configured flags with the baseline's card input capabilities. For example, chip
	 * proximity true, MSD false, contact false and a baseline of {MSR, CHIP} gives
	 * {CHIP_PROXIMITY, MOBILE, SWIPE}. CHIP is skipped because contact is off.
	 */
	private EnumSet<IngenicoCardReaderMode> resolveCardReaderModes(boolean isDeviceInputConfiguredForChipContact,
			boolean isDeviceInputConfiguredForChipProximity, boolean isDeviceInputConfiguredForMsdProximity,
			IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline) {
		EnumSet<IngenicoCardReaderMode> supportedCardReaderModes = EnumSet.noneOf(IngenicoCardReaderMode.class);
		if (isDeviceInputConfiguredForChipProximity) {
			supportedCardReaderModes.add(IngenicoCardReaderMode.CHIP_PROXIMITY);
		}
		if (isDeviceInputConfiguredForMsdProximity) {
			supportedCardReaderModes.add(IngenicoCardReaderMode.MSD_PROXIMITY);
		}
		// MOBILE is added whenever either proximity interface is on.
		if (isDeviceInputConfiguredForChipProximity || isDeviceInputConfiguredForMsdProximity) {
			supportedCardReaderModes.add(IngenicoCardReaderMode.MOBILE);
		}
		if (terminalCapabilitiesBaseline != null) {
			Set<EmvTerminalCardInputCapabilityType> terminalInputCapabilities = terminalCapabilitiesBaseline.getCardInputCapabilities();
			for (EmvTerminalCardInputCapabilityType terminalInputCapability : terminalInputCapabilities) {
				switch (terminalInputCapability) {
				case MANUAL:
					supportedCardReaderModes.add(IngenicoCardReaderMode.MANUAL_ENTRY);
					break;
				case MSR:
					supportedCardReaderModes.add(IngenicoCardReaderMode.SWIPE);
					break;
				case CHIP:
					// A chip capability in the baseline yields CHIP_CONTACT only when the device
					// is also configured for contact chip.
					if (isDeviceInputConfiguredForChipContact) {
						supportedCardReaderModes.add(IngenicoCardReaderMode.CHIP_CONTACT);
					}
					break;
				default:
					// We don't worry about any other terminal capabilities
					break;
				}
			}
		} else {
			supportedCardReaderModes.add(IngenicoCardReaderMode.MANUAL_ENTRY);
			supportedCardReaderModes.add(IngenicoCardReaderMode.SWIPE);
			if (isDeviceInputConfiguredForChipContact) {
				supportedCardReaderModes.add(IngenicoCardReaderMode.CHIP_CONTACT);
			}
		}
		return supportedCardReaderModes;
	}

	/**
	 * Uses the modes cached in the registry's device information when they exist. This is the
	 * registry's copy, not the one on theWrapper.
	 */
	private boolean isCardReaderModeEnabled(IngenicoRbaWrapper theWrapper, IngenicoCardReaderMode cardReaderMode) {
		EnumSet<IngenicoCardReaderMode> cachedEnabledConfiguredCardReaderInputModes = null;

		IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
		if (deviceInformation != null) {
			cachedEnabledConfiguredCardReaderInputModes = deviceInformation.getEnabledCardReaderInputModes();
		}

		boolean isEnabled;
		if (cachedEnabledConfiguredCardReaderInputModes != null) {
			isEnabled = cachedEnabledConfiguredCardReaderInputModes.contains(cardReaderMode);
		} else {
			// No cached modes yet: read the relevant configuration parameter from the device.
			String value;
			switch (cardReaderMode) {
			case MSD_PROXIMITY:
			case CHIP_PROXIMITY:
				value = readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CONTACTLESS_GROUP_MODE);
				break;
			case CHIP_CONTACT:
				value = readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.EMV_GROUP_POS_SUPPORT);
				break;
			// Modes without a backing parameter read as disabled, because a null value is never
			// enabled.
			default:
				value = null;
				break;
			}
			isEnabled = isCardReaderModeValueEnabled(value, cardReaderMode);
		}
		return isEnabled;
	}

	/**
	 * Interprets a raw device value for one mode, and a null value is always false. For example, a
	 * contactless mode of "9" enables both chip proximity and MSD proximity, "1" enables only MSD
	 * proximity, and "0" enables neither. "true" matches in any case.
	 */
	private boolean isCardReaderModeValueEnabled(String cardReaderValue, IngenicoCardReaderMode cardReaderMode) {
		switch (cardReaderMode) {
		case MSD_PROXIMITY:
			// Any mode other than 0 enables the proximity interface.
			return (cardReaderValue == null) ? false : !"0".equals(cardReaderValue);
		case CHIP_PROXIMITY:
			// Enabled for "true" or mode 9.
			return (cardReaderValue == null) ? false
					: (("true".compareToIgnoreCase(cardReaderValue) == 0) || "9".equals(cardReaderValue));

		case CHIP_CONTACT:
			// Enabled for "true" or mode 1.
			return (cardReaderValue == null) ? false
					: (("true".compareToIgnoreCase(cardReaderValue) == 0) || "1".equals(cardReaderValue));
		default:
			return false;
		}
	}

	/**
	 * Parses manifest.json from the bundle for the current model and country on every call, and
	 * replaces the cached manifest each time. cardReaderModel and the terminal country should be
	 * set first, because the loader uses them to locate the file. A read or parse failure is
	 * rethrown as a wrapper exception tagged ConfigurationUpdateFailed.
	 */
	public ConfigurationBundleManifest getCardReaderBundleManifest() {
		ObjectMapper mapper = new ObjectMapper();
		try (InputStream manifestResourceStream = openManifestStream()) {
			cardReaderBundleManifest = mapper.readValue(manifestResourceStream, ConfigurationBundleManifest.class);
		} catch (IOException e) {
			throw new IngenicoRbaWrapperException("problem reading bundle manifest: " + e,
					IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		}
		return cardReaderBundleManifest;
	}

	/**
	 * Files are deployed before any parameter is written. A failed deploy throws out of this
	 * method, so no configuration is written after a bad file transfer.
	 */
	public void applyBaselineBundle(IngenicoRbaWrapper theWrapper, ConfigurationBundleManifest manifest,
			boolean isRbaDevice, boolean firmwareJustUpdated) {
		deployManifest(manifest, firmwareJustUpdated);
		// isRbaDevice is passed on as the send-offline-before-write flag, and persist is false, so
		// none of these writes sends the trailing persist message.
		applyBundleConfiguration(theWrapper, manifest, isRbaDevice, false);
	}

	/**
	 * Persisting is nothing more than one M00 offline message, the same message sent before
	 * writes.
	 */
	public void persistConfiguration(IngenicoRbaWrapper theWrapper) {
		IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M00_OFFLINE, null, null);
	}

	/**
	 * Writes run in a fixed order: bulk parameters, branding, EMV key date, languages, daily
	 * reboot time (V4 devices only), capability baseline, and finally a pinless debit amount of a
	 * single space. The key date, languages and baseline are also cached as they are written.
	 */
	private void applyBundleConfiguration(IngenicoRbaWrapper theWrapper, ConfigurationBundleManifest manifest,
			boolean sendOfflineMessageBeforeWrite, boolean persist) {
		commerceLogger.debug("About to apply configuration parameters");
		writeConfigurationParameters(theWrapper, sendOfflineMessageBeforeWrite, manifest.getConfigurationParameters(), persist);
		setBranding(theWrapper, manifest.getBranding(), sendOfflineMessageBeforeWrite, persist);
		setEmvKeyDate(theWrapper, manifest.getEmvKeyDate(), sendOfflineMessageBeforeWrite, persist);
		writeSupportedLanguages(theWrapper, manifest.getSupportedLanguages(), sendOfflineMessageBeforeWrite, persist);
		setDailyRebootTimeIfNotAlreadySet(theWrapper, sendOfflineMessageBeforeWrite);
		setTerminalCapabilitiesBaseline(theWrapper, manifest.getTerminalCapabilitiesBaseline(), sendOfflineMessageBeforeWrite, persist);
		setEmvClessPinlessDebitAmount(theWrapper, " ", sendOfflineMessageBeforeWrite, persist);
	}

	public void prepareForFirmwareUpdate(ConfigurationBundleManifest manifest) {
		// The model must be set before any bundle lookup, because
		// getCardReaderBundleFileInputStream resolves files by this model.
		setCardReaderModel(extractCardReaderModel(manifest));
	}

	/**
	 * The version must contain an underscore, or substring throws. For example, a version of
	 * "L5000_x" gives "l5000".
	 */
	private String extractCardReaderModel(ConfigurationBundleManifest manifest) {
		// The model is the part of the version before the first underscore.
		return manifest.getVersion().substring(0, manifest.getVersion().indexOf('_')).toLowerCase();
	}

	private void deployManifest(ConfigurationBundleManifest manifest, boolean firmwareJustUpdated) {
		// Deploy callbacks: status updates are only logged, and an error notifies the update
		// listener and then throws from inside the callback to whoever invoked it.
		IngenicoDeployListener deployListener = new IngenicoDeployListener() {
			@Override
			public void onStatusUpdate(IngenicoFileWriteStatus status) {
				commerceLogger.debug("Deploy resource file status: {}", status);
			}

			@Override
			public void finishedWithError(IngenicoErrorHolder error) {
				if (ingenicoRbaWrapperUpdateListener != null) {
					ingenicoRbaWrapperUpdateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
				}
				throw new IngenicoRbaWrapperException("Could not send file to the device: "
						+ error.getFileWriteStatusError(), IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
			}

			@Override
			public void finishedSuccessfully() {
				commerceLogger.debug("File write finished successfully");
			}
		};
		deployManifestFiles(manifest, deployListener);
	}

	/**
	 * Takes the model from the manifest, not from the cardReaderModel field. The country check
	 * runs before any file is sent, so an unset or unknown country deploys nothing.
	 */
	private void deployManifestFiles(ConfigurationBundleManifest manifest, IngenicoDeployListener deployListener) {
		String cardReaderModel = extractCardReaderModel(manifest);
		if ((terminalConfiguration.getCountryCode() == null)
				|| (terminalConfiguration.getCountryCode() == ECLCountryCode.UNSET)
				|| (terminalConfiguration.getCountryCode() == ECLCountryCode.UNKNOWN)) {
			throw new IngenicoRbaWrapperException("Terminal Country Code Not Specified",
					IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		}
		commerceLogger.debug("About to apply file operations");
		// One encoding format, taken from the prompt resolver, is used for every file in the
		// bundle.
		String encodingFormat = DisplayPromptResolver.instance.getFileEncodingFormat();
		for (String updateFilename : manifest.getFilesToUpdate()) {
			// Files are deployed in manifest order with doFast true and unpack null. The first
			// failure throws and stops the remaining files.
			deployResourceFile(cardReaderModel, terminalConfiguration.getCountryCode(), updateFilename, encodingFormat, true, null,
					deployListener);
		}
		// Optional overlays.
		if (StringUtil.isNotBlank(manifest.getEncryptionSettingsFile())) {
			deployResourceFile(cardReaderModel, terminalConfiguration.getCountryCode(), manifest.getEncryptionSettingsFile(),
					encodingFormat, true, null, deployListener);
		}
	}

	/**
	 * Same as deployInputStream with the "8" encoding format and no unpack flag, except that the
	 * temp file gets a short name.
	 */
	public void deployInputStreamWithShortFileName(String filename, InputStream inputStream, IngenicoDeployListener deployListener) {
		deployInputStream(filename, inputStream, "8", null, deployListener, true);
	}

	/**
	 * The overloads below fill in the "8" encoding format, a null unpack flag and long temp names
	 * wherever those are not given.
	 */
	public void deployInputStream(String filename, InputStream inputStream, IngenicoDeployListener deployListener) {
		deployInputStream(filename, inputStream, "8", null, deployListener, false);
	}

	public void deployInputStream(String filename, InputStream inputStream, String encodingFormat,
			IngenicoDeployListener deployListener) {
		deployInputStream(filename, inputStream, encodingFormat, null, deployListener, false);
	}

	public void deployInputStream(String filename, InputStream inputStream, Boolean unpack, IngenicoDeployListener deployListener) {
		deployInputStream(filename, inputStream, "8", unpack, deployListener, false);
	}

	public void deployInputStream(String filename, InputStream inputStream, String encodingFormat, Boolean unpack,
			IngenicoDeployListener deployListener) {
		deployInputStream(filename, inputStream, encodingFormat, unpack, deployListener, false);
	}

	/**
	 * Copies the stream to a temp file and deploys that file under the given device file name. A
	 * temp-file failure throws a wrapper exception that names the file. Only wrapper exceptions
	 * are logged here, but every exit path, including other runtime exceptions, reaches finally
	 * and deletes the temp file.
	 */
	public void deployInputStream(String filename, InputStream inputStream, String encodingFormat, Boolean unpack,
			IngenicoDeployListener deployListener, Boolean shouldUseShortFileName) {
		File tempFile;
		try {
			tempFile = TempFileUtil.saveStreamToFile(inputStream, true, shouldUseShortFileName);
		} catch (IOException e) {
			String msg = String.format("deployInputStream couldn't create temp file - %s (%s)", filename, e.getMessage());
			throw new IngenicoRbaWrapperException(msg);
		}
		try {
			IngenicoDeployUtil.deployFileWithEncoding(tempFile, filename, encodingFormat, true, unpack, deployListener);
		} catch (IngenicoRbaWrapperException e) {
			commerceLogger.error("Error attempting to deploy input stream: {} ({})", filename, e);
			throw e;
		} finally {
			if (tempFile != null) {
				tempFile.delete();
			}
		}
	}

	/*
	 * Note that this will REPLACE an existing file without comment.
	 */
	public boolean deployResourceFile(String cardReaderModel, ECLCountryCode terminalCountyCode, String filename,
			String encodingFormat, boolean doFast, Boolean unpack, IngenicoDeployListener deployListener) throws IngenicoRbaWrapperException {
		// terminalCountyCode must be non-null, because name() is called for this log line before
		// anything else runs.
		commerceLogger.info("Preparing to deploy resource file: {} / {} / {}", new Object[] { cardReaderModel, terminalCountyCode.name(), filename });
		File tempResourceFile = null;
		boolean ret;
		try {
			// The loader returns a temporary copy of the bundle file; finally deletes it on both
			// success and failure.
			tempResourceFile = resolveResourceFile(cardReaderModel, terminalCountyCode, filename);
			// A false return is logged and passed back to the caller, while a wrapper exception is
			// logged and rethrown.
			ret = IngenicoDeployUtil.deployFileWithEncoding(tempResourceFile, filename, encodingFormat, doFast, unpack, deployListener);
			if (ret) {
				commerceLogger.info("Successfully deployed resource file: {} / {} / {}",
						new Object[] { cardReaderModel, terminalCountyCode.name(), filename });
			} else {
				commerceLogger.info("failed to deploy resource file: {} / {} / {}",
						new Object[] { cardReaderModel, terminalCountyCode.name(), filename });
			}
		} catch (IngenicoRbaWrapperException e) {
			commerceLogger.error("Error attempting to deploy: {} / {} / {} ({})", new Object[] { cardReaderModel,
					terminalCountyCode.name(), filename, e });
			throw e;
		} finally {
			if (tempResourceFile != null) {
				tempResourceFile.delete();
			}
		}
		return ret;
	}

	/**
	 * Specifically intended for dynamic generation and deployment of .pbt files.
	 *
	 * @param filename      File name.
	 * @param configuration Final object populated for conversion with toString().
	 */
	public boolean deployPBTFile(String filename, PBTConfiguration configuration, IngenicoDeployListener deployListener) {
		// Checks the size of the generated text before deploying. For example, 4096 characters are
		// allowed and 4097 are rejected with false, without contacting the device. A wrapper
		// exception during the deploy is logged and also reported as false.
		boolean ret = false;
		// Final check on size before deploy.
		String fileContents = configuration.toString();
		if (fileContents.length() > maxPbtFileSize) {
			commerceLogger.error("PBT file contents exceed the max size ({}B)...", maxPbtFileSize);
			return false;
		}
		try {
			ret = IngenicoDeployUtil.deployPBTFile(filename, fileContents, deployListener);
		} catch (IngenicoRbaWrapperException e) {
			commerceLogger.error("Could not deploy: {}", filename);
		}
		return ret;
	}

	/**
	 * A wrapper exception from activation is logged and reported as false, so callers see a
	 * boolean only.
	 */
	public boolean activateFile(String filename, IngenicoActivateFileListener activateFileListener) {
		boolean ret = false;
		try {
			ret = IngenicoDeployUtil.activateDeployedFile(filename, activateFileListener);
		} catch (IngenicoRbaWrapperException e) {
			commerceLogger.error("Could not deploy: {}", filename);
		}
		return ret;
	}

	/**
	 * Returns the file of the first patch entry whose version matches exactly, or null when none
	 * matches. cardReaderBundleManifest must already be loaded.
	 */
	public String getFirmwarePatchFile(String firmwareVersion) {
		for (IngenicoFirmwarePatchItem item : cardReaderBundleManifest.getFirmwarePatchFiles()) {
			if (item.getForVersion().equals(firmwareVersion)) {
				return item.getFile();
			}
		}
		return null;
	}

	private InputStream openManifestStream() throws IngenicoRbaWrapperException {
		return getCardReaderBundleFileInputStream("manifest.json");
	}

	/**
	 * Resolves the file for the current cardReaderModel and terminal country, so both should be
	 * set before this is called.
	 */
	public InputStream getCardReaderBundleFileInputStream(String filename) throws IngenicoRbaWrapperException {
		return fileAccessManager.getBundleFileInputStream(getCardReaderModel(), getTerminalCountryCode(), filename);
	}

	// Return a temporary copied File. You must delete this when you're done with
	// it.
	private File resolveResourceFile(String cardReaderModel, ECLCountryCode terminalCountryCode, String filename)
			throws IngenicoRbaWrapperException {
		return fileAccessManager.getBundleTempFile(cardReaderModel, terminalCountryCode, filename);
	}

	/**
	 * Rebuilds the cached configuration from the device: languages come from terminal variables,
	 * and the rest comes from one batched parameter read. A fresh configuration is built and
	 * installed, and then country-specific extras are read into the installed copy.
	 */
	protected void retrieveTerminalConfigurationFromDevice(IngenicoRbaWrapper theWrapper) {
		commerceLogger.debug("IngenicoConfigurationHelper::retrieveTerminalConfigurationFromDevice");
		ECLLanguageCode terminalDefaultLanguage = IngenicoTerminalVariables.getDefaultLanguage(theWrapper);
		ECLLanguageCode terminalCurrentLanguage = IngenicoTerminalVariables.getCurrentLanguage(theWrapper);
		EnumSet<IngenicoConfigurationParameterType> parameterTypes = EnumSet.of(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_COUNTRY,
				IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_SUPPORTED_LANGUAGES_COUNT,
				IngenicoConfigurationParameterType.CUSTOM_GROUP_EMV_KEY_DATE,
				IngenicoConfigurationParameterType.CUSTOM_GROUP_SUPPORTED_LANGUAGES,
				IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE,
				IngenicoConfigurationParameterType.CUSTOM_GROUP_INGENICO_FIRMWARE_VERSION);
		IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
		// The reboot time is requested only on V4 devices, which is why it is later checked with
		// containsKey.
		if ((deviceInformation != null) && deviceInformation.isV4Device()) {
			parameterTypes.add(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_DAILY_REBOOT_TIME);
		}
		Map<IngenicoConfigurationParameterType, String> configParameters = readConfigurationParameters(theWrapper, parameterTypes);
		ECLCountryCode terminalCountry = ECLCountryCode.UNKNOWN;
		ECLCurrencyCode terminalCurrency = ECLCurrencyCode.UNKNOWN;
		String deviceCountry = configParameters.get(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_COUNTRY);
		if (deviceCountry != null) {
			// The device may report the country as a code or as a digit. Any other value leaves
			// both country and currency UNKNOWN, which skips the country extras below and makes
			// deployManifestFiles refuse to deploy.
			switch(deviceCountry) {
			case "US":
			case "0":
				terminalCountry = ECLCountryCode.US;
				terminalCurrency = ECLCurrencyCode.USD;
				break;
			case "CA":
			case "1":
				terminalCountry = ECLCountryCode.CA;
				terminalCurrency = ECLCurrencyCode.CAD;
				break;
			}
		}
		IngenicoTerminalConfiguration localTerminalConfiguration = new IngenicoTerminalConfiguration(
				terminalDefaultLanguage, terminalCurrentLanguage, terminalCountry, terminalCurrency, null);
		String emvKeyDate = configParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_EMV_KEY_DATE);
		// Blank device values are cached as null, so getEmvKeyDate treats them as not yet known.
		localTerminalConfiguration.setEmvKeyDate(sanitizeConfigurationParameterValue(emvKeyDate, null));
		String ingenicoFirmwareVersion = configParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_INGENICO_FIRMWARE_VERSION);
		localTerminalConfiguration.setIngenicoFirmwareVersion(sanitizeConfigurationParameterValue(ingenicoFirmwareVersion, null));
		List<ECLLanguageCode> supportedLanguages = parseSupportedLanguages(configParameters
				.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_SUPPORTED_LANGUAGES));
		// The count is derived from the parsed list: two or more languages give 3, and one, none
		// or a null list gives 1.
		int supportedLanguagesCount = (supportedLanguages != null && supportedLanguages.size() > 1) ? 3 : 1;
		commerceLogger.debug("IngenicoConfigurationHelper::retrieveTerminalConfigurationFromDevice - supported language count = "
				+ supportedLanguagesCount);
		localTerminalConfiguration.setSupportedLanguages(supportedLanguages, supportedLanguagesCount);

		// containsKey is used rather than a null check, because the reboot time is in the map only
		// when it was requested and returned.
		if (configParameters.containsKey(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_DAILY_REBOOT_TIME)) {
			String terminalDailyRebootTime = configParameters.get(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_DAILY_REBOOT_TIME);
			localTerminalConfiguration.setCardReaderDailyRebootTime(terminalDailyRebootTime);
		}

		/*
		 * Call getTerminalCapabilitiesBaseline(theWrapper, true) to read the current
		 * value from the device.
		 */
		localTerminalConfiguration.setTerminalCapabilitiesBaseline(getTerminalCapabilitiesBaselineFromDeviceHexString(
				configParameters.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE)));

		// setTerminalConfiguration installs the local object through the copy constructor, so
		// every update below has to go through the terminalConfiguration field, not
		// localTerminalConfiguration.
		setTerminalConfiguration(localTerminalConfiguration);

		commerceLogger
				.debug("IngenicoConfigurationHelper::retrieveTerminalConfigurationFromDevice - getting configuration for {}", terminalCountry);

		// For US terminals, debit network preferences for five brands are read in one batch. For
		// CA terminals, the PIN encryption method is read. Other countries add nothing.
		switch (terminalCountry) {
		case US:
			Map<IngenicoConfigurationParameterType, String> parameters = readConfigurationParameters(theWrapper,
					EnumSet.of(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_MASTERCARD,
							IngenicoConfigurationParameterType.EMV_BRAND_GROUP_VISA,
							IngenicoConfigurationParameterType.EMV_BRAND_GROUP_DISCOVER,
							IngenicoConfigurationParameterType.EMV_BRAND_GROUP_AMEX,
							IngenicoConfigurationParameterType.EMV_BRAND_GROUP_UPI));
			ECLDebitNetworkChoice mastercardChoice = parseDebitNetworkChoice(
					parameters.get(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_MASTERCARD));
			terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.MASTERCARD, mastercardChoice);
			ECLDebitNetworkChoice visaChoice = parseDebitNetworkChoice(
					parameters.get(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_VISA));
			terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.VISA, visaChoice);
			ECLDebitNetworkChoice discoverChoice = parseDebitNetworkChoice(
					parameters.get(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_DISCOVER));
			terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.DISCOVER, discoverChoice);
			ECLDebitNetworkChoice amexChoice = parseDebitNetworkChoice(
					parameters.get(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_AMEX));
			terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.AMERICAN_EXPRESS, amexChoice);
			ECLDebitNetworkChoice upiChoice = parseDebitNetworkChoice(
					parameters.get(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_UPI));
			// The UPI parameter is stored under the CUP card brand.
			terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.CUP, upiChoice);
			break;
		case CA:
			terminalConfiguration.setPinEncryptionMethod(parsePinEncryptionMethod(
					readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.PIN_GROUP_ENCRYPTION_METHOD)));
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the time difference that DateUtils computes from the device's HHmmss clock and the
	 * given offset. If parsing fails or a null shows up, the cached difference is left unchanged.
	 */
	void retrieveTimeDiffMillis(IngenicoRbaWrapper theWrapper, String timezoneOffsetOnDevice) {
		String currentTimeOnDevice = IngenicoTerminalVariables.getTerminalTime(theWrapper);
		try {
			long timeDiff = DateUtils.timeDifferenceFromNow(currentTimeOnDevice, "HHmmss", timezoneOffsetOnDevice);
			terminalConfiguration.setTimeDiffMillis(timeDiff);
		} catch (final ParseException | NullPointerException e) {
			commerceLogger.debug("retrieveTimeDiffMillis :: Failed to parse time difference; default to 0");
		}
	}

	/**
	 * Runs only on V4 devices. Re-applies the reboot time saved in the custom group, or "0400"
	 * when none is saved. persist is always false, and a parse failure leaves the reboot time as
	 * it was.
	 */
	private void setDailyRebootTimeIfNotAlreadySet(IngenicoRbaWrapper theWrapper, boolean sendOfflineMessageBeforeWrite) {
		IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
		if ((deviceInformation != null) && deviceInformation.isV4Device()) {
			String savedDailyRebootTime = readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_DAILY_REBOOT);
			if (StringUtil.isNotBlank(savedDailyRebootTime)) {
				try {
					setDailyRebootTime(theWrapper, savedDailyRebootTime, sendOfflineMessageBeforeWrite, false);
				} catch (final ParseException e) {
					commerceLogger.debug("setDailyRebootTimeIfNotAlreadySet :: Failed to parse time; reboot time not changed");
				}
			} else {
				// No saved reboot time: fall back to the default.
				try {
					setDailyRebootTime(theWrapper, "0400", sendOfflineMessageBeforeWrite, false);
				} catch (final ParseException e) {
					commerceLogger.debug("setDailyRebootTimeIfNotAlreadySet :: Failed to parse time; reboot time not changed");
				}
			}
		}
	}

	/**
	 * @param wantedRebootTime military time such as 2155
	 * @return true if reboot needed, false if not
	 */
	boolean setDailyRebootTime(IngenicoRbaWrapper theWrapper, String wantedRebootTime, boolean sendOfflineMessageBeforeWrite, boolean persist)
			throws ParseException {
		// wantedRebootTime must be non-null. The main-flow value is written only when it differs
		// from the cached one, and a null cache always counts as different. The custom copy is
		// always written, but its persist is suppressed when a reboot is needed. For example,
		// cached "0400" and wanted "2155" write both and return true, while wanted "0400" writes
		// only the custom copy and returns false.
		boolean needsReboot = false;
		if (!wantedRebootTime.equals(terminalConfiguration.getCardReaderDailyRebootTime())) {
			writeConfigurationParameter(theWrapper,
					IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_DAILY_REBOOT_TIME, wantedRebootTime,
					sendOfflineMessageBeforeWrite, false);
			needsReboot = true;
		}

		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_DAILY_REBOOT, wantedRebootTime, sendOfflineMessageBeforeWrite, persist && !needsReboot);
		return needsReboot;
	}

	/**
	 * Check to see if we need to update the time zone, and update it on the device
	 * if so.
	 *
	 * @param eclTimeZone current app's time zone
	 * @throws ParseException
	 */
	void updateTimeZone(IngenicoRbaWrapper theWrapper, ECLTimeZone eclTimeZone) throws ParseException {
		// A blank device value is replaced by the host's default zone ID and marked for saving, so
		// the device always ends up with an ID stored.
		String timezoneOffsetOnDevice = getTimeZoneOffsetFromUTC(theWrapper);
		boolean persistTimezone = false;
		if (ECLStringUtil.isNullOrEmpty(timezoneOffsetOnDevice, true)) {
			timezoneOffsetOnDevice = Calendar.getInstance().getTimeZone().getID();
			persistTimezone = true;
		}
		// The comparison ignores case. When the IDs differ, the device date (MMddyy) and time
		// (HHmmss) are set to the current instant in the app's zone, and the app's ID is saved.
		if (timezoneOffsetOnDevice.compareToIgnoreCase(eclTimeZone.getId()) != 0) {
			timezoneOffsetOnDevice = eclTimeZone.getId();
			TimeZone tz = TimeZone.getTimeZone(eclTimeZone.getId());
			Date date = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
			simpleDateFormat.setTimeZone(tz);
			String dateString = simpleDateFormat.format(date);
			SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HHmmss");
			simpleTimeFormat.setTimeZone(tz);
			String timeString = simpleTimeFormat.format(date);
			commerceLogger.debug("IngenicoConfigurationHelper.updateTimeZone set date: " + dateString);
			IngenicoTerminalVariables.setVariable(theWrapper, IngenicoTerminalVariables.IngenicoVariable.TERMINAL_DATE, dateString);
			commerceLogger.debug("IngenicoConfigurationHelper.updateTimeZone set time: " + timeString);
			IngenicoTerminalVariables.setVariable(theWrapper, IngenicoTerminalVariables.IngenicoVariable.TERMINAL_TIME, timeString);
			persistTimezone = true;
		} else {
			commerceLogger.debug("IngenicoConfigurationHelper.updateTimeZone time zone is already up-to-date");
		}
		// When the host zone filled a blank value and already matched the app zone, only the ID is
		// saved and the device clock is left as it is.
		if (persistTimezone) {
			// This also patches the wrapper's cached device information with the saved ID.
			setTimezoneOffsetFromUTC(theWrapper, timezoneOffsetOnDevice, true);
		}
	}

	/**
	 * Always reads the device; this does not consult the cached reboot time.
	 */
	String getDailyRebootTime(IngenicoRbaWrapper theWrapper) {
		return readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_DAILY_REBOOT_TIME);
	}

	public void setUseUtf8Encoding(IngenicoRbaWrapper theWrapper, boolean useUtf8Encoding) {
		// TODO: What to do when this fails?
		writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_USE_UTF8_ENCODING,
				useUtf8Encoding ? "1" : "0", false, false);

		// Optimization: Update cached value.
		IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
		if (deviceInformation != null) {
			deviceInformation.setIsUtf8EncodingEnabled(useUtf8Encoding);
		}
	}

	/**
	 * Writes "1" only when the device holds something else. This overload sends the offline
	 * message first and then persists.
	 */
	void ensureHardwareReference(IngenicoRbaWrapper theWrapper) {
		String hardwareReference = readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.COMPAT_GROUP_HARDWARE_REFERENCE);
		if (!"1".equals(hardwareReference)) {
			writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.COMPAT_GROUP_HARDWARE_REFERENCE, "1", true);
		}
	}

	/**
	 * A missing value reaches Integer.parseInt as null, which throws NumberFormatException just
	 * like non-numeric text, so both cases give UNSET.
	 */
	public ECLVolumeLevel getCardReaderVolume(IngenicoRbaWrapper theWrapper) {
		try {
			String cardReaderVolume = readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_VOLUME);
			int currentVolume = Integer.parseInt(cardReaderVolume);
			return toVolumeLevel(currentVolume);
		} catch (NumberFormatException nfe) {
			commerceLogger.error("Exception parsing card reader volume: {}", nfe.getMessage());
			return ECLVolumeLevel.UNSET;
		}
	}

	/**
	 * Compares levels, not raw numbers, so a device value of 5 reads as MEDIUM and a request for
	 * MEDIUM leaves it alone. An unreadable current volume reads as UNSET, which differs from any
	 * real level, so a write follows.
	 */
	void setCardReaderVolume(IngenicoRbaWrapper theWrapper, ECLVolumeLevel volume) {
		ECLVolumeLevel currentVolume = getCardReaderVolume(theWrapper);
		if (volume != currentVolume) {
			writeConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_VOLUME,
					Integer.toString(toVolumeSetting(volume)), true);
		}
	}

	/**
	 * Each level maps to the top of its band in toVolumeLevel, so writing a level and reading it
	 * back gives the same level. For example, LOW writes 3, which reads back as LOW. UNSET and any
	 * other level write 25.
	 */
	private int toVolumeSetting(ECLVolumeLevel volumeLevel) {
		if (volumeLevel == ECLVolumeLevel.SILENT) {
			return 0;
		}
		if (volumeLevel == ECLVolumeLevel.LOW) {
			return 3;
		}
		if (volumeLevel == ECLVolumeLevel.MEDIUM) {
			return 10;
		}
		if (volumeLevel == ECLVolumeLevel.HIGH) {
			return 25;
		}
		if (volumeLevel == ECLVolumeLevel.MAX) {
			return 100;
		}
		return 25; // < We'll default to high if the state is somehow indeterminate.
	}

	/**
	 * The bands are 0, 1-3, 4-10, 11-25 and 26-100. For example, 50 gives MAX. A negative value or
	 * one above 100 falls through to HIGH.
	 */
	private ECLVolumeLevel toVolumeLevel(int volume) {
		if (volume == 0) {
			return ECLVolumeLevel.SILENT;
		}
		if ((volume > 0) && (volume <= 3)) {
			return ECLVolumeLevel.LOW;
		}
		if ((volume > 3) && (volume <= 10)) {
			return ECLVolumeLevel.MEDIUM;
		}
		if ((volume > 10) && (volume <= 25)) {
			return ECLVolumeLevel.HIGH;
		}
		if ((volume > 25) && (volume <= 100)) {
			return ECLVolumeLevel.MAX;
		}
		// Default in the case of an errant volume level.
		return ECLVolumeLevel.HIGH;
	}

	public boolean doesDeviceRequireInPosConfirmation() {
		return (cardReaderModel != null) && (cardReaderModel.compareToIgnoreCase(s3000Model) == 0);
	}

	/**
	 * Only "0", "1" and "2" map to a choice; null, empty or any other value gives UNSET.
	 */
	private ECLDebitNetworkChoice parseDebitNetworkChoice(String settingValue) {
		if ((settingValue != null) && !settingValue.isEmpty()) {
			switch (settingValue) {
			case "0":
				return ECLDebitNetworkChoice.NO_PREFERENCE;
			case "1":
				return ECLDebitNetworkChoice.US_COMMON_DEBIT;
			case "2":
				return ECLDebitNetworkChoice.GLOBAL_NETWORK;
			}
		}
		return ECLDebitNetworkChoice.UNSET;
	}

	/**
	 * Only "1" gives DUKPT. Every other value, including null and empty, gives MasterSession, so
	 * this never returns Unset.
	 */
	private static PinEncryptionMethod parsePinEncryptionMethod(String settingValue) {
		if ((settingValue != null) && !settingValue.isEmpty()) {
			switch (settingValue) {
			case "1":
				return PinEncryptionMethod.DUKPT;
			default:
				return PinEncryptionMethod.MasterSession;
			}
		}
		return PinEncryptionMethod.MasterSession;
	}

	public ECLTrackDataFormat retrieveTrackDataFormat(IngenicoRbaWrapper theWrapper) {
		String encryptionMethod = readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.SECURITY_GROUP_ENCRYPTION_METHOD);
		return convertTrackDataFormatFromEncryptionMethod(encryptionMethod);
	}

	/**
	 * The value is trimmed before matching. For example, " 19 " gives the SDE format and "2" gives
	 * FPE, while blank or any other value gives the generic RBA track format.
	 */
	public ECLTrackDataFormat convertTrackDataFormatFromEncryptionMethod(String encryptionMethod) {
		if (!ECLStringUtil.isNullOrEmpty(encryptionMethod, true)) {
			String trimmedEncryptionMethod = encryptionMethod.trim();
			if ("19".equals(trimmedEncryptionMethod)) {
				return ECLTrackDataFormat.INGENICO_ON_GUARD_SDE;
			}
			if ("2".equals(trimmedEncryptionMethod)) {
				return ECLTrackDataFormat.INGENICO_ON_GUARD_FPE;
			}
		}
		return ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC;
	}

	/**
	 * Null or non-numeric input makes Integer.parseInt throw NumberFormatException, which is
	 * logged and gives 1.
	 */
	private int parseSupportedLanguagesCount(String supportedLanguagesCount) {
		int ret = 1;
		try {
			ret = Integer.parseInt(supportedLanguagesCount);
		} catch (NumberFormatException e) {
			commerceLogger.debug("Failed to get a valid value for the number of supported languages: "
					+ supportedLanguagesCount + "; defaulting to 1");
		}
		return ret;
	}

	private List<ECLLanguageCode> parseSupportedLanguages(String supportedLanguages) {
		return ECLLanguageCode.getLanguageCodesFromString(supportedLanguages, ",");
	}

	/**
	 * supportedLanguages must be non-null. The count and the list are written in one batch, and
	 * the cache is then updated from the manifest values whatever the write status was. A
	 * non-numeric count is cached as 1.
	 */
	private void writeSupportedLanguages(IngenicoRbaWrapper theWrapper, IngenicoSupportedLanguages supportedLanguages, boolean sendOfflineMessageBeforeWrite, boolean persist) {
		List<IngenicoConfigurationParameter> langParams = new ArrayList<>();
		langParams.add(new IngenicoConfigurationParameter(
				IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_SUPPORTED_LANGUAGES_COUNT,
				supportedLanguages.getCount()));
		langParams.add(new IngenicoConfigurationParameter(
				IngenicoConfigurationParameterType.CUSTOM_GROUP_SUPPORTED_LANGUAGES,
				supportedLanguages.getData()));
		writeConfigurationParameters(theWrapper, sendOfflineMessageBeforeWrite, langParams, persist);
		List<ECLLanguageCode> languages = ECLLanguageCode.getLanguageCodesFromString(supportedLanguages.getData(), ",");
		int count;
		try {
			count = Integer.parseInt(supportedLanguages.getCount());
		} catch (NumberFormatException e) {
			commerceLogger.debug("Failed to set a valid value for the number of supported languages: " + supportedLanguages.getCount() + "; defaulting to 1");
			count = 1;
		}
		terminalConfiguration.setSupportedLanguages(languages, count);
	}

	/**
	 * Returns the live cached object, not a copy, so changes made by a caller alter the cache
	 * directly.
	 */
	public IngenicoTerminalConfiguration getTerminalConfiguration() {
		return terminalConfiguration;
	}

	public IngenicoTerminalConfiguration getServerTerminalConfiguration() {
		return serverTerminalConfiguration;
	}

	/**
	 * Reads from the cache only; nothing here falls back to the device.
	 */
	public int getSupportedLanguagesCount() {
		return terminalConfiguration.getSupportedLanguagesCount();
	}

	/**
	 * Wraps the caller's listener so the stored PIN key tracks the outcome. Start clears the key,
	 * and success stores the key from the request. A LoadFailure stores it too and reports
	 * success, while any other failure clears it and passes the error on.
	 */
	public void loadPinSessionKey(IngenicoRbaWrapper theWrapper, IngenicoPinSessionKeyLoadRequest request, final IngenicoPinSessionKeyLoadOperationListener listener) {
		IngenicoOperation ingenicoOperation = new IngenicoOperation(theWrapper);
		IngenicoPinSessionKeyLoadOperationListener internalListener = new IngenicoPinSessionKeyLoadOperationListener() {
			@Override
			public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
				// A LoadFailure is still treated as a successfully loaded session key.
				if (ingenicoRbaWrapperError == IngenicoRbaWrapperError.PinSecurityError.LoadFailure) {
					setPinSessionKey(request.getSessionKey());
					listener.onPinSessionKeyLoadSuccess();
				}
				else {
					clearPinSessionKey();
					listener.onPinSessionKeyLoadFailure(ingenicoRbaWrapperError);
				}
			}

			@Override
			public void onPinSessionKeyLoadStarted() {
				clearPinSessionKey();
				listener.onPinSessionKeyLoadStarted();
			}

			@Override
			public void onPinSessionKeyLoadSuccess() {
				// The key comes from the request rather than from the device, so the stored value
				// is whatever the caller supplied.
				setPinSessionKey(request.getSessionKey());
				listener.onPinSessionKeyLoadSuccess();
			}
		};
		// The device operation drives the callbacks of the internal listener above.
		ingenicoOperation.startPinSessionKeyLoad(request, internalListener);
	}

	public void loadMacSessionKey(IngenicoRbaWrapper theWrapper, IngenicoMacSessionKeyLoadRequest request, final IngenicoMacSessionKeyLoadOperationListener listener) {
		// The MAC session key is only stored locally; no device operation is performed.
		final IngenicoMacSessionKeyLoadOperationListener internalListener = new IngenicoMacSessionKeyLoadOperationListener() {
			@Override
			public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
				clearMacSessionKey();
				listener.onMacSessionKeyLoadFailure(ingenicoRbaWrapperError);
			}

			@Override
			public void onMacSessionKeyLoadStarted() {
				clearMacSessionKey();
				listener.onMacSessionKeyLoadStarted();
			}

			@Override
			public void onMacSessionKeyLoadSuccess() {
				setMacSessionKey(request.getSessionKey());
				listener.onMacSessionKeyLoadSuccess();
			}
		};
		// Start always fires first and clears any previous key, and then exactly one of success or
		// failure follows, synchronously. A null request or a blank key fails with
		// InvalidOperationParameters.
		internalListener.onMacSessionKeyLoadStarted();
		if ((request != null) && StringUtil.isNotBlank(request.getSessionKey())) {
			internalListener.onMacSessionKeyLoadSuccess();
		} else {
			internalListener.onMacSessionKeyLoadFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
		}
	}

	/**
	 * request must be non-null. The MAC key is loaded first, and the PIN load starts only from the
	 * MAC success callback. A failure at either stage clears both keys and notifies the caller and
	 * then every registered internal listener. Success notifies the caller first and then the
	 * internal listeners.
	 */
	public void loadSessionKeys(IngenicoRbaWrapper theWrapper, IngenicoSessionKeysLoadRequest request, IngenicoSessionKeysLoadOperationListener listener) {
		final IngenicoSessionKeysLoadOperationListener internalListener = new IngenicoSessionKeysLoadOperationListener() {
			@Override
			public void onSessionKeysLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
				clearSessionKeys();
				listener.onSessionKeysLoadFailure(ingenicoRbaWrapperError);
				// A snapshot is taken under the lock, so registered listeners can add or remove
				// themselves while being notified without disturbing the loop.
				final List<IngenicoSessionKeysLoadOperationListener> copy;
				synchronized (internalSessionKeysListeners) {
					copy = new ArrayList<>(internalSessionKeysListeners);
				}
				// The loop variable shadows the caller's listener parameter, so inside the loop
				// "listener" means each registered internal listener.
				for (final IngenicoSessionKeysLoadOperationListener listener : copy) {
					listener.onSessionKeysLoadFailure(ingenicoRbaWrapperError);
				}
			}

			@Override
			public void onSessionKeysLoadStarted() {
				listener.onSessionKeysLoadStarted();
			}

			@Override
			public void onSessionKeysLoadSuccess() {
				listener.onSessionKeysLoadSuccess();

				/*
				 * We need to handle the fact that the listeners might be removed while they are
				 * being iterated. ConcurrentModificationException prevention.
				 */
				final List<IngenicoSessionKeysLoadOperationListener> copy = new ArrayList<>(internalSessionKeysListeners);
				for (final IngenicoSessionKeysLoadOperationListener listener : copy) {
					listener.onSessionKeysLoadSuccess();
				}
			}

			@Override
			public void onMacSessionKeyLoadStarted() {
				listener.onMacSessionKeyLoadStarted();
			}

			@Override
			public void onMacSessionKeyLoadSuccess() {
				listener.onMacSessionKeyLoadSuccess();
			}

			@Override
			public void onPinSessionKeyLoadStarted() {
				listener.onPinSessionKeyLoadStarted();
			}

			@Override
			public void onPinSessionKeyLoadSuccess() {
				listener.onPinSessionKeyLoadSuccess();
			}
		};

		// The MAC request is built from the combined request, and loadMacSessionKey validates it.
		final IngenicoMacSessionKeyLoadRequest macRequest = new IngenicoMacSessionKeyLoadRequest(request.getMacSessionKey());
		loadMacSessionKey(theWrapper, macRequest, new IngenicoMacSessionKeyLoadOperationListener() {
			@Override
			public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
				internalListener.onSessionKeysLoadFailure(ingenicoRbaWrapperError);
			}

			@Override
			public void onMacSessionKeyLoadStarted() {
				internalListener.onMacSessionKeyLoadStarted();
			}

			@Override
			public void onMacSessionKeyLoadSuccess() {
				internalListener.onMacSessionKeyLoadSuccess();
				// Building and starting the PIN request inside the MAC success callback is what
				// orders the two loads.
				IngenicoPinSessionKeyLoadRequest pinRequest = new IngenicoPinSessionKeyLoadRequest(request.getPinSessionKey());
				loadPinSessionKey(theWrapper, pinRequest, new IngenicoPinSessionKeyLoadOperationListener() {
					@Override
					public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
						internalListener.onSessionKeysLoadFailure(ingenicoRbaWrapperError);
					}

					@Override
					public void onPinSessionKeyLoadStarted() {
						internalListener.onPinSessionKeyLoadStarted();
					}

					@Override
					public void onPinSessionKeyLoadSuccess() {
						// PIN success is reported first, and then the overall success that also
						// reaches the internal listeners.
						internalListener.onPinSessionKeyLoadSuccess();
						internalListener.onSessionKeysLoadSuccess();
					}
				});
			}
		});
	}

	/**
	 * Each accessor below reads under its own lock, so it sees a flag and key pair that a setter
	 * or clear wrote together.
	 */
	public boolean isPinSessionKeyLoaded() {
		synchronized(pinSessionKeyLock) {
			return pinSessionKeyLoaded;
		}
	}

	public boolean isMacSessionKeyLoaded() {
		synchronized(macSessionKeyLock) {
			return macSessionKeyLoaded;
		}
	}

	public String getPinSessionKey() {
		synchronized(pinSessionKeyLock) {
			return pinSessionKey;
		}
	}

	public String getMacSessionKey() {
		synchronized(macSessionKeyLock) {
			return macSessionKey;
		}
	}

	private void clearPinSessionKey() {
		synchronized(pinSessionKeyLock) {
			pinSessionKeyLoaded = false;
			pinSessionKey = null;
		}
	}

	private void clearMacSessionKey() {
		synchronized(macSessionKeyLock) {
			macSessionKeyLoaded = false;
			macSessionKey = null;
		}
	}

	/**
	 * Marks the key as loaded whatever the value is, including null, because the PIN key from the
	 * request is never validated here.
	 */
	private void setPinSessionKey(String value) {
		synchronized(pinSessionKeyLock) {
			pinSessionKeyLoaded = true;
			pinSessionKey = value;
		}
	}

	private void setMacSessionKey(String value) {
		synchronized(macSessionKeyLock) {
			macSessionKeyLoaded = true;
			macSessionKey = value;
		}
	}

	/**
	 * Each key is cleared under its own lock, so the pair is not cleared as one atomic step.
	 */
	public void clearSessionKeys() {
		clearPinSessionKey();
		clearMacSessionKey();
	}

	public String getCardReaderModel() {
		return cardReaderModel;
	}

	public void setCardReaderModel(String cardReaderModel) {
		this.cardReaderModel = cardReaderModel;
	}

	/**
	 * Returns UNSET only when there is no configuration object; otherwise it returns the cached
	 * country, which may itself be null.
	 */
	public ECLCountryCode getTerminalCountryCode() {
		return (terminalConfiguration != null) ? terminalConfiguration.getCountryCode() : ECLCountryCode.UNSET;
	}

	public PinEncryptionMethod getTerminalPinEncryptionMethod() {
		return (terminalConfiguration != null) ? terminalConfiguration.getPinEncryptionMethod()
				: PinEncryptionMethod.Unset;
	}

	public void setIngenicoRbaWrapperUpdateListener(IngenicoRbaWrapperUpdateListener ingenicoRbaWrapperUpdateListener) {
		this.ingenicoRbaWrapperUpdateListener = ingenicoRbaWrapperUpdateListener;
	}

	/**
	 * Duplicates, as judged by equals, are ignored, so each listener is notified at most once per
	 * load.
	 */
	public void addInternalSessionKeysLoadOperationListener(IngenicoSessionKeysLoadOperationListener listener) {
		synchronized(internalSessionKeysListeners) {
			if (!internalSessionKeysListeners.contains(listener)) {
				internalSessionKeysListeners.add(listener);
			}
		}
	}

	public void removeInternalSessionKeysLoadOperationListener(IngenicoSessionKeysLoadOperationListener listener) {
		synchronized(internalSessionKeysListeners) {
			internalSessionKeysListeners.remove(listener);
		}
	}

	/**
	 * Counts four models as touch devices: isc250, l3600ts, l5000 and dx8000.
	 */
	public boolean isTouchDevice() {
		return (cardReaderModel != null)
				&& ((cardReaderModel.compareToIgnoreCase(isc250Model) == 0)
						|| (cardReaderModel.compareToIgnoreCase(l3600tsModel) == 0)
						|| (cardReaderModel.compareToIgnoreCase(l5000Model) == 0)
						|| (cardReaderModel.compareToIgnoreCase(dx8000Model) == 0));
	}

	/**
	 * A narrower touch group that matches only l3600ts and l5000.
	 */
	public boolean isTouchUppDevice() {
		return (cardReaderModel != null)
				&& ((cardReaderModel.compareToIgnoreCase(l3600tsModel) == 0)
						|| (cardReaderModel.compareToIgnoreCase(l5000Model) == 0));
	}

	/**
	 * Uses the cached baseline when present. UNKNOWN is returned only when no baseline could be
	 * parsed.
	 */
	public ECLTriState doesDeviceSupportPinCvm(IngenicoRbaWrapper theWrapper) {
		IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline =
				getTerminalCapabilitiesBaseline(theWrapper, false);
		if (terminalCapabilitiesBaseline != null) {
			return terminalCapabilitiesBaseline.supportsPinCvm();
		}
		return ECLTriState.UNKNOWN;
	}

	public ECLTriState doesDeviceSupportSignatureCvm(IngenicoRbaWrapper theWrapper) {
		IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline =
				getTerminalCapabilitiesBaseline(theWrapper, false);
		if (terminalCapabilitiesBaseline != null) {
			return terminalCapabilitiesBaseline.supportsSignatureCvm();
		}
		return ECLTriState.UNKNOWN;
	}

	/**
	 * Loads the manifest lazily on the first call; a read failure throws from
	 * getCardReaderBundleManifest instead of giving UNKNOWN.
	 */
	public ECLTerminalDeviceType getTerminalDeviceType() {
		if (cardReaderBundleManifest == null) {
			getCardReaderBundleManifest();
		}
		if (cardReaderBundleManifest != null) {
			return ECLTerminalDeviceType.lookupByName(cardReaderBundleManifest.getTerminalDeviceType());
		}
		return ECLTerminalDeviceType.UNKNOWN;
	}

	public boolean isUnattendedDevice() {
		// Goes through getTerminalDeviceType, so it may load the manifest, and a read failure
		// propagates from here.
		return ECLTerminalDeviceType.isUnattended(getTerminalDeviceType());
	}

	public boolean isAxiumDevice() {
		return (cardReaderModel != null) && (cardReaderModel.compareToIgnoreCase(dx8000Model) == 0);
	}

	/**
	 * Only iuc285 and s3000 count as unattended keyless devices.
	 */
	public boolean isUnattendedKeylessDevice() {
		return (cardReaderModel != null) && ((cardReaderModel.compareToIgnoreCase(iuc285Model) == 0) ||
				(cardReaderModel.compareToIgnoreCase(s3000Model) == 0));
	}

	/**
	 * False while the model is unknown, and also false for unattended keyless models.
	 */
	public boolean supportCustomizedFieldEntry() {
		return (cardReaderModel != null) && !isUnattendedKeylessDevice();
	}

	public boolean isInsertAndSwipeCombined() {
		return (cardReaderModel != null) && (cardReaderModel.compareToIgnoreCase(s4000Model) == 0);
	}

	/**
	 * Fetched once from the currently selected device operation and cached. A null result stays a
	 * miss and is fetched again on the next call.
	 */
	public Map<ECLCardBrand, Long> getEmvContactlessCvmLimits() {
		if (emvContactlessCvmLimits == null) {
			emvContactlessCvmLimits = DeviceOperationSelector.INSTANCE.getOperation().retrieveEmvContactlessCvmLimits();
		}
		return emvContactlessCvmLimits;
	}

	/**
	 * Resets only the CVM limits and both session keys; the terminal configuration, the manifest
	 * and the card reader model are kept.
	 */
	public void clearCachedConfig() {
		emvContactlessCvmLimits = null;
		clearSessionKeys();
	}
}
