/*
 * Declares the callbacks a card reader transaction uses to report progress and to ask its caller
 * for decisions or data: swipe or EMV data, signature, voice referral, gratuity, manual entry,
 * application, payment or account type selection, eligibility lookup, session keys, completion,
 * errors and finalization. Every callback receives the card reader. All callbacks except the
 * progress and language-change ones also receive the transaction they concern, and the rest add
 * one or two values specific to that event. The interface has no default methods, so any concrete
 * implementer must provide all nineteen, including the two most recently added.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.EnumSet;
import java.util.List;

@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
public interface ECLCardReaderTransactionListener {

    void cardReaderTransactionStarted(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction);
    void cardReaderProvidedSwipeData(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECLMagStripeCardData swipeData);
    void cardReaderProvidedEmvData(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardData emvData);
    /**
     * Carries the outcome so far and the reason a signature is needed.
     */
    void cardReaderSignatureRequired(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureRequestReason signatureReason);
    /**
     * Hands over the captured signature together with the outcome it belongs to.
     */
    void cardReaderSignatureProvided(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureData signatureData);
    void cardReaderVoiceReferralRequired(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, String referralMessage);
    /**
     * Passes the updated hash as sensitive data rather than as a plain string.
     */
    void cardReaderPasswordHashUpdated(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECCSensitiveDataInterface sensitiveData);
    void cardReaderGratuityAmountProvided(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECLMoney gratuityAmount);
    
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    void cardReaderNeedsManualCardEntry(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction);
    
    /**
     * Each selection request passes the candidates to choose from: a list of EMV applications
     * here, and sets of payment or account types in the next two.
     */
    void cardReaderNeedsApplicationSelection(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, List<ECLEmvApplication> applications);
    void cardReaderNeedsPaymentTypeSelection(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, EnumSet<ECLPaymentType> paymentTypes);
    void cardReaderNeedsAccountTypeSelection(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, EnumSet<ECLAccountType> accountTypes);
    void cardReaderNeedsCardEligibilityLookup(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECLCardEligibilityLookupData lookupData, EnumSet<ECLCardEligibilityLookupType> lookupTypes);
    void cardReaderConfigurationNeedsSessionKeys(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, EnumSet<ECLSessionKeyType> sessionKeyTypesNeeded);
    /**
     * Has no transaction argument, so progress arrives tied only to the reader.
     */
    void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress);
    /**
     * Completion carries an outcome, while failure arrives through cardReaderTransactionError with
     * an error instead.
     */
    void cardReaderTransactionCompleted(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome);
    void cardReaderTransactionError(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction, ECCError error);
    void cardReaderLanguageChanged(ECLCardReaderInterface cardReader, ECLLanguageInformation language);
    
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    void transactionFinalized(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction);
}
