package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Each constant names one way a terminal can present a receipt.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
public enum ECLTerminalOutputCapability {
	/**
	 * The terminal can generate a hard copy receipt
	 */
	PRINTER,
	
	/**
	 * The terminal can display a digital receipt 
	 */
	DISPLAY
}
