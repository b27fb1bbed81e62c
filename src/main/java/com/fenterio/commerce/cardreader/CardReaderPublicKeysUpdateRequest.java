/*
 * Mutable request pairing a list of public keys for the reader with the date of that key set.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLPublicKeyData;

import java.util.List;

public class CardReaderPublicKeysUpdateRequest 
{
	private List<ECLPublicKeyData> keys;
	/**
	 * Kept as the raw string; nothing here parses or checks it.
	 */
	private String keysDate;

	
	public CardReaderPublicKeysUpdateRequest(List<ECLPublicKeyData> theKeys, String theKeysDate)
	{
		keys = theKeys;
		keysDate = theKeysDate;
	}

	public List<ECLPublicKeyData> getKeys() {
		return keys;
	}

	public void setKeys(List<ECLPublicKeyData> keys) {
		this.keys = keys;
	}

	public String getKeysDate() {
		return keysDate;
	}

	public void setKeysDate(String keysDate) {
		this.keysDate = keysDate;
	}
}
