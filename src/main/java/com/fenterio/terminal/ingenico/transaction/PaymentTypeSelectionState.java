/*
 * Runs the payment-type selection step of a transaction. start() first drops DEBIT when the device
 * reports no PIN CVM support. It then reports the single remaining type at once, or hands the
 * allowed set to the listener when the server terminal configuration's input mode is IN_POS, or
 * otherwise starts a selection form on the device through an IngenicoOperation. The device's
 * answer returns as an M24 form-entry message in handleRbaMessage, and an external answer arrives
 * through handleExtResponse; each path ends in the listener's available or failure callbacks. init
 * must run before start, because it sets the wrapper, listener and operation that the later calls
 * use.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.dto.IngenicoExtPaymentTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPaymentTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPaymentTypeSelectionListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.EnumSet;
import java.util.Set;

/**
 * State used to handle the PaymentTypeSelection operation.
 */
public class PaymentTypeSelectionState extends BaseTransactionState implements IngenicoPaymentTypeSelectionOperationListener
{
	private TransactionFlowPaymentTypeSelectionListener listener = null;
	private IngenicoRbaWrapper wrapper;
	private IngenicoOperation operation = null;
	/**
	 * Filled by setAllowedPaymentTypes and pruned by showPaymentTypeSelection; being an EnumSet,
	 * it iterates in the enum's declaration order.
	 */
	private final EnumSet<IngenicoPaymentType> allowedTypes = EnumSet.noneOf(IngenicoPaymentType.class);

	/**
	 * method used to initialize the state
	 *
	 * @param theWrapper The RBA wrapper
	 * @param transactionFlowPaymentTypeSelectionListener listener that will be notified of all events
	 */
	public void init(final IngenicoRbaWrapper theWrapper, final TransactionFlowPaymentTypeSelectionListener transactionFlowPaymentTypeSelectionListener)
	{
		wrapper = theWrapper;
		listener = transactionFlowPaymentTypeSelectionListener;
		operation = new IngenicoOperation(theWrapper);
		// Registers this state as the operation's payment-type selection listener, whose started
		// and failure callbacks are implemented at the end of this class.
		operation.setPaymentTypeSelectionListener( this );
	}

	/**
	 * @return TransactionFlowState.PAYMENT_TYPE_SELECTION
	 */
	@Override
	public TransactionFlowState getState()
	{
		return TransactionFlowState.PAYMENT_TYPE_SELECTION;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start()
	{
		showPaymentTypeSelection();
	}

	/**
	 * Handle the messages being sent by the pinpad
	 *
	 * @param rbaMessageId RBA Message ID
	 */
	@Override
	public void handleRbaMessage(final MESSAGE_ID rbaMessageId)
	{
		if(rbaMessageId == MESSAGE_ID.M24_FORM_ENTRY)
		{
			// The raw exit code is kept alongside the mapped status because the failure branch
			// below tests the raw string, not the mapped value.
			final String formExitStatus = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
			final IngenicoShowFormExitStatus exitStatus         = IngenicoShowFormExitStatus.getExitStatusById( formExitStatus );

			if(exitStatus == IngenicoShowFormExitStatus.SUCCESS)
			{
				// A null or blank value becomes "", and other values are trimmed and cut to their
				// first character. For example, "C1" and " C" become "C".
				String mVal = RbaOperationRouter.INSTANCE.getStringParam( DisplayPromptResolver.instance.getSessionKeyParameterId() );
				if(ECLStringUtil.isNullOrEmpty(mVal, true))
				{
					mVal = "";
				}
				else
				{
					mVal = mVal.trim().substring(0,1);
				}

				// Only the five letters A to E map to a payment type. Anything else, including the
				// empty string produced from a blank value, goes to the device-specific handling
				// for an invalid element id.
				switch( mVal )
				{
					case "A":
					case "B":
					case "C":
					case "D":
					case "E":
						final IngenicoPaymentType paymentType = IngenicoPaymentType.getPaymentTypeById( mVal );
						listener.onTransactionPaymentTypeSelectionAvailable( paymentType );
						break;

					default:
						DeviceOperationSelector.INSTANCE.getOperation().actUponInvalidElementIdForPaymentTypeSelection( listener );
						break;
				}
			}
			else if(!ECLStringUtil.isNullOrEmpty(formExitStatus, true))
			{
				// Exit codes "8" and "a" produce no callback at all; any other non-blank,
				// non-success code is mapped to a wrapper error and reported. A null or blank exit
				// type is ignored entirely.
				if(!"8".equals(formExitStatus) && !"a".equals(formExitStatus)) {
					final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
					listener.onTransactionPaymentTypeSelectionFailure( error );
				}
			}
		}
		else
		{
			logUnhandledMessage(rbaMessageId);
		}
	}

	@Override
	public void handleExtResponse(final IngenicoExtResponse extResponse)
	{
		// A response of any other type is reported as InvalidExtCallbackResponse rather than being
		// ignored.
		if(extResponse instanceof IngenicoExtPaymentTypeSelectionResponse)
		{
			final IngenicoExtPaymentTypeSelectionResponse response = (IngenicoExtPaymentTypeSelectionResponse)extResponse;
			final IngenicoPaymentType paymentType = response.getPaymentType();
			listener.onTransactionPaymentTypeSelectionAvailable( paymentType );
		}
		else
		{
			listener.onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError.TransactionError.InvalidExtCallbackResponse);
		}
	}

	/**
	 * A cancel is a failure on the PaymentTypeSelectionState operation.
	 *
	 * @return True always.
	 */
	@Override
    public boolean failCancelledOnDevice() { return true; }

	/**
	 * Set the allowed payment types.
	 *
	 * @param allowedPaymentTypes The allowed payment types.
	 */
	public void setAllowedPaymentTypes(final Set<IngenicoPaymentType> allowedPaymentTypes)
	{
		// Clearing first makes each call replace the set rather than add to it; a null argument
		// leaves the set empty.
		allowedTypes.clear();
		if(allowedPaymentTypes != null)
		{
			allowedTypes.addAll(allowedPaymentTypes);
		}
	}
	
	/**
	 * Request the payment type from the user.
	 */
	private void showPaymentTypeSelection()
	{
		final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
		// Only an explicit NO removes DEBIT; any other tri-state value keeps it.
		if(configurationHelper.doesDeviceSupportPinCvm(wrapper) == ECLTriState.NO)
		{
			allowedTypes.remove(IngenicoPaymentType.DEBIT);
		}

		// With exactly one type left, no prompt is shown and that type is reported directly. For
		// example, a set holding DEBIT and one other type on a device without PIN support shrinks
		// to one element, so the other type is reported. An empty set falls through to the
		// selection branch.
		if(allowedTypes.size() == 1)
		{
			listener.onTransactionPaymentTypeSelectionAvailable(allowedTypes.iterator().next());
		}
		else
		{
			final IngenicoTerminalConfiguration serverTerminalConfig = configurationHelper.getServerTerminalConfiguration();
			// Without a server terminal configuration the mode stays UNSET, which is not IN_POS,
			// so the on-device form is started.
			ECLTerminalCardholderInputMode inputMode = ECLTerminalCardholderInputMode.UNSET;
			if(serverTerminalConfig != null)
			{
				inputMode = serverTerminalConfig.getTerminalCardholderInputMode();
			}

			if(inputMode != ECLTerminalCardholderInputMode.IN_POS)
			{
				final IngenicoPaymentTypeSelectionRequest request = new IngenicoPaymentTypeSelectionRequest();
				request.addAllowedPaymentType(allowedTypes);
				operation.startPaymentTypeSelection(request);
			}
			else
			{
				// Here the allowed set goes to the listener instead of the device;
				// handleExtResponse accepts an IngenicoExtPaymentTypeSelectionResponse carrying
				// the chosen type.
				listener.onTransactionExtPaymentTypeSelectionRequestDataAvailable( allowedTypes );
			}
		}
	}

	/**
	 * Report errors
	 *
	 * @param ingenicoRbaWrapperError error to send
	 */
	@Override
	public void onPaymentTypeSelectionFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError)
	{
		listener.onTransactionPaymentTypeSelectionFailure(ingenicoRbaWrapperError);
	}

	@Override
	public void onPaymentTypeSelectionStarted()
	{
		// Turns the operation's started event into a PAYMENT_TYPE_SELECTION_STARTED status update
		// for the listener.
		listener.onStatusUpdate( IngenicoRbaWrapperStatus.PAYMENT_TYPE_SELECTION_STARTED );
	}
}
