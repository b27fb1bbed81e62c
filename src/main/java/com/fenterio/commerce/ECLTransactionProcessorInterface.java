package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionLevel3Info;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;

/**
 * The interface definition for all interactions with the ECL Device.
 */
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
@SuppressWarnings("ALL")
public interface ECLTransactionProcessorInterface {

    // --- Query Methods --- //
    EnumSet<ECLTenderType> getSupportedTenders();

    /**
     * Takes the transaction type, so the result can differ from getSupportedTenders. Query it for
     * the type actually being built.
     */
    EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transactionType);

    ECLCashTenderInterface createCashTender();

    ECLCardTenderInterface createCardTender();

    EnumSet<ECLTransactionType> getSupportedTransactions();

    EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType type);

    EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType);

    /**
     * Sale, pre-auth and increment factories take a subtotal, while refund, void, completion,
     * deletion and cash advance factories take a total.
     */
    ECLCurrencyTransactionInterface createSaleTransactionWithSubtotal(ECLMoney subtotal);

    /**
     * Declares the unchecked UnsupportedOperationException, so the compiler does not force callers
     * to handle it. The plain sale factory above declares nothing.
     */
    ECLCurrencyTransactionInterface createLevel3SaleTransactionWithSubtotal(ECLMoney subtotal, ECLTransactionLevel3Info level3Info) throws UnsupportedOperationException;

    ECLLinkedRefundTransactionInterface createLinkedRefundTransactionWithTotal(ECLMoney total, String invoiceNum);

    ECLSettleTransactionInterface createSettleTransaction() throws UnsupportedOperationException;

    ECLStandaloneRefundTransactionInterface createStandaloneRefundTransactionWithTotal(ECLMoney total);

    /**
     * A void needs both the amount and the transactionId of the transaction it reverses.
     */
    ECLVoidTransactionInterface createVoidTransactionWithTotal(ECLMoney total, String transactionId);

    ECLCurrencyTransactionInterface createPreAuthTransactionWithSubtotal(ECLMoney subtotal);

    ECLCurrencyTransactionInterface createLevel3PreAuthTransactionWithSubtotal(ECLMoney subtotal, ECLTransactionLevel3Info level3Info) throws UnsupportedOperationException;

    /**
     * The pre-auth being increased is identified by transactionId, whereas completion and deletion
     * below identify it by invoice number.
     */
    ECLCurrencyTransactionInterface createPreAuthIncrementTransactionWithSubtotal(ECLMoney subTotal, String transactionId) throws UnsupportedOperationException;

    ECLPreAuthTransactionInterface createPreAuthCompleteTransactionWithTotal(ECLMoney total, String invoiceNum);

    ECLPreAuthTransactionInterface createPreAuthDeleteTransactionWithTotal(ECLMoney total, String invoiceNum);

    /**
     * This and the next two factories declare the checked ECLCommerceException, so every caller
     * must catch it or rethrow it.
     */
    ECLOctMoneyTransferTransactionInterface createOctMoneyTransferTransactionWithTotal(ECLMoney amount, String invoiceNum) throws ECLCommerceException;

    ECLOctFundingTransactionInterface createOctFundingTransaction() throws ECLCommerceException;

    /**
     * The earlier authorisation is referenced by cardAccessProofOfAuthRefNumber, not by a
     * transaction ID or an invoice number. The tip is passed as an amount of its own.
     */
    ECLTipAdjustTransactionInterface createTipAdjustTransaction(String cardAccessProofOfAuthRefNumber, ECLMoney tipAmount, boolean allowPartialApproval) throws ECLCommerceException;

    ECLBalanceInquiryTransactionInterface createBalanceInquiryTransaction() throws UnsupportedOperationException;

    /**
     * Note: API is only supported if ECLCashAdvanceConfiguration object is used for ECLTransactionProcessorConfiguration.
     *
     * @param total
     * @return
     * @throws ECLCommerceException
     */
    @CsdkApiChange(version = "5.2.0", type = ECLApiChangeType.Add)
    ECLCurrencyTransactionInterface createCashAdvanceTransactionWithTotal(ECLMoney total)throws ECLCommerceException;


    // --- Transaction Methods --- //
    /**
     * Runs a transaction through the connected device.
     *
     * @param flow The flow object containing the flow for running errors
     *i.e. Transaction caused device error failures and various prompts||status messages from the device.
     */
    void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener flow);

    /**
     * Restarts an idle transaction with given flow.
     *
     * @param flow The new flow object for the device.
     */
    void continueProcessingTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener flow);

    /**
     * Cancels a transaction and gives back the associated error.
     *
     * @return The associated error.
     */
    ECCError cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener flow);

    /**
     * Validates a transaction
     *
     * @return The validation errors for the transaction
     */
    ECLValidationErrors validateTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender);

    /**
     * Lookup up extra charge fee if applicable
     *
     * @param totalAmount The total amount of the transaction
     * @return eclErrorNoError if success.
     * Returns various errors if it encounters it
     */
    @SupportedSince(Version = "5.1.0")
    ECCError calculateExtraCharge(ECLMoney totalAmount, ECLExtraChargeCalculationNotification extraChargeNotification);

    /**
     * Submit a manual settlement transaction to the endpoint host
     *
     * @param entity Holds the Authorisation Code that is for the specific Cardholder's transaction, and Authorisation Amount.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    void manualSettleTransactions(ECLManualSettlementTransaction entity,ECLTransactionProcessingListener flow);
}
