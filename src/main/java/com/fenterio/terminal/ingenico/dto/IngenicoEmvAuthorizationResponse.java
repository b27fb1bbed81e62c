package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class containing the transaction result, response flags, surcharge status, and EMV TLV data.
 */
public class IngenicoEmvAuthorizationResponse {
	/**
	 * Tag names are stored upper-case, so lookups are case-insensitive. Values are kept exactly as
	 * given.
	 */
	private final Map<String, String> emvTags = new HashMap<String, String>();
	private final ECLTransactionAuthorizationResult transactionAuthorizationResult;
	private final EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags =
	                                        EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);
	private ECLSurchargeStatus surchargeStatus;
	
	public IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult transactionAuthorizationResult){
		this.transactionAuthorizationResult = transactionAuthorizationResult;
	}
	
	/**
	 * Retrieves the transaction authorization result
	 * @return transaction authorization result
	 */
	public ECLTransactionAuthorizationResult getTransactionAuthorizationResult(){
		return transactionAuthorizationResult;
	}
	
	/**
	 * Puts EMV tag value; a null or empty value removes the tag
	 * @param tag EMV tag name (e.g. 9F27)
	 * @param value Value for corresponding tag; value is passed in as a hexidecimal representation
	 */
	public void putEmvTagValue(String tag, String value){
		// A null or empty value removes the tag instead of storing it. Example:
		// putEmvTagValue("9f27", "80") stores the value under "9F27", and a later
		// putEmvTagValue("9F27", "") removes it. A null tag is tolerated only on removal; with a
		// non-empty value it throws NullPointerException.
		if(value == null || value.isEmpty())
			emvTags.remove(tag == null ? null : tag.toUpperCase());
		else
			emvTags.put(tag.toUpperCase(), value);
	}

	/**
	 * Retrieves the EMV tags
	 * @return EMV tags
	 */
	public Set<String> getEmvTags(){
		// Returns the map's live key view, not a copy, so removing a key through it removes the
		// tag.
		return emvTags.keySet();
	}
	
	/**
	 * Retrieves the EMV tag value 
	 * @param tag EMV tag name (e.g. 9F27)
	 * @return The corresponding tag value; null if the tag is not found
	 */
	public String getEmvTagValue(String tag){
		// A null tag throws NullPointerException here and in hasEmvTag.
		return emvTags.get(tag.toUpperCase());
	}	
	
	/**
	 * Identifies whether the EMV tag exists
	 * @param tag EMV tag name (e.g. 9F27)
	 * @return True if the tag is found; false if the tag is not found
	 */
	public boolean hasEmvTag(String tag){
		return emvTags.containsKey(tag.toUpperCase());
	}
	
	/**
	 * Adds a transaction processing response flag
	 * @param authorizationResponseFlag Transaction processing response flag
	 */
	public void addAuthorizationResponseFlag(ECLTransactionProcessingResponseFlag authorizationResponseFlag){
		// Null flags are ignored.
		if(authorizationResponseFlag != null)
			authorizationResponseFlags.add(authorizationResponseFlag);
	}
	
	/**
	 * Adds transaction processing response flags
	 * @param authorizationResponseFlags Transaction processing response flags
	 */
	public void addAuthorizationResponseFlag(EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags){
		if(authorizationResponseFlags != null)
			this.authorizationResponseFlags.addAll(authorizationResponseFlags);
	}
	
	/**
	 * Retrieves the transaction processing response flags
	 * @return transaction processing response flags
	 */
	public EnumSet<ECLTransactionProcessingResponseFlag> getAuthorizationResponseFlags(){
		// Returns a copy, so changes made by the caller do not reach this response. The copy works
		// even when no flags were added.
		return EnumSet.copyOf(authorizationResponseFlags);
	}
	
	/**
	 * Retrieves the surcharge status
	 * @return surcharge status
	 */
	public ECLSurchargeStatus getSurchargeStatus(){
		return surchargeStatus;
	}

	/**
	 * Sets the surcharge status
	 * @param surchargeStatus surcharge status
	 */
	public void setSurchargeStatus(ECLSurchargeStatus surchargeStatus){
		this.surchargeStatus = surchargeStatus;
	}
}
