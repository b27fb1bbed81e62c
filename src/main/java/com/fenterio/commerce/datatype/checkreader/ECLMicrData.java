/*
 * Holds MICR data read from a check as public strings, the whole line plus its separate fields;
 * ECLCheckData keeps one instance.
 */
package com.fenterio.commerce.datatype.checkreader;

public class ECLMicrData {
	public String micrLine;
	public String routingNumber;
	public String accountNumber;
	public String amount;
	public String checkNumber;
	public String onUs;
	public String bankNumber;
	public String epc;
	public String serialNumber;
	public String tranCode;
}
