package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvTerminalCapabilitiesOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTerminalCapabilitiesListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * State used to handle the EMV Terminal Capabilities data retrieval.
 */
public class EmvTerminalCapabilitiesState extends BaseTransactionState implements IngenicoEmvTerminalCapabilitiesOperationListener
{
	private TransactionFlowEmvTerminalCapabilitiesListener listener = null;
	private IngenicoRbaWrapper wrapper;
	private DefaultTransactionFlow flow;
	private IngenicoOperation capabilitiesOperation = null;

	/**
	 * method used to initialize the state
	 *
	 * @param theWrapper The RBA wrapper
	 * @param theFlow      The transaction flow
	 * @param transactionFlowEmvTerminalCapabilitiesListener listener that will be notified of all events
	 */
	public void init(final IngenicoRbaWrapper theWrapper, final DefaultTransactionFlow theFlow, final TransactionFlowEmvTerminalCapabilitiesListener transactionFlowEmvTerminalCapabilitiesListener)
	{
		listener = transactionFlowEmvTerminalCapabilitiesListener;
		wrapper = theWrapper;
		flow = theFlow;
		// A new operation bound to the given wrapper is created on every init, replacing any
		// earlier one.
		capabilitiesOperation = new IngenicoOperation(theWrapper);
	}

	/**
	 * A recovery state exists only on Axium devices; elsewhere null is returned. This class does
	 * not override createErrorState.
	 */
	@Override
	public BaseTransactionState createRecoveryState(final IngenicoRbaWrapperError error, final boolean isExternalError)
	{
		if( IngenicoConfigurationHelper.getInstance().isAxiumDevice() )
		{
			final TransactionFailWithDisplayTransactionState retVal = new TransactionFailWithDisplayTransactionState(error);
			retVal.configure(wrapper, flow, isExternalError);
			return retVal;
		}
		else
		{
			return null;
		}
	}

	/**
	 * @return TransactionFlowState.EMV_TXN_TERMINAL_CAPABILITIES
	 */
	@Override
	public TransactionFlowState getState()
	{
		return TransactionFlowState.EMV_TXN_TERMINAL_CAPABILITIES;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start()
	{
		requestCapabilities();
	}

	/**
	 * Handle the messages being sent by the pinpad
	 *
	 * @param messageId RBA Message ID
	 */
	@Override
	public void handleRbaMessage(final MESSAGE_ID messageId)
	{
		logUnhandledMessage(messageId);
	}

	/**
	 * Request the data from the RBA
	 */
	private void requestCapabilities()
	{
		// Synchronous request. The result is passed to the listener exactly as returned.
		final IngenicoEmvTerminalCapabilities terminalCapabilities = capabilitiesOperation.retrieveEmvTerminalCapabilities();
		listener.onEmvTerminalCapabilitiesDataAvailable(terminalCapabilities);
	}

	/**
	 * Report errors
	 *
	 * @param ingenicoRbaWrapperError error to send
	 */
	@Override
	public void onEmvTerminalCapabilitiesFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError)
	{
		// The specific error is not passed on; the listener only learns that retrieval failed.
		listener.onEmvTerminalCapabilitiesFailure();
	}

	/**
	 * The start notification needs no action in this state.
	 */
	@Override
	public void onEmvTerminalCapabilitiesStarted()
	{
		//N/A
	}
}
