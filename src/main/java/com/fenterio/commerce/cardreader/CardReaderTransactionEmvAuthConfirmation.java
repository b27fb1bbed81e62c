/*
 * Carries the card's authorization result from an EMV exchange together with a map from EMV tag to
 * value and the card entry type. The map belongs to this object: it is filled from a copy of the
 * caller's map and can grow through addEmvTagToValue.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.HashMap;
import java.util.Map;

public class CardReaderTransactionEmvAuthConfirmation 
{
	private final ECLTransactionAuthorizationResult cardAuthorizationResult;
	/**
	 * Created once and never replaced, so the getter always returns a non-null map.
	 */
	private final Map<String, String> mapEmvTagToValue = new HashMap<String, String>();
	/**
	 * Starts as UNKNOWN until setCardEntryType is called.
	 */
	private ECLCardEntryType cardEntryType = ECLCardEntryType.UNKNOWN;
	
	public CardReaderTransactionEmvAuthConfirmation(ECLTransactionAuthorizationResult theCardAuthorizationResult, Map<String, String> theMapEmvTagToValue)
	{
		cardAuthorizationResult = theCardAuthorizationResult;
		// A null map leaves the tag map empty; otherwise every entry is copied, so later changes
		// to the caller's map do not show here.
		if(theMapEmvTagToValue != null)
			mapEmvTagToValue.putAll(theMapEmvTagToValue);
	}
	
	public ECLTransactionAuthorizationResult getCardAuthorizationResult()  { return cardAuthorizationResult; }
	/**
	 * Returns the internal map itself, so a caller's changes alter this confirmation.
	 */
	public Map<String, String> getMapEmvTagToValue()                             { return mapEmvTagToValue; }
	public void addEmvTagToValue(String tag, String value)                      { mapEmvTagToValue.put(tag, value); }
	
	public ECLCardEntryType getCardEntryType()     { return cardEntryType; }
	public void setCardEntryType(ECLCardEntryType cardEntryType)
		{ this.cardEntryType = cardEntryType; }
}
