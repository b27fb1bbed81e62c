/*
 * Lists the specific ways a card reader can be reached and maps each to a broader connection type.
 * Several methods share one type, so the mapping only goes one way.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.datatype.ECLConnectionType;

public enum CardReaderConnectionMethod
{ //mapping of enum column to indicated connection type:
	
	AUDIO 					(ECLConnectionType.AUDIO),
	/**
	 * USB_SERIAL, USB_HID and USB all give ECLConnectionType.USB, so getConnectionType cannot tell
	 * them apart.
	 */
	USB_SERIAL				(ECLConnectionType.USB),
	USB_HID					(ECLConnectionType.USB),
	USB						(ECLConnectionType.USB),
	BLUETOOTH_SERIAL 		(ECLConnectionType.BT),
	BLUETOOTH				(ECLConnectionType.BT),
	BLUETOOTH_PCL			(ECLConnectionType.BT),
	INET					(ECLConnectionType.IP),		
	INET_SERVER				(ECLConnectionType.IP),	
	PERIPHERAL				(ECLConnectionType.PERIPHERAL), 
	;
	
	/**
	 * Fixed per constant by the enum constructor and never changes.
	 */
	private final ECLConnectionType connectionType;
	
	private CardReaderConnectionMethod(ECLConnectionType connectionType)
		{ this.connectionType = connectionType; }
	
	public ECLConnectionType getConnectionType()
		{ return connectionType; }
}
