package com.fenterio.terminal.ingenico.transaction.listener;

/**
 * Listener for the state that prepares the EMV auth request.
 */
public interface TransactionFlowPreparingEmvAuthRequestListener extends TransactionFlowListener {

	/**
	 * This will be invoked when the EMV flow needs to be resumed on the card reader.
	 */
	public void onNeedsToResumeEmvFlowOnCardReader();

}
