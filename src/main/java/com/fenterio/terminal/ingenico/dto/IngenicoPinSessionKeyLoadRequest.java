package com.fenterio.terminal.ingenico.dto;

/** 
* Ingenico wrapper for defining a request to load a PIN session key onto the onboard storage of the Ingenico terminal.
*
*/

public class IngenicoPinSessionKeyLoadRequest {

	private final String sessionKey;
	
	public IngenicoPinSessionKeyLoadRequest(final String sessionKey) {
		// Stored as given, and null is not rejected.
		this.sessionKey = sessionKey;
	}
	
	public String getSessionKey() {
		return sessionKey;
	}

}
