/*
 * Carries the bytes to compute a MAC over, with an optional session key and key index. It keeps
 * the caller's array itself, so zeroing it clears the caller's copy too.
 */
package com.fenterio.commerce.cardreader;

import java.util.Arrays;

public class CardReaderMacValueCalculationRequest 
{
	private final byte[] macData;
	private String sessionKey;
	/**
	 * -1 means no key index was given; only the four-argument constructor sets it, and sessionKey
	 * stays null with the two-argument one.
	 */
	private int macKeyIndex = -1;
	private final boolean isDataPreEncoded;
	
	public CardReaderMacValueCalculationRequest(byte[] theMacData, boolean theIsDataPreEncoded)
	{
		macData = theMacData;
		isDataPreEncoded = theIsDataPreEncoded;
	}
	
	public CardReaderMacValueCalculationRequest(byte[] theMacData, String theSessionKey, int theMacKeyIndex, boolean theIsDataPreEncoded)
	{
		macData = theMacData;
		sessionKey = theSessionKey;
		macKeyIndex = theMacKeyIndex;
		isDataPreEncoded = theIsDataPreEncoded;
	}
	
	public byte[] getMacData()				{ return macData; }
	public String getSessionKey()			{ return sessionKey; }
	public int getMacKeyIndex() 			{ return macKeyIndex; }
	public boolean isDataPreEncoded()		{ return isDataPreEncoded; }

	/**
	 * Zeroes the stored array in place; afterwards getMacData returns the same array, now all
	 * zeros. A null array is skipped.
	 */
	public void cleanupMacData()
	{
		if(macData != null)
			Arrays.fill(macData, (byte) 0);
	}
}
