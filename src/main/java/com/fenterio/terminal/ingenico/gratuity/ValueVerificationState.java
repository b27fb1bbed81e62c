package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowValueVerificationListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityValueVerificationOperationListener;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.math.BigDecimal;

/**
 * State responsible for handling gratuity value verification requests
 */
public class ValueVerificationState extends BaseGratuityState implements IngenicoGratuityValueVerificationOperationListener
{
    /**
     * Set only by start(). The handlers call it unconditionally, so start() must run before
     * begin() or any routed message.
     */
    private GratuityFlowValueVerificationListener verificationListener = null;
    /**
     * All amounts stay null until their setters run. They are passed to the request as they are,
     * with no check.
     */
    private ECLMoney baseAmount = null;
    private ECLMoney gratuityAmount = null;
    private BigDecimal gratuityPercentage = null;
    private ECLMoney finalAmount = null;
    private IngenicoOperation operation = null;
    
    /**
     * Starts the gratuity verification request
     * @param theWrapper instance of the RBA wrapper
     * @param gratuityFlowValueVerificationListener value verification listener to notify upon completion
     */
    public void start(IngenicoRbaWrapper theWrapper, GratuityFlowValueVerificationListener gratuityFlowValueVerificationListener)
    {
        verificationListener = gratuityFlowValueVerificationListener;
        operation = new IngenicoOperation(theWrapper);
        operation.setGratuityValueVerificationListener(this);
    }
    
    /**
     * Get the current state of the flow.
     * @return the current state
     */
    @Override
    public GratuityFlowState getState()
    {
        return GratuityFlowState.VERIFY_VALUE;
    }
    
    /**
     * Initiates the operation to send a request to RBA.
     */
    @Override
    public void begin()
    {
        sendVerificationRequest();
    }
    
    /**
     * Set the base amount to verify
     * @param amount base amount
     */
    public void setBaseAmount(ECLMoney amount)
    {
        baseAmount = amount;
    }
    
    /**
     * Set the gratuity value to verify
     * @param amount gratuity amount
     * @param percentage gratuity percentage
     */
    public void setGratuityValues(ECLMoney amount, BigDecimal percentage)
    {
        gratuityAmount = amount;
        gratuityPercentage = percentage;
    }
    
    /**
     * Set the final total amount to verify
     * @param amount the final total amount
     */
    public void setFinalAmount(ECLMoney amount)
    {
        finalAmount = amount;
    }
    
    /**
     * Called by the router to alert the state to a new message.
     * @param messageId the message id
     */
    @Override
    public void handleMessage(MESSAGE_ID messageId)
    {
        if (messageId == MESSAGE_ID.M24_FORM_ENTRY)
        {
            String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);
            
            if (exitStatus == IngenicoShowFormExitStatus.SUCCESS)
            {
                String pressedUiElementIdOriginalForm = RbaOperationRouter.INSTANCE.getStringParam(DisplayPromptResolver.instance.getSessionKeyParameterId());
                // Reduced to its first character the same way as in QuickValueSelectionState, so
                // "Yes" becomes "Y".
                String pressedUiElementId = (ECLStringUtil.isNullOrEmpty(pressedUiElementIdOriginalForm, true) ? "" : ( pressedUiElementIdOriginalForm.trim().length() > 1 ? pressedUiElementIdOriginalForm.trim().substring(0, 1) : pressedUiElementIdOriginalForm.trim()));
                
                // Y and N are matched case-insensitively and map to confirmed and declined.
                if ("Y".equalsIgnoreCase(pressedUiElementId))
                {
                    verificationListener.onGratuityValueVerificationAvailable(new IngenicoGratuityValueVerificationResponse(true));
                }
                else if ("N".equalsIgnoreCase(pressedUiElementId))
                {
                    verificationListener.onGratuityValueVerificationAvailable(new IngenicoGratuityValueVerificationResponse(false));
                }
                else if ("\u001B".equalsIgnoreCase(pressedUiElementId))
                {
                    // The escape character from the form is reported as a device cancellation. Any
                    // other id on success produces no callback at all.
                    verificationListener.onGratuityValueVerificationFailure(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
                }
            }
            else if (!"8".equals(exitStatusId))      // If not an "operation cancel" (cancel pressed on the terminal) then return an error.  Otherwise just ignore it.
            {
                // Exit status "8" never reaches here, so a cancel on this form produces no
                // callback, unlike the quick value state.
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
                verificationListener.onGratuityValueVerificationFailure(error);
            }
        }
        else
        {
            logUnhandledMessage(messageId);
        }
    }
    
    /**
     * Helper method send a gratuity verification request to RBA.
     */
    private void sendVerificationRequest()
    {
        IngenicoGratuityValueVerificationRequest request = new IngenicoGratuityValueVerificationRequest(baseAmount, gratuityAmount, gratuityPercentage, finalAmount);
        // The user's answer arrives later through handleMessage. This call only starts the form on
        // the terminal.
        operation.startGratuityValueVerification(request);
    }

    /**
     * Invoked when the operation fails during the gratuity flow.
     * @param ingenicoRbaWrapperError the error
     */
    @Override
    public void onGratuityValueVerificationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError)
    {
        verificationListener.onGratuityValueVerificationFailure(ingenicoRbaWrapperError);
    }

    /**
     * Invoked when the operation has started at the terminal during the gratuity flow.
     */
    @Override
    public void onGratuityValueVerificationStarted()
    {
        verificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_STARTED);
    }
}
