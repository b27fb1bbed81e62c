package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

/**
 * Only the transaction type is fixed at construction, and everything else is set afterward.
 * Amounts, TLV data, language and the raw entry mode stay null until they are set.
 */
public class IngenicoEmvAuthorizationRequest extends IngenicoTransactionFlowAuthorizationRequestBase {
	private final IngenicoTransactionType transactionType;
	/**
	 * Never null: it starts as UNSET, and setCardSource ignores null.
	 */
	private IngenicoCardSource cardSource = IngenicoCardSource.UNSET;
	private IngenicoTlvData tlvData = null;
	/**
	 * Base, gratuity and authorization amounts are stored independently. Nothing here derives one
	 * from the others or checks that they agree.
	 */
	private ECLMoney transactionBaseAmount = null;
	private ECLMoney transactionGratuityAmount = null;
	private ECLMoney transactionAuthAmount = null;
	private ECLLanguageInformation transactionLanguage = null;
	/**
	 * Kept as unparsed text, and no validation happens here.
	 */
	private String rawPosEntryMode = null;
    private ECLEmvCardEntryType emvCardEntryType = ECLEmvCardEntryType.UNSET;
    private boolean emvContactFallback = false;
	
	public IngenicoEmvAuthorizationRequest(IngenicoTransactionType transactionType){
		this.transactionType = transactionType;
	}

	/**
	 * Retrieves the transaction type
	 * @return transaction type
	 */
	public IngenicoTransactionType getTransactionType(){
		return transactionType;
	}
	
    /**
     * Sets the card source.
     * If null value the input is ignored
     * @param cardSource card source
     */
    public void setCardSource(IngenicoCardSource cardSource){
    	// Ignoring null keeps the previous value, so the source cannot be cleared to null. Pass
    	// UNSET to reset it.
    	if(cardSource != null)
    		this.cardSource = cardSource;
    }

    /**
     * Retrieves the card source
     * @return card source
     */
    public IngenicoCardSource getCardSource(){
    	return cardSource;
    }
    
	/**
	 * Sets the TLV data
	 * @param tlvData TLV data
	 */
	public void setTlvData(IngenicoTlvData tlvData){
		this.tlvData = tlvData;
	}

	/**
	 * Retrieves the TLV data
	 * @return TLV data
	 */
	public IngenicoTlvData getTlvData(){
		return tlvData;
	}

	/**
	 * Retrieves the transaction base amount
	 * @return transaction base amount
	 */
	public ECLMoney getTransactionBaseAmount() {
		return transactionBaseAmount;
	}

	/**
	 * Sets the transaction base amount
	 * @param transactionBaseAmount transaction base amount
	 */
	public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
		this.transactionBaseAmount = transactionBaseAmount;
	}

	/**
	 * Retrieves the transaction gratuity amount
	 * @return transaction gratuity amount
	 */
	public ECLMoney getTransactionGratuityAmount() {
		return transactionGratuityAmount;
	}

	/**
	 * Sets the transaction gratuity amount
	 * @param transactionGratuityAmount transaction gratuity amount
	 */
	public void setTransactionGratuityAmount(ECLMoney transactionGratuityAmount) {
		this.transactionGratuityAmount = transactionGratuityAmount;
	}

	/**
	 * Retrieves the transaction authorization amount
	 * @return transaction authorization amount
	 */
	public ECLMoney getTransactionAuthAmount() {
		return transactionAuthAmount;
	}

	/**
	 * Sets the transaction authorization amount
	 * @param transactionAuthAmount transaction authorization amount
	 */
	public void setTransactionAuthAmount(ECLMoney transactionAuthAmount) {
		this.transactionAuthAmount = transactionAuthAmount;
	}

	/**
	 * Retrieves the transaction language
	 * @return transaction language
	 */
	public ECLLanguageInformation getTransactionLanguage() {
		return transactionLanguage;
	}

	/**
	 * Sets the transaction language
	 * @param transactionLanguage transaction language
	 */
	public void setTransactionLanguage(ECLLanguageInformation transactionLanguage) {
		this.transactionLanguage = transactionLanguage;
	}
	
	/**
	 * Gets the raw POS entry mode
	 * @return A String representation of the raw POS entry mode, unparsed
	 */
	public String getRawPosEntryMode(){
		return this.rawPosEntryMode;
	}
	
	/**
	 * Sets the raw POS entry mode
	 * @param rawPosEntryMode A String representation of the raw POS entry mode, unparsed
	 */
	public void setRawPosEntryMode(String rawPosEntryMode){
		this.rawPosEntryMode = rawPosEntryMode;
	}
 
    /**
     * Gets the EMV card data entry type
     * @return The EMV card data entry type
     */
    public ECLEmvCardEntryType getEmvCardEntryType(){
		return this.emvCardEntryType;
	}
	
    /**
     * Sets the EMV card data entry type
     * @param emvCardEntryType The EMV card data entry type
     */
	public void setEmvCardEntryType(ECLEmvCardEntryType emvCardEntryType){
		// Unlike setCardSource, this accepts null, so getEmvCardEntryType can return null even
		// though the default is UNSET.
		this.emvCardEntryType = emvCardEntryType;
	}
	
	/**
	 * Sets whether the EMV contact fallback is in effect
	 * @param isEmvContactFallback true  if the EMV contact fallback is in effect;
	 *        					   false if the EMV contact fallback is not in effect
	 */
	public void setIsEmvContactFallback(boolean isEmvContactFallback) {
		this.emvContactFallback = isEmvContactFallback;
	}

	/**
	 * Determine whether the EMV contact fallback is in effect
	 * @return true  if the EMV contact fallback is in effect;
	 *         false if the EMV contact fallback is not in effect
	 */
	public boolean isEmvContactFallback() {
		// False unless setIsEmvContactFallback(true) was called.
		return emvContactFallback;
	}
}
