/*
 * Handles an EMV outcome that arrives after its transaction was canceled: the outcome is marked
 * with ECLTransactionCanceled, reversed if approved, then handed to the implementation's
 * post-authorization cancel path.
 */
package com.fenterio.commerce;

class CardReaderCanceledEmvTransactionWaitingOnResponseState extends CardReaderEmvTransactionWaitingOnResponseState {
    @Override
    public void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, StateMachineTransactionStateListener listener) {
        emvCardTransactionOutcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        // An approved outcome is reversed so the cancel still holds.
        if (emvCardTransactionOutcome.isApproved()) {
            emvCardTransactionOutcome.reverse();
        }
        cardReader.getCardReaderImpl().cancelTransactionAfterEmvAuthorizationWithOutcome(listener, (CardReaderTransaction) transaction, emvCardTransactionOutcome);
    }
}
