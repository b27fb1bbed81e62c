/*
 * Keeps two private enum sets, fixed at construction, and checks membership before building each
 * tender or transaction, so a type absent from its set never yields an object. Tip adjust, cash
 * advance, OCT funding and OCT money transfer fail with a checked ECLCommerceException carrying
 * their own code. Every other create method fails with UnsupportedOperationException, and
 * createSettleTransaction fails whatever the sets hold. Transactions tied to an earlier one
 * receive its identifier before they are returned.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionLevel3Info;

import java.util.EnumSet;

/**
 * The tenders and transaction types a transaction processor supports, and the factory for them.
 * Each create method builds the matching transaction or tender when its type is supported, and
 * throws otherwise: UnsupportedOperationException, or ECLCommerceException with the specific
 * "not supported" code where the processor interface declares it. Sale, pre-auth and standalone
 * refund transactions come from the commerce extension's factory, so an integrator may supply
 * its own classes for them.
 */
class SupportedTransactionTypes {

    /**
     * Never null: a null constructor argument becomes an empty set, and then every create method
     * throws.
     */
    private final EnumSet<ECLTenderType> supportedTenders;
    private final EnumSet<ECLTransactionType> supportedTransactions;

    SupportedTransactionTypes(EnumSet<ECLTenderType> tenders, EnumSet<ECLTransactionType> transactions) {
        // The EnumSet overload of copyOf is chosen, which accepts an empty set; copying keeps
        // later changes to the caller's set from changing what is supported.
        supportedTenders = (tenders != null) ? EnumSet.copyOf(tenders) : EnumSet.noneOf(ECLTenderType.class);
        supportedTransactions = (transactions != null) ? EnumSet.copyOf(transactions) : EnumSet.noneOf(ECLTransactionType.class);
    }

    /**
     * Copies, so callers cannot change what the processor supports.
     */
    EnumSet<ECLTenderType> getSupportedTenders() {
        return EnumSet.copyOf(supportedTenders);
    }

    EnumSet<ECLTransactionType> getSupportedTransactions() {
        return EnumSet.copyOf(supportedTransactions);
    }

    /**
     * Unchecked, so the tender create methods declare nothing; the message names the missing type,
     * for example "tender CASH is not supported".
     */
    private void requireTender(ECLTenderType type) {
        if (!supportedTenders.contains(type)) {
            throw new UnsupportedOperationException("tender " + type + " is not supported");
        }
    }

    /**
     * Unchecked variant, used by the create methods whose signatures declare no
     * ECLCommerceException.
     */
    private void requireTransaction(ECLTransactionType type) {
        if (!supportedTransactions.contains(type)) {
            throw new UnsupportedOperationException("transaction " + type + " is not supported");
        }
    }

    /**
     * Checked variant: the error carries whichever not-supported code the caller passes in, one
     * per transaction type.
     */
    private void requireTransaction(ECLTransactionType type, ECLCommerceError.Codes notSupportedCode) throws ECLCommerceException {
        if (!supportedTransactions.contains(type)) {
            throw new ECLCommerceException(notSupportedCode);
        }
    }

    /**
     * Fetched on every call rather than held in a field, so each create method uses the factory
     * the extension holds at that moment.
     */
    private static IECLCommerceFactory commerceFactory() {
        return ECLCommerceExtension.Instance.getCommerceFactory();
    }

    ECLCashTenderInterface createCashTender() {
        requireTender(ECLTenderType.CASH);
        return new CashTender();
    }

    ECLCardTenderInterface createCardTender() {
        requireTender(ECLTenderType.CARD);
        return new CardTender();
    }

    ECLCurrencyTransactionInterface createSaleTransaction(ECLMoney subtotal) {
        requireTransaction(ECLTransactionType.SALE);
        // The third argument is passed as null; the extension's factory decides the class of the
        // returned transaction.
        return commerceFactory().createCurrencyTransaction(subtotal, ECLTransactionType.SALE, null);
    }

    ECLLinkedRefundTransactionInterface createLinkedRefundTransaction(ECLMoney total, String transactionID) {
        requireTransaction(ECLTransactionType.LINKED_REFUND);
        // Linked refunds and pre-auth increments store the given identifier as the original
        // transaction's identifier, whereas void, completion and delete store it with
        // setTransactionIdentifier.
        LinkedRefundTransaction transaction = new LinkedRefundTransaction(total);
        transaction.setOriginalTransactionIdentifier(transactionID);
        return transaction;
    }

    ECLStandaloneRefundTransactionInterface createStandaloneRefundTransaction(ECLMoney total) {
        requireTransaction(ECLTransactionType.STANDALONE_REFUND);
        return commerceFactory().createStandaloneRefundTransaction(total);
    }

    ECLVoidTransactionInterface createVoidTransaction(ECLMoney total, String transactionID) {
        requireTransaction(ECLTransactionType.VOID);
        // A void is built directly, not through the extension's factory.
        VoidTransaction transaction = new VoidTransaction(total);
        transaction.setTransactionIdentifier(transactionID);
        return transaction;
    }

    ECLCurrencyTransactionInterface createPreAuthTransaction(ECLMoney subtotal) {
        requireTransaction(ECLTransactionType.PRE_AUTH);
        return commerceFactory().createCurrencyTransaction(subtotal, ECLTransactionType.PRE_AUTH, null);
    }

    ECLPreAuthTransactionInterface createPreAuthCompleteTransaction(ECLMoney total, String transactionID) {
        requireTransaction(ECLTransactionType.PRE_AUTH_COMPLETE);
        // Completion and delete share PreAuthCompletionTransaction and differ only in the type
        // passed to its constructor.
        PreAuthCompletionTransaction transaction = new PreAuthCompletionTransaction(total, ECLTransactionType.PRE_AUTH_COMPLETE);
        transaction.setTransactionIdentifier(transactionID);
        return transaction;
    }

    ECLCurrencyTransactionInterface createPreAuthIncrementTransaction(ECLMoney subtotal, String transactionID) {
        requireTransaction(ECLTransactionType.PRE_AUTH_INCREMENT);
        // Built directly as a CurrencyTransaction, not through the factory, and it keeps the
        // pre-auth's identifier as its original, like a linked refund.
        CurrencyTransaction transaction = new CurrencyTransaction(subtotal, ECLTransactionType.PRE_AUTH_INCREMENT);
        transaction.setOriginalTransactionIdentifier(transactionID);
        return transaction;
    }

    /**
     * A pre-auth delete carries the pre-auth's identifier like a completion, with the delete type.
     */
    ECLPreAuthTransactionInterface createPreAuthDeleteTransaction(ECLMoney total, String transactionID) {
        requireTransaction(ECLTransactionType.PRE_AUTH_DELETE);
        PreAuthCompletionTransaction transaction = new PreAuthCompletionTransaction(total, ECLTransactionType.PRE_AUTH_DELETE);
        transaction.setTransactionIdentifier(transactionID);
        return transaction;
    }

    ECLTipAdjustTransactionInterface createTipAdjustTransaction(String transactionID, ECLMoney tipAmount, boolean verify) throws ECLCommerceException {
        // Fails with ECLTransactionTipAdjustNotSupported when TIP_ADJUST is absent; the
        // identifier, tip and verify flag go to the constructor as given.
        requireTransaction(ECLTransactionType.TIP_ADJUST, ECLCommerceError.Codes.ECLTransactionTipAdjustNotSupported);
        return new TipAdjustTransaction(transactionID, tipAmount, verify);
    }

    ECLBalanceInquiryTransactionInterface createBalanceInquiryTransaction() {
        requireTransaction(ECLTransactionType.BALANCE_INQUIRY);
        return new BalanceInquiryTransaction();
    }

    ECLCurrencyTransactionInterface createLevel3SaleTransaction(ECLMoney subtotal, ECLTransactionLevel3Info level3TransactionInfo) {
        requireTransaction(ECLTransactionType.SALE_LEVEL3);
        // Level 3 sales and pre-auths are built directly with their level 3 data, not through the
        // extension's factory, so an integrator's own classes are not used for them.
        return new CurrencyTransaction(subtotal, ECLTransactionType.SALE_LEVEL3, null, level3TransactionInfo);
    }

    ECLCurrencyTransactionInterface createLevel3PreAuthTransaction(ECLMoney subtotal, ECLTransactionLevel3Info level3TransactionInfo) {
        requireTransaction(ECLTransactionType.PRE_AUTH_LEVEL3);
        return new CurrencyTransaction(subtotal, ECLTransactionType.PRE_AUTH_LEVEL3, null, level3TransactionInfo);
    }

    /**
     * There is no settle transaction type: batches are settled with manualSettleTransactions.
     */
    ECLSettleTransactionInterface createSettleTransaction() {
        // No membership check is made: this throws even when both sets are full.
        throw new UnsupportedOperationException("settle transaction is not supported, use manualSettleTransactions");
    }

    ECLCurrencyTransactionInterface createCashAdvanceTransaction(ECLMoney total) throws ECLCommerceException {
        // The specific code lets the caller tell a missing cash advance apart from other commerce
        // failures.
        requireTransaction(ECLTransactionType.CASH_ADVANCE, ECLCommerceError.Codes.ECLTransactionCashAdvanceNotSupported);
        return new CashAdvanceTransaction(total);
    }

    ECLOctFundingTransactionInterface createOctFundingTransaction() throws ECLCommerceException {
        requireTransaction(ECLTransactionType.OCT_FUNDING, ECLCommerceError.Codes.ECLTransactionOctFundingNotSupported);
        return new OctFundingTransaction();
    }

    ECLOctMoneyTransferTransactionInterface createOctMoneyTransferTransaction(ECLMoney total, String octRefNumber) throws ECLCommerceException {
        requireTransaction(ECLTransactionType.MONEY_TRANSFER_OCT, ECLCommerceError.Codes.ECLTransactionMoneyTransferOctNotSupported);
        return new OctMoneyTransferTransaction(total, octRefNumber);
    }
}
