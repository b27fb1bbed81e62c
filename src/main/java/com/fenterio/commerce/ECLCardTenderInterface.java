package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLCredentialOnFileType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLShopperInteractionType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Extends ECLTenderInterface and declares no default methods, so every implementer must provide
 * all of these, including later additions. Several answers come as pairs: verified or unverified
 * signature, and approved or denied voice referral. EMV application, payment type and account type
 * selection each have a setter with a matching cancel. setTokenExpirationDate declares the checked
 * ECLCommerceException, so callers must catch or rethrow it. Sets are passed as EnumSet, so they
 * cannot contain null elements.
 */
@SupportedSince(Version = "3.0.0")
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
public interface ECLCardTenderInterface extends ECLTenderInterface{
    /**
     * Marks the card tender as requiring a voice referral.
     */
    public void requiresVoiceReferral();
    
    /**
     * Sets the signature verification result to TRUE
     */
    public void setSignatureVerificationHandledAndVerified();

    /**
     * Sets the signature verification result to FALSE
     */
    public void setSignatureVerificationHandledAndUnverified();
    
    /**
    * Approves a voice referral with the voice authorization code.
    */
    public void setVoiceReferralHandledAndApproved(String authCode);

    /**
    * Denies a voice referral.
    */
    public void setVoiceReferralHandledAndDenied();

    /**
    * Returns the signature data for a card tender
    */
    public ECLSignatureData getDigitalSignature();

    /**
    * Set the signature data for a card tender
    */
    public void setDigitalSignature(ECLSignatureData signatureData);
    
    /**
     * Cancels the signature operation for a card tender 
     */
    public void cancelSignature();
    
	/**
	 * Returns the DCC (Dynamic Currency Conversion) decision
	 */
    public ECLDccDecision getDccDecision(); 

	/**
	 * Returns whether the payment controller wants the card to be tokenized or not
	 * @return true if payment controller wants the card tokenized otherwise false
	 */
    public boolean isGenerateToken();

	/**
	 * Sets whether the card should be tokenized or not
	 * @param generateToken true if payment controller wants the card tokenized otherwise false
	 */
    public void setGenerateToken(boolean generateToken);

	/**
	 * Returns whether the payment controller wants a card token added or not
	 * @return true if payment controller wants the card token added otherwise false
	 */
    public boolean isAddToken();

	/**
	 * Sets whether to add a card token or not
	 * @param addToken true if payment controller wants the card token added otherwise false
	 */
    public void setAddToken(boolean addToken);

	/**
	 * Gets a list of ECLEmvApplications that can be presented to the payment controller for EMV card entry.
	 * @return list of applications that can be presented to the payment controller for EMV card entry
	 */
    public List<ECLEmvApplication> getEmvApplications();

	/**
	 * Gets the EMV application that the payment controller selected.
	 * @return emv application selected by the payment controller
	 */
    public ECLEmvApplication getSelectedEmvApplication();

	/**
	 * Sets the emv application selected by the payment controller
	 */
    public void setSelectedEmvApplication(ECLEmvApplication application);

    /**
     * Cancels the EMV application selection
     */
    public void cancelEmvApplicationSelection();
    
    /**
     * Return a list of payment types allowed for the transaction
     */
    public EnumSet<ECLPaymentType> getTransactionPaymentTypesAllowed();

    /**
     * Return the payment type selected for the transaction
     */
    public ECLPaymentType getTransactionPaymentTypeSelected();

    /**
     * Set the selected payment type
     */
    public void setTransactionPaymentTypeSelected(ECLPaymentType paymentType);

    /**
     * Cancel the payment type selection
     */
    public void cancelTransactionPaymentTypeSelection();
    
    /**
     * Return a list of account types allowed for the transaction
     */
    public EnumSet<ECLAccountType> getTransactionAccountTypesAllowed();

    /**
     * Return the account type selected for the transaction
     */
    public ECLAccountType getTransactionAccountTypeSelected();

    /**
     * Set the selected account type
     */
    public void setTransactionAccountTypeSelected(ECLAccountType accountType);

    /**
     * Cancel the account type selection
     */
    public void cancelTransactionAccountTypeSelection();

    /**
    * Set allowed entry types for transaction
    */
    public void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> cardEntryTypes);

    /**
    * Set allowed card types for transaction
    */
    public void setAllowedCardTypes(EnumSet<ECLCardType> cardTypes);

	/**
	 * Sets the tokenized PAN from the server 
	 * @param tokenizedCardNumber Tokenized card number
	 */
    public void setTokenizedCardNumber(String tokenizedCardNumber);

	/**
	 * Sets the tokenized expiration date from the server 
	 * @param expirationDate Expiration date for the tokenized card number
	 * @throws ECLCommerceException
	 */
    public void setTokenExpirationDate(String expirationDate) throws ECLCommerceException;

	/**
	 * Gets whether the merchant is allowing card present or card not present transactions
	 * @return the tri-state value representing the state of the card present
	 */
    public ECLTriState getCardPresent();

	/**
	 * Sets whether the merchant is allowing card present or card not present transactions
	 * @param cardPresent the tri-state value representing the state of the card present
	 */
    public void setCardPresent(ECLTriState cardPresent);
    
    /**
     * Gets the shopper interaction type for the transaction
     */
    public ECLShopperInteractionType getShopperInteractionType();

    /**
     * Sets the shopper interaction type for the transaction
     */
    public void setShopperInteractionType(ECLShopperInteractionType shopperInteractionType);

    /**
     * Sets the required AVS fields for the transaction.
     * @param avsFields the fields required for an AVS transaction
     */
    public void setRequiredAvsFields(EnumSet<ECLAVSField> avsFields);

    /**
     * Sets the signature option for the transaction.
     * @param signatureOption the settings for signature processing on the device
     */
    public void setSignatureOption(ECLSignatureOption signatureOption);
    
	/**
	 * Sets the original authorization data for the transaction.
	 * 
	 * @param originalAuthorizationResponseData the original authorization response data
	 */
	public void setOriginalAuthorizationResponseData(String originalAuthorizationResponseData);

    /**
     * Sets the PS2000 data for the transaction.
     */
    public void setPs2000Data(String ps2000Data);

    /**
     * Indicates whether to bypass the automatic duplicate transaction check that normally occurs on the card reader.
     */
    public boolean isBypassDuplicationTransactionCheckOnCardReader();

    /**
     * Sets whether to bypass the automatic duplicate transaction check that normally occurs on the card reader.
     */
    public void setBypassDuplicationTransactionCheckOnCardReader(boolean bypassDuplicationTransactionCheckOnCardReader);

    /**
     * Updates the keystore fields for the card reader in the transaction.
     * @param keystoreInfo map containing the connection parameters
     */
    public void updateCardReaderKeystoreInfo(final Map<ECLConnectionParameter, String> keystoreInfo);
    
    /**
     * Sets whether to require AVS for the transaction.
     */
    public void setRequireAvsForManualKeyTransaction(boolean requireAvs);
    
    /**
     * Gets whether to require AVS for the transaction.
     */
    public boolean getRequireAvsForManualKeyTransaction();
    
    /**
     * Indicates how the credential is being stored on file by the cardholder.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public void setCredentialOnFileType(ECLCredentialOnFileType credentialOnFileType);
    
    /**
     * Indicates how the credential is being stored on file by the cardholder.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public ECLCredentialOnFileType getCredentialOnFileType();
    
    /**
     * Sets the transaction pan by token.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public void setPanToken(ECLPanToken panToken);
    
    /**
     * Returns the transaction pan by token.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public ECLPanToken getPanToken();
}
