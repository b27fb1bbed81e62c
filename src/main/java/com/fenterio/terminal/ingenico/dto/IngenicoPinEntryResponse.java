package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPinEntryEncryptionMethod;

/** 
* Ingenico POJO for holding the PIN data captured by the terminal.
*
*/
public class IngenicoPinEntryResponse {

/**
 * Every field stays null until its setter is called.
 */
private IngenicoPinEntryEncryptionMethod encryptionMethod = null;

/**
 * The Key Serial Number associated with the PIN security parameters used for DUKPT, if DUKPT was not used this can be null.
 */
private String ksn = null;

/**
 * The encrypted PIN data.
 */
private String pinData = null;

/**
 * Default constructor.
 */
public IngenicoPinEntryResponse() {
	
}

/**
 * @return the encryption method used for this pin data
 */
public IngenicoPinEntryEncryptionMethod getEncryptionMethod() {
	return encryptionMethod;
}

/**
 * Set the encryption method used for this pin data
 */
public void setEncryptionMethod(IngenicoPinEntryEncryptionMethod encryptionMethod) {
	this.encryptionMethod = encryptionMethod;
}

/**
 * @return The KSN used for encryption, if DUKPT was used, otherwise null
 */
public String getKsn() {
	return ksn;
}

/**
 * Set the KSN used for encryption, if DUKPT was used, otherwise null
 */
public void setKsn(String ksn) {
	// Leave this null when DUKPT was not used.
	this.ksn = ksn;
}

/**
 * @return the encrypted PIN data.
 */
public String getPinData() {
	return pinData;
}

/**
 * Set the encrypted PIN data.
 */
public void setPinData(String pinData) {
	// Stored exactly as given, with no format check.
	this.pinData = pinData;
}

}
