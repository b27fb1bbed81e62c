package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

/** 
* Ingenico wrapper for defining a request to setup an EMV transaction
*
*/
public class IngenicoEmvTransactionPreparation {


/**
 * Null until setTlvData is called. The getter returns the same instance that was set.
 */
private IngenicoTlvData tlvData = null;

/**
 * Default Constructor
 */
public IngenicoEmvTransactionPreparation() {
	
}

/**
 * Sets the TLV data.
 */
public void setTlvData(IngenicoTlvData tlvData) {
	this.tlvData = tlvData;
}

/**
 * Retrieves the TLV data.
 */
public IngenicoTlvData getTlvData() {
	return tlvData;
}

}
