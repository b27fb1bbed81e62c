package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoTerminalVariables;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoChangeLanguageOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowChangeLanguageListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State for gathering the response data used to change the terminal language.
 *
 *
 */
public class ChangeLanguageState extends BaseTransactionState implements IngenicoChangeLanguageOperationListener {
    private static final Logger logger = LoggerFactory.getLogger(ChangeLanguageState.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ChangeLanguageState.class.getName());
    private TransactionFlowChangeLanguageListener changeLanguageListener = null;

    /**
     * The list of supported languages to change language operation
     */
    private List<ECLLanguageCode> supportedLanguages;

    private IngenicoOperation operation = null;

    /**
     * We will need an instance of the Ingenico wrapper to be able to change terminal variables
     */
    private IngenicoRbaWrapper wrapper;

    /**
     * Both values are stored unchanged from the constructor and only exposed through the getters;
     * this state never reads them itself.
     */
    private final TransactionFlowState initiatingState;

    private final Map<String, Object> resumeAttributes;

    /**
     * The pressed key arrives either as a digit or as a letter; both forms of each pair select the
     * same language.
     */
    private static final String ENGLISH_PRESSED = "1";
    private static final String ENGLISH_PRESSED_CERTAIN_DEVICE = "E";
    private static final String FRENCH_PRESSED = "3";
    private static final String FRENCH_PRESSED_CERTAIN_DEVICE = "F";

    public ChangeLanguageState(final TransactionFlowState initiatingState, final Map<String, Object> resumeAttributes) {
        this.initiatingState = initiatingState;
        this.resumeAttributes = resumeAttributes;
    }

    /**
     * Starts this state of the transaction flow.
     *
     * @param theWrapper   the wrapper instance associated with the repository. We need this in order to access the underlying RBA components.
     * @param transactionFlowChangeLanguageListener
     *                     the listener that needs to be notified during the transaction flow
     * @param supportedLanguages List of the languages that allow to change terminal
     */
    public void initialize(IngenicoRbaWrapper theWrapper, TransactionFlowChangeLanguageListener transactionFlowChangeLanguageListener, List<ECLLanguageCode> supportedLanguages) {
        this.changeLanguageListener = transactionFlowChangeLanguageListener;
        this.supportedLanguages = supportedLanguages;
        // A new operation is created on each start with this state as its listener, so its failure
        // and started events come back here.
        this.operation = new IngenicoOperation(theWrapper);
        this.operation.setChangeLanguageListener(this);
        this.wrapper = theWrapper;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CHANGE_LANGUAGE;
    }

    @Override
    public void start() {
        // The request carries the supported languages passed to initialize(), so initialize() must run
        // before start().
        sendChangeLanguageRequest();
    }

    /**
     * This method start the change language operation
     */
    private void sendChangeLanguageRequest() {
        IngenicoChangeLanguageRequest changeLanguageRequest = new IngenicoChangeLanguageRequest(supportedLanguages);
        operation.startChangeLanguage(changeLanguageRequest);
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        // Only the M24 form entry is handled; other messages are only logged.
        if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {

            String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);
            if (exitStatus == IngenicoShowFormExitStatus.SUCCESS) {
                // Only the first character of the pressed key is compared; for example "12"
                // becomes "1" and selects English. A null or empty key becomes "" and falls
                // through to the cancelled failure.
                String pressedUiElementIdOriginalForm = RbaOperationRouter.INSTANCE.getStringParam(DisplayPromptResolver.instance.getSessionKeyParameterId());
                String pressedUiElementId = ECLStringUtil.isNullOrEmpty(pressedUiElementIdOriginalForm, true) ? "" :
                        (pressedUiElementIdOriginalForm.trim().length() > 1 ? pressedUiElementIdOriginalForm.trim().substring(0, 1) : pressedUiElementIdOriginalForm.trim());

                switch (pressedUiElementId) {
                    case ENGLISH_PRESSED:
                    case ENGLISH_PRESSED_CERTAIN_DEVICE:
                        // The terminal language is applied before the listener hears of success.
                        IngenicoTerminalVariables.applyCurrentLanguage(wrapper, ECLLanguageCode.ENGLISH);
                        changeLanguageListener.onChangeLanguageSuccess(
                                new IngenicoChangeLanguageResponse(ECLLanguageCode.ENGLISH));
                        break;
                    case FRENCH_PRESSED:
                    case FRENCH_PRESSED_CERTAIN_DEVICE:
                        IngenicoTerminalVariables.applyCurrentLanguage(wrapper, ECLLanguageCode.FRENCH);
                        changeLanguageListener.onChangeLanguageSuccess(
                                new IngenicoChangeLanguageResponse(ECLLanguageCode.FRENCH));
                        break;
                    default:
                        // Any unrecognised key is reported as a cancelled language selection.
                        changeLanguageListener.onChangeLanguageFailure(IngenicoRbaWrapperError.GratuityFlowError.CancelledLanguageSelectionOnDevice);
                }
            } else if ("8".equals(exitStatusId)) {
                // A timeout is not expected on this form, so only leave a note in the log
                commerceLogger.warn("ChangeLanguageTransactionState: This is a TIMEOUT on the form; though, we should not encounter that here");
            } else {
                // Every other exit status is mapped to a wrapper error and reported as a failure.
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
                changeLanguageListener.onChangeLanguageFailure(error);
            }
        } else {
            logUnhandledMessage(messageId);
        }
    }

    /**
     * Delegate method for notifying the underling repository that a failure occurred in changing language operation.
     * The failure is notified as an IngenicoRbaWrapperError instance, that can be used as it is to find out
     * errorCode and errorText
     *
     * @param ingenicoRbaWrapperError The object that encapsulates the error that triggered this failure.
     */
    @Override
    public void onChangeLanguageFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Operation-level failures are forwarded to the flow listener unchanged.
        changeLanguageListener.onChangeLanguageFailure(ingenicoRbaWrapperError);
    }

    /**
     * Delegate method for notifying the underling repository that the changing language operation has been started.
     * this method only triggers the notification for 'Started' status for the wrapper that is associated with this instance.
     */
    @Override
    public void onChangeLanguageStarted() {
        changeLanguageListener.onStatusUpdate(IngenicoRbaWrapperStatus.CHANGE_LANGUAGE_STARTED);
    }

    public TransactionFlowState getInitiatingState() {
        return initiatingState;
    }

    public Map<String, Object> getResumeAttributes() {
        return resumeAttributes;
    }
}
