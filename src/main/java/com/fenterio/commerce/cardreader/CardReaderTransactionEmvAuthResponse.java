/*
 * Carries an authorization result and auth code, both passed to the parent response, plus a map
 * from EMV tag strings to values. This object owns the map: the constructor fills it,
 * addEmvTagToValue adds to it, and readers get only a read-only view.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * For EMV decline/approve response
 */
public class CardReaderTransactionEmvAuthResponse extends CardReaderTransactionAuthResponse {

	private final Map<String, String> emvTagToValue;

	public CardReaderTransactionEmvAuthResponse(
			ECLTransactionAuthorizationResult approved, String authCode,
			Map<String, String> emvTagToValue) {
		super(approved, authCode);
		
		// Copies the caller's map, so later changes to that map do not reach this response. A null
		// argument leaves the map empty.
		this.emvTagToValue = new HashMap<String, String>();
		if(null != emvTagToValue) {
			this.emvTagToValue.putAll(emvTagToValue);
		}
		
	}
	
	/**
	 * The view shows later additions, but any attempt to modify it throws.
	 */
	public Map<String, String> getMapEmvTagToValue() {
		return Collections.unmodifiableMap(this.emvTagToValue);
	}
	
	public void addEmvTagToValue(String tag, String value) {
		this.emvTagToValue.put(tag, value);
	}
	
}
