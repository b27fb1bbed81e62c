/*
 * Mutable holder that carries a PIN block together with its ksn and the encryption method used.
 * Every field starts null until a setter fills it, and nothing here checks that the three values
 * belong together.
 */
package com.fenterio.terminal.ingenico;

/**
 * Class to hold data relating to a PIN block for encryption
 */
public class IngenicoPinData
{
	private IngenicoPinEntryEncryptionMethod encryptionMethod = null;

	private String ksn = null;
	private String pinData = null;

	public IngenicoPinEntryEncryptionMethod getEncryptionMethod() {
		return encryptionMethod;
	}
	public void setEncryptionMethod(IngenicoPinEntryEncryptionMethod encryptionMethod) {
		this.encryptionMethod = encryptionMethod;
	}
	public String getKsn() {
		return ksn;
	}
	public void setKsn(String ksn) {
		this.ksn = ksn;
	}
	public String getPinData() {
		return pinData;
	}
	public void setPinData(String pinData) {
		this.pinData = pinData;
	}
}
