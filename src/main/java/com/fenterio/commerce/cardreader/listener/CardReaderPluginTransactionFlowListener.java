/*
 * Callback interface for a card transaction. The reader asks for choices: session keys, an EMV
 * application, payment and account types, and a card eligibility lookup. It hands over
 * authorization requests built from magnetic-stripe or EMV card data, and may report signature,
 * language, gratuity and progress events. The outcome comes through onTransactionCompleted or
 * onTransactionFailure.
 */
package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSignatureData;
import com.fenterio.commerce.ECLSignatureRequestReason;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthConfirmation;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthRequest;
import com.fenterio.commerce.cardreader.CardReaderTransactionMagStripeAuthRequest;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

public interface CardReaderPluginTransactionFlowListener {
    
    void onCardReaderLanguageChanged(ECLLanguageInformation languageInformation);
    
    /**
     * This callback and the three selection callbacks after it each pass a collection of candidate
     * values, as an EnumSet or a List, from which a choice is required.
     */
    void onSessionKeysRequired(EnumSet<ECLSessionKeyType> sessionKeys);
    
    void onEmvApplicationSelectionRequired(List<ECLEmvApplication> emvApplications);
    
    void onPaymentTypeSelectionRequired(EnumSet<ECLPaymentType> paymentTypes);
    
    void onAccountTypeSelectionRequired(EnumSet<ECLAccountType> accountTypes);
    
    /**
     * Passes the lookup data together with the set of eligibility lookup types.
     */
    void onCardEligibilityLookupRequired(ECLCardEligibilityLookupData eclCardEligibilityLookupData,EnumSet<ECLCardEligibilityLookupType> paymentTypes);
    
    /**
     * Magnetic-stripe authorization data comes with no language information or offline flag,
     * unlike the two EMV callbacks below.
     */
    void onAuthRequestDataAvailable(CardReaderTransactionMagStripeAuthRequest eclMagStripeAuthorizationRequest);
     
    /**
     * The request object carries the ECLEmvCardData and the key date string given to its
     * constructor. The boolean marks whether the request is offline.
     */
    void onEmvAuthRequestDataAvailable(CardReaderTransactionEmvAuthRequest eclEmvAuthorizationRequest, ECLLanguageInformation languageInfo, boolean isOffline);
    
    /**
     * EMV confirmation data uses its own callback, with the same language and offline parameters
     * as the EMV request callback.
     */
    void onEmvAuthConfirmationDataAvailable(CardReaderTransactionEmvAuthConfirmation confirmData, ECLLanguageInformation languageInfo, boolean isOffline);

    void onSignatureCaptureDataAvailable(ECLSignatureData signatureDataResponse);
    
    void onSignatureRequired(ECLSignatureRequestReason eclSignatureRequestReason);
    
    void onTransactionCompleted();
    
    void onTransactionFailure(ECLCommerceError errorResponse);
    
    void onTransactionProgress(ECLTransactionProgress transactionProgressResponse);
    
    /**
     * The gratuity arrives as an ECLMoney amount.
     */
    void onGratuityEntered(ECLMoney amount);

}
