package com.fenterio.terminal.ingenico.dto;

/** 
* Ingenico POJO for requesting PIN entry on the terminal for a given account number.
*
*/
public class IngenicoPinEntryRequest {
	
/**
 * Null until set. The number is stored exactly as given, with no format or length check.
 */
private String accountNumber = null;

/**
 * Default constructor.
 */
public IngenicoPinEntryRequest() {
	
}

/**
 * @return the account number (PAN) for the account for which the PIN is to be captured.
 */
public String getAccountNumber() {
	return accountNumber;
}

/**
 * Sets the account number to be provided to the terminal, for capturing the PIN for the specified account.
 */
public void setAccountNumber(String accountNumber) {
	this.accountNumber = accountNumber;
}

}
