/*
 * A transaction flow state that obtains the EMV authorization confirmation and reports either the
 * data or an error to the flow's confirmation listener. setParameters, and optionally
 * setEmvAuthorizationConfirmation, run before start. start then uses the preset confirmation or
 * builds one from the wrapper. When the transaction was authorized and reversal is not allowed,
 * the confirmation is passed on without checking its response code. Otherwise an ERROR response
 * code is mapped to a wrapper error and reported as a failure, and any other code is reported as
 * data.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRequestMapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvAuthConfirmationOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthConfirmationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthConfirmationState extends BaseTransactionState
    implements IngenicoEmvAuthConfirmationOperationListener
{
    /**
     * Builds the confirmation from the wrapper's data when none was preset.
     */
    private final IngenicoRequestMapper requestMapper = new IngenicoRequestMapper();

    private IngenicoRbaWrapper rbaWrapper;
    private TransactionFlowEmvAuthConfirmationListener listener = null;
    private boolean authorized;
    private boolean isReverseAllowed;
    /**
     * Optional preset; when it is non-null at start, it is used as is and the wrapper is not read.
     */
    private IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation = null;


    /**
     * Must be called before start(), because listener stays null until then.
     */
    public void setParameters(
        IngenicoRbaWrapper theWrapper,
        TransactionFlowEmvAuthConfirmationListener transactionFlowEmvAuthConfirmationListener,
        boolean authorized,
        boolean isReverseAllowed)
    {
        this.listener = transactionFlowEmvAuthConfirmationListener;
        this.rbaWrapper = theWrapper;
        this.authorized = authorized;
        this.isReverseAllowed = isReverseAllowed;
    }

    public void setEmvAuthorizationConfirmation(IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation) {
      this.emvAuthorizationConfirmation = emvAuthorizationConfirmation;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_AUTH_CONFIRMATION;
    }

    @Override
    public void start() {
      confirmAuthorization(rbaWrapper);
    }

    private void confirmAuthorization(IngenicoRbaWrapper theWrapper) {
      // A preset confirmation takes precedence; a built one is stored in the field, so a later
      // call reuses it.
      if (emvAuthorizationConfirmation == null) {
        emvAuthorizationConfirmation = requestMapper.buildEmvAuthorizationConfirmation(theWrapper);
      }

      // Example: authorized=true with isReverseAllowed=false reports data even when the code is
      // ERROR. authorized=false, or reversal allowed, goes through the response-code check below.
      if (authorized && !isReverseAllowed) {
        // do not allow client to reverse an authorized transaction
        listener.onEmvAuthConfirmationDataAvailable(emvAuthorizationConfirmation);
      } else {
        IngenicoConfirmationResponseCode confirmationResponseCode = emvAuthorizationConfirmation.getConfirmationResponseCode();
        if (confirmationResponseCode == IngenicoConfirmationResponseCode.ERROR) {
          IngenicoEmvErrorResponseCode errorResponseCode = emvAuthorizationConfirmation.getErrorResponseCode();
          // The EMV error code is converted to an IngenicoRbaWrapperError, the type the listener's
          // failure callback accepts.
          IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertEmvErrorCode(errorResponseCode);
          listener.onEmvAuthConfirmationFailure(error);
        } else {
          listener.onEmvAuthConfirmationDataAvailable(emvAuthorizationConfirmation);
        }
      }
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
      super.handleRbaMessage(messageId);
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////// IngenicoEmvAuthConfirmationOperationListener methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onEmvAuthConfirmationStarted() {
    }

    @Override
    public void onEmvAuthConfirmationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Forwards an operation-reported failure unchanged, through the same listener callback
        // used for an ERROR confirmation.
        listener.onEmvAuthConfirmationFailure(ingenicoRbaWrapperError);
    }
}
