/*
 * Base class for transaction processors. It hands out tender and transaction objects from a
 * supplied factory, runs shared pre-checks on a transaction and tender, and then passes the work
 * to a swappable handler, along with this processor and a listener proxy. processTransaction,
 * continueProcessingTransaction and cancelTransaction are synchronized on the instance. Each wraps
 * the caller's listener in a proxy built with the dispatcher queue, and any failure found before
 * the handler is reached goes to that proxy as a one-element error list. The account is held only
 * weakly, so each account-dependent step reads it again and treats a cleared reference as no
 * account. The handler starts as the default one; useAlternateHandler replaces it and resetHandler
 * restores a fresh default.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionLevel3Info;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must supply prvProcessTransaction, prvContinueTransaction, prvCancelTransaction and
 * isCancelTransactionAllowed; the other hooks have base behaviour that reports
 * operation-not-supported or completes directly.
 */
abstract class TransactionProcessor implements ECLTransactionProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(TransactionProcessor.class);
    /**
     * Wraps the SLF4J logger under this class name; every trace and debug line in this class goes
     * through it.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TransactionProcessor.class.getName());

    /**
     * Handed to each TransactionListenerProxy made by createTransactionListenerProxy, so proxied
     * callbacks are tied to this dispatcher.
     */
    protected ECLDispatcher queue;
    /**
     * Passed on to every CardReaderToTransactionListener this processor creates.
     */
    protected Devices<ECLCardReaderInterface> cardReaders;
    /**
     * Final but may be null; validateTransaction checks for null before consulting it.
     */
    private final TransactionValidator validator;
    protected final SupportedTransactionTypes tenderTransactionFactory;
    /**
     * Not final: resetHandler and useAlternateHandler replace it, and the change applies to every
     * later process, continue and cancel call.
     */
    private TransactionHandler handler;
    /**
     * get() can return null once the account is collected, so each reader checks for null (or uses
     * instanceof) before using it.
     */
    protected WeakReference<ECLAccountInterface> accountWeakReference;

    protected TransactionProcessor(ECLDispatcher theQueue, TransactionValidator theValidator, Devices<ECLCardReaderInterface> theCardReaders, WeakReference<ECLAccountInterface> account, SupportedTransactionTypes theTenderTransactionFactory)
    {
        cardReaders = theCardReaders;
        queue = theQueue;
        validator = theValidator;
        // Every processor starts on the default handler, whatever the subclass.
        handler = new DefaultTransactionHandler();
        accountWeakReference = account;
        tenderTransactionFactory = theTenderTransactionFactory;
    }

    /**
     * Both supported-set queries come straight from the factory, so they match what the create
     * methods below can build.
     */
    public EnumSet<ECLTenderType> getSupportedTenders() {
        return tenderTransactionFactory.getSupportedTenders();
    }

    public EnumSet<ECLTransactionType> getSupportedTransactions() {
        return tenderTransactionFactory.getSupportedTransactions();
    }

    /**
     * Links card reader events to this transaction, tender and listener, and gives the reader
     * listener this processor and the same weak account reference.
     */
    protected CardReaderToTransactionListener createCardReaderToTransactionListener(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener)
    {
        return new CardReaderToTransactionListener(cardReaders, listener, transaction, tender, this, accountWeakReference);
    }

    public void manualSettleTransactions(ECLManualSettlementTransaction manualSettlementTransaction, ECLTransactionProcessingListener listener)
    {
        // Manual settlement always fails at this level, with a null transaction and tender, and
        // the listener is called directly rather than through a proxy; a null listener makes the
        // call a no-op.
        if (listener != null) {
            listener.transactionDidFail(null, null, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported)));
        }
    }

    public synchronized void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener)
    {
        commerceLogger.trace("Process transaction: {}", transaction);

        // The cast expects the concrete Transaction type (or null); any other implementation of
        // the interface throws ClassCastException here, before any check runs.
        Transaction transactionObject = (Transaction)transaction;
        ECLAccountInterface account = accountWeakReference.get();
        // This block only writes a trace line with the language and country codes; the transaction
        // itself is not changed.
        if(account != null && transactionObject != null){
            ECLLanguageInformation languageInformation = transactionObject.getLanguageInformation();
            if(languageInformation != null) {
                commerceLogger.trace("Process transaction: setting account language as default language for transaction {}-{}", languageInformation.getLanguageCode(), languageInformation.getCountryCode());
            }
        }

        // The proxy is built before any check, so early failures reach the caller by the same
        // route as handler results.
        ECLTransactionProcessingListener proxy = createTransactionListenerProxy(listener);

        // A null transaction or tender is turned into an illegal-argument error here, so the
        // branches below that call getType() and isManualCardEntry() only run with non-null
        // arguments.
        ECLCommerceError error = checkForErrorsInTransaction(transaction, tender);
        // The first matching check wins, in this order: shared errors, then a cash advance with
        // manual card entry, then, on service-fee terminals only, pre-auth-based types and forced
        // or voice-referral sales. For example, a manually keyed cash advance on a service-fee
        // terminal fails with the cash-advance error and never reaches the service-fee checks.
        if (error != null) {
            proxy.transactionDidFail(transaction, tender, Collections.singletonList(error));
        } else if (transaction.getType() == ECLTransactionType.CASH_ADVANCE && tender.isManualCardEntry()) {
            proxy.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCashAdvanceDoesNotAllowManualCardEntry)));
        } else if (isServiceFeeEnabled()) {
            if (ECLTransactionType.isPreAuthBased(transaction.getType())) {
                proxy.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionPreAuthNotSupportedForServiceFeeEnabledTerminal)));
            } else if (isForcedOrVoiceReferralSale(transaction, tender)) {
                proxy.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionForceSaleNotSupportedForServiceFeeEnabledTerminal)));
            } else {
                // Both accepted paths make the same handler call; the tender cast expects the
                // concrete Tender type.
                handler.processTransaction(this, transactionObject, (Tender)tender, proxy);
            }
        } else {
            handler.processTransaction(this, transactionObject, (Tender)tender, proxy);
        }
    }

    /**
     * The default is false. A subclass returning true makes addCredentialErrors check the
     * transaction's credentials hash as well as its credentials, instead of only matching
     * credentials.
     */
    boolean isCredentialValidationRequired() {
        return false;
    }

    /**
     * Adds at most one error to problems. If the account reference is cleared or is not an
     * Account, nothing is added and nothing is logged; the debug line is written only when the
     * parameter is not a Transaction.
     */
    void addCredentialErrors(ECLTransactionInterface transactionParam, ECLValidationErrors problems) {
        if (transactionParam instanceof Transaction) {
            Transaction transaction = (Transaction) transactionParam;
            ECLAccountInterface accountInterface = accountWeakReference.get();
            if(accountInterface instanceof Account) {
                Account account = (Account) accountInterface;
                ECLCommerceError error;
                if (isCredentialValidationRequired()) {
                    error = account.validateAccountCredentials(transaction.getAccountCredentialsHash(), transaction.getCredentials());
                } else {
                    error = account.validateCredentialsMatch(transaction.getCredentials());
                }
                problems.addError(error);
            }
        } else {
            commerceLogger.debug("skip credential validation - no account");
        }
    }

    /**
     * This and every create method below delegate straight to the factory. Which objects can be
     * built, and any UnsupportedOperationException or ECLCommerceException, are decided there.
     */
    public ECLCashTenderInterface createCashTender() {
        return tenderTransactionFactory.createCashTender();
    }

    public ECLCardTenderInterface createCardTender() {
        return tenderTransactionFactory.createCardTender();
    }

    public  ECLCurrencyTransactionInterface createSaleTransactionWithSubtotal(ECLMoney subtotal) {
        return tenderTransactionFactory.createSaleTransaction(subtotal);
    }

    public ECLLinkedRefundTransactionInterface createLinkedRefundTransactionWithTotal(ECLMoney total, String transactionID) {
        return tenderTransactionFactory.createLinkedRefundTransaction(total, transactionID);
    }

    public ECLStandaloneRefundTransactionInterface createStandaloneRefundTransactionWithTotal(ECLMoney total) {
        return tenderTransactionFactory.createStandaloneRefundTransaction(total);
    }

    public ECLVoidTransactionInterface createVoidTransactionWithTotal(ECLMoney total, String transactionID) {
        return tenderTransactionFactory.createVoidTransaction(total, transactionID);
    }

    public ECLCurrencyTransactionInterface createPreAuthTransactionWithSubtotal(ECLMoney subtotal) {
        return tenderTransactionFactory.createPreAuthTransaction(subtotal);
    }

    public ECLPreAuthTransactionInterface createPreAuthCompleteTransactionWithTotal(ECLMoney total, String transactionID) {
        return tenderTransactionFactory.createPreAuthCompleteTransaction(total, transactionID);
    }

    public ECLCurrencyTransactionInterface createPreAuthIncrementTransactionWithSubtotal(ECLMoney subtotal, String transactionID) throws UnsupportedOperationException {
        return tenderTransactionFactory.createPreAuthIncrementTransaction(subtotal, transactionID);
    }

    public ECLPreAuthTransactionInterface createPreAuthDeleteTransactionWithTotal(ECLMoney total, String transactionID) {
        return tenderTransactionFactory.createPreAuthDeleteTransaction(total, transactionID);
    }

    public ECLTipAdjustTransactionInterface createTipAdjustTransaction(String transactionID, ECLMoney tipAmount, boolean verify) throws ECLCommerceException {
        return tenderTransactionFactory.createTipAdjustTransaction(transactionID, tipAmount, verify);
    }

    public ECLBalanceInquiryTransactionInterface createBalanceInquiryTransaction() throws UnsupportedOperationException {
        return tenderTransactionFactory.createBalanceInquiryTransaction();
    }

    public ECLCurrencyTransactionInterface createLevel3SaleTransactionWithSubtotal(ECLMoney subtotal, ECLTransactionLevel3Info level3TransactionInfo) throws UnsupportedOperationException {
        return tenderTransactionFactory.createLevel3SaleTransaction(subtotal, level3TransactionInfo);
    }

    public ECLSettleTransactionInterface createSettleTransaction() throws UnsupportedOperationException {
        return tenderTransactionFactory.createSettleTransaction();
    }

    public ECLCurrencyTransactionInterface createLevel3PreAuthTransactionWithSubtotal(ECLMoney subtotal, ECLTransactionLevel3Info level3TransactionInfo) throws UnsupportedOperationException {
        return tenderTransactionFactory.createLevel3PreAuthTransaction(subtotal, level3TransactionInfo);
    }

    public ECLCurrencyTransactionInterface createCashAdvanceTransactionWithTotal(ECLMoney total) throws ECLCommerceException {
        return tenderTransactionFactory.createCashAdvanceTransaction(total);
    }

    public ECLOctFundingTransactionInterface createOctFundingTransaction() throws ECLCommerceException {
        return tenderTransactionFactory.createOctFundingTransaction();
    }

    public ECLOctMoneyTransferTransactionInterface createOctMoneyTransferTransactionWithTotal(ECLMoney total, String octRefNumber) throws ECLCommerceException {
        return tenderTransactionFactory.createOctMoneyTransferTransaction(total, octRefNumber);
    }

    @Override
    public synchronized void continueProcessingTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        commerceLogger.trace("Continue processing transaction: {}", transaction);
        ECLTransactionProcessingListener proxy = createTransactionListenerProxy(listener);

        Transaction transactionObject = (Transaction)transaction;

        ECLCommerceError error = checkForErrorsInTransaction(transaction, tender);
        if (error != null) {
            proxy.transactionDidFail(transaction, tender, Collections.singletonList(error));
        } else {
            handler.continueTransaction(this, transactionObject, (Tender)tender, proxy);
        }
    }

    /**
     * The handler's result is returned synchronously. With a null transaction or tender, it
     * returns transaction-unavailable without building a proxy or calling the listener.
     */
    public synchronized ECCError cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener)
    {
        commerceLogger.trace("Cancel transaction: {}", transaction);

        // XXX: Consider caching transaction and tender and use those for
        // the various calls whenever null transaction or tender are provided.

        if (tender != null && transaction != null) {
            Transaction transactionObject = (Transaction) transaction;
            ECLTransactionProcessingListener proxy = createTransactionListenerProxy(listener);
            return handler.cancelTransaction(this, transactionObject, (Tender) tender, proxy);
        }

        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnavailable);
    }

    /* helper for basic validations common to all link types */
    protected ECLCommerceError checkForErrorsInTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender)
    {
        // A null result means the pair passed. Checks run in order: lane number, food-stamp
        // enablement, cash-benefit enablement, EBT transaction type, then manually keyed EBT
        // cards.
        if (tender != null && transaction != null) {

            ECLAccountInterface account = accountWeakReference.get();

            //use the transaction's transactionLaneNumber if available, otherwise use the account's transactionLaneNumber
            String transactionLaneNumber = transaction.getTransactionLaneNumber();
            if(transactionLaneNumber == null && account != null) {
                transactionLaneNumber = account.getTransactionLaneNumber();
            }

            // matches() tests the whole string, so only exactly eight ASCII digits pass. For
            // example, "00012345" is accepted, while "1234567" and "1234567a" are rejected.
            if (transactionLaneNumber != null) {

                //validate the transaction lane number
                if(!transactionLaneNumber.matches("^[0-9]{8}$")){
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidLaneNumber);
                }
                // Writing the value back means a lane number taken from the account stays on the
                // transaction, so later checks find it there without falling back.
                transaction.setTransactionLaneNumber(transactionLaneNumber);
            }

            // FoodStamp validations. No account, or no account information, enables neither.
            ECLAccountInformation accountInformation = account != null ? account.getAccountInformation() : null;
            // Only ECLTriState.YES enables the feature; NO or any other state rejects. Because of
            // the else-if, a tender reporting both EBT kinds is checked here only for food-stamp
            // enablement.
            if(tender.isEbtFoodStamp() && (accountInformation == null || accountInformation.isFoodStampEnabled() != ECLTriState.YES)) {
                // Account not enabled.
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFoodStampNotSupported);
            }
            // Cash Benefit / Cash Withdrawl validations.
            else if(tender.isEbtCashBenefit() && (accountInformation == null || accountInformation.isCashBenefitEnabled() != ECLTriState.YES)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCashBenefitNotSupported);
            }

            // FoodStamp/Cash Benefit transaction validations.
            if(tender.isEbtFoodStamp() || tender.isEbtCashBenefit()) {

                // For cash benefit the type stays UNKNOWN, so only SALE and BALANCE_INQUIRY pass;
                // food stamp also allows LINKED_REFUND.
                ECLCardType cardType = ECLCardType.UNKNOWN;
                if(tender.isEbtFoodStamp()) {
                    cardType = ECLCardType.EBT_FOOD_STAMP;
                }

                //validate transaction type
                if(!isTransactionTypeSupported(transaction.getType(), cardType)){
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTypeNotSupported);
                }

                // Validate type of card.
                if (tender.isCard()) {
                    // A manually entered EBT card fails only when card-present is NO; YES or any
                    // other state passes. The cast expects a manually entered card tender to be a
                    // CardTender.
                    if (tender.isManualCardEntry()) {
                        CardTender cardTender = (CardTender) tender;
                        if (cardTender.getCardPresent() == ECLTriState.NO) {
                            // Manually Keyed not supported.
                            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTypeNotSupported);
                        }
                    }
                }
            }

            return null;
        }

        // Reached when either argument is null.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument);
    }

    private boolean isTransactionTypeSupported(ECLTransactionType transactionType, ECLCardType cardType){

        // LINKED_REFUND with any other card type falls through into default. For example,
        // LINKED_REFUND with UNKNOWN returns false, and so does VOID with EBT_FOOD_STAMP.
        switch (transactionType){
            case SALE:
            case BALANCE_INQUIRY:
                return true;
            case LINKED_REFUND:
                if(cardType == ECLCardType.EBT_FOOD_STAMP){
                    return true;
                }

            default:
                return false;
        }
    }

    /**
     * FORCED_SALE always matches. SALE matches only when the tender is a CardTender whose account
     * configuration makes voice referral REQUIRED. Every other type, and a SALE on a non-card
     * tender, returns false.
     */
    private boolean isForcedOrVoiceReferralSale(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        if (transaction.getType() == ECLTransactionType.FORCED_SALE) {
            return true;
        } else if (transaction.getType() == ECLTransactionType.SALE) {
            if (tender instanceof CardTender) {
                CardTender cardTender = (CardTender) tender;
                return cardTender.getAccountConfigurationRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED;
            }
        }
        return false;
    }

    protected boolean isServiceFeeEnabled() {
        ECLServiceFeePreference serviceFeePreference = getServiceFeePreference();
        if (serviceFeePreference != null) {
            return serviceFeePreference.isServiceFeeAllowed();
        } else {
            return false;
        }
    }

    /**
     * Returns null when any link in account, terminal configuration and preference is missing;
     * callers treat null as fees not allowed.
     */
    private ECLServiceFeePreference getServiceFeePreference() {
        ECLAccountInterface account = accountWeakReference.get();
        if (account != null) {
            ECLTerminalConfiguration terminalConfiguration = account.getTerminalConfiguration();
            if (terminalConfiguration != null) {
                return terminalConfiguration.getServiceFeePreference();
            }
        }
        return null;
    }

    /**
     * The base version completes directly with the given outcome, calling the listener without a
     * proxy. No update is sent, so the outcome is marked finished as it is.
     */
    public void updateEmvTransaction(Transaction transaction, Tender tender, ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener listener)
    {
        // The outcome is marked finished before the listener runs, so the listener never sees it
        // unfinished.
        outcome.markFinished();
        listener.transactionDidComplete(transaction, tender, outcome);
    }

    /**
     * Each call builds a new proxy around the given listener and the queue; no proxy is cached
     * between calls.
     */
    protected ECLTransactionProcessingListener createTransactionListenerProxy(ECLTransactionProcessingListener listener)
    {
        // FIXME: Should convert this to composition instead, where a
        // StateChangingListenerProxy wraps/decorates a TransactionListenerProxy.

        return new TransactionListenerProxy(listener, queue);
    }

    /**
     * Unlike the queue-based proxy, this one is given the processor itself.
     */
    protected ECLTransactionProcessingListener createTransactionStateChangingListener(ECLTransactionProcessingListener listener) {
        // FIXME: Should convert this to composition instead, where a
        // StateChangingListenerProxy wraps/decorates a TransactionListenerProxy.

        return new StateChangingListenerProxy(listener, this);
    }

    /**
     * These are the subclass-specific process, continue and cancel steps.
     */
    abstract void prvProcessTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);
    abstract void prvContinueTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);
    abstract ECCError prvCancelTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener);

    void retrieveBinLookup(CurrencyTransaction transaction, CardTender tender, ECLTransactionProcessingListener listener, ECLCardLookupData cardLookupData, BinLookupRetrievalListener binLookupRetrievalListener) {
        // The base class reports not-supported at once, on the calling thread, through the
        // retrieval listener rather than the transaction listener.
        binLookupRetrievalListener.onError(
                new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported)
        );
    }

    public abstract boolean isCancelTransactionAllowed();

    // TODO use a more generic way to handle one-off transactions
    public ECCError calculateExtraCharge(ECLMoney baseAmount, ECLExtraChargeCalculationNotification extraChargeCalculationNotification) {
        // Returns the not-supported error directly as the result; the notification object is never
        // called here.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported);
    }

    void retrieveCardEligibility(CurrencyTransaction transaction,
                                 CardTender tender,
                                 ECLTransactionProcessingListener listener,
                                 ECLCardEligibilityLookupData cardEligibilityLookupData,
                                 EnumSet<ECLCardEligibilityLookupType> lookupTypes,
                                 CardEligibilityRetrievalListener cardEligibilityRetrievalListener
    ) {
        // As with BIN lookup, the not-supported error goes straight to the retrieval listener on
        // the calling thread.
        cardEligibilityRetrievalListener.onError(
                new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported)
        );
    }

    protected void reverseEmvTransaction(ECLTransactionInterface transaction,
                                         ECLTenderInterface tender,
                                         ECLEmvCardTransactionOutcome originalOutcome,
                                         ECLTransactionProcessingListener listener) {
        // Mark the original outcome as declined with a failed reversal.
        originalOutcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
        // The reversal error is set and the reversal marked finished before the listener runs. The
        // listener, called directly and not through a proxy, therefore receives a completed
        // outcome carrying both the declined result and the failed-reversal error.
        originalOutcome.setReversalError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReversalFailed));
        originalOutcome.reverseFinished();
        listener.transactionDidComplete(transaction, tender, originalOutcome);
    }

    void resetHandler(Transaction transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome){
        // The arguments are ignored; each call installs a brand-new default handler, whichever
        // handler was active.
        handler = new DefaultTransactionHandler();
    }

    void useAlternateHandler(){
        // Creates a new alternate handler on each call; it stays in use until resetHandler runs.
        handler = new AlternateTransactionHandler();
    }

    TransactionValidator getValidator() {
        return validator;
    }

    /**
     * Merges separate error groups into one result. With a null transaction, the tender group is
     * empty, the transaction group holds illegal-argument, and the validator is skipped. With a
     * null tender, the tender group holds illegal-argument, the transaction is still validated and
     * credential-checked, and the validator is again skipped.
     */
    public ECLValidationErrors validateTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        final ECLValidationErrors tenderProblems;
        final ECLValidationErrors transactionProblems;
        if (transaction != null) {
            if (tender != null) {
                tenderProblems = tender.validate(transaction.getType());
            } else {
                tenderProblems = new ECLValidationErrors();
                tenderProblems.addCommerceErrorCode(ECLCommerceError.Codes.ECLIllegalArgument);
            }
            transactionProblems = transaction.validate();
            addCredentialErrors(transaction, transactionProblems);
        } else {
            tenderProblems = new ECLValidationErrors();
            transactionProblems = new ECLValidationErrors();
            transactionProblems.addCommerceErrorCode(ECLCommerceError.Codes.ECLIllegalArgument);
        }

        // The validator's group is added only when both arguments are non-null and it returns
        // non-null; otherwise the result has just the tender and transaction groups.
        if (getValidator() != null) {
            ECLValidationErrors otherProblems = null;
            if (transaction != null && tender != null) {
                otherProblems = getValidator().validate(transaction, tender);
            }
            if (otherProblems != null) {
                return ECLValidationErrors.createValidationErrors(Arrays.asList(tenderProblems, transactionProblems, otherProblems));
            }
        }

        return ECLValidationErrors.createValidationErrors(Arrays.asList(tenderProblems, transactionProblems));
    }

    void notifyValidationFailed(Transaction transaction, ECLTenderInterface tender, ECLValidationErrors errors, ECLTransactionProcessingListener listener) {
        // The listener is called directly, not through a proxy, with the error list taken from
        // errors.
        listener.transactionDidFail(transaction, tender, errors.getErrors());
    }
}
