/*
 * Runs the interactive gratuity entry on an Ingenico device as a chain of screen states, and
 * reports the outcome to one IngenicoGratuityFlowListener. start registers a ResponseProcessor
 * with the event callback handler and queues a command. That command loads the quick values and
 * opens the quick-selection screen. Each screen is a BaseGratuityState given an anonymous
 * listener; when that listener finishes, gotoNextState dispatches on the current state to open the
 * next screen, complete or fail. Device responses arrive through WrapperMessageListener and are
 * passed to whichever state is current, while the selection, amount, percentage and parameters
 * fields carry data from one screen to the next. stop unregisters the processor, after which
 * queued commands are only logged and dropped.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLGratuityUtil;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.AlphaNumericInputResponse;
import com.fenterio.terminal.ingenico.Command;
import com.fenterio.terminal.ingenico.DefaultResponseHandler;
import com.fenterio.terminal.ingenico.FormEntryResponse;
import com.fenterio.terminal.ingenico.HardResetResponse;
import com.fenterio.terminal.ingenico.IngenicoEventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.MenuResponse;
import com.fenterio.terminal.ingenico.ResponseProcessor;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowCancellationConfirmationListener;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowCustomValueEntryListener;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowQuickSelectionListener;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowValueVerificationListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityFlowListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class encapsulates all the gratuity flow logic that is needed to
 * execute the interactive gratuity entry flow between the Ingenico
 * device and an external POS.
 * 
 */
public class GratuityFlow {
    private static final Logger logger = LoggerFactory.getLogger( GratuityFlow.class );
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, GratuityFlow.class.getName());

    /**
     * Created on the first start call and cleared by stop; while it is null, execute logs an error
     * and drops every command.
     */
    private ResponseProcessor commandProcessor = null;
    private final IngenicoEventCallbackHandler eventCallbackHandler;
    /**
     * Begins as NotStartedGratuityState, whose isFinished returns true, so the first start call is
     * accepted. Each screen replaces it through setState, and it is never reset to null by this
     * class.
     */
    private BaseGratuityState currentState = new NotStartedGratuityState();
    /**
     * The notify methods skip a null listener, but the ignored-start and language-change paths
     * call it directly, so it must be set before start is called.
     */
    private IngenicoGratuityFlowListener gratuityFlowListener = null;
    private GratuityParameters gratuityFlowProperties = null;
    /**
     * Final list that loadProperties clears and refills on each accepted start. Indexes 0, 1 and 2
     * back OPTION_1, OPTION_2 and OPTION_3.
     */
    private final List<ECLGratuityQuickValue> quickValues = new ArrayList<ECLGratuityQuickValue>();
    /**
     * Last choice reported by the quick-selection screen. handleQuickSelection reads it, and it is
     * also included in the completion response.
     */
    private IngenicoGratuityQuickValueSelection quickValueSelection = null;
    /**
     * Set when the quick-selection screen asks for a language change, so that the next
     * handleQuickSelection reports that request instead of acting on a selection. It is cleared
     * after one use.
     */
    private boolean changeLanguageRequested = false;
    /**
     * Stored together with gratuityPercentage by storeGratuity. It feeds the verification screen
     * and the completion response, and it keeps its value until overwritten, even after the flow
     * returns to quick selection.
     */
    private ECLMoney gratuityAmount = null;
    private BigDecimal gratuityPercentage = null;
    private final IngenicoRbaWrapper wrapper;

    public GratuityFlow(IngenicoRbaWrapper theWrapper, IngenicoEventCallbackHandler eventCallbackHandler) {
        this.wrapper = theWrapper;
        this.eventCallbackHandler = eventCallbackHandler;
    }

    /**
     * Registers the processor only once, so repeated starts reuse it. The work is queued rather
     * than run here, which makes the state check and the first screen happen on the processor.
     */
    public void start(final GratuityParameters gratuityFlowProperties) {
        if (commandProcessor == null) {
            commandProcessor = eventCallbackHandler.addProcessor(new WrapperMessageListener(), "GratuityFlow");
        }
        
        Command command = () -> {
            // Checked when the command runs, not when start is called. A start that arrives while
            // a screen is active is reported as ignored, and the flow in progress is left
            // untouched.
            if (currentState.isFinished()) {
                loadProperties(gratuityFlowProperties);
                notifyStatus(IngenicoRbaWrapperStatus.GRATUITY_ENTRY_STARTED);
                showQuickSelection();
            } else {
                gratuityFlowListener.onIgnoredGratuityFlowStart();
            }
        };
        
        execute(command);
    }
    
    public void setGratuityFlowListener(IngenicoGratuityFlowListener gratuityFlowListener) {
        this.gratuityFlowListener = gratuityFlowListener;
    }
    
    /**
     * Keeps the parameters for later screens. Null or empty quick value overrides fall back to the
     * library's default percentages, so quickValues is refilled in either case.
     */
    private void loadProperties(GratuityParameters gratuityFlowProperties) {
        this.gratuityFlowProperties = gratuityFlowProperties;
        List<ECLGratuityQuickValue> quickValueOverrides = gratuityFlowProperties.getQuickValues();
        quickValues.clear();
        
        if (quickValueOverrides == null || quickValueOverrides.isEmpty()) {
            quickValues.addAll(ECLGratuityUtil.getQuickValueDefaultsAsPercentages());
        } else {
            quickValues.addAll(quickValueOverrides);
        }
    }
    
    private void notifyStatus(IngenicoRbaWrapperStatus statusUpdate) {
        if (gratuityFlowListener != null) {
            gratuityFlowListener.onStatusUpdate(statusUpdate);
        }
    }
    
    /**
     * Bundles the last quick selection with the stored gratuity amount. For a custom entry the
     * selection is CUSTOM and the amount is the one typed on the device.
     */
    private void notifyCompleted() {
        IngenicoGratuityEntryResponse gratuityEntryResponse = new IngenicoGratuityEntryResponse(quickValueSelection, gratuityAmount);
        
        if (gratuityFlowListener != null) {
            gratuityFlowListener.onGratuityFlowCompleted(gratuityEntryResponse);
        }
    }
    
    private void notifyFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        if (gratuityFlowListener != null) {
            gratuityFlowListener.onGratuityFlowFailed(ingenicoRbaWrapperError);
        }
    }
    
    private void execute(Command command) {
        if (commandProcessor != null) {
            commandProcessor.addCommand(command);
        } else {
            commerceLogger.error("no processor for command");
        }
    }
    
    /**
     * The state examined here is the screen that just finished, because each screen sets itself as
     * current before it begins. Any state not listed, such as NOT_STARTED, falls through and does
     * nothing.
     */
    private void gotoNextState() {
        commerceLogger.debug("[INGENICO] - GratuityFlow :: gotoNextState :: currentState == {}",  currentState.getState());
        
        switch (currentState.getState()) {
            case QUICK_VALUE_SELECTION:
                handleQuickSelection();
                break;
            case VALUE_CUSTOM_ENTRY:
                showValueVerification();
                break;
            case CANCELLATION_CONFIRMATION:
                declineOnDevice();
                break;
            case VERIFY_VALUE:
                finishVerifiedValue();
                break;
        }
    }
    
    /**
     * Moves to a terminal step before notifying the listener, so a start issued from the
     * completion callback sees the new state.
     */
    private void finishVerifiedValue() {
        setState(new FinalizedStep());
        notifyCompleted();
    }

    /**
     * Reached only after the customer confirms cancellation. It is reported as a failure with the
     * device-declined error, not as a completion.
     */
    private void declineOnDevice() {
        setState(new CancelledStep());
        notifyFailure(IngenicoRbaWrapperError.GratuityFlowError.DeclinedGratuityOnDevice);
    }
    
    /**
     * For OPTION_2 with quick values of 15%, 18% and 20% on a base of 50.00, index 1 is used and
     * 9.00 at 18% is stored before verification. SKIP stores zero in the base currency at 0%.
     * CUSTOM opens numeric entry, where the amount is chosen later.
     */
    private void handleQuickSelection() {
        if (changeLanguageRequested) {
            changeLanguageRequested = false;
            gratuityFlowListener.onChangeLanguageRequested();
        } else {
            switch (quickValueSelection) {
                case OPTION_1:
                case OPTION_2:
                case OPTION_3:
                case SKIP:
                    storeGratuity(amountForSelection(quickValueSelection), percentageForSelection(quickValueSelection));
                    showValueVerification();
                    break;
                case CUSTOM:
                    showCustomEntry();
                    break;
            }
        }
    }

    /**
     * Leaves currentState as it is. Only the processor is removed, and it is recreated by the next
     * start.
     */
    public void stop() {
        if (commandProcessor != null) {
            eventCallbackHandler.removeProcessor(commandProcessor, "GratuityFlow");
            commandProcessor = null;
        }
    }
    
    private void storeGratuity(ECLMoney gratuityAmount, BigDecimal gratuityPercentage) {
        this.gratuityAmount = gratuityAmount;
        this.gratuityPercentage = gratuityPercentage;
    }
    
    /**
     * A null amount is ignored, which keeps whatever was stored before. Otherwise the percentage
     * is derived from the base amount; for example, 5.00 on a base of 40.00 gives 12.5%.
     */
    private void applyGratuityAmount(ECLMoney gratuityAmount) {
        if (gratuityAmount != null) {
            storeGratuity(gratuityAmount, ECLGratuityUtil.getPercentageBasedOnAmount(gratuityFlowProperties.getBaseAmount(), gratuityAmount));
        }
    }
    
    /**
     * CUSTOM reaches the trailing null, because its amount comes from the custom entry screen
     * instead.
     */
    private ECLMoney amountForSelection(IngenicoGratuityQuickValueSelection quickValueSelection) {
        switch (quickValueSelection) {
            case OPTION_1:
                return quickValueAmount(0);
            case OPTION_2:
                return quickValueAmount(1);
            case OPTION_3:
                return quickValueAmount(2);
            case SKIP:
                return new ECLMoney(gratuityFlowProperties.getBaseAmount().getCurrencyCode(), 0L);
        }
        
        return null;
    }
    
    /**
     * Mirrors amountForSelection, so that amount and percentage always come from the same quick
     * value index.
     */
    private BigDecimal percentageForSelection(IngenicoGratuityQuickValueSelection quickValueSelection) {
    	switch (quickValueSelection) {
        case OPTION_1:
            return quickValuePercentage(0);
        case OPTION_2:
            return quickValuePercentage(1);
        case OPTION_3:
            return quickValuePercentage(2);
        case SKIP:
            return new BigDecimal(0);
    	}
    	
    	return null;
    }
    
    /**
     * An index past the end is clamped to the last entry. With only two quick values, OPTION_3
     * (index 2) uses index 1, so it gives the same amount as OPTION_2.
     */
    private ECLMoney quickValueAmount(int index) {
        int size = quickValues.size();
        
        if (size <= index) {
            index = size - 1;
        }
        
        return ECLGratuityUtil.getQuickValueAmount(quickValues.get(index), gratuityFlowProperties.getBaseAmount());
    }
    
    private BigDecimal quickValuePercentage(int index) {
    	int size = quickValues.size();
    	
    	if (size <= index) {
    		index = size - 1;
    	}
    	
    	return ECLGratuityUtil.getQuickValuePercentage(quickValues.get(index), gratuityFlowProperties.getBaseAmount());
    }
    
    /**
     * Sets the state before calling start and begin, so device messages that arrive once the
     * screen is shown are routed to this state. The wrapper and listener are attached first, the
     * parameters next, and begin runs last.
     */
    private void showQuickSelection() {
        final GratuityFlowQuickSelectionListener listener = new GratuityFlowQuickSelectionListener() {
            
            @Override
            public void onGratuityQuickSelectionAvailable(IngenicoGratuityQuickValueSelectionResponse quickValueSelectionResponse) {
                commerceLogger.debug("[INGENICO] - GratuityFlow :: onStateQuickValueSelection - Success - Selection: " +quickValueSelectionResponse.getGratuityQuickValueSelection());
                
                // Each recognised selection is stored before onStateFinished runs, because
                // gotoNextState reads quickValueSelection. Any other value leaves the screen
                // unfinished.
                switch (quickValueSelectionResponse.getGratuityQuickValueSelection()) {
                    case OPTION_1:
                    case OPTION_2:
                    case OPTION_3:
                    case SKIP:
                    case CUSTOM:
                        setQuickSelection(quickValueSelectionResponse.getGratuityQuickValueSelection());
                        onStateFinished();
                        break;
                }
            }
            
            @Override
            public void onGratuityQuickSelectionFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.error("[INGENICO] - GratuityFlow :: onStateQuickValueSelection - Failure -> " + ingenicoRbaWrapperError);
                
                // A cancel on the device opens a confirmation screen rather than failing at once.
                // All other errors end the flow through notifyFailure.
                if (ingenicoRbaWrapperError == IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice) {
                    showCancellationConfirmation();
                } else {
                    notifyFailure(ingenicoRbaWrapperError);
                }
            }
            
            @Override
            public void onLanguageChangeRequested() {
                // Finishes the screen without storing a selection. handleQuickSelection then sees
                // the flag and hands the request to the flow listener.
                changeLanguageRequested = true;
                onStateFinished();
            }
            
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {
                notifyStatus(statusUpdate);
            }
            
            @Override
            public void onStateFinished() {
                // Each listener reports its own completion status before advancing, so the flow
                // listener gets the status ahead of the next screen's updates or the final result.
                this.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_QUICK_VALUE_ENTRY_COMPLETED);
                gotoNextState();
            }
        };
        
        QuickValueSelectionState quickValueSelectionState = new QuickValueSelectionState();
        setState(quickValueSelectionState);
        quickValueSelectionState.start(wrapper, listener);
        quickValueSelectionState.setBaseAmount(gratuityFlowProperties.getBaseAmount());
        quickValueSelectionState.setQuickValues(gratuityFlowProperties.getQuickValues());
        quickValueSelectionState.setCustomAmountAllowed(gratuityFlowProperties.isCustomerAmountAllowed());
        quickValueSelectionState.begin();
    }
    
    /**
     * Only the base amount is passed in. The entered value returns through
     * onGratuityCustomValueEntryAvailable and is stored by applyGratuityAmount.
     */
    private void showCustomEntry() {
        final GratuityFlowCustomValueEntryListener listener = new GratuityFlowCustomValueEntryListener() {
            
            @Override
            public void onGratuityCustomValueEntryAvailable(IngenicoGratuityCustomValueEntryResponse customValueEntryResponse) {
                commerceLogger.debug("[INGENICO] - GratuityFlow :: onStateCustomValueEntry - Success - Amount: " + customValueEntryResponse.getCustomGratuityValue().getAmount());
                
                applyGratuityAmount(customValueEntryResponse.getCustomGratuityValue());
                onStateFinished();
            }

            @Override
            public void onGratuityCustomValueEntryFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.error("[INGENICO] - GratuityFlow :: onStateCustomValueEntry - Failure -> " + ingenicoRbaWrapperError);
                // Matched by error code, not identity. A cancelled numeric input sends the
                // customer back to quick selection instead of failing the flow.
                if (ingenicoRbaWrapperError.getCode() == IngenicoRbaWrapperError.NumericInputError.CancelledNumericInputOnDevice.getCode()) {
                 // Go back to the quick select
                    this.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED);
                    showQuickSelection();
                } else {
                    notifyFailure(ingenicoRbaWrapperError);
                }
            }
            
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {
                notifyStatus(statusUpdate);
            }
            
            @Override
            public void onStateFinished() {
                this.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED);
                gotoNextState();
            }
        };
        
        CustomValueEntryStep customValueEntryState = new CustomValueEntryStep();
        setState(customValueEntryState);
        customValueEntryState.start(wrapper, listener);
        customValueEntryState.setBaseAmount(gratuityFlowProperties.getBaseAmount());
        customValueEntryState.begin();
    }
    
    /**
     * The final amount shown is base plus gratuity; for example, 50.00 plus 7.50 shows 57.50.
     * gratuityAmount must already be stored, by a quick selection or a custom entry, before this
     * screen is built.
     */
    private void showValueVerification() {
        final GratuityFlowValueVerificationListener listener = new GratuityFlowValueVerificationListener() {
            
            @Override
            public void onGratuityValueVerificationAvailable(IngenicoGratuityValueVerificationResponse valueVerificationResponse) {
                commerceLogger.debug("[INGENICO] - GratuityFlow :: onStateValueVerification - Accepted Amount?: " + valueVerificationResponse.didAcceptAmount());
                // Acceptance completes the flow through gotoNextState. A rejection returns to
                // quick selection, where a new choice overwrites the stored amount.
                if (valueVerificationResponse.didAcceptAmount()) {
                    onStateFinished();
                } else {
                    // Back to the quick selection step.
                    this.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                    showQuickSelection();
                }
            }
            
            @Override
            public void onGratuityValueVerificationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.debug("[INGENICO] - GratuityFlow :: onStateValueVerification - Failure -> " + ingenicoRbaWrapperError);
                this.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                notifyFailure(ingenicoRbaWrapperError);
            }
            
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {
                notifyStatus(statusUpdate);
            }
            
            @Override
            public void onStateFinished() {
                this.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                gotoNextState();
            }
        };
        
        ValueVerificationState valueConfirmationState = new ValueVerificationState();
        setState(valueConfirmationState);
        valueConfirmationState.start(wrapper, listener);
        valueConfirmationState.setBaseAmount(gratuityFlowProperties.getBaseAmount());
        valueConfirmationState.setGratuityValues(gratuityAmount, gratuityPercentage);
        valueConfirmationState.setFinalAmount(ECLMoneyUtil.add(gratuityFlowProperties.getBaseAmount(), gratuityAmount));
        valueConfirmationState.begin();
    }
    
    /**
     * Confirming cancellation leads, through gotoNextState, to declineOnDevice and a
     * DeclinedGratuityOnDevice failure. Declining to cancel reopens quick selection without
     * sending a completion status.
     */
    private void showCancellationConfirmation() {
        final GratuityFlowCancellationConfirmationListener listener = new GratuityFlowCancellationConfirmationListener() {
            
            @Override
            public void onGratuityCancellationConfirmationAvailable(IngenicoGratuityCancellationConfirmationResponse cancellationConfirmationResponse) {
                commerceLogger.debug("[INGENICO] - GratuityFlow :: onGratuityCancellationConfirmationAvailable - didCancel?: " + cancellationConfirmationResponse.didCancelGratuity());
                if (cancellationConfirmationResponse.didCancelGratuity()) {
                    // Finished. We should cancel the run.
                    onStateFinished();
                } else {
                    // Send back to the quick selection screen.
                    showQuickSelection();
                }
            }
            
            @Override
            public void onGratuityCancellationConfirmationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.debug("[INGENICO] - GratuityFlow :: onGratuityCancellationConfirmationAvailable - Failure -> " + ingenicoRbaWrapperError);
                this.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED);
                notifyFailure(ingenicoRbaWrapperError);
            }
            
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {
                notifyStatus(statusUpdate);
            }
            
            @Override
            public void onStateFinished() {
                this.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED);
                gotoNextState();
            }
        };
        
        CancellationConfirmationStep cancellationConfirmationState = new CancellationConfirmationStep();
        setState(cancellationConfirmationState);
        cancellationConfirmationState.start(wrapper, listener);
        cancellationConfirmationState.begin();
    }
    
    /**
     * Null values are logged but still assigned. A null current state would make the next
     * handleMessage or isFinished call throw.
     */
    private void setState(BaseGratuityState gratuityState) {
        if (currentState == null) {
            commerceLogger.error( "unexpected null for currentGratuityState");
        }
        
        if (gratuityState == null) {
            commerceLogger.error("setting currentGratuityState to null");
        }
        
        commerceLogger.debug("set currentGratuityState to {} from {}", gratuityState, currentState);
        currentState = gratuityState;
    }
    
    private void setQuickSelection(IngenicoGratuityQuickValueSelection quickValueSelection) {
        this.quickValueSelection = quickValueSelection;
    }
    
    /**
     * Device responses are handled by whichever screen is current, so each state decides for
     * itself whether a message belongs to it.
     */
    private void handleMessage(MESSAGE_ID messageId) {
        currentState.handleMessage(messageId);
    }
    
    /**
     * Registered with the processor in start. Each response type is translated into the SDK
     * message ID that the current state expects.
     */
    private class WrapperMessageListener extends DefaultResponseHandler {

        @Override
        public void handleHardReset(HardResetResponse response) {
            // A hard reset is reported as a failure, but the current state is left unchanged, so a
            // later start is accepted only if that state reports finished.
            notifyFailure(IngenicoRbaWrapperError.DeviceError.DeviceHardReset);
        }

        @Override
        public void handleAlphaNumericInput(AlphaNumericInputResponse response) {
            handleMessage(MESSAGE_ID.M21_NUMERIC_INPUT);
        }

        @Override
        public void handleFormEntry(FormEntryResponse response) {
            handleMessage(MESSAGE_ID.M24_FORM_ENTRY);
        }

        @Override
        public void handleMenuResponse(MenuResponse response) {
            handleMessage(MESSAGE_ID.M35_MENU);
        }
    }
}
