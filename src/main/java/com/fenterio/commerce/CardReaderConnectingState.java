package com.fenterio.commerce;

/**
 * A connect is under way. A second connect only reports that it is in progress, and a disconnect
 * is passed to the reader to end the attempt. Other requests report ECLCardReaderNotConnected.
 */
class CardReaderConnectingState extends CardReaderState {

    @Override
    protected ECCError getError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected);
    }

    @Override
    public void connect(CardReader cardReader, StateMachineStateListener listener) {
        listener.inProgress();
    }

    @Override
    public void disconnect(CardReader cardReader, StateMachineStateListener listener) {
        listener.started();
        cardReader.getCardReaderImpl().disconnect(listener);
    }
}
