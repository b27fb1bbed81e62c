/*
 * Immutable request carrying the MAC and PIN session keys to load onto the reader, both fixed at
 * construction.
 */
package com.fenterio.commerce.cardreader;

public class CardReaderSessionKeysLoadRequest
{
	private final String macSessionKey;
	private final String pinSessionKey;
	
	public CardReaderSessionKeysLoadRequest(String theMacSessionKey, String thePinSessionKey)
	{
		macSessionKey = theMacSessionKey;
		pinSessionKey = thePinSessionKey;
	}
	
	public String getMacSessionKey()						{ return macSessionKey; }
	public String getPinSessionKey()						{ return pinSessionKey; }
}
