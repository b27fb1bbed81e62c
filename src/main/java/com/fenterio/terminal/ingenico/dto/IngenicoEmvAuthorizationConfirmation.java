package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionType;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

/**
 * All values except the card source are fixed at construction. The card source starts as UNSET and
 * can be changed later.
 */
public class IngenicoEmvAuthorizationConfirmation {
    /**
     * EMV tag 9F27, the Cryptogram Information Data returned by the first GENERATE AC.
     */
    private static final String FIRST_GEN_AC_TAG = "9F27";
    private static final String DECLINED_VALUE = "00";
    
	private final IngenicoEmvTransactionType emvTransactionType;
	private final IngenicoConfirmationResponseCode confirmationResponseCode;
	private final IngenicoEmvErrorResponseCode errorResponseCode;
	private final IngenicoTlvData tlvData;
	private IngenicoCardSource cardSource = IngenicoCardSource.UNSET;
	
	public IngenicoEmvAuthorizationConfirmation(IngenicoEmvTransactionType emvTransactionType,
												IngenicoConfirmationResponseCode confirmationResponseCode,
												IngenicoEmvErrorResponseCode errorResponseCode,
												IngenicoTlvData tlvData){
		this.emvTransactionType = emvTransactionType;
		this.confirmationResponseCode = confirmationResponseCode;
		this.errorResponseCode = errorResponseCode;
		this.tlvData = tlvData;
	}
	

	/**
	 * Retrieves the EMV transaction type
	 * @return EMV transaction type
	 */
	public IngenicoEmvTransactionType getEmvTransactionType(){
		return emvTransactionType;
	}

	/**
	 * Retrieves the confirmation response code
	 * @return confirmation response code
	 */
	public IngenicoConfirmationResponseCode getConfirmationResponseCode(){
		return confirmationResponseCode;
	}

	/**
	 * Retrieves the error response code
	 * @return error response code
	 */
	public IngenicoEmvErrorResponseCode getErrorResponseCode(){
		return errorResponseCode;
	}

	/**
	 * Retrieves the TLV data
	 * @return TLV data
	 */
	public IngenicoTlvData getTlvData(){
		return tlvData;
	}

    /**
     * Sets the card source
     * @param cardSource card source
     */
    public void setCardSource(IngenicoCardSource cardSource){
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
     * Identifies whether transaction declined
     * @return True if transaction declined based upon TLV data; false otherwise
     */
    public boolean isTransactionDeclined(){
    	// With no TLV data, or with tag 9F27 missing or empty, the transaction is not treated as
    	// declined.
    	if(tlvData != null){
	    	String firstGenAC = tlvData.getEmvTagValue(FIRST_GEN_AC_TAG);
	    	if(ECLStringUtil.isNullOrEmpty(firstGenAC, true)){
	    		return false;
	    	}
	    	else{
	    		// Exact string match after trimming, so only the value "00" counts as declined.
	    		return (firstGenAC.trim().compareTo(DECLINED_VALUE) == 0);
	    	}
    	}
    	return false;
    }    
}
