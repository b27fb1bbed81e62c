/*
 * Drives the account-type step of a transaction. Once initialized with a wrapper and a flow
 * listener, start does one of three things: it reports the only allowed type straight away,
 * prompts on the card reader, or hands the choice to the POS through an ext callback. Answers come
 * back by three routes. M24 form-entry messages from the RBA are parsed in handleRbaMessage, POS
 * answers arrive in handleExtResponse, and callbacks from the owned operation land in
 * onAccountTypeSelectionStarted and onAccountTypeSelectionFailure. These routes report a chosen
 * type, a failure or a status to the same flow listener. The allowed set is held here and should
 * be filled before start.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoAccountTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoExtAccountTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAccountTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAccountTypeSelectionListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.EnumSet;

/**
 * Transaction flow state in which the cardholder selects the type of account.
 */
public class AccountTypeSelectionPrompt extends BaseTransactionState implements IngenicoAccountTypeSelectionOperationListener {

    /**
     * Both stay null until initialize() runs, so initialize must precede start and message
     * handling.
     */
    private TransactionFlowAccountTypeSelectionListener listener = null;
    private IngenicoOperation operation = null;

    /**
     * Owned set, filled only by copying in setAllowedAccountTypes. It starts empty, and an empty
     * or two-entry set makes promptForAccountType prompt rather than auto-select.
     */
    private final EnumSet<IngenicoAccountType> allowedAccountTypes = EnumSet.noneOf(IngenicoAccountType.class);

    /**
     * Builds a fresh operation on the given wrapper and registers this state as its account-type
     * listener. That is how the callbacks of startAccountTypeSelection come back to this object.
     */
    public void initialize(IngenicoRbaWrapper theWrapper, TransactionFlowAccountTypeSelectionListener transactionFlowAccountTypeSelectionListener) {
        listener = transactionFlowAccountTypeSelectionListener;
        operation = new IngenicoOperation(theWrapper);
        operation.setAccountTypeSelectionListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.ACCOUNT_TYPE_SELECTION;
    }

    @Override
    public void start() {
        promptForAccountType();
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        // Only M24 form-entry messages are acted on here; every other message id goes to
        // logUnhandledMessage.
        if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
            // Map exit status of the form entry to one of our enums
            String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);

            if (exitStatus == IngenicoShowFormExitStatus.SUCCESS) {
                // Reads the pressed button id from whichever parameter DisplayPromptResolver names
                // as the session key.
                String pressedUiElementIdOriginalForm = RbaOperationRouter.INSTANCE.getStringParam(DisplayPromptResolver.instance.getSessionKeyParameterId());

                // Verify edge case - make sure id is only one character
                String pressedUiElementId = ECLStringUtil.isNullOrEmpty(pressedUiElementIdOriginalForm, true) ? ""
                        : (pressedUiElementIdOriginalForm.trim().length() > 1 ? pressedUiElementIdOriginalForm.trim().substring(0, 1) : pressedUiElementIdOriginalForm.trim());

                // see if expected button was pressed
                switch (pressedUiElementId) {
                    // Worked example: a raw value " C2 " trims to "C2", is cut to "C", and selects
                    // CHECKING. Buttons "1" and "C" mean checking, and "3" and "S" mean savings.
                    case "1":
                    case "C":
                        listener.onTransactionAccountTypeSelectionAvailable(IngenicoAccountType.CHECKING);
                        break;

                    case "3":
                    case "S":
                        listener.onTransactionAccountTypeSelectionAvailable(IngenicoAccountType.SAVINGS);
                        break;

                    // Empty or unmatched ids, including a blank parameter turned into "", are
                    // handed to the operation picked by DeviceOperationSelector, together with the
                    // flow listener.
                    default:
                        // unexpected/unknown element id
                        DeviceOperationSelector.INSTANCE.getOperation().actUponInvalidElementIdForAccountTypeSelection(listener);
                        break;
                }
            }
            else if (!ECLStringUtil.isNullOrEmpty(exitStatusId, true)) {
                // error, except for exit statuses 8 and a
                if (!"8".equals(exitStatusId) && !"a".equals(exitStatusId)) {
                    // map error and send appropriate response
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
                    // Only a non-success, non-blank exit status other than "8" or "a" reaches
                    // here; it is mapped by IngenicoRbaErrorMapper and reported. A blank exit
                    // status gives no callback at all.
                    listener.onTransactionAccountTypeSelectionFailure(error);
                }
                // else ignore
            }
            // else ignore
        }
        else {
            logUnhandledMessage(messageId);
        }
    }

    @Override
    public void handleExtResponse(IngenicoExtResponse extResponse) {
        // Any ext response other than the account-type one is reported as an
        // InvalidExtCallbackResponse failure instead of a selection.
        if (extResponse instanceof IngenicoExtAccountTypeSelectionResponse) {
            IngenicoAccountType accountType = ((IngenicoExtAccountTypeSelectionResponse)extResponse).getAccountType();
            listener.onTransactionAccountTypeSelectionAvailable(accountType);
        } else {
            listener.onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError.TransactionError.InvalidExtCallbackResponse);
        }
    }

    @Override
    public boolean onCardRemovedHook() {
        return true;
    }

    /**
     * Copies the argument into the owned set instead of keeping the caller's reference, so later
     * changes to the argument do not reach this state. Null just leaves the set empty.
     */
    public void setAllowedAccountTypes(EnumSet<IngenicoAccountType> allowedAccountTypes) {
        this.allowedAccountTypes.clear();
        if (allowedAccountTypes != null) {
            this.allowedAccountTypes.addAll(allowedAccountTypes);
        }
    }

    private void promptForAccountType() {

        // With exactly one allowed type it is reported at once and nothing is shown; for example,
        // {SAVINGS} yields SAVINGS. An empty set falls through to the prompt branch.
        if (allowedAccountTypes.size() == 1) { // only savings or checking type account is allowed
            listener.onTransactionAccountTypeSelectionAvailable(allowedAccountTypes.iterator().next());
        }
        else {
            // prompt on the card reader unless cardholder input is configured to happen at the POS
            IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
            IngenicoTerminalConfiguration serverTerminalConfig = configurationHelper.getServerTerminalConfiguration();
            // If there is no server terminal configuration, inputMode stays UNSET, which is not
            // IN_POS, so the prompt goes to the card reader.
            ECLTerminalCardholderInputMode inputMode = ECLTerminalCardholderInputMode.UNSET;

            if (serverTerminalConfig != null) {
                inputMode = serverTerminalConfig.getTerminalCardholderInputMode();
            }

            if (inputMode != ECLTerminalCardholderInputMode.IN_POS) {
                // Show the account type selection on the card reader
                IngenicoAccountTypeSelectionRequest request = new IngenicoAccountTypeSelectionRequest();
                request.addAllowedAccountType(allowedAccountTypes);
                // Progress and failures of this request come back through
                // onAccountTypeSelectionStarted and onAccountTypeSelectionFailure, registered in
                // initialize.
                operation.startAccountTypeSelection(request);
            }
            else {
                // Ext callback - Obtain account type selection from POS device
                listener.onTransactionExtAccountTypeSelectionRequestDataAvailable(allowedAccountTypes);
            }
        }

    }

    /**
     * The operation's error is passed on unchanged to the flow listener.
     */
    @Override
    public void onAccountTypeSelectionFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // specific error will be returned to the caller
        listener.onTransactionAccountTypeSelectionFailure(ingenicoRbaWrapperError);
    }

    @Override
    public void onAccountTypeSelectionStarted() {
        // A started callback becomes an ACCOUNT_TYPE_SELECTION_STARTED status update for the flow.
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.ACCOUNT_TYPE_SELECTION_STARTED);
    }
}
