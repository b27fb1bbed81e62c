package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * 
 * This interface represents the callbacks for general purpose interaction with the payment engine
 *
 */
@CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
public interface ECLGeneralOperationWithReturnPayloadListener<PayloadReturned>
	extends ECLGeneralOperationListener
{
	/**
	 * This method in intended to be used in operations which return essential data as part
	 * of their processing
	 * @param currentProgressState - ECLTransactionProgress object containing the current state of the operation
	 */
	public void completedWithPayloadReturned (boolean success, ECLTransactionProgress currentProgressState, ECCError exception,PayloadReturned payloadReturned);
}
