/*
 * Transaction-flow step that, once started, asks each configured prompt handler to turn the card
 * eligibility lookup outcome into additional prompts. It then tells the listener either the
 * combined prompt list or that the step is finished. configure must be called before start,
 * because start reads all three fields that configure sets.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardEligibilityLookupOutcomeListener;

import java.util.ArrayList;
import java.util.List;

public class CardEligibilityLookupOutcomeStep extends BaseTransactionState
{
    private IngenicoCardEligibilityLookupOutcome eligibilityLookupOutcome;
    private List<AdditionalPromptHandler> additionalPromptHandlers;
    private TransactionFlowCardEligibilityLookupOutcomeListener listener;

    @Override
    public TransactionFlowState getState()
    {
        return TransactionFlowState.CARD_ELIGIBILITY_LOOKUP_OUTCOME;
    }

    /**
     * Stores the outcome, the handlers and the listener. A null handler list or a null listener
     * would make start throw a NullPointerException.
     */
    void configure(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome, List<AdditionalPromptHandler> additionalPromptHandlers, TransactionFlowCardEligibilityLookupOutcomeListener listener)
    {
        this.eligibilityLookupOutcome = cardEligibilityLookupOutcome;
        this.additionalPromptHandlers = additionalPromptHandlers;
        this.listener = listener;
    }

    @Override
    public void start()
    {
        dispatchPromptsOrFinish();
    }

    private void dispatchPromptsOrFinish()
    {
        List<AdditionalPrompt> prompts = new ArrayList<AdditionalPrompt>();

        // Prompts from all handlers are gathered into one list in handler order, so a single
        // listener call carries them all. With no handlers the list stays empty and the step
        // finishes.
        for(AdditionalPromptHandler handler : additionalPromptHandlers)
        {
            prompts.addAll(handler.provideLookupOutcomeAndCreatePrompts(eligibilityLookupOutcome));
        }

        // Exactly one listener callback fires per run: prompts if any handler produced at least
        // one, otherwise onStateFinished.
        if(!prompts.isEmpty())
        {
            listener.onAdditionalPromptsNeeded(prompts);
        }
        else
        {
            listener.onStateFinished();
        }
    }
}
