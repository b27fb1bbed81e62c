/*
 * Mutable holder for an EMV key date and a list of public key data, filled through setters; both
 * fields stay null until set.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;

import java.util.List;

public class IngenicoKeysUpdateRequest {
	private String emvKeyDate;
	private List<IngenicoPublicKeyData> keys;
	
	public String getEmvKeyDate() {
		return emvKeyDate;
	}
	public void setEmvKeyDate(String emvKeyDate) {
		this.emvKeyDate = emvKeyDate;
	}
	public List<IngenicoPublicKeyData> getKeys() {
		return keys;
	}
	public void setKeys(List<IngenicoPublicKeyData> keys) {
		this.keys = keys;
	}
	
}
