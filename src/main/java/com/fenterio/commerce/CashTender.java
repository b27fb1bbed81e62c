/*
 * A cash tender that answers every card, signature, voice referral, selection and keystore
 * question with a fixed "not needed" value, so only the tendered amount varies. Validation is left
 * to the Tender base class.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CashTender extends Tender implements ECLCashTenderInterface {

    /**
     * Serialized by Jackson under the JSON name amountTendered; it stays null until
     * setAmountTendered is called.
     */
    @JsonProperty("amountTendered")
    private ECLMoney amountTendered;

    public ECLTenderType getType() { return ECLTenderType.CASH; }

    public boolean isCardDataRequired() { return false; }

    public boolean isDigitalSignatureRequired() { return false; }
    public ECLDimension getMinimumDigitalSignatureSize() {
        // A zero-by-zero size, because a cash tender takes no signature.
        return new ECLDimension(0, 0);
    }
    public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
        return ECLSignatureVerificationRequirement.NOT_REQUIRED;
    }
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        return ECLVoiceReferralRequirement.NOT_REQUIRED;
    }
    public String getVoiceReferralPhoneNumber() { return null; }

    public boolean isEmvApplicationSelectionRequired() { return false; }
    /**
     * The requirement getters return null, matching the false answers of the paired isXRequired
     * methods.
     */
    public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() { return null; }
    public boolean isTransactionPaymentTypeSelectionRequired() { return false; }
    public ECLPaymentTypeSelectionRequirement getPaymentTypeSelectionRequirement() { return null; }
    public boolean isTransactionAccountTypeSelectionRequired() { return false; }
    public ECLAccountTypeSelectionRequirement getAccountTypeSelectionRequirement() { return null; }

    public boolean requiresCardReaderConfigurationSessionKeys() { return false; }
    public ECLCardReaderConfigurationSessionKeysRequirement
    getCardReaderConfigurationSessionKeysRequirement() { return null; }

    public ECLMoney getAmountTendered() { return amountTendered; }
    public void setAmountTendered(ECLMoney aAmountTendered) {
        this.amountTendered = aAmountTendered;
    }

    public ECLValidationErrors validate(final ECLTransactionType transactionType) {
        // Adds no cash-specific checks, so the result is whatever the base class reports for this
        // transaction type.
        return super.validate(transactionType);
    }

    /**
     * No signature or voice referral step runs for cash, so there is no last error to report.
     */
    public ECCError getLastSignatureError() { return null; }
    public ECCError getLastVoiceReferralError() { return null; }
    public boolean requiresSpecifyingShopperInteractionType() { return false; }
    
	@Override
	public boolean canCancelSignature() {
		return false;
	}
	
	@Override
	public boolean requiresAvs() {
		return false;
	}
	@Override
	public boolean requiresCardReaderKeystoreInfoUpdate() {
		return false;
	}

}
