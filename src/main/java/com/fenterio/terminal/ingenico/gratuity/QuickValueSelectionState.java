package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLGratuityUtil;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowQuickSelectionListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityQuickValueSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gratuity state responsible for handling quick value selection entry
 */
public class QuickValueSelectionState extends BaseGratuityState implements IngenicoGratuityQuickValueSelectionOperationListener 
{
    private final static Logger log = LoggerFactory.getLogger(QuickValueSelectionState.class);
    private static final CommerceLogger commerceLog = CommerceLogger.getLogger(log, QuickValueSelectionState.class.getName());
    
    /**
     * Set only by start(). Every result path calls this listener, so start() must run before
     * begin() or any routed message.
     */
    private GratuityFlowQuickSelectionListener quickSelectionListener = null;
    private ECLMoney baseAmount = null;
    /**
     * Owned copy of the caller's list. Later changes to the caller's list are not seen, and an
     * empty list means the defaults are sent.
     */
    private final List<ECLGratuityQuickValue> quickValues = new ArrayList<>();
    /**
     * Defaults to true, unlike GratuityParameters, whose flag starts as false.
     */
    private boolean customAmountAllowed = true;
    private IngenicoOperation operation = null;

    /**
     * Starts the quick value selection request
     * @param theWrapper instance of the RBA wrapper
     * @param gratuityFlowQuickSelectionListener quick selection listener to notify upon completion
     */
    public void start(IngenicoRbaWrapper theWrapper, GratuityFlowQuickSelectionListener gratuityFlowQuickSelectionListener)
    {
        quickSelectionListener = gratuityFlowQuickSelectionListener;
        // A new operation is created on every start(), and this state is registered as its
        // listener for the started and failure callbacks.
        operation = new IngenicoOperation(theWrapper);
        operation.setGratuityQuickValueListener(this);
    }
    
    /**
     * Get the current state of the flow.
     * @return the current state
     */
    @Override
    public GratuityFlowState getState()
    {
        return GratuityFlowState.QUICK_VALUE_SELECTION;
    }
    
    /**
     * Initiates the operation to send a request to RBA.
     */
    @Override
    public void begin()
    {
        // Needs start() first. Otherwise the operation is still null when the request is sent.
        sendQuickValueRequest();
    }
    
    /**
     * Set the base amount used to calculate the quick values
     * @param amount base amount
     */
    public void setBaseAmount(ECLMoney amount)
    {
        baseAmount = amount;
    }
    
    /**
     * Set the quick values to display on the terminal.
     * @param gratuityQuickValues the quick values to display
     */
    public void setQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues)
    {
        // Clears first, so passing null or an empty list resets to the default quick values at
        // send time instead of keeping old ones.
        quickValues.clear();
        if (gratuityQuickValues != null && !gratuityQuickValues.isEmpty())
        {
            quickValues.addAll(gratuityQuickValues);
        }
    }
    
    /**
     * Set whether to allow the user to enter a custom amount other than those provided in the quick values.
     * @param isCustomAmountAllowed true to allow custom amount entry, false otherwise
     */
    public void setCustomAmountAllowed(boolean isCustomAmountAllowed)
    {
        customAmountAllowed = isCustomAmountAllowed;
    }
    
    /**
     * Called by the router to alert the state to a new message.
     * @param messageId the message id
     */
    @Override
    public void handleMessage(MESSAGE_ID messageId)
    {
        switch (messageId)
        {
        case M35_MENU:
            handleMenuResult();
            break;
            
        case M24_FORM_ENTRY:
            handleFormResult();
            break;
                
        default:
            logUnhandledMessage(messageId);
            break;
        }
    }
    
    /**
     * Helper method to parse the menu results.
     */
    private void handleMenuResult()
    {
        // Menu status "0" is a selection, "1" is a button press and "2" is a cancel. Any other
        // status is reported as a general error.
        String exitcode = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P35_RES_STATUS);
        String resultId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P35_RES_ID);
        
        switch (exitcode)
        {
        case "0":
        {
            // Success
            switch (resultId)
            {
                // The digit and letter ids for a slot both map to the same option, so either form
                // returned by the menu is accepted.
                case "1" :
                case "L" :
                    quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_1));
                    break;
                    
                case "2" :
                case "M" :
                    quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_2));
                    break;
                    
                case "3" :
                case "H" :
                    quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_3));
                    break;
                    
                case "S" :
                    quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.SKIP));
                    break;
                    
                // An unrecognised selection is reported as a device cancellation, not as a general
                // error.
                default :
                    commerceLog.error("Gratuity QVal - unknown choice selected");
                    quickSelectionListener.onGratuityQuickSelectionFailure(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
                    break;
            }
            break;
        }
        
        case "1" :
        {
            // Button Pressed
            switch (resultId)
            {
                // Here "D" requests a custom amount, while the form path uses "C" for the same
                // choice.
                case "A" :
                    quickSelectionListener.onLanguageChangeRequested();
                    break;
                    
                case "D" :
                    quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.CUSTOM));
                    break;
                    
                default :
                    commerceLog.error("Gratuity QVal - unknown button selected");
                    quickSelectionListener.onGratuityQuickSelectionFailure(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
                    break;
            }
            break;
        }
        
        // A menu cancel reports CancelledQuickValueSelectionOnDevice, while a form cancel reports
        // GeneralError.
        case "2":
        {
            // Cancel
            quickSelectionListener.onGratuityQuickSelectionFailure(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
            break;
        }
            
        default:
            quickSelectionListener.onGratuityQuickSelectionFailure(IngenicoRbaWrapperError.GeneralError.GeneralError);
            break;
        }
    }
    
    /**
     * Helper method to parse the form results.
     */
    private void handleFormResult()
    {
        String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
        IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);
        if (exitStatus == IngenicoShowFormExitStatus.SUCCESS)
        {
            // User interacted with the data element
            String pressedUiElementIdOriginalForm = RbaOperationRouter.INSTANCE.getStringParam(DisplayPromptResolver.instance.getSessionKeyParameterId());
            // Only the first character of the trimmed id is kept, so "2X" and " 2" become "2".
            // Null or empty becomes "" and falls to the default case.
            String pressedUiElementId = (ECLStringUtil.isNullOrEmpty(pressedUiElementIdOriginalForm, true) ? "" : ( pressedUiElementIdOriginalForm.trim().length() > 1 ? pressedUiElementIdOriginalForm.trim().substring(0, 1) : pressedUiElementIdOriginalForm.trim()));
            
            // The form path uses "C" for custom and "A" for a language change. Unknown ids are
            // reported as a device cancellation.
            switch (pressedUiElementId)
            {
            case "1":
            case "L" :
            {
                // 1st quick value
                quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_1));
                break;
            }
            case "2" :
            case "M" :
            {
                // 2nd quick value
                quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_2));
                break;
            }
            case "3" :
            case "H" :
            {
                // 3rd quick value
                quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_3));
                break;
            }
            case "A" :
            {
                // Language change requested
                quickSelectionListener.onLanguageChangeRequested();
                break;
            }
            case "C" :
            {
                // Custom value selection
                quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.CUSTOM));
                break;
            }
            case "S" :
            {
                // User pressed the skip button
                quickSelectionListener.onGratuityQuickSelectionAvailable(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.SKIP));
                break;
            }
            default:
                quickSelectionListener.onGratuityQuickSelectionFailure(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
                break;
            }
        }
        else if ("8".equals(exitStatusId))
        {
            // User pressed cancel
            quickSelectionListener.onGratuityQuickSelectionFailure(IngenicoRbaWrapperError.GeneralError.GeneralError);
        }
        else
        {
            // Any other exit status is turned into a wrapper error by the mapper.
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
            quickSelectionListener.onGratuityQuickSelectionFailure(error);
        }
    }
    
    /**
     * Helper method send a quick value selection request to RBA.
     */
    private void sendQuickValueRequest()
    {
        IngenicoGratuityQuickValueSelectionRequest request = new IngenicoGratuityQuickValueSelectionRequest(baseAmount, customAmountAllowed);
        
        // With no caller-supplied values, the library defaults are sent as percentages.
        if (!quickValues.isEmpty())
        {
            request.addQuickValueSelections(quickValues);
        }
        else
        {
            request.addQuickValueSelections(ECLGratuityUtil.getQuickValueDefaultsAsPercentages());
        }
        
        // The result arrives later through handleMessage from the router. Only the started and
        // failure events come back through the operation listener.
        operation.startGratuityQuickValueSelection(request);
    }

    /**
     * Invoked when the operation fails during the gratuity flow.
     * @param ingenicoRbaWrapperError the error
     */
    @Override
    public void onGratuityQuickValueSelectionFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError)
    {
        quickSelectionListener.onGratuityQuickSelectionFailure(ingenicoRbaWrapperError);
    }

    /**
     * Invoked when the operation has started at the terminal during the gratuity flow.
     */
    @Override
    public void onGratuityQuickValueSelectionStarted()
    {
        quickSelectionListener.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_QUICK_VALUE_ENTRY_STARTED);
    }
}
