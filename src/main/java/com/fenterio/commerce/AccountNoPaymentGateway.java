package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 *      An account that has no payment gateway. It only manages the card readers; account and credential
 *      operations are not supported.
 * </p>
 *
 * @see     Account
 * @see     ECLAccountValidationListener
 */

public class AccountNoPaymentGateway extends Account<TransactionProcessor2> {
    final static private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AccountNoPaymentGateway.class);
    final static private CommerceLogger defaultCommerceLogger = CommerceLogger.getLogger(logger, AccountNoPaymentGateway.class.getName());

    /**
     * Per-instance logger, starting as the shared class logger; the constructor hands it to the
     * transaction processor.
     */
    private CommerceLogger commerceLogger = defaultCommerceLogger;

    /**
     * @param   accountListenerParam
     *              The listener that should receive callbacks for this Account.
     * @param   callbackQueue
     *              The dispatch queue that should be used to make callbacks.
     * @param   creatingDevices
     *              true if the Account should create and store information about the devices listed in the
     *              TerminalConfiguration on this mobile device.  false if there is not a need to know about or control
     *              any external devices such as card readers.
     */
    protected AccountNoPaymentGateway(ECLAccountListener accountListenerParam,
                                      ECLDispatcher callbackQueue,
                                      boolean creatingDevices) {
        super (accountListenerParam, callbackQueue, creatingDevices);

        // Card reader providers are registered only when creatingDevices is true; the transaction
        // processor is still built either way.
        if (creatingDevices) {
            Set<DeviceProvider<ECLCardReaderInterface>> readerProviders = ECLCommerce.commerceFactories
                    .getCardReaders();
            if (readerProviders != null) {
                // The account is registered and its listener attached only when a provider set
                // exists, before any provider is added.
                AccountRegistry.getInstance().register(this).setAccountListener(accountListener);
                // The same terminal configuration instance is given to every provider.
                ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
                for (DeviceProvider<ECLCardReaderInterface> provider : readerProviders) {
                    provider.setTerminalConfiguration(terminalConfiguration);
                    provider.setBridgeMaintenanceSystem(BridgeMaintenanceSystem.getInstance());
                    cardReaders.addProvider(provider);
                }
            }
            // Printer and check reader providers take no terminal configuration.
            addProviders(printers, ECLCommerce.commerceFactories.getPrinters());
            addProviders(checkReaders, ECLCommerce.commerceFactories.getCheckReaders());
        }

        // Built after the providers are added, so the processor gets the filled cardReaders
        // collection. The account is held through a WeakReference, so the processor does not keep
        // it alive.
        transactionProcessor = new NoPaymentTransactionProcessor(callbackQueue,
                null,
                cardReaders,
                new WeakReference<ECLAccountInterface>(this),
                new com.fenterio.commerce.StoreAndForwardImpl(),
                commerceLogger);
        receiptProcessor = new NoPaymentReceiptProcessor(callbackQueue, this);

        // Posted rather than called directly, so accountDidInitialize runs on the queue after the
        // constructor has returned. With a null queue, this constructor never sends
        // accountDidInitialize.
        if (callbackQueue != null) {
            callbackQueue.postRunnable(() -> propagateTerminalConfiguration());
        }
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    @Override
    void prvValidateAccount(ECLAccountValidationListener listener, AccountCredentials credential) {
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    @Override
    protected void prvRetrieveAccountInformation(ECLAccountInformationRetrievalListener retrievalListener,
                                                 boolean forceToUpdate,
                                                 AccountCredentials credential){
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    public List<String> getSupportedCredentialAttributes() {
        // Returns null, not an empty list, so callers must check for null.
        return null;
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    @Override
    public void propertiesDidChange(ECLAccountValidationListener validationListener) {
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    public ECLAccountCredential getCredential() {
        // Always null; there is no credential to return.
        return null;
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    public void setCredential(ECLAccountCredential credential, ECLSetCredentialListener listener) {
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    @Override
    public void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> types, ECLAccountRetrieveSessionKeysListener listener) {
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    @Override
    public ECLAccountInformation getAccountInformation() {
        // Always null; callers must handle a missing account information object.
        return null;
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    @Override
    public boolean isSearchTransactionSupported() {
        return false;
    }

    /**
     * This method is not supported for the Account class with no payment gateway
     */
    @Override
    protected ECLPaymentGatewayType getPaymentGatewayType() {
        // Reports None so callers can tell this account has no gateway.
        return ECLPaymentGatewayType.None;
    }

    /**
     * Tolerates a null listener; the log line is written even when nobody is notified.
     */
    protected void propagateTerminalConfiguration() {
        commerceLogger.info("accountDidInitialize");
        if (accountListener != null) {
            accountListener.accountDidInitialize(this);
        }
    }

    /**
     * Transaction processor that declares card capabilities but never sends a transaction
     * anywhere.
     */
    private class NoPaymentTransactionProcessor  extends TransactionProcessor2 {

        NoPaymentTransactionProcessor(ECLDispatcher theQueue,
                                             TransactionValidator theValidator,
                                             Devices<ECLCardReaderInterface> theCardReaders,
                                             WeakReference<ECLAccountInterface> theAccount,
                                             StoreAndForward storeAndForwardParam,
                                             CommerceLogger commerceLogger) {
            // Uses the outer account's callbackQueue field and a new StoreAndForwardImpl, not
            // theQueue or storeAndForwardParam. The validator is always null.
            super(AccountNoPaymentGateway.this.callbackQueue,
                    null,
                    theCardReaders,
                    theAccount,
                    new com.fenterio.commerce.StoreAndForwardImpl(),
                    createDefaultSupportedTypes(),
                    commerceLogger);
        }

        /**
         * CARD is offered only for the three transaction types in createDefaultSupportedTypes.
         * Every other type, including BALANCE_INQUIRY, gets an empty set.
         */
        public EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transaction) {
            switch (transaction) {
                case SALE:
                case STANDALONE_REFUND:
                case PRE_AUTH:
                    return EnumSet.of(ECLTenderType.CARD);
                case BALANCE_INQUIRY:
                default:
                    return EnumSet.noneOf(ECLTenderType.class);
            }
        }

        @Override
        public EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transactionType) {
            // SALE accepts credit, debit and both EBT types; refunds and pre-auths accept credit
            // only. A null transactionType throws NullPointerException in the switch.
            switch (transactionType) {
                case SALE: {
                    return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT, ECLCardType.EBT_CASH_BENEFIT, ECLCardType.EBT_FOOD_STAMP);
                }
                case STANDALONE_REFUND:
                case PRE_AUTH: {
                    return EnumSet.of(ECLCardType.CREDIT);
                }
                case BALANCE_INQUIRY: {
                    return EnumSet.noneOf(ECLCardType.class);
                }
            }

            return EnumSet.noneOf(ECLCardType.class);
        }

        @Override
        public EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType) {
            switch (transactionType) {
                case SALE:
                case PRE_AUTH: {
                    return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED);
                }
                // Same four entry methods as SALE and PRE_AUTH. EnumSet iterates in declaration
                // order, so the order they are written in has no effect.
                case STANDALONE_REFUND:
                case LINKED_REFUND: {
                    return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.MANUALLY_ENTERED);
                }
                case BALANCE_INQUIRY:
                    return EnumSet.noneOf(ECLCardEntryType.class);
            }

            return EnumSet.noneOf(ECLCardEntryType.class);
        }

        /**
         * Returns no error and does nothing, so no transaction is processed.
         */
        @Override
        ECCError processTransaction(Transaction transaction, Tender tender, final ECLTransactionProcessingListener listener) {
            return null;
        }

        @Override
        public boolean isCancelTransactionAllowed() {
            return false;
        }

        @Override
        boolean handleEmvOutcome(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLEmvCardTransactionOutcome originalOutcome, ECLTransactionProcessingListener listener) {
            return false;
        }

        @Override
        boolean handleUpdate(TransactionUpdateType updateType, ECLSignatureData signatureData, Transaction transaction, Tender tender, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, ECLTransactionProcessingListener transactionProcessingListener) {
            return false;
        }

        @Override
        boolean handleCardReaderAttributes(Transaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionProcessingListener listener) {
            return false;
        }

        @Override
        void createAndSendBinLookupRequest(CurrencyTransaction currencyTransaction, Tender tender, ECLTransactionProcessingListener listener, ECLCardLookupData cardLookupData, BinLookupRetrievalListener binLookupRetrievalListener) {
            // Only logs; binLookupRetrievalListener is never called.
            commerceLogger.error("createAndSendBinLookupRequest is obsolete");
        }

        @Override
        protected boolean retrieveCardEligibility(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener, ECLCardEligibilityLookupData cardEligibilityLookupData, EnumSet<ECLCardEligibilityLookupType> eligibilityLookupTypeEnumSet, CardEligibilityRetrievalListener cardEligibilityRetrievalListener) {
            return false;
        }

        @Override
        boolean handleSignature(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener, ECLSignatureData signature, ECLTransactionOutcome outcome) {
            return false;
        }

    };

    private static <T extends ECLDeviceInterface> void addProviders(Devices<T> devices, Set<DeviceProvider<T>> providers) {
        if (providers != null) {
            for (DeviceProvider<T> provider : providers) {
                devices.addProvider(provider);
            }
        }
    }

    /**
     * Receipt processor for an account with no gateway: receipts are printed, saved to a file or
     * returned as text here, while email and SMS would need a gateway to send them.
     */
    private static class NoPaymentReceiptProcessor extends ReceiptProcessor {

        NoPaymentReceiptProcessor(ECLDispatcher queue, Account account) {
            super(queue, account);
        }

        @Override
        public List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction() {
            return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.FILE, ECLReceiptOutputType.TEXT);
        }

        @Override
        public List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction() {
            return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.FILE, ECLReceiptOutputType.TEXT);
        }
    }

    /**
     * Card tender only, for SALE, STANDALONE_REFUND and PRE_AUTH. Keep this in line with
     * getSupportedTendersForTransaction.
     */
    private static SupportedTransactionTypes createDefaultSupportedTypes() {
        return new SupportedTransactionTypes(
                EnumSet.of(ECLTenderType.CARD),

                EnumSet.of(ECLTransactionType.SALE,
                        ECLTransactionType.STANDALONE_REFUND,
                        ECLTransactionType.PRE_AUTH
                ));

    }

}
