package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.PinEncryptionMethod;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSessionKeysLoadOperationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;

/**
 * Manages the configuration checker flow for checking if the session keys exist.
 */
public class ConfigurationCheckerCheckForSessionKeysState extends ConfigurationCheckerState {

    /**
     * Must be set through setListener before onEnter, because checkSessionKeys calls it
     * unconditionally.
     */
    private ConfigurationCheckerFlowCheckForSessionKeysListener listener = null;

    private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    /**
     * listener on activation and loading session keys
     */
    private IngenicoSessionKeysLoadOperationListener sessionKeysLoadListener = null;


    /**
     * The CheckForSessionKeysFlow needs an additional listener to bubble up certain events.
     */
    public void setListener(ConfigurationCheckerFlowCheckForSessionKeysListener configurationCheckerFlowCheckForSessionKeysListener) {
        listener = configurationCheckerFlowCheckForSessionKeysListener;
    }

    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.CHECK_FOR_SESSION_KEYS;
    }

    @Override
    public void onEnter() {
        checkSessionKeys();
    }

    @Override
    public void handleMessage(final MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    /**
     * check if session keys need to be loaded
     */
    private void checkSessionKeys() {
        // Only Canadian terminals can require keys. With DUKPT nothing is loaded; otherwise both
        // keys are requested when either the MAC or the PIN key is missing.
        boolean sessionKeysRequired = false;
        EnumSet<ECLSessionKeyType> sessionKeyTypes = null;
        ECLCountryCode countryCode = configurationHelper.getTerminalCountryCode();

        if (countryCode == ECLCountryCode.CA) {

            PinEncryptionMethod pinEncryptionMethod = configurationHelper.getTerminalPinEncryptionMethod();
            commerceLogger.debug("ConfigurationCheckerCheckForSessionKeyState::Pin Encryption type: " + pinEncryptionMethod);

            if (configurationHelper.getTerminalPinEncryptionMethod() == PinEncryptionMethod.DUKPT) {
                // todo: for the moment only log an indication that DUKPT PIN Encryption is needed
                commerceLogger.debug("ConfigurationCheckerCheckForSessionKeyState::doSessionKeysCheck: PIN Encryption DUKPT");
            } else {
                if (!configurationHelper.isMacSessionKeyLoaded() || !configurationHelper.isPinSessionKeyLoaded()) {
                    // Both types are requested together even if only one of the keys is missing.
                    sessionKeyTypes = EnumSet.of(ECLSessionKeyType.CANADA_MAC, ECLSessionKeyType.CANADA_PIN);
                    sessionKeysRequired = true;
                    commerceLogger.debug("ConfigurationCheckerCheckForSessionKeyState::doSessionKeysCheck: need to load session key");
                }
            }
        }
        if (sessionKeysRequired) {
            // The load listener is registered before the UI is asked to load keys, so the load
            // result reaches this state.
            addSessionKeysLoadListener();
            // not loaded yet, shows errors to user and present UI to attempt to load them.
            listener.onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys(sessionKeyTypes);
        } else {
            // Once keys are present or not needed, the load listener is unregistered before the
            // flow moves on.
            removeSessionKeysLoadListener();
            listener.onConfigurationCheckerCheckForSessionKeysCompleted(); //advance to next state
        }
    }

    private void addSessionKeysLoadListener() {
        // The anonymous listener is created once and reused across rechecks; the field is never
        // cleared.
        if (sessionKeysLoadListener == null) {
            // create session key activation listener if not existing.
            sessionKeysLoadListener = new IngenicoSessionKeysLoadOperationListener() {

                @Override
                public void onSessionKeysLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                    // On a load failure the load listener is unregistered and the failure is passed
                    // to the flow listener; no recheck follows.
                    removeSessionKeysLoadListener();
                    listener.onConfigurationCheckerCheckForSessionKeysFailed(ingenicoRbaWrapperError);
                }

                // Start and per-key events need no action; only overall success and failure
                // matter.
                @Override
                public void onSessionKeysLoadStarted() {
                }

                @Override
                public void onSessionKeysLoadSuccess() {
                    checkSessionKeys();  // After we successfully load the session keys, we check again to see if we need to perform additional steps.
                }

                @Override
                public void onMacSessionKeyLoadStarted() {
                }

                @Override
                public void onMacSessionKeyLoadSuccess() {
                }

                @Override
                public void onPinSessionKeyLoadStarted() {
                }

                @Override
                public void onPinSessionKeyLoadSuccess() {
                }
            };
        }
        IngenicoConfigurationHelper.getInstance().addInternalSessionKeysLoadOperationListener(sessionKeysLoadListener);
    }

    private void removeSessionKeysLoadListener() {
        // Does nothing if no listener was ever created.
        if (sessionKeysLoadListener != null) {
            IngenicoConfigurationHelper.getInstance().removeInternalSessionKeysLoadOperationListener(sessionKeysLoadListener);
        }
    }

}
