/*
 * Abstract base for the options an authorization request carries to the reader: transaction
 * language, extra-charge details, DCC decision, AVS zip, and flags to skip surcharge or DCC. Every
 * field is mutable through plain setters with no checks.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

public abstract class CardReaderTransactionAuthRequest
{
    private ECLLanguageInformation transactionLanguage; //Transaction language for reader interactions
	private ECLExtraChargeInfo extraChargeInfo;
	/**
	 * Starts as UNSET rather than null, so getDccDecision never returns null unless null is set.
	 */
	private ECLDccDecision dccDecision = ECLDccDecision.UNSET;
	/**
	 * Stays null until setAvsZip is called.
	 */
	private String avsZip;
	/**
	 * Both bypass flags start false, so surcharge and DCC are not bypassed unless set.
	 */
	private boolean bypassSurcharge;
	private boolean bypassDcc;
	
	public ECLLanguageInformation getTransactionLanguage()		{ return transactionLanguage; }
	public void setTransactionLanguage(ECLLanguageInformation theTransactionLanguage)	{ transactionLanguage = theTransactionLanguage; }
	
	public ECLExtraChargeInfo getExtraChargeInfo()	{ return extraChargeInfo; }
	public void setExtraChargeInfo(ECLExtraChargeInfo theExtraChargeInfo)		{ extraChargeInfo = theExtraChargeInfo; }
	
	public ECLDccDecision getDccDecision()	{ return dccDecision; }
	public void setDccDecision(ECLDccDecision theDccDecision) { dccDecision = theDccDecision; }
	
	public String getAvsZip()								{ return avsZip; }
	public void setAvsZip(String avsZipVal)					{ avsZip = avsZipVal; }
	
	public boolean isBypassSurcharge() { return bypassSurcharge; }
	public void setBypassSurcharge(boolean theBypassSurcharge) { bypassSurcharge = theBypassSurcharge; }
	
	public boolean isBypassDcc() { return bypassDcc; }
	public void setBypassDcc(boolean theBypassDcc) { bypassDcc = theBypassDcc; }
}
