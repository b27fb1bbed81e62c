package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRequestMapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvTransactionPreparationOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionPreparationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * State that handles the EMV transaction preparation data.
 */
public class EmvTransactionPreparationState extends BaseTransactionState implements IngenicoEmvTransactionPreparationOperationListener
{
	/**
	 * One mapper per state instance. It builds the preparation data from the wrapper each time the
	 * deferred prompt runs.
	 */
	final IngenicoRequestMapper preparer = new IngenicoRequestMapper();
	private TransactionFlowEmvTransactionPreparationListener listener = null;
	private IngenicoRbaWrapper wrapper;
	protected DefaultTransactionFlow flow;

	/**
	 * Method used to initialize the state
	 *
	 * @param theWrapper The RBA wrapper
	 * @param theFlow      The transaction flow
	 * @param transactionFlowEmvTransactionPreparationListener listener that will be notified of all events
	 */
	public void init(final IngenicoRbaWrapper theWrapper, final DefaultTransactionFlow theFlow, final TransactionFlowEmvTransactionPreparationListener transactionFlowEmvTransactionPreparationListener)
	{
		listener = transactionFlowEmvTransactionPreparationListener;
		wrapper = theWrapper;
		flow = theFlow;
	}

	/**
	 * @return TransactionFlowState.EMV_TXN_PREP_RESPONSE
	 */
	@Override
	public TransactionFlowState getState()
	{
		return TransactionFlowState.EMV_TXN_PREP_RESPONSE;
	}

	/**
	 * Creates the error state: on Axium devices a state that fails with display, otherwise none.
	 *
	 * @param error            the error object passed to the state
	 * @param isExternalError  whether the error is external to the device or flow
	 */
	@Override
	public BaseTransactionState createErrorState(final IngenicoRbaWrapperError error, final boolean isExternalError)
	{
		// Only Axium devices get a state that fails with display. Every other device gets null, so
		// callers must cope with no error state.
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
	 * Creates the recovery state: on Axium devices a state that fails with display, otherwise none.
	 *
	 * @param error            the error object passed to the state
	 * @param isExternalError  whether the error is external to the device or flow
	 */
	@Override
	public BaseTransactionState createRecoveryState(final IngenicoRbaWrapperError error, final boolean isExternalError)
	{
		// Builds the same kind of state as createErrorState, with the same Axium-only rule and
		// null elsewhere.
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
	 * {@inheritDoc}
	 */
	@Override
	public void start()
	{
		// The preparation data is built and delivered synchronously within this call.
		notifyPreparationData();
	}

	/**
	 * Handle the messages being sent by the pinpad
	 *
	 * @param messageId RBA Message ID
	 */
	@Override
	public void handleRbaMessage(final MESSAGE_ID messageId)
	{
		// N/A
	}

	/**
	 * Report errors
	 *
	 * @param ingenicoRbaWrapperError error to send
	 */
	@Override
	public void onEmvTransactionPreparationFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError)
	{
		// The error is forwarded to the flow listener unchanged.
		listener.onEmvTransactionPreparationFailure(ingenicoRbaWrapperError);
	}

	/**
	 * The start notification needs no action in this state.
	 */
	@Override
	public void onEmvTransactionPreparationStarted()
	{
		//N/A
	}

	/**
	 * Function used to notify listeners the data was received
	 */
	private void notifyPreparationData()
	{
		// Reads from the wrapper at call time, so the data reflects the device state when the
		// prompt runs.
		final IngenicoEmvTransactionPreparation emvTransactionPreparation = preparer.buildEmvTransactionPreparation(wrapper);
		listener.onEmvTransactionPreparationDataAvailable(emvTransactionPreparation);

	}
}
