package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

/**
 * Data for one authorization request. Every field starts null and every setter stores its value as
 * given, without checks, so readers must handle null.
 */
public class IngenicoTransactionFlowAuthorizationRequest extends IngenicoTransactionFlowAuthorizationRequestBase {

	private IngenicoTransactionType transactionType = null;
	private IngenicoPaymentType paymentType = null;
	private IngenicoAccountType accountType = null;

	/**
	 * Base, gratuity and authorization amounts are held separately. No sum or ordering between
	 * them is enforced here.
	 */
	private ECLMoney transactionBaseAmount = null;
	private ECLMoney transactionGratuityAmount = null;
	private ECLMoney transactionAuthAmount = null;

	/**
	 * Card and PIN data are kept by reference. The setters take no copy.
	 */
	private IngenicoCardData cardData = null;
	private IngenicoPinData pinData = null;

	private ECLLanguageInformation transactionLanguage = null;

	/**
	 * The ZIP is stored as given, with no format check. Null and empty are accepted.
	 */
	private String avsZip;

	/**
	 * Returns the requested transaction type
	 * 
	 * @return the requested transaction type
	 */
	public IngenicoTransactionType getTransactionType() {
		return transactionType;
	}

	/**
	 * Sets the requested transaction type
	 * 
	 * @param transactionType - the requested transaction type
	 */
	public void setTransactionType(IngenicoTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * Returns the payment type
	 * 
	 * @return the payment type
	 */
	public IngenicoPaymentType getPaymentType() {
		return paymentType;
	}

	/**
	 * Sets the payment type
	 * 
	 * @param paymentType - the payment type
	 */
	public void setPaymentType(IngenicoPaymentType paymentType) {
		this.paymentType = paymentType;
	}

	/**
	 * Returns the account type
	 * 
	 * @return the account type
	 */
	public IngenicoAccountType getAccountType() {
		return accountType;
	}

	/**
	 * Sets the account type
	 * 
	 * @param accountType - the account type
	 */
	public void setAccountType(IngenicoAccountType accountType) {
		this.accountType = accountType;
	}

	/**
	 * Returns the transaction base amount
	 * 
	 * @return the transaction base amount
	 */
	public ECLMoney getTransactionBaseAmount() {
		return transactionBaseAmount;
	}

	/**
	 * Sets the transaction base amount
	 * 
	 * @param transactionBaseAmount - the transaction base amount
	 */
	public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
		this.transactionBaseAmount = transactionBaseAmount;
	}

	/**
	 * Stays null until set, even when the other amounts are present.
	 */
	public ECLMoney getTransactionGratuityAmount() {
		return transactionGratuityAmount;
	}

	public void setTransactionGratuityAmount(ECLMoney transactionGratuityAmount) {
		this.transactionGratuityAmount = transactionGratuityAmount;
	}

	/**
	 * Returns the transaction authorization amount
	 * 
	 * @return the transaction authorization amount
	 */
	public ECLMoney getTransactionAuthAmount() {
		return transactionAuthAmount;
	}

	/**
	 * Sets the transaction authorization amount
	 * 
	 * @param transactionAuthAmount - the transaction authorization amount
	 */
	public void setTransactionAuthAmount(ECLMoney transactionAuthAmount) {
		this.transactionAuthAmount = transactionAuthAmount;
	}

	/**
	 * Returns the card data
	 * 
	 * @return the card data
	 */
	public IngenicoCardData getCardData() {
		return cardData;
	}

	/**
	 * Sets the card data
	 * 
	 * @param ingenicoCardData - the card data
	 */
	public void setCardData(IngenicoCardData ingenicoCardData) {
		cardData = ingenicoCardData;
	}

	/**
	 * Returns the pin data
	 * 
	 * @return the pin data
	 */
	public IngenicoPinData getPinData() {
		return pinData;
	}

	/**
	 * Sets the pin data
	 * 
	 * @param ingenicoPinData - the pin data
	 */
	public void setPinData(IngenicoPinData ingenicoPinData) {
		pinData = ingenicoPinData;
	}

	/**
	 * Returns the zip code
	 * 
	 * @return the zip code
	 */
	public String getAvsZip() {
		return avsZip;
	}

	/**
	 * Sets the zip code
	 * 
	 * @param avsZip the zip code
	 */
	public void setAvsZip(String avsZip) {
		this.avsZip = avsZip;
	}

	/**
	 * Returns the cardholder transaction preferred language
	 * 
	 * @return the cardholder preferred language
	 */
	public ECLLanguageInformation getTransactionLanguage() {
		return transactionLanguage;
	}

	/**
	 * Sets the cardholder transaction preferred language
	 * 
	 * @param transactionLanguage the cardholder preferred language
	 */
	public void setTransactionLanguage(ECLLanguageInformation transactionLanguage) {
		this.transactionLanguage = transactionLanguage;
	}

}
