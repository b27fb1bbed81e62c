package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * 
 * This interface represents the callbacks for general purpose interaction with the payment engine
 *
 */
@SupportedSince(Version = "5.2.0")
public interface ECLGeneralOperationListener
{
	/**
	 * This method is called when the operation is started
	 * @param currentProgressState The ECLTransactionProgress object containing the current state of the operation
	 */
	public void started (ECLTransactionProgress currentProgressState);
	
	/**
	 * This method is called when there is a progress in the current operation
	 * @param currentProgressState The ECLTransactionProgress object containing the current state of the operation
	 */
	public void progress (ECLTransactionProgress currentProgressState);
	
	/**
	 *
	 * This method is called when the operation is completed with or without errors
	 * @param success true if the operation is completed successfully; Otherwise, false indicating there is at least one error occurred
	 * @param currentProgressState The ECLTransactionProgress object containing the current state of the operation
	 * @param exception The exception indicating what the reason is not completed correctly.
	 */
	public void completed (boolean success, ECLTransactionProgress currentProgressState, ECCError exception);
}
