/*
 * No-op implementation of ECLGeneralOperationWithReturnPayloadListener: every callback, including
 * the payload-carrying completion, has an empty body, so a subclass overrides only what it needs.
 */
package com.fenterio.commerce;

/**
 * 
 * This class represents a default implementation of the ECLGeneralOperationWithReturnPayloadListener
 * 
 */
public class ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation<PayloadReturned> 
	implements ECLGeneralOperationWithReturnPayloadListener<PayloadReturned>
{
	/**
	 * The empty body drops the payload; override this to receive data the operation returns.
	 */
	@Override
	public void completedWithPayloadReturned(boolean success, ECLTransactionProgress currentProgressState, ECCError exception,PayloadReturned payloadReturned) {}

	@Override
	public void started(ECLTransactionProgress currentProgressState) {}

	@Override
	public void progress(ECLTransactionProgress currentProgressState) {}

	@Override
	public void completed(boolean success, ECLTransactionProgress currentProgressState,	ECCError exception) {}

}
