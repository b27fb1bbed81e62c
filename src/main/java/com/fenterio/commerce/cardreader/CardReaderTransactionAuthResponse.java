/*
 * Result of an authorization handed back to the reader: the fixed result and auth code, plus
 * response flags, an optional account balance and a surcharge status that can be added after
 * construction.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.EnumSet;

public class CardReaderTransactionAuthResponse 
{
	private final ECLTransactionAuthorizationResult transactionAuthorizationResult;
	private final String authCode;
	/**
	 * Starts empty and is never replaced, so flags only accumulate through
	 * addAuthorizationResponseFlag; adding the same flag twice leaves one entry.
	 */
	private final EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags = EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);
	/**
	 * Null until setAccountBalance is called.
	 */
	private ECLMoney accountBalance;
	/**
	 * Starts as UNSET, so a response without surcharge handling still reports a status.
	 */
	private ECLSurchargeStatus surchargeStatus = ECLSurchargeStatus.UNSET;
	
	public CardReaderTransactionAuthResponse(ECLTransactionAuthorizationResult theTransactionAuthorizationResult, String theAuthCode)
	{
		transactionAuthorizationResult = theTransactionAuthorizationResult;
		authCode = theAuthCode;
	}
	
	public ECLTransactionAuthorizationResult getTransactionAuthorizationResult()	{ return transactionAuthorizationResult; }
	public String getAuthCode()														{ return authCode; }
	/**
	 * Returns the live set itself, so changes made by a caller change this response.
	 */
	public EnumSet<ECLTransactionProcessingResponseFlag> getAuthorizationResponseFlags() 	{ return authorizationResponseFlags; } 
																							
	public void addAuthorizationResponseFlag(ECLTransactionProcessingResponseFlag responseFlag) 	{ authorizationResponseFlags.add(responseFlag); }
	
	public ECLMoney getAccountBalance()			 					{ return accountBalance; }
	public void setAccountBalance(ECLMoney accountBalance)			{ this.accountBalance = accountBalance; }
	
	public ECLSurchargeStatus getSurchargeStatus() 					{ return surchargeStatus; }
	public void setSurchargeStatus(ECLSurchargeStatus status)		{ surchargeStatus = status; }
}
