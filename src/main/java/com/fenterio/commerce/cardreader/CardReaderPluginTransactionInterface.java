/*
 * Drives one card transaction on the reader. The host sets the flow and UI listeners, calls
 * startTransaction, then passes selections, eligibility details and authorization responses
 * through the send methods. restartCardRead and endTransactionWithError steer or stop the flow,
 * and doWhatWithCancel tells the host how a cancel request will be handled.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLCardEligibilityInfo;
import com.fenterio.commerce.ECLCardReaderInterface;
import com.fenterio.commerce.ECLCardReaderTransactionDetails;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLStoreAndForwardAccountInterface;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginTransactionFlowListener;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

public interface CardReaderPluginTransactionInterface 
{
	
	/**
	 * The answers doWhatWithCancel can give: no cancel possible, cancel only the signature, or
	 * cancel the whole transaction.
	 */
	public static enum CancelAction
	{
		UNABLE_TO_CANCEL,
		CANCEL_SIGNATURE,
		CANCEL_TRANSACTION
	}
	
	
	/**
	 * Set before startTransaction for the transaction's progress to reach the listener.
	 */
	public void setTransactionFlowListener(CardReaderPluginTransactionFlowListener listener);
	public void setUiFrameworkListener(ECLUiFrameworkListener listener);
	public void startTransaction(ECLCardReaderTransactionDetails transactionDetails);
	public void sendEmvApplicationSelection(ECLEmvApplication emvApplication);
	public void sendPaymentTypeSelection(ECLPaymentType paymentType);
	public void sendAccountTypeSelection(ECLAccountType accountType);
	public void sendCardEligibilityInfo(ECLCardEligibilityInfo eligibilityInfo);
	/**
	 * Plain and EMV authorization results use separate methods and response types.
	 */
	public void sendAuthResponse(CardReaderTransactionAuthResponse transactionAuthResponse);
	public void sendEmvAuthResponse(CardReaderTransactionEmvAuthResponse emvAuthResponse);
	public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason reason);
	public void endTransactionWithError(ECLCommerceError error);
	
	/**
	 * Answers CANCEL_TRANSACTION whatever the flag, so a plugin that cannot cancel, or can only
	 * drop the signature, must override this.
	 */
	public default CancelAction doWhatWithCancel(boolean cancelWithoutWaitingForAuthResponse)
		{ return CancelAction.CANCEL_TRANSACTION; }
	
	/**
	 * The default ignores the store-and-forward account.
	 */
	public default void setStoreAndForward(ECLStoreAndForwardAccountInterface storeAndForward) {}
}
