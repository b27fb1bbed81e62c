/*
 * No-op implementation of ECLGeneralOperationListener, so a subclass overrides only the callbacks
 * it needs and the rest silently ignore progress and completion.
 */
package com.fenterio.commerce;

/**
 * 
 * This class represents a default implementation of the ECLGeneralOperationListener
 * 
 */
public class ECLGeneralOperationListenerDefaultImplementation implements ECLGeneralOperationListener
{

	@Override
	public void started(ECLTransactionProgress currentProgressState) {}

	@Override
	public void progress(ECLTransactionProgress currentProgressState) {}

	@Override
	public void completed(boolean success, ECLTransactionProgress currentProgressState,	ECCError exception) {}

}
