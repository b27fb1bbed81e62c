/*
 * Lists the kinds of update that can be applied to a card reader.
 */
package com.fenterio.commerce;

public enum ECLCommerceCardReaderUpdateType {
	FIRMWARE,
	FIRMWARE_PATCH,
	FENTERIO
}
