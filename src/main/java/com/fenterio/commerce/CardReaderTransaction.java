/*
 * Pairs fixed transaction details with an outcome that stays null until setOutcome is called.
 */
package com.fenterio.commerce;

public class CardReaderTransaction implements ECLCardReaderTransactionInterface {
	
	private final ECLCardReaderTransactionDetails details;
	
	/**
	 * Mutable and unset until assigned; it can be replaced any number of times.
	 */
	private ECLCardTransactionOutcome outcome;
	
	public CardReaderTransaction( ECLCardReaderTransactionDetails details ) {
		super() ;
		this.details = details ;
	}
	
	@Override
	public ECLCardReaderTransactionDetails getDetails() {
		return details;
	}

	public void setOutcome( ECLCardTransactionOutcome outcome ) {
		this.outcome = outcome ;
	}
	
	public ECLCardTransactionOutcome getOutcome() {
		return this.outcome ;
	}
}
