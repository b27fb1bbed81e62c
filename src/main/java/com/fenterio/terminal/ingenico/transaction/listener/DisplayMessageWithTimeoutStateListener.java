package com.fenterio.terminal.ingenico.transaction.listener;

/**
 * Listener for the transaction flow state that displays a message until a timeout is received.
 */
public interface DisplayMessageWithTimeoutStateListener extends TransactionFlowListener {

	/**
	 * Invoked when the timeout for the displayed message is received.
	 */
	public void messageDisplayTimeoutReceived();
}
