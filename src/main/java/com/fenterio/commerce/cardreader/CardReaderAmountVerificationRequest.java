/*
 * Mutable request describing an amount for the card reader to show for verification, the
 * transaction type it belongs to, and whether the reader should be reset first. Constructors chain
 * down to the three-argument one.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLTransactionType;
import com.fenterio.commerce.datatype.ECLMoney;

public class CardReaderAmountVerificationRequest
{
	private ECLMoney amount;
	private ECLTransactionType transactionType;
	/**
	 * Only carried here; nothing in this class acts on the flag.
	 */
	private boolean resetCardReader;
	
	/**
	 * Leaves the amount null and the type UNKNOWN, so setAmount and setTransactionType are needed
	 * before the request is meaningful.
	 */
	public CardReaderAmountVerificationRequest()
		{ this(null, ECLTransactionType.UNKNOWN); }
	
	/**
	 * Reader reset defaults to false on this path.
	 */
	public CardReaderAmountVerificationRequest(ECLMoney theAmount, ECLTransactionType theTransactionType)
		{ this(theAmount, theTransactionType, false); }

	public CardReaderAmountVerificationRequest(ECLMoney theAmount, ECLTransactionType theTransactionType, boolean shouldResetCardReader)
	{
		amount = theAmount;
		transactionType = theTransactionType;
		resetCardReader = shouldResetCardReader;
	}
	
	public ECLMoney getAmount() { return amount; }
	public void setAmount(ECLMoney theAmount) { amount = theAmount; }
	
	public ECLTransactionType getTransactionType() { return transactionType; }
	public void setTransactionType(ECLTransactionType theTransactionType) { transactionType = theTransactionType; }
	
	public boolean isResetCardReader() { return resetCardReader; }
	public void setResetCardReader(boolean shouldResetCardReader) { resetCardReader = shouldResetCardReader; }
}
