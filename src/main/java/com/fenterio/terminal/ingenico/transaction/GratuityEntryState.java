package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoEventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.GratuityFlow;
import com.fenterio.terminal.ingenico.gratuity.GratuityParameters;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityFlowListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowGratuityEntryListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State class to handle gratuity entry.
 */
public class GratuityEntryState extends BaseTransactionState implements IngenicoGratuityFlowListener
{
	/**
	 * Standard slf4j logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GratuityEntryState.class);

	/**
	 * Commerce library logging.
	 */
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, GratuityEntryState.class.getName());

	/**
	 * The listener to send gratuity events to.
	 */
	private TransactionFlowGratuityEntryListener listener = null;

	/**
	 * The object implementing gratuity logic.
	 */
	private GratuityFlow gratuityFlow = null;

	/**
	 * The base amount used to calculate gratuity.
	 */
	private ECLMoney baseAmount = null;

	/**
	 * The quick values available for gratuity entry.
	 */
	private final List<ECLGratuityQuickValue> quickValues = new ArrayList<>();

	/**
	 * Whether custom user entry is allowed for gratuity entry.
	 */
	private boolean customEntryAllowed = false;

	/**
	 * Method used to initialize the state
	 *
	 * @param theWrapper The RBA wrapper
	 * @param transactionBaseAmount The base amount used to calculate gratuity
	 * @param transactionFlowGratuityEntryListener The listener to send gratuity events to
	 * @param eventCallbackHandler The event callback handler
	 */
	public void init(final IngenicoRbaWrapper theWrapper, final ECLMoney transactionBaseAmount, final TransactionFlowGratuityEntryListener transactionFlowGratuityEntryListener,
	                 final IngenicoEventCallbackHandler eventCallbackHandler)
	{
		// Each init builds a new GratuityFlow and registers this state as its listener, so
		// gratuity callbacks come back here.
		listener = transactionFlowGratuityEntryListener;
		gratuityFlow = new GratuityFlow(theWrapper, eventCallbackHandler);
		gratuityFlow.setGratuityFlowListener(this);
		baseAmount = transactionBaseAmount;
	}
	
	/**
	 * Set the quick values available for gratuity entry.
	 * @param gratuityQuickValues The quick values available for gratuity entry.
	 */
	public void setQuickValues(final List<ECLGratuityQuickValue> gratuityQuickValues)
	{
		// The entries are copied into this state's own list, so later changes to the caller's list
		// are not seen. A null argument just empties the list.
		quickValues.clear();
		if( gratuityQuickValues != null )
		{
			quickValues.addAll(gratuityQuickValues);
		}
	}
	
	/**
	 * Set whether custom user entry is allowed for gratuity entry.
	 * @param isGratuityCustomEntryAllowed Whether custom user entry is allowed for gratuity entry.
	 */
	public void setCustomEntryAllowed(final boolean isGratuityCustomEntryAllowed)
	{
		customEntryAllowed = isGratuityCustomEntryAllowed;
	}

	/**
	 * @return TransactionFlowState.GRATUITY_INPUT
	 */
	@Override
	public TransactionFlowState getState()
	{
		return TransactionFlowState.GRATUITY_INPUT;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start()
	{
		// The gratuity flow starts only when the deferred prompt runs, using the quick values and
		// custom-entry setting stored by then.
		startGratuityFlow();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleRbaMessage(final MESSAGE_ID messageId)
	{
		// Unexpected messages are logged at error level and are not passed to the listener.
		commerceLogger.error("*************** GratuityEntryTransactionState - Unexpected Message: " + messageId.name());
	}

	/**
	 * Starts the logic for gratuity entry.
	 */
	private void startGratuityFlow()
	{
		// The parameters are built fresh at each start from the current fields. Setters called
		// after the flow starts do not affect that run.
		final GratuityParameters gratuityFlowProperties = new GratuityParameters(baseAmount);
		gratuityFlowProperties.setQuickValues(quickValues);
		gratuityFlowProperties.setCustomerAmountAllowed(customEntryAllowed);
		gratuityFlow.start(gratuityFlowProperties);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onExit()
	{
		// Stop the gratuity flow.
		gratuityFlow.stop();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStatusUpdate(final IngenicoRbaWrapperStatus statusUpdate)
	{
		// Gratuity flow callbacks are forwarded straight to the transaction listener, with no
		// state change here.
		listener.onStatusUpdate(statusUpdate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onChangeLanguageRequested()
	{
		listener.onChangeLanguageRequested();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onGratuityFlowCompleted(final IngenicoGratuityEntryResponse gratuityEntryResponse)
	{
		listener.onGratuityEntryAvailable(gratuityEntryResponse);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onGratuityFlowFailed(final IngenicoRbaWrapperError error)
	{
		// The flow's error is forwarded unchanged.
		listener.onGratuityEntryFailure(error);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onIgnoredGratuityFlowStart()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onIgnoredGratuityFlowEnd()
	{
	}
}
