package com.fenterio.terminal.ingenico.dto;

/** 
* Ingenico wrapper for defining a request to load the PIN and MAC session keys onto the onboard storage of the Ingenico terminal.
*
*/

public class IngenicoSessionKeysLoadRequest {

	private final String macSessionKey;
	private final String pinSessionKey;
	
	public IngenicoSessionKeysLoadRequest(final String macSessionKey, final String pinSessionKey) {
		// Each key is stored as given, and either may be null.
		this.macSessionKey = macSessionKey;
		this.pinSessionKey = pinSessionKey;		
	}
	
	public String getMacSessionKey() {
		return macSessionKey;
	}
	
	public String getPinSessionKey() {
		return pinSessionKey;
	}

}
