/*
 * Checked exception with only the default constructor and no fields of its own.
 */
package com.fenterio.terminal.ingenico;

public class IngenicoRbaInitializationException extends Exception
{
	private static final long serialVersionUID = -3812331096447443880L;
}
