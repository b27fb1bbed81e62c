/*
 * Brings a US terminal's per-brand debit network preferences in line with the server configuration
 * during the configuration check. checkDebitSettings compares the server and device choices for
 * five card brands and queues a parameter for each mismatch. It then either deploys a settings
 * file or takes the terminal offline, so that handleMessage can write the queued parameters when
 * the offline message arrives. pendingParameters and parametersWritten carry that two-step offline
 * path across messages. Successful writes copy the server choices into the device configuration,
 * and each route ends by reporting completion or failure to the listener given to initialize.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationParameterType;
import com.fenterio.terminal.ingenico.IngenicoDeployListener;
import com.fenterio.terminal.ingenico.IngenicoDeviceRegistry;
import com.fenterio.terminal.ingenico.IngenicoErrorHolder;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTerminalOfflineOperationListener;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckUsCommonDebitSettingsState extends ConfigurationCheckerState {

    private static final Logger logger = LoggerFactory.getLogger(CheckUsCommonDebitSettingsState.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CheckUsCommonDebitSettingsState.class.getName());

    /**
     * Receives completion or failure; it is set by initialize and used on every path through the
     * state, so initialize must run before onEnter.
     */
    protected ConfigurationCheckerFlowOperationListener operationListener = null;
    protected final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
    protected IngenicoRbaWrapper rbaWrapper;
    /**
     * Set once queued parameters have been written after going offline; the next M00_OFFLINE with
     * nothing pending uses it to report completion instead of passing the message to the base
     * class, and resets it then.
     */
    protected boolean parametersWritten = false;
    /**
     * Parameters for brands whose device choice differs from the server choice, in the order Visa,
     * Mastercard, Discover, Amex, UPI; filled by checkDebitSettings and emptied once either path
     * writes them, so a non-empty list at M00_OFFLINE means the write is still owed.
     */
    protected final List<IngenicoConfigurationParameter> pendingParameters = new ArrayList<>();
    /**
     * Read only by getRemoteChoice, where a cash advance changes how an unset server preference is
     * read.
     */
    protected IngenicoTransactionType transactionType = null;

    public void initialize(IngenicoRbaWrapper theWrapper,
                           ConfigurationCheckerFlowOperationListener configurationCheckerFlowOperationListener,
                           IngenicoTransactionType transactionType) {
        rbaWrapper = theWrapper;
        operationListener = configurationCheckerFlowOperationListener;
        this.transactionType = transactionType;
    }

    @Override
    public com.fenterio.terminal.ingenico.transaction.ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.CHECK_FOR_US_COMMON_DEBIT_SETTINGS;
    }

    @Override
    public void onEnter() {
        // The comparison starts right away; the result arrives later through the listener or
        // through handleMessage.
        checkDebitSettings();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        // Offline messages reach this state through the flow's event listener; any other message
        // only gets the base class's logging.
        if (messageId == MESSAGE_ID.M00_OFFLINE) {
            if (!pendingParameters.isEmpty()) {
                parametersWritten = true;
                // The list is copied and cleared before the write so that the next offline message
                // takes the completion branch instead of writing the same parameters again.
                List<IngenicoConfigurationParameter> copyParams = new ArrayList<>(pendingParameters);
                pendingParameters.clear();

                IngenicoRbaWrapperError.WriteConfigurationParameterError ret = configurationHelper.writeConfigurationParameters(rbaWrapper, false, copyParams, true);
                if (ret != IngenicoRbaWrapperError.WriteConfigurationParameterError.Success) {
                   operationListener.onOperationFailed(ret);
                } else {
                    // After a successful write the device configuration object is given the server
                    // values, so it reflects what was written.
                    applyDeviceDebitPreferences();
                }
            } else if (parametersWritten) {
                // Second offline message after a write: the flag is reset and success is reported.
                parametersWritten = false;
                operationListener.onOperationCompleted();
            } else {
                super.handleMessage(messageId);
            }
        } else {
            super.handleMessage(messageId);
        }
    }

    /**
     *  Read device config and remote config and
     *      - if device debit preferences differ from the remote ones:
     *          - if the device updates common debit settings via file write, write the settings file
     *          - otherwise set the terminal offline; the pending parameters are written when the offline message arrives
     *      - if device debit preferences are as expected, do nothing
     */
    private void checkDebitSettings() {
        // Non-US terminals, and US terminals without a server configuration, complete at once with
        // nothing changed.
        if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.US) {
            IngenicoTerminalConfiguration remoteConfig = configurationHelper.getServerTerminalConfiguration();
            if (remoteConfig != null) {
                // Server choices go through getRemoteChoice, so for a cash advance an unset server
                // preference is compared as GLOBAL_NETWORK.
                ECLDebitNetworkChoice remoteMastercardChoice = getRemoteChoice(remoteConfig, ECLCardBrand.MASTERCARD);
                ECLDebitNetworkChoice remoteVisaChoice = getRemoteChoice(remoteConfig, ECLCardBrand.VISA);
                ECLDebitNetworkChoice remoteDiscoverChoice = getRemoteChoice(remoteConfig, ECLCardBrand.DISCOVER);
                ECLDebitNetworkChoice remoteAmexChoice = getRemoteChoice(remoteConfig, ECLCardBrand.AMERICAN_EXPRESS);
                ECLDebitNetworkChoice remoteCupChoice = getRemoteChoice(remoteConfig, ECLCardBrand.CUP);

                IngenicoTerminalConfiguration deviceConfig = configurationHelper.getTerminalConfiguration();
                ECLDebitNetworkChoice deviceMastercardChoice = deviceConfig.getDebitNetworkPreference(ECLCardBrand.MASTERCARD);
                ECLDebitNetworkChoice deviceVisaChoice = deviceConfig.getDebitNetworkPreference(ECLCardBrand.VISA);
                ECLDebitNetworkChoice deviceDiscoverChoice = deviceConfig.getDebitNetworkPreference(ECLCardBrand.DISCOVER);
                ECLDebitNetworkChoice deviceAmexChoice = deviceConfig.getDebitNetworkPreference(ECLCardBrand.AMERICAN_EXPRESS);
                ECLDebitNetworkChoice deviceCupChoice = deviceConfig.getDebitNetworkPreference(ECLCardBrand.CUP);


                // These stay null for brands with no mismatch and are passed as null to the file
                // builder.
                String visaValue = null;
                String mcValue = null;
                String discoverValue = null;
                String amexValue = null;
                String cupValue = null;

                // A brand is queued only when the server choice is not UNSET and differs from the
                // device; e.g. server US_COMMON_DEBIT against device GLOBAL_NETWORK queues
                // EMV_BRAND_GROUP_VISA with value "1".
                if (remoteVisaChoice != ECLDebitNetworkChoice.UNSET && deviceVisaChoice != remoteVisaChoice) {
                    visaValue = toBrandCode(remoteVisaChoice);
                    pendingParameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_VISA, visaValue));
                }

                if (remoteMastercardChoice != ECLDebitNetworkChoice.UNSET && deviceMastercardChoice != remoteMastercardChoice) {
                    mcValue = toBrandCode(remoteMastercardChoice);
                    pendingParameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_MASTERCARD, mcValue));
                }

                if (remoteDiscoverChoice != ECLDebitNetworkChoice.UNSET && deviceDiscoverChoice != remoteDiscoverChoice) {
                    discoverValue = toBrandCode(remoteDiscoverChoice);
                    pendingParameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_DISCOVER, discoverValue));
                }

                // Amex and UPI are considered only if the current device operation handles the
                // debit preference for that brand; otherwise their values stay null and nothing is
                // queued.
                if (DeviceOperationSelector.INSTANCE.getOperation().shouldHandleDebitPreferenceForCardBrand(ECLCardBrand.AMERICAN_EXPRESS)
                        && (remoteAmexChoice != ECLDebitNetworkChoice.UNSET && deviceAmexChoice != remoteAmexChoice)) {
                    amexValue = toBrandCode(remoteAmexChoice);
                    pendingParameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_AMEX, amexValue));
                }

                if (DeviceOperationSelector.INSTANCE.getOperation().shouldHandleDebitPreferenceForCardBrand(ECLCardBrand.CUP)
                        && (remoteCupChoice != ECLDebitNetworkChoice.UNSET && deviceCupChoice != remoteCupChoice)) {
                    cupValue = toBrandCode(remoteCupChoice);
                    pendingParameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_UPI, cupValue));
                }

                // The file path is taken only when device information is available and the device
                // operation asks for a file write; otherwise, including when the registry has no
                // device information, the terminal is taken offline.
                if (!pendingParameters.isEmpty()) {
                    final IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
                    if (deviceInformation != null && DeviceOperationSelector.INSTANCE.getOperation().isToUpdateCommonDebitSettingsViaFileWrite(deviceInformation)) {
                        writeCommonDebitSettingsFile(visaValue, mcValue, discoverValue, amexValue, cupValue);
                    } else {
                        setTerminalOffline();
                    }
                } else {
                    // Nothing differs, so the state completes without touching the terminal.
                    operationListener.onOperationCompleted();
                }
            } else {
                operationListener.onOperationCompleted();
            }
        } else {
            operationListener.onOperationCompleted();
        }
    }

    /**
     * Only failure is reported here, always mapped to GeneralError whatever error is given;
     * success shows up as an M00_OFFLINE message, which handleMessage uses to write
     * pendingParameters.
     */
    protected void setTerminalOffline() {
        new IngenicoOperation(rbaWrapper).setTerminalOffline(
                new IngenicoSetTerminalOfflineOperationListener() {
                    @Override
                    public void onSetTerminalOfflineStarted() {
                        // not used
                    }

                    @Override
                    public void onSetTerminalOfflineFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                        operationListener.onOperationFailed(IngenicoRbaWrapperError.GeneralError.GeneralError);
                    }
                }, true);
    }

    /**
     * Deploys a settings file that the device operation builds from the brand codes, using the
     * file name and encoding from DisplayPromptResolver. On error it falls back to the offline
     * path, which still finds pendingParameters filled. On success it completes directly.
     */
    protected void writeCommonDebitSettingsFile(String visaChoice, String mastercardChoice,
                                                String discoverChoice, String amexChoice, String cupChoice) {
        commerceLogger.debug("ConfigurationCheckerUsCommonDebitSettingsState.updateCommonDebitSettingsViaFileWrite starts");
        InputStream commonDebitSettingsFileStream = DeviceOperationSelector.INSTANCE.getOperation().createFileStreamForCommonDebitSettings(visaChoice,
                mastercardChoice, discoverChoice, amexChoice, cupChoice, commerceLogger);
        IngenicoConfigurationHelper.getInstance().deployInputStream(
                DisplayPromptResolver.instance.getConfigFileName(),
                commonDebitSettingsFileStream, DisplayPromptResolver.instance.getFileEncodingFormat(),
                Boolean.TRUE,
                new IngenicoDeployListener() {

                    @Override
                    public void onStatusUpdate(IngenicoFileWriteStatus status) {
                        //do nothing
                    }

                    @Override
                    public void finishedWithError(IngenicoErrorHolder error) {
                        setTerminalOffline();
                    }

                    @Override
                    public void finishedSuccessfully() {
                        // Clearing here keeps a later offline message from writing the same
                        // parameters a second time.
                        pendingParameters.clear();

                        applyDeviceDebitPreferences();
                        operationListener.onOperationCompleted();
                    }

                });
    }

    /**
     * Overwrites all five brand preferences on the device configuration with the server choices as
     * read by getRemoteChoice, including Amex and UPI and UNSET values, not only the queued
     * brands; it does nothing without a server configuration.
     */
    protected void applyDeviceDebitPreferences() {
        IngenicoTerminalConfiguration remoteConfig = configurationHelper.getServerTerminalConfiguration();
        if (remoteConfig != null) {
            IngenicoTerminalConfiguration deviceConfig = configurationHelper.getTerminalConfiguration();

            ECLDebitNetworkChoice remoteMastercardChoice = getRemoteChoice(remoteConfig, ECLCardBrand.MASTERCARD);
            ECLDebitNetworkChoice remoteVisaChoice = getRemoteChoice(remoteConfig, ECLCardBrand.VISA);
            ECLDebitNetworkChoice remoteDiscoverChoice = getRemoteChoice(remoteConfig, ECLCardBrand.DISCOVER);
            ECLDebitNetworkChoice remoteAmexChoice = getRemoteChoice(remoteConfig, ECLCardBrand.AMERICAN_EXPRESS);
            ECLDebitNetworkChoice remoteCupChoice = getRemoteChoice(remoteConfig, ECLCardBrand.CUP);

            deviceConfig.setDebitNetworkPreference(ECLCardBrand.MASTERCARD, remoteMastercardChoice);
            deviceConfig.setDebitNetworkPreference(ECLCardBrand.VISA, remoteVisaChoice);
            deviceConfig.setDebitNetworkPreference(ECLCardBrand.DISCOVER, remoteDiscoverChoice);
            deviceConfig.setDebitNetworkPreference(ECLCardBrand.AMERICAN_EXPRESS, remoteAmexChoice);
            deviceConfig.setDebitNetworkPreference(ECLCardBrand.CUP, remoteCupChoice);
        }
    }

    /**
     * Example: for CASH_ADVANCE with a server preference that isPreferenceSet reports as not set,
     * this returns GLOBAL_NETWORK; for any other transaction type the server value comes back
     * unchanged.
     */
    ECLDebitNetworkChoice getRemoteChoice(IngenicoTerminalConfiguration remoteConfig, final ECLCardBrand cardBrand) {
        ECLDebitNetworkChoice choice = remoteConfig.getDebitNetworkPreference(cardBrand);

        // if cash advance, and terminal has no debit preference, set debit preference as global
        if (transactionType == IngenicoTransactionType.CASH_ADVANCE && !ECLDebitNetworkChoice.isPreferenceSet(choice)) {
            choice = ECLDebitNetworkChoice.GLOBAL_NETWORK;
        }
        return choice;
    }

    /**
     * Maps US_COMMON_DEBIT to "1", GLOBAL_NETWORK to "2" and every other choice to "0".
     */
    private String toBrandCode(final ECLDebitNetworkChoice choice) {
        if (choice == ECLDebitNetworkChoice.US_COMMON_DEBIT) {
            return "1";
        } else if (choice == ECLDebitNetworkChoice.GLOBAL_NETWORK) {
            return "2";
        }

        return "0";
    }
}
