package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.List;

/**
 * Factory-made ECLCardTender instance that represents card data about to be processed.
 *
 */
class SDKProvidedReadCardTender extends CardTender implements ECLCardTenderInterface {

    /**
     * Constructs a card tender based on a given size.
     *
     * @param minSize The minimum size.
     */
    SDKProvidedReadCardTender(ECLDimension minSize) {
        super(minSize);
    }


    /**
     * Gets the card tender has card data that must be obtained.
     *
     * @return false for SDKProvidedReadCardTender instances.
     */
    @Override
    public boolean isCardDataRequired() {
        // Always false for this tender, whatever state it holds.
        return false;
    }

    @Override
    public ECLValidationErrors validate(ECLTransactionType transactionType) {
        return super.validate(transactionType);
    }

    /**
     * Returns null, not an empty list.
     */
    public List<String> getChipApplications() {
        return null;
    }

    public ECLEmvApplication getSelectedApplication() {
        return null;
    }

    public boolean isApplicationSelectionRequired() {
        return false;
    }

    public void cancelApplicationSelection() {
    }

    @Override
    public void setTokenExpirationDate(String tokenExpirationDate) {
    }

    /**
     * The argument is discarded, and getCardPresent still returns null afterwards.
     */
    @Override
    public void setCardPresent(ECLTriState cardPresent) {
    }

    @Override
    public boolean getRequireAvsForManualKeyTransaction() {
        return false;
    }

    @Override
    public ECLTriState getCardPresent() {
        // Returns null rather than an ECLTriState value, so callers must handle null.
        return null;
    }
}
