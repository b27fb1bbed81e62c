package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;

/**
 * Listener for the EMV terminal capabilities state of the transaction flow.
 */
public interface TransactionFlowEmvTerminalCapabilitiesListener extends TransactionFlowListener {

	/**
	 * Invoked when EMV terminal capabilities data is available.
	 */
	public void onEmvTerminalCapabilitiesDataAvailable(final IngenicoEmvTerminalCapabilities terminalCapabilities);

	/**
	 * Invoked when the operation failed. No error is passed.
	 */
	public void onEmvTerminalCapabilitiesFailure();

}
