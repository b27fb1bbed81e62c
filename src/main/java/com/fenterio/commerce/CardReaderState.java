/*
 * Supplies the default behavior for each state of the card reader state machine: most requests a
 * state does not support are answered at once through the listener passed in, so the caller always
 * gets a reply. Device, key, form and settings requests fail with the state's own error from
 * getError, which each concrete subclass provides. Transaction callbacks and cancellations
 * arriving in a state that does not handle them fail with the fixed no-transaction-in-progress
 * code instead. A few defaults are neutral rather than failures: ensureDisconnected reports the
 * reader gone, completeTransaction reports nothing to complete, authorizeTransaction ignores the
 * outcome, and pairReader passes to the reader implementation when it can pair. The status queries
 * isInitialized, isInTransaction and canCancel default to false, so isBusy is false unless a
 * subclass changes one of them.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.CardReaderStateMachine.CalculateMacValueStateListener;
import com.fenterio.commerce.CardReaderStateMachine.ConfirmAmountStateListener;
import com.fenterio.commerce.CardReaderStateMachine.DeviceStatusStateListener;
import com.fenterio.commerce.CardReaderStateMachine.LoadSessionKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveCardDataStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrievePinStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveSignatureStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveUserInputStateListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionAuthorizationListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionCompletedListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionFailedListener;
import com.fenterio.commerce.CardReaderStateMachine.UpdateKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.ValidateMacValueStateListener;
import com.fenterio.commerce.ECLCardReaderInterface.Form;
import com.fenterio.commerce.ECLMacValueData.MacType;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;

/**
 * Concrete states extend this and override only the operations that are valid in them; any
 * operation they leave alone falls back to these defaults, which mostly report getError() to the
 * caller's listener.
 */
abstract class CardReaderState implements CardReaderState2
{
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#startTransaction(CardReader, StateMachineTransactionStateListener, ECLUiFrameworkListener, ECLCardReaderTransactionDetails)
	 */
	@Override
	public void startTransaction(
		CardReader							context,
		StateMachineTransactionStateListener		listener,
		ECLUiFrameworkListener					uiFrameworkListener,
		ECLCardReaderTransactionDetails		transactionDetails)
	{
		// Starting a transaction is refused by default; the listener receives this state's error,
		// so the caller learns why no transaction began, and the transaction details are not read.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#canCancel()
	 */
	@Override
	public boolean canCancel()
	{
		// Returning false tells callers there is nothing cancellable in any state that does not
		// override this.
		return false;
	}

	/**
	 * Connecting is refused unless the state overrides this.
	 */
	@Override
	public void connect(
		CardReader					cardReader,
		StateMachineStateListener	listener)
	{
		listener.failed(getError());
	}

	/**
	 * Initialization is refused with the state's error; the reader is not touched.
	 */
	@Override
	public void initialize(
		CardReader					cardReader,
		StateMachineStateListener	listener)
	{
		listener.failed(getError());
	}

	/**
	 * An explicit disconnect request fails here, unlike ensureDisconnected below, whose default
	 * always reports the reader as disconnected.
	 */
	@Override
	public void disconnect(
		CardReader					cardReader,
		StateMachineStateListener	listener)
	{
		listener.failed(getError());
	}

	/**
	 * A disconnect reported by the reader cannot be refused, so by default the machine is told
	 * the reader is gone. States that wait for a card response override this.
	 */
	@Override
	public void ensureDisconnected(
		CardReader									cardReader,
		CardReaderStateMachine.DisconnectedStateListener	listener)
	{
		listener.disconnected();
	}

	/**
	 * The update request fails with the state's error whatever the force flag is; force is not
	 * consulted in this default.
	 */
	@Override
	public void update(
		CardReader							cardReader,
		CardReaderStateMachine.UpdateListener	listener,
		boolean								force)
	{
		listener.failed(getError());
	}

	/**
	 * Busy means connected and initialized: the initialized state and every transaction state
	 * count, other states override this where it differs.
	 */
	@Override
	public boolean isBusy()
	{
		// With both defaults false this returns false; for example, a subclass that overrides only
		// isInitialized to return true makes isBusy true without overriding isBusy itself.
		return isInitialized() || isInTransaction();
	}

	/**
	 * Default for every state that is not the initialized state; it also feeds isBusy.
	 */
	@Override
	public boolean isInitialized()
	{
		return false;
	}

	/**
	 * Default for states outside a transaction; a subclass returning true here also makes isBusy
	 * true.
	 */
	@Override
	public boolean isInTransaction()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#configureCardReader(CardReader, StateMachineStateListener, ECLCardReaderConfiguration)
	 */
	@Override
	public void configureCardReader(
		CardReader				context,
		StateMachineStateListener	listener,
		ECLCardReaderConfiguration	configuration)
	{
		// Configuration is rejected with the state's error and the configuration object is not
		// read.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#confirmAmount(CardReader, ConfirmAmountStateListener, ECLMoney, ECLTransactionType, boolean)
	 */
	@Override
	public void confirmAmount(
		CardReader			context,
		ConfirmAmountStateListener	listener,
		ECLMoney					amountToConfirm,
		ECLTransactionType			transactionType,
		boolean					autoComplete)
	{
		// Amount confirmation fails with the state's error; the amount, transaction type and
		// autoComplete flag are all ignored.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#calculateMacValue(CardReader, ECLMacValueData.MacType, ECCSensitiveDataInterface, boolean, CardReaderStateMachine.CalculateMacValueStateListener)
	 */
	@Override
	public void calculateMacValue(
		CardReader				context,
		MacType					macType,
		ECCSensitiveDataInterface	rawData,
		boolean					isDataPreEncoded,
		CalculateMacValueStateListener	listener)
	{
		// MAC calculation is refused without reading rawData, so nothing is computed or sent to
		// the reader in this state.
		listener.failed(getError());
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#validateMacValue(CardReader, ECLMacValueData.MacType, ECCSensitiveDataInterface, boolean, ECCSensitiveDataInterface, CardReaderStateMachine.ValidateMacValueStateListener)
	 */
	@Override
	public void validateMacValue(
		CardReader				context,
		MacType					macType,
		ECCSensitiveDataInterface	rawData,
		boolean					isDataPreEncoded,
		ECCSensitiveDataInterface	macValue,
		ValidateMacValueStateListener	listener)
	{
		// MAC validation is refused the same way: neither the raw data nor the supplied MAC value
		// is read before the failure is reported.
		listener.failed(getError());
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#retrieveCardDataWithEntries(CardReader, RetrieveCardDataStateListener, java.util.EnumSet)
	 */
	@Override
	public void retrieveCardDataWithEntries(
		CardReader							context,
		RetrieveCardDataStateListener		listener,
		EnumSet<ECLCardEntryType>				cardEntries)
	{
		// Card data requests limited to a set of entry types fail with the same state error as the
		// unrestricted request below.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#retrieveCardData(CardReader, RetrieveCardDataStateListener)
	 */
	@Override
	public void retrieveCardData(
		CardReader							context,
		RetrieveCardDataStateListener		listener)
	{
		// The unrestricted card data request fails with the state's error.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#loadSessionKeys(CardReader, List, CardReaderStateMachine.LoadSessionKeysStateListener)
	 */
	@Override
	public void loadSessionKeys(
		CardReader			cardReader, 
		List<ECLSessionKey>	sessionKeys, 
		LoadSessionKeysStateListener	listener)
	{
		// The key list is not read; the call fails with the state's error, not with a transaction
		// code.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#updateKeys(CardReader, UpdateKeysStateListener, List, String)
	 */
	@Override
	public void updateKeys(
		CardReader						cardReader,
		UpdateKeysStateListener			listener,
		List<ECLPublicKeyData>			publicKeys,
		String							keyReferenceId)
	{
		// Public key updates fail with the state's error; the key list and reference id are not
		// read.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#showForm(CardReader, StateMachineStateListener, Form)
	 */
	@Override
	public void showForm(
		CardReader				context,
		StateMachineStateListener	listener,
		Form					form)
	{
		// Showing a form on the reader is refused with the state's error.
		listener.failed(getError());
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#checkDeviceStatus(CardReader, DeviceStatusStateListener)
	 */
	@Override
	public void checkDeviceStatus(
		CardReader						cardReader,
		DeviceStatusStateListener		pairingListener)
	{
		// Device status checks fail with the state's error through the listener passed in.
		pairingListener.failed(getError());		
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#handleShutdown(CardReader, StateMachineStateListener)
	 */
	@Override
	public void handleShutdown(
		CardReader						cardReader, 
		StateMachineStateListener		pairingListener)
	{
		// Shutdown handling is refused by default and reports the state's error.
		pairingListener.failed(getError());		
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#handleDisconnect(CardReader, StateMachineStateListener)
	 */
	@Override
	public void handleDisconnect(
		CardReader						cardReader,
		StateMachineStateListener		pairingListener)
		
	{
		// Unlike ensureDisconnected, a disconnect handled through this path fails by default with
		// the state's error.
		pairingListener.failed(getError());		
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#pairReader(CardReader, StateMachineStateListener)
	 */
	@Override
	public void pairReader(
		CardReader						cardReader,
		StateMachineStateListener		pairingListener)
	{
		// Pairing is the one connection-level operation with a working default: whether it
		// proceeds depends only on the reader implementation's capability, not on which state the
		// machine is in.
		if (!cardReader.getCardReaderImpl().isCapableOfPairing())
		{
			// A reader that cannot pair gets the state's error straight away.
			pairingListener.failed(getError());
		}
		else
		{
			// The same listener is handed to the implementation, which then reports the pairing
			// result through it.
			cardReader.getCardReaderImpl().pair(pairingListener);
		}
	}

	@Override
	public void scheduleReboot(
		CardReader					context,
		ECLTime						rebootTime,
		StateMachineStateListener	stateMachineListener)
	{
		// Reboot scheduling is refused with the state's error; the reboot time is not read.
		stateMachineListener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#reportFailure(com.fenterio.commerce.ECCError, com.fenterio.commerce.CardReaderStateMachine.TransactionFailedListener)
	 */
	@Override
	public void reportFailure(
		ECCError						error,
		TransactionFailedListener	transactionFailedListener)
	{
		// The default signals failure through the no-argument failed(); the error passed in is not
		// forwarded to the listener.
		transactionFailedListener.failed();
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#completeTransaction(CardReader, ECLCardReaderTransactionInterface, ECLTransactionOutcome, TransactionCompletedListener)
	 */
	@Override
	public void completeTransaction(
		CardReader							context,
		ECLCardReaderTransactionInterface			transaction,
		ECLTransactionOutcome					outcomeOfTransaction,
		TransactionCompletedListener		transactionCompletedListener)
	{
		// Outside a transaction, completing is not treated as an error: the listener hears there
		// is nothing to complete, and the transaction and outcome are not read.
		transactionCompletedListener.nothingToComplete();
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#authorizeTransaction(CardReader, TransactionAuthorizationListener, ECLCardReaderTransactionInterface, ECLTransactionOutcome)
	 */
	@Override
	public void authorizeTransaction(
		CardReader									context,
		TransactionAuthorizationListener			transactionAuthorizationListener, 
		ECLCardReaderTransactionInterface				cardReaderTransaction, 
		ECLTransactionOutcome						outcomeOfAuthorization)
	{
		// An authorization outcome arriving in a state that does not handle it is ignored rather
		// than reported as a failure.
		transactionAuthorizationListener.ignore();
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState2#handleTransactionError(CardReader, ECLCardReaderTransactionInterface, ECCError, StateMachineTransactionStateListener)
	 */
	@Override
	public void handleTransactionError(
		CardReader							cardReader, 
		ECLCardReaderTransactionInterface			transaction,
		ECCError								error,
		StateMachineTransactionStateListener		listener)
	{
		// Transaction errors use the fixed no-transaction-in-progress code instead of getError(),
		// because in a state that does not override this there is no transaction for the error to
		// apply to.
		listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#requestUserInput(CardReader, RetrieveUserInputStateListener, ECLCardReaderUserInputType)
	 */
	@Override
	public void requestUserInput(
		CardReader							cardReader, 
		RetrieveUserInputStateListener		listener,
		ECLCardReaderUserInputType				userInputType)
	{
		// User input requests fail with the state's error whatever input type is asked for.
		listener.failed(getError());
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#requestSignature(CardReader, RetrieveSignatureStateListener)
	 */
	@Override
	public void requestSignature(
		CardReader							cardReader, 
		RetrieveSignatureStateListener		listener)
	{
		// Signature requests fail with the state's error.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#requestPin(CardReader, RetrievePinStateListener, ECLMagStripeCardData)
	 */
	@Override
	public void requestPin(
		CardReader							cardReader, 
		RetrievePinStateListener			listener,
		ECLMagStripeCardData					cardData)
	{
		// PIN requests fail with the state's error; the card data is not read.
		listener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#onTransaction(CardReader, ECLCardReaderTransactionInterface, StateMachineTransactionStateListener)
	 */
	@Override
	public void onTransaction(
		CardReader							cardReader, 
		ECLCardReaderTransactionInterface			newTransaction,
		StateMachineTransactionStateListener		transactionStateListener)
	{
		// A new transaction reported in a state that does not expect one fails with the
		// no-transaction code rather than the state's error.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#onMagStripeData(CardReader, ECLCardReaderTransactionInterface, ECLCardTransactionOutcome, StateMachineTransactionStateListener) 
	 */
	@Override
	public void onMagStripeData(
		CardReader							cardReader, 
		ECLCardReaderTransactionInterface			transaction, 
		ECLCardTransactionOutcome						magstripeData,
		StateMachineTransactionStateListener		transactionStateListener)
	{
		// Magnetic stripe results outside a transaction are rejected with the no-transaction code
		// and the data is not read.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#onEmvOutcome(CardReader, ECLCardReaderTransactionInterface, ECLEmvCardTransactionOutcome, StateMachineTransactionStateListener)
	 */
	@Override
	public void onEmvOutcome(
		CardReader							cardReader, 
		ECLCardReaderTransactionInterface			transaction, 
		ECLEmvCardTransactionOutcome					emvData,
		StateMachineTransactionStateListener		transactionStateListener)
	{
		// EMV outcomes arriving outside a transaction are rejected the same way as stripe data.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#onCardEligibility(CardReader, ECLCardReaderTransactionInterface, ECLCardEligibilityInfo, StateMachineTransactionStateListener)
	 */
	@Override
	public void onCardEligibility(
		CardReader							cardReader, 
		ECLCardReaderTransactionInterface			cardReaderTransaction,
		ECLCardEligibilityInfo						cardEligibilityInfo,
		StateMachineTransactionStateListener		transactionStateListener)
	{
		// Card eligibility information is rejected with the no-transaction code when no
		// transaction is running in this state.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#selectEmvApplication(com.fenterio.commerce.CardReader, com.fenterio.commerce.ECLCardReaderTransactionInterface, com.fenterio.commerce.datatype.ECLEmvApplication, com.fenterio.commerce.StateMachineTransactionStateListener)
	 */
	@Override
	public void selectEmvApplication(
		CardReader							cardReader,
		ECLCardReaderTransactionInterface			transaction,
		ECLEmvApplication							selectedApplication,
		StateMachineTransactionStateListener		transactionStateListener)
	{
		// An EMV application choice only makes sense during a transaction, so the default rejects
		// it with the no-transaction code.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#setPaymentType(com.fenterio.commerce.CardReader, com.fenterio.commerce.ECLCardReaderTransactionInterface, com.fenterio.commerce.datatype.ECLPaymentType, com.fenterio.commerce.StateMachineTransactionStateListener)
	 */
	@Override
	public void setPaymentType(
		CardReader							cardReader,
		ECLCardReaderTransactionInterface			transaction,
		ECLPaymentType							paymentType,
		StateMachineTransactionStateListener		transactionStateListener)
	{
		// Payment type selection fails with the no-transaction code; the chosen type is not
		// stored.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#setAccountType(com.fenterio.commerce.CardReader, com.fenterio.commerce.ECLCardReaderTransactionInterface, com.fenterio.commerce.datatype.ECLAccountType, com.fenterio.commerce.StateMachineTransactionStateListener)
	*/
	@Override
	public void setAccountType(
		CardReader							cardReader,
		ECLCardReaderTransactionInterface			transaction,
		ECLAccountType							accountType,
		StateMachineTransactionStateListener		transactionStateListener)
	{
		// Account type selection fails with the no-transaction code; the chosen type is not
		// stored.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));	
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#setSessionKeys(com.fenterio.commerce.CardReader, com.fenterio.commerce.ECLCardReaderTransactionInterface, java.util.List, com.fenterio.commerce.StateMachineTransactionStateListener)
	 */
	@Override
	public void setSessionKeys(
		CardReader									cardReader,
		ECLCardReaderTransactionInterface					transaction,
		List<ECLSessionKey>							sessionKeys,
		StateMachineTransactionStateListener		transactionStateListener)
	{
		// Session keys tied to a transaction are rejected with the transaction code, not with
		// getError(). The separate loadSessionKeys uses getError() instead.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));	
	}
	
	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#cancelTransaction(CardReader, ECLCardReaderTransactionInterface, StateMachineTransactionStateListener, boolean, boolean)
	 */	
	@Override
	public void cancelTransaction(
		CardReader							cardReader,
		ECLCardReaderTransactionInterface			transaction,
		StateMachineTransactionStateListener		transactionStateListener,
		boolean									cancelWithoutWaitingForResponse,
		boolean									goToDisconnected)
	{
		// Cancelling fails with the no-transaction code, whatever the two flags are set to.
		transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));		
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#canCancelTransaction(CardReader, ECLCardReaderTransactionInterface, boolean)
	 */
	@Override
	public boolean canCancelTransaction(
		CardReader									cardReader,
		ECLCardReaderTransactionInterface					transaction,
		boolean									cancelWithoutWaitingForResponse)
	{
		// Reports true by default, so a caller that checks first will go on to call
		// cancelTransaction; in a state that overrides neither method, that call then fails with
		// the no-transaction code.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#setTimeZone(CardReader, ECLTimeZone, StateMachineStateListener)
	 */
	@Override
	public void setTimeZone(
		CardReader									context,
		ECLTimeZone				timezoneOffsetFromUTC, 
		StateMachineStateListener							stateMachineListener)
	{
		// Time zone changes are refused with the state's error.
		stateMachineListener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#setQuietHours(CardReader, ECLTime, int, StateMachineStateListener)
	 */
	@Override
	public void setQuietHours(
		CardReader									context,
		ECLTime									startTime, 
		int										durationInHours,
		StateMachineStateListener					stateMachineListener)
	{
		// Quiet hours are refused with the state's error; the start time and duration are not
		// checked.
		stateMachineListener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#setVolume(CardReader, ECLVolumeLevel, StateMachineStateListener)
	 */
	@Override
	public void setVolume(
		CardReader									context,
		ECLVolumeLevel								volumeLevel,
		StateMachineStateListener					stateMachineListener)
	{
		// Volume changes are refused with the state's error.
		stateMachineListener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#setTimeout(CardReader, int, StateMachineStateListener)
	 */
	@Override
	public void setTimeout(
		CardReader									context,
		int									newTimeoutInMinutes,
		StateMachineStateListener					stateMachineListener)
	{
		// Timeout changes are refused with the state's error; the minute value is not
		// range-checked here.
		stateMachineListener.failed(getError());
	}

	/* (non-Javadoc)
	 * @see com.fenterio.commerce.CardReaderState#setConfiguration(CardReader, List, StateMachineStateListener)
	 */
	@Override
	public void setConfiguration(
		CardReader									context, 
		List<ECLFenterioConfigurationType>				configurationChanges,
		StateMachineStateListener					stateMachineListener)
	{
		// Configuration change lists are rejected whole with the state's error, without reading
		// any entry.
		stateMachineListener.failed(getError());
	}
	
	/**
	 * Overridden by the subclass to return the proper error to be suitable across all states.
	 *
	 * @return - the Error to be returned for the current state.
	 */
	protected abstract ECCError getError();
}
