package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCheckingCardEligibilityListener;

import java.util.EnumSet;
import java.util.List;

/**
 * State for checking card eligibility. Will call the appropriate eligibility lookups needed for the transaction.
 */
public class CheckingCardEligibilityState extends BaseTransactionState {

    private IngenicoTransactionFlowProperties transactionFlowProperties;

    private List<AdditionalPromptHandler> additionalPromptHandlers;

    private CardDataWrapper cardDataWrapper; // used for eligibility lookups

    private TransactionFlowCheckingCardEligibilityListener listener;

    private ECLExtraChargeType extraChargeLookupType;

    /**
     * Sets up this state with the data needed to decide on and run the card eligibility lookups.
     *
     * @param transactionFlowProperties - transactionFlowProperties needed for AVS lookups
     * @param additionalPromptHandlers - eligibility handlers that decide if an eligibility lookup should run or not.
     * @param cardDataWrapper - card data needed to execute the lookup
     * @param extraChargeLookupType - extra charge lookup type
     * @param listener - listener for notifying if we should run an eligibility lookup or not
     */
    public void initialize(final IngenicoTransactionFlowProperties transactionFlowProperties, List<AdditionalPromptHandler> additionalPromptHandlers,
                      CardDataWrapper cardDataWrapper, final ECLExtraChargeType extraChargeLookupType, final TransactionFlowCheckingCardEligibilityListener listener) {
        this.transactionFlowProperties = transactionFlowProperties;
        this.additionalPromptHandlers = additionalPromptHandlers;
        this.cardDataWrapper = cardDataWrapper;
        this.extraChargeLookupType = extraChargeLookupType;
        this.listener = listener;
    }

    @Override
    public boolean isCardInsertionRequired() {
        // Reports that a card insertion is required while this state runs.
        return true;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CHECKING_CARD_ELIGIBILITY;
    }

    @Override
    public void start() {
        lookupCardEligibility();
    }

    private void lookupCardEligibility() {
        // An EnumSet keeps one entry per lookup type, so handlers sharing a type request it only
        // once.
        final EnumSet<ECLCardEligibilityLookupType> cardEligibilityLookupTypes = EnumSet.noneOf(ECLCardEligibilityLookupType.class);

        // additionalPromptHandlers must be non-null; an empty list means no lookup, and the state
        // finishes at once.
        for (AdditionalPromptHandler handler : additionalPromptHandlers) {
            if (handler.shouldLookup(cardDataWrapper)) {
                cardEligibilityLookupTypes.add(handler.getLookupType());
            }
        }

        if (!cardEligibilityLookupTypes.isEmpty()) { // need to do a card eligibility lookup
            // All needed types go out in one request, built with the extra charge type and the AVS
            // zip from the flow properties.
            listener.onCardEligibilityLookupRequestNeeded(cardDataWrapper.buildCardEligibilityLookupData(extraChargeLookupType, transactionFlowProperties.getAvsZip()), cardEligibilityLookupTypes);
        } else { // no need for card eligibility lookup
            listener.onStateFinished();
        }
    }
}
