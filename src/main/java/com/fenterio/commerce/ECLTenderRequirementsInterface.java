package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Allows ConvergeCommerceListeners to specify the requirements of
 * the associated {@link com.fenterio.commerce.ECLTender}. These
 * requirements should be set in
 * {@link ECLListenerBase#onTenderRequested(ECLTenderRequirementsInterface)}
 * and can be changed at anytime they want.
 *
 * The primary use-case for this interface is to specify that
 * cardholder signature should be captured for the tender.
 *
 * N.B. Requirements cannot be set directly on {@link ECLTender}.
 */
@SupportedSince( Version = "2.4.0" )
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.6.0")
public interface ECLTenderRequirementsInterface {

    /**
     * Indicates if a digital signature for the tender is required.
     *
     * @return true if required, otherwise false.
     */
    boolean isDigitalSignatureRequired();

    /**
     * The minimum size for a digital signature. If specified, this
     * could result in an {@link ECCErrorCodes#REQUIREMENTS_VIOLATION_DIGITAL_SIGNATURE_TOO_SMALL}
     * error On a validation.
     * If the attached {@link ECLTender} does not require a digital
     * signature, then null is returned.
     *
     * @return The minimum required digital signature size.
     */
    ECLDimension getMinimumDigitalSignatureSize();

    /**
     * Indicates if card data for the tender is required. Cases
     * where this would be false include when a cash tender is
     * expected.
     *
     * @return true if card data is required, otherwise false.
     */
    boolean isCardDataRequired();

    /**
     * The phone number of the host processor's voice referral service
     * for the tender. If the tender does not require voice referral,
     * then null is returned.
     *
     * @return The voice referral phone number for the attached tender.
     */
    String getVoiceReferralPhoneNumber();

    /**
     * Indicates if voice referral for the attached tender is required.
     *
     * @return One of ECLVoiceReferralRequirement's values.
     */
    ECLVoiceReferralRequirement getRequiresVoiceReferral();

    /**
     * Indicates if signature verification for the attached tender is required.
     *
     * @return One of ECLSignatureVerificationRequirement's values.
     */
    ECLSignatureVerificationRequirement getRequiresSignatureVerification();

    /**
     * Indicates if an EMV application needs to be selected for the
     * attached tender.
     *
     * @return true if required, otherwise false.
     */
    boolean isEmvApplicationSelectionRequired();

    /**
     * The specific EMV application selection requirement for the
     * transaction. Note that if
     * {@link #isEmvApplicationSelectionRequired()} returns false,
     * then {@link ECLEmvApplicationSelectionRequirement#NOT_REQUIRED}
     * is returned here.
     *
     * @return The specific EMV application selection requirement for the transaction
     */
    ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement();


    /**
     * Indicates if a payment type for this tender needs to be selected.
     *
     * @return If selection of a payment type is necessary.
     */
    boolean isTransactionPaymentTypeSelectionRequired();

    /**
     * The payment selection requirement of the transaction. Only
     * called when
     * {@link #isTransactionPaymentTypeSelectionRequired()} returns true.
     *
     * @return The payment selection requirement of the transaction.
     */
    ECLPaymentTypeSelectionRequirement getPaymentTypeSelectionRequirement();

    /**
     * Indicates if an account type of the cardholder needs to be selected for this
     * tender.
     *
     * @return If account type selection is necessary.
     */
    boolean isTransactionAccountTypeSelectionRequired();

    /**
     * The account type selection requirement of the transaction. Only
     * called when
     * {@link #isTransactionAccountTypeSelectionRequired()} returns true.
     *
     * @return The account type selection requirement of the transaction.
     */
    ECLAccountTypeSelectionRequirement getAccountTypeSelectionRequirement();

    /**
     * Gets the last signature error encountered by the tender.
     *
     * @return The last signature error, or null if no errors occurred.
     */
    ECCError getLastSignatureError();

    /**
     * Gets the last voice referral error encountered by the tender.
     *
     * @return The last voice referral error, or null if no errors occurred.
     */
    ECCError getLastVoiceReferralError();

    /**
     * Indicates whether a card tender should check whether a payment method
     * has been flagged as card-present or card-not-present. If this is
     * true and a card-present or card-not-present designation is not
     * present, then an {@link ECCErrorCodes#REQUIREMENTS_VIOLATION_UNKNOWN_CARD_PRESENCE}
     * validation error is generated.
     *
     * @return true to check for a designation, otherwise false.
     */
    boolean requiresSpecifyingCardPresence();

    /**
     * Indicates whether a card tender should check whether a payment method
     * has been flagged as ecommerce or moto. If this is true and a ecommerce
     * or moto designation is not present, then an {@link ECCErrorCodes#REQUIREMENTS_VIOLATION_UNKNOWN_SHOPPER_INTERACTION}
     * validation error is generated.
     *
     * @return true to check for a designation, otherwise false.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
    boolean requiresSpecifyingShopperInteractionType();

    /**
     * Indicates whether signature can be cancelled by the user.
     *
     * @return true if the user can cancel signature, otherwise false.
     */
    boolean canCancelSignature();
    

    /**
     * Indicates if the card reader sessions keys should be requested from the listener.
     * 
     * @return true if the session keys are required, otherwise false.
     */
    boolean requiresCardReaderConfigurationSessionKeys();
    
    /**
     * The card reader configuration session keys requirement of the tender.
     * 
     * @return The requirement.
     */
    ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement();
    
    /**
     * Indicates if the tender requires AVS data.
     * 
     * @return true is AVS data is needed, otherwise false.
     */
    boolean requiresAvs();

    /**
     * Indicates if the card reader keystore info needs to be updated.
     *
     * @return true if an update is required, otherwise false.
     */
    boolean requiresCardReaderKeystoreInfoUpdate();
}
