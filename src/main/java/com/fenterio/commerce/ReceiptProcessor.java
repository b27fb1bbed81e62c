/*
 * Builds receipts for current and historical transactions and sends them to a printer, email, SMS,
 * a file or plain text. Each output method first rejects a null listener, logging a warning
 * without any callback. It then posts the rest of the work to the factory dispatcher. Inside that
 * task it wraps the listener in a proxy together with the queue. It checks for null inputs, checks
 * whether the receipt type supports the output, checks the target and then the receipt, and hands
 * the work to a protected method that reports the result through the proxy. The two create methods
 * choose the receipt requestor and the language, and they fall back in turn to the account
 * language and then to English (US). The account is held only weakly.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class ReceiptProcessor implements ECLReceiptProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(ReceiptProcessor.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ReceiptProcessor.class.getName());
    
    /**
     * Handed to each listener proxy built by the output methods; it is separate from dispatcher,
     * which runs the validation and output work itself.
     */
    protected ECLDispatcher queue;
    /**
     * A weak reference, so the processor does not keep the account alive; each create method calls
     * get() and must cope with a null result.
     */
    protected WeakReference<Account> account;
    /**
     * Read once, at construction; if ECLCommerce.commerceFactories is not set by then this stays
     * null, and every output method calls postRunnable on it, so the factories must exist before a
     * processor is created.
     */
    private ECLDispatcher dispatcher;

    protected ReceiptProcessor(ECLDispatcher queueParam, Account account) {
        this.queue = queueParam;
        this.account = new WeakReference<>(account);
        dispatcher = (ECLCommerce.commerceFactories != null ? ECLCommerce.commerceFactories.getDispatcher() : null);
    }

    public void printReceipt(final ECLReceiptInterface receipt, final ECLPrinterInterface printer, final ECLReceiptProcessingListener listener) {

        // The null-listener check runs on the caller's thread before anything is posted, so
        // nothing is reported except this log line.
        if (listener == null) {
            commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not printed");
            return;
        }

        // The work runs later on the dispatcher; printReceipt returns, and logs its exit, before
        // any validation has happened.
        dispatcher.postRunnable(() -> {
            ReceiptProcessingListenerProxy proxy = new ReceiptProcessingListenerProxy(listener, queue);

            if (receipt == null || printer == null) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                return;
            }

            // The supported outputs depend on the receipt type; a type that is neither TRANSACTION
            // nor HISTORICAL gets an empty list, so every output is refused for it.
            if (!getSupportedOutputs(receipt).contains(ECLReceiptOutputType.PRINTER)) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
                return;
            }

            // The printer is validated first and the receipt only if the printer passes, so at
            // most one error reaches the listener.
            ECLCommerceError error = printer.validate();
            if (error == null) {
                error = receipt.validate();
            }

            if (error != null) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, error);
                return;
            }

            // The cast requires every receipt reaching this point to be a CommerceReceipt; any
            // other implementation throws inside the dispatcher task.
            prvPrintReceipt((CommerceReceipt)receipt, printer, proxy);
        });

        commerceLogger.info("printReceipt exit");
    }

    /**
     * Same as the full overload with willSaveEmailAddress set to false.
     */
    public void emailReceipt(final ECLReceiptInterface receipt, final String emailAddress, final ECLReceiptProcessingListener listener) {
        emailReceipt(receipt, emailAddress, false, listener);
    }

    public void emailReceipt(final ECLReceiptInterface receipt, final String emailAddress, final boolean willSaveEmailAddress, final ECLReceiptProcessingListener listener) {

        if (listener == null) {
            commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not emailed");
            return;
        }

        dispatcher.postRunnable(() -> {
            ReceiptProcessingListenerProxy proxy = new ReceiptProcessingListenerProxy(listener, queue);

            if (receipt == null) {
                proxy.receiptDidFail(null, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                return;
            }

            if (!getSupportedOutputs(receipt).contains(ECLReceiptOutputType.EMAIL)) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
                return;
            }

            // The address is checked before the receipt, so a blank address is reported even when
            // the receipt itself is also invalid.
            ECLCommerceError error = validateEmailAddress(emailAddress);
            if (error == null) {
                error = receipt.validate();
            }
            
            if ( error != null ) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, error);
                return;
            }

            // prvEmailReceipt is empty in this class, so unless a subclass overrides it, a request
            // that passes validation ends here with no callback; prvSmsReceipt behaves the same
            // way for SMS.
            prvEmailReceipt((CommerceReceipt) receipt, emailAddress, willSaveEmailAddress, proxy);
        });
    }

    public void smsReceipt(final ECLReceiptInterface receipt, final String phoneNumber, final ECLReceiptProcessingListener listener) {

        if (listener == null ) {
            commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not SMS-ed");
            return;
        }

        dispatcher.postRunnable( () -> {
            ReceiptProcessingListenerProxy proxy = new ReceiptProcessingListenerProxy(listener, queue);

            if (receipt == null) {
                proxy.receiptDidFail(null, ECLReceiptOutputType.SMS, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                return;
            }

            if (!getSupportedOutputs(receipt).contains(ECLReceiptOutputType.SMS)) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.SMS, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
                return;
            }

            ECLCommerceError error = validatePhoneNumber(phoneNumber);
            if (error == null) {
                error = receipt.validate();
            }

            if ( error != null ) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.SMS, error);
                return;
            }

            prvSmsReceipt((CommerceReceipt) receipt, phoneNumber, proxy);
        });
    }

    public void saveReceiptToFile(final ECLReceiptInterface receipt, final ECLReceiptProcessingListener listener, final File saveDir) {

        if (listener == null) {
            commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not saved");
            return;
        }

        dispatcher.postRunnable( () -> {
            ReceiptProcessingListenerProxy proxy = new ReceiptProcessingListenerProxy(listener, queue);

            // Unlike print, email and SMS, this path also logs an error for a null receipt before
            // it reports the failure.
            if (receipt == null ) {
                commerceLogger.error("required parameter 'receipt' is null, receipt not saved");
                proxy.receiptDidFail(null, ECLReceiptOutputType.FILE, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                return;
            }

            if (!getSupportedOutputs(receipt).contains(ECLReceiptOutputType.FILE)) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.FILE, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
                return;
            }

            ECLCommerceError error = receipt.validate();            
            if (error != null) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.FILE, error);
                return;
            }

            // saveDir may be null; writeReceiptToFile then writes to a path relative to the
            // working directory.
            writeReceiptToFile((CommerceReceipt) receipt, proxy, saveDir);
        });
    }

    /**
     * Text output skips the supported-output check, so any receipt that passes validation can be
     * rendered; a null receipt fails with ReceiptFailure here rather than NotSent.
     */
    public void generateReceiptText(final ECLReceiptInterface receipt, ECLReceiptContentListener receiptContentListener) {

        if (receiptContentListener == null) {
            commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not saved");
            return;
        }

        dispatcher.postRunnable( () -> {
            ReceiptContentListenerProxy proxy = new ReceiptContentListenerProxy(receiptContentListener, queue);

            if (receipt == null ) {
                commerceLogger.error("required parameter 'receipt' is null, receipt not saved");
                proxy.receiptDidFail(null, ECLReceiptOutputType.TEXT, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptFailure));
                return;
            }

            ECLCommerceError error = receipt.validate();
            if (error != null) {
                proxy.receiptDidFail(receipt, ECLReceiptOutputType.TEXT, error);
                return;
            }

            prvGenerateReceiptText((CommerceReceipt) receipt, proxy);
        });
    }

    /**
     * Returns null when the address is usable; only presence is checked, so "  " fails but any
     * non-blank text such as "abc" passes.
     */
    ECLCommerceError validateEmailAddress(String emailAddress)
    {
        if ((emailAddress == null) || (emailAddress.trim().isEmpty()))  {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationNoEmailAddress);
        }

        return null;
    }

    /**
     * Same rule as the email check: null, empty or whitespace-only fails, and the format is not
     * checked.
     */
    ECLCommerceError validatePhoneNumber(String phoneNumber) {
        if ((phoneNumber == null) || (phoneNumber.trim().isEmpty())) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationNoPhoneNumber);
        }

        return null;
    }

    /**
     * receipt must be non-null here; each caller has already returned early for a null receipt.
     */
    List<ECLReceiptOutputType> getSupportedOutputs(ECLReceiptInterface receipt) {
        switch (receipt.getType()) {
            case TRANSACTION:
                return supportedOutputsForCurrentTransaction();
            case HISTORICAL:
                return supportedOutputsForHistoricalTransaction();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Passes null for requestor and language, which the full overload replaces with CUSTOMER and a
     * derived language.
     */
    public ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome, ECLAccountInformation accountInformation)    {
        return createReceiptForCurrentTransaction(transaction, tender, outcome, accountInformation, null, null);
    }

    public ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome, ECLAccountInformation accountInformation, ECLReceiptRequestor receiptRequestor, ECLLanguageInformation languageInformation) {

        // Missing inputs give a null return with a log line, not an exception, so callers must
        // check the result.
        if (transaction == null || tender == null || outcome == null) {
            commerceLogger.error("a required input parameter was null, unable to create receipt");
            return null;
        }

        Account theAccount = account.get();
        if(theAccount == null) {
            commerceLogger.error("couldn't retrieve account");
            return null;
        }

        // The receipt is created before the defaults are applied; a null accountInformation falls
        // back to the account's own information.
        TransactionReceipt receipt = ECLCommerceExtension.Instance.getCommerceFactory().createTransactionReceipt(transaction, tender, outcome);
        if (accountInformation == null) {
            accountInformation = theAccount.getAccountInformation();
        }

        if (receiptRequestor == null) {
            receiptRequestor = ECLReceiptRequestor.CUSTOMER;
        }

        receipt.setAccountInformation(accountInformation);
        receipt.setReceiptRequestor(receiptRequestor);

        // Starts as UNSET/UNSET; if no language was passed and the requestor is neither CUSTOMER
        // nor MERCHANT, it stays unset and the support check below replaces it.
        ECLLanguageInformation receiptLanguageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

        if (null != languageInformation) {
            receiptLanguageInformation = languageInformation;
        } else if (receiptRequestor == ECLReceiptRequestor.CUSTOMER) {
            /* We are dealing with a receipt printed for the customer, therefore this should be localized according to the
             * transaction language. If the language information has a blank country code, we must provide a fallback. */
            receiptLanguageInformation = transaction.getLanguageInformation();
            // Only a language that has a value but no country gets a fallback; for example, a
            // language with country UNSET becomes whatever getFallbackLanguage pairs with it,
            // while a fully set pair is kept as given.
            if (ECLLanguageUtils.hasLanguageValue(receiptLanguageInformation) && (receiptLanguageInformation.getCountryCode() == ECLCountryCode.UNSET)) {
                receiptLanguageInformation = ECLLanguageUtils.getFallbackLanguage(receiptLanguageInformation);
            }
        }  else if (receiptRequestor == ECLReceiptRequestor.MERCHANT) {
            /* We are dealing with a receipt printed for the merchant, therefore this should be localized according to the
             * account language. */
            receiptLanguageInformation = theAccount.getLanguageInformation(true);
        }

        // Final order of fallback: the chosen language if supported, otherwise the account
        // language if supported, otherwise English (US); an explicit languageInformation also goes
        // through this check.
        if (!ECLLanguageUtils.isLanguageSupported(receiptLanguageInformation)) {
            if (ECLLanguageUtils.isLanguageSupported(theAccount.getLanguageInformation(true))) {
                receiptLanguageInformation = theAccount.getLanguageInformation(true);
            } else {
                receiptLanguageInformation = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
            }
        }

        // The receipt stores a Locale, not the language pair, so the language is turned into a
        // Locale here as the last step.
        receipt.setLocale(ECLCommerceStringManager.getLocaleForECLLanguageInformation(receiptLanguageInformation));

        return receipt;
    }

    public ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult searchResult) {
        return createReceiptForHistoricalTransaction(searchResult, null, null);
    }

    public ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult searchResult, ECLReceiptRequestor receiptRequestor, ECLLanguageInformation languageInformation) {

        // Unlike the current-transaction path, only the search result is required; a collected
        // account does not stop creation.
        if (searchResult == null) {
            commerceLogger.error("search result parameter was null, unable to create receipt");
            return null;
        }

        // With no account the receipt gets no account information, and the language cannot come
        // from the account.
        HistoricalReceipt receipt = ECLCommerceExtension.Instance.getCommerceFactory().createHistoricalReceipt(searchResult);

        Account theAccount = account.get();
        if(theAccount != null) {
            receipt.setAccountInformation(theAccount.getAccountInformation());
        }

        if (receiptRequestor == null) {
            receiptRequestor = ECLReceiptRequestor.CUSTOMER;
        }

        receipt.setReceiptRequestor(receiptRequestor);

        ECLLanguageInformation receiptLanguageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

        if (null != languageInformation) {
            receiptLanguageInformation = languageInformation;
        } else if (receiptRequestor == ECLReceiptRequestor.MERCHANT && theAccount != null) {
            receiptLanguageInformation = theAccount.getLanguageInformation(true);
        } else if (receiptRequestor == ECLReceiptRequestor.CUSTOMER) {
            // The transaction language comes as a string and is parsed with country UNSET, so a
            // language with a value always goes through getFallbackLanguage here.
            ECLLanguageInformation searchResultLanguage = new ECLLanguageInformation(ECLLanguageCode.getLanguageCodeFromString(searchResult.getTransactionLanguage()), ECLCountryCode.UNSET);
            if (ECLLanguageUtils.hasLanguageValue(searchResultLanguage)) {
                receiptLanguageInformation = ECLLanguageUtils.getFallbackLanguage(searchResultLanguage);
            }
        }

        if (!ECLLanguageUtils.isLanguageSupported(receiptLanguageInformation)) {
            if (theAccount != null && ECLLanguageUtils.isLanguageSupported(theAccount.getLanguageInformation(true))) {
                receiptLanguageInformation = theAccount.getLanguageInformation(true);
            } else {
                receiptLanguageInformation = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
            }
        }

        receipt.setLocale(ECLCommerceStringManager.getLocaleForECLLanguageInformation(receiptLanguageInformation));
        return receipt;
    }

    protected void prvGenerateReceiptText(CommerceReceipt receipt, ReceiptContentListenerProxy proxyListener)  {

        // The text format provider receives the proxy as well as the formatter.
        ReceiptFormatter formatter = createFormatter(receipt, new ReceiptToTextFormatProvider(proxyListener));
        // When no formatter can be created only a warning is logged and the listener receives no
        // callback.
        if (formatter != null) {

            try {
                byte[] formattedByteArray = formatter.generate();
                // The bytes are decoded with the platform default charset; the contents reach the
                // listener before the success callback.
                proxyListener.notifyReceiptContents(receipt, new String(formattedByteArray));
                proxyListener.receiptDidSucceed(receipt, ECLReceiptOutputType.TEXT);
            }
            catch (IOException e) {
                proxyListener.receiptDidFail(receipt, ECLReceiptOutputType.TEXT,  new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptFailure));
            }
        } else {
            commerceLogger.warn("Failed to create formatter");
        }
    }

    protected void prvEmailReceipt(CommerceReceipt receipt, String emailAddress, boolean willSaveEmailAddress, ECLReceiptProcessingListener listener) {
        // Does nothing here; subclasses may override.
    }

    protected void prvSmsReceipt(CommerceReceipt receipt, String phoneNumber, ECLReceiptProcessingListener listener) {
        // Does nothing here; subclasses may override.
    }

    protected void writeReceiptToFile(CommerceReceipt receipt, ECLReceiptProcessingListener listener, File saveDir) {
        ECLCommerceError error = null;
        // A receipt without the ReceiptInfoProvider view returns here silently, with no callback.
        if(!(receipt instanceof ReceiptInfoProvider)) {
            return;
        }
        FileOutputStream fos = null;
        
        try {
            // The identifier names the file; for example an identifier "1234" gives
            // "TransactionReceipt1234.txt", so saving the same transaction again overwrites the
            // earlier file.
            String fileName = "TransactionReceipt" + ((ReceiptInfoProvider) receipt).getTransactionIdentifier() + ".txt";
            if (null == saveDir) {
                fos = new FileOutputStream(fileName);
            } else {
                File file = new File(saveDir, fileName);
                fos = new FileOutputStream(file);
                commerceLogger.info("SaveTo " + file.getAbsolutePath());
            }

            // The file is opened before formatting; when no formatter is created the empty file
            // remains and, with error still null, success is reported.
            ReceiptFormatter formatter = createFormatter(receipt, new ReceiptToFileFormatProvider());
            if (formatter != null) {
                byte[] formattedByteArray = formatter.generate();
                fos.write(formattedByteArray);
            } else {
                commerceLogger.warn("Failed to create formatter");
            }
        } catch (IOException ioe) {
            commerceLogger.warn("An IOException occurred while writing receipt to file: ");
            commerceLogger.warn(ioe.getLocalizedMessage());
            error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
        } finally {
            // Closing happens in finally so the stream is released even after a write failure; a
            // failed close also turns the result into NotSent.
            try {
                if(fos != null) {
                    fos.close();
                } else {
                    commerceLogger.warn("Receipt writer was null");
                    error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
                }
            }
            catch (IOException i) {
                commerceLogger.warn("An IOException occurred while writing receipt to file: ");
                commerceLogger.warn(i.getLocalizedMessage());
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
            }
        }

        // The listener is called after the stream is closed, so on success the file is complete
        // when receiptDidSucceed runs.
        if (error == null) {
            listener.receiptDidSucceed(receipt, ECLReceiptOutputType.FILE);
        } else {
            listener.receiptDidFail(receipt, ECLReceiptOutputType.FILE, error);
        }
    }
    
    protected void prvPrintReceipt (CommerceReceipt receipt, ECLPrinterInterface printerInterface, ECLReceiptProcessingListener listener)  {
        // The interface is cast to the concrete Printer, which also serves as the formatter's
        // provider below.
        Printer printer = (Printer)printerInterface;
        ECCError error = null;
        commerceLogger.info("prvPrintReceipt");
        
        try {
            ReceiptFormatter formatter = createFormatter(receipt, printer);

            if (formatter != null) {
                // sendToPrinter returns null on success or an error, which becomes the callback
                // result.
                error = printer.sendToPrinter(formatter.generate());
            } else {
                commerceLogger.error("failed to create formatter");
            }
        } catch (Throwable e) {
            commerceLogger.error("prvPrintReceipt", e);
            error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
        }        

        if (error == null) {
            listener.receiptDidSucceed(receipt, ECLReceiptOutputType.PRINTER);
        } else {
            listener.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER , error);
        }
    }

    /**
     * Returns null, with an error logged, when the receipt lacks the ReceiptInfoProvider view;
     * every caller checks for null before generating.
     */
    private ReceiptFormatter createFormatter(CommerceReceipt receipt, FormatProvider formatProvider) {
        ReceiptFormatter retVal = null;
        if (receipt instanceof ReceiptInfoProvider) {
            retVal = ECLCommerceExtension.Instance.getCommerceFactory().createFormatterForReceipt((ReceiptInfoProvider)receipt, formatProvider);
        } else {
            commerceLogger.error("getFormatterForReceipt - NULL");
        }

        return retVal;
    }
}
