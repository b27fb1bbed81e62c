/*
 * Adds card reader transaction events to the base state callbacks, covering requests for input,
 * card data as it arrives, authorization, signature, referral, gratuity and the end of the
 * transaction. Most methods receive the card reader transaction they concern, and the needs
 * methods also pass the choices or keys the reader requires.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

public abstract class StateMachineTransactionStateListener extends StateMachineStateListener {

    /**
     * An error slot held by the implementation and read back through getError; the base class
     * declares no field for it.
     */
    public abstract void setError(ECCError error);
    public abstract ECCError getError();

    public abstract void transactionStarted(ECLCardReaderTransactionInterface cardReaderTransaction);

    /**
     * Each needs callback names an input the transaction requires; the selection callbacks pass
     * the offered options as an EnumSet or, for EMV applications, as a List.
     */
    public abstract void needsConfigurationSessionKeys(ECLCardReaderTransactionInterface cardReaderTransaction, EnumSet<ECLSessionKeyType> requiredKeys);
    public abstract void needsManualCardEntry(ECLCardReaderTransactionInterface cardReaderTransaction);
    public abstract void needsApplicationSelection(ECLCardReaderTransactionInterface cardReaderTransaction, List<ECLEmvApplication> applications);
    public abstract void needsPaymentTypeSelection(ECLCardReaderTransactionInterface cardReaderTransaction, EnumSet<ECLPaymentType> paymentTypes);
    public abstract void needsAccountTypeSelection(ECLCardReaderTransactionInterface cardReaderTransaction, EnumSet<ECLAccountType> accountTypes);

    /**
     * Card data callbacks differ by read type: eligibility lookup data together with the lookup
     * types it qualifies for, magnetic stripe data, or EMV data.
     */
    public abstract void providedCardEligibilityData(ECLCardReaderTransactionInterface cardReaderTransaction, ECLCardEligibilityLookupData cardEligibilityLookupData, EnumSet<ECLCardEligibilityLookupType> eligibleLookupTypes);
    public abstract void providedMagStripeCardData(ECLCardReaderTransactionInterface cardReaderTransaction, ECLMagStripeCardData magStripeCardData);
    public abstract void providedEMVCardData(ECLCardReaderTransactionInterface cardReaderTransaction, ECLEmvCardData emvCardData);
    public abstract void handlingEmvTransactionOutcome();
    public abstract void providedAuthorizationConfirmation(ECLCardReaderTransactionInterface cardReaderTransaction, ECLTransactionOutcome transactionOutcome);

    /**
     * Both signature callbacks carry the transaction outcome, together with either the reason a
     * signature is requested or the captured signature data.
     */
    public abstract void signatureRequired(ECLCardReaderTransactionInterface cardReaderTransaction, ECLTransactionOutcome transactionOutcome, ECLSignatureRequestReason signatureRequestReason);
    public abstract void signatureProvided(ECLCardReaderTransactionInterface cardReaderTransaction, ECLTransactionOutcome transactionOutcome, ECLSignatureData signatureData);

    public abstract void voiceReferralRequired(ECLCardReaderTransactionInterface cardReaderTransaction, String errorMessage);
    public abstract void updatedPasswordHash(ECLCardReaderTransactionInterface cardReaderTransaction, ECCSensitiveDataInterface passwordHash);

    public abstract void gratuityAmountProvided(ECLCardReaderTransactionInterface cardReaderTransaction, ECLMoney gratuityAmount);

    public abstract void transactionCompleted(ECLCardReaderTransactionInterface cardReaderTransaction, ECLTransactionOutcome transactionOutcome);
    /**
     * Failures come through two callbacks that both take an ECCError, while
     * cancelWhileWaitingForEmvResponse carries an abort flag instead of an error.
     */
    public abstract void transactionFailed(ECLCardReaderTransactionInterface cardReaderTransaction, ECCError error);
    public abstract void transactionFailedFromExternal(ECLCardReaderTransactionInterface cardReaderTransaction, ECCError error);
    public abstract void cancelWhileWaitingForEmvResponse(ECLCardReaderTransactionInterface cardReaderTransaction, boolean abort);

    public abstract void cardReaderLanguageChanged(ECLLanguageInformation languageInformation);
    public abstract void transactionFinalized(ECLCardReaderTransactionInterface cardReaderTransaction);
}
