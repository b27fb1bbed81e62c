package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoGenericConfirmationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowCancellationConfirmationListener;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoGenericConfirmationOperationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

/**
 * This gratuity step is responsible for sending the CancellationConfirmation GenericConfirmation message, and
 * delivering the user's response to the consumer of the library.
 */
public class CancellationConfirmationStep extends BaseGratuityState implements IngenicoGenericConfirmationOperationListener {

    /**
     * The consumer whom will receive the callback events.
     */
    private GratuityFlowCancellationConfirmationListener listener = null;

    /**
     * The IngenicoOperation that will send the MSR message.
     */
    private IngenicoOperation operation = null;

    /**
     * Hold onto the consumer's listener and create the IngenicoOperation from the library instance.
     * @param theWrapper is the IngenicoRbaWrapper instance representing the library.
     */
    public void start(IngenicoRbaWrapper theWrapper, GratuityFlowCancellationConfirmationListener gratuityFlowCancellationConfirmationListener) {
        // start must run before begin and before any message arrives. Otherwise operation or
        // listener is null.
        this.listener = gratuityFlowCancellationConfirmationListener;
        this.operation = new IngenicoOperation(theWrapper);

        this.operation.setGenericConfirmationListener(this);
    }

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.CANCELLATION_CONFIRMATION;
    }

    @Override
    public void begin() {
        this.sendConfirmationRequest();
    }

    /**
     * Interpret message responses returning from the MSR and send the relevant results to the consumer.
     */
    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        if(messageId == MESSAGE_ID.M24_FORM_ENTRY) {

            // check for errors
            String refLengthString = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            // Despite its name, refLengthString holds the P24 exit type. It is read here as a
            // ShowForm exit status.
            IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(refLengthString);

            if(exitStatus == IngenicoShowFormExitStatus.SUCCESS) {

                // parse the result
                String pressedUiElementIdOriginalForm = RbaOperationRouter.INSTANCE.getStringParam(DisplayPromptResolver.instance.getSessionKeyParameterId());
                // Keeps only the first character once the trimmed id is longer than one character.
                // For example, "R1" becomes "R". A null or blank id becomes "".
                String pressedUiElementId = ECLStringUtil.isNullOrEmpty(pressedUiElementIdOriginalForm,true) ? "" :
                    pressedUiElementIdOriginalForm.trim().length() > 1 ? pressedUiElementIdOriginalForm.trim().substring(0, 1) : pressedUiElementIdOriginalForm.trim();

                if("R".equalsIgnoreCase(pressedUiElementId)) {
                    this.listener.onGratuityCancellationConfirmationAvailable(new IngenicoGratuityCancellationConfirmationResponse(true));

                } else if ("L".equalsIgnoreCase(pressedUiElementId)) {
                    this.listener.onGratuityCancellationConfirmationAvailable(new IngenicoGratuityCancellationConfirmationResponse(false));

                } else if ("\u001b".equalsIgnoreCase(pressedUiElementId)) {
                    this.listener.onGratuityCancellationConfirmationAvailable(new IngenicoGratuityCancellationConfirmationResponse(false));
                }

            } else if(!"8".equals(refLengthString)) { // exit type 8 is not reported as a failure
                // The mapper returns null for unlisted statuses, so the failure callback may
                // receive a null error.
                IngenicoRbaWrapperError error  = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
                this.listener.onGratuityCancellationConfirmationFailure(error);
            }

        } else {
            // Other message ids are only logged and reach no listener.
            this.logUnhandledMessage(messageId);
        }
    }

    /**
     * Build the Generic confirmation we wish the device to present with the appropriate titles.
     */
    private void sendConfirmationRequest() {
    	IngenicoGenericConfirmationRequest confirmationRequest = new IngenicoGenericConfirmationRequest();
    	// Values are passed as prompt or text ids, exactly as given.
    	confirmationRequest.setPromptIdOrText("378");
    	confirmationRequest.setButtonNegative("136"); // No
    	confirmationRequest.setButtonPositive("135"); // Yes

        this.operation.showGenericConfirmation(confirmationRequest);
    }

    @Override
    public void onGenericConfirmationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        this.listener.onGratuityCancellationConfirmationFailure(ingenicoRbaWrapperError);
    }

    @Override
    public void onGenericConfirmationStarted() {
        this.listener.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_STARTED);
    }
}
