package com.fenterio.commerce;

/**
 * The transaction failed while the card waited for the host response. The transaction stays open
 * until that response arrives; it then ends with the stored error, and an approval is reversed so
 * no authorization is left standing.
 */
class CardReaderErrorWhileEmvTransactionWaitingOnResponseState extends CardReaderEmvTransactionWaitingOnResponseState {

    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        if (emvCardTransactionOutcome != null) {
            // The error that moved the machine here is the one the outcome carries.
            if (listener.getError() != null) {
                emvCardTransactionOutcome.setError(listener.getError());
            }
            if (emvCardTransactionOutcome.isApproved()) {
                emvCardTransactionOutcome.reverse();
            }
        }
        cardReader.getCardReaderImpl().cancelTransactionAfterEmvAuthorizationWithOutcome(listener, (CardReaderTransaction) transaction, emvCardTransactionOutcome);
    }
}
