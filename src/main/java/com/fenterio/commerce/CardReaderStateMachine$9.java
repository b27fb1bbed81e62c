/*
 * Session-key listener that ties a load to a transaction. It ignores completion and progress, and
 * passes errors to the owner's transaction listener as an external failure of that transaction.
 */
package com.fenterio.commerce;

class CardReaderStateMachine$9
implements ECLCardReaderLoadSessionKeysListener {

	final CardReaderStateMachine owner;
final ECLCardReaderTransactionInterface transaction;

CardReaderStateMachine$9(final CardReaderStateMachine owner, final ECLCardReaderTransactionInterface transaction) {
	this.owner = owner;
	this.transaction = transaction;
}

	@Override
	public void deviceOperationCompleted(ECLCardReaderInterface cardReader, String result) {
		
	}
	
	@Override
	public void deviceOperationError(ECLCardReaderInterface cardReader, ECCError error) {
		
		// With no transaction listener set, the error is dropped.
		if( owner.transactionListener != null ) {
			owner.transactionListener.transactionFailedFromExternal( transaction, error ) ;
		}
	}
	
	@Override
	public void deviceOperationProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) {
		
	}
}
