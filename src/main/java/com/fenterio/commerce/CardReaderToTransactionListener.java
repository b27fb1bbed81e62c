/*
 * Connects one card reader to one payment transaction. Reader callbacks (card data, selection
 * requests, signatures, progress, errors, connection changes) are recorded on the shared
 * `transaction`, `tender` and `cardReader` fields, and the transaction is resumed through
 * `TransactionProcessor` on the dispatcher or the request is forwarded to `gclListener`.
 * `handleCardReader` is the entry point. It searches for a reader or reuses the selected one, and
 * `processCardRead` either answers a pending reader question or builds
 * `ECLCardReaderTransactionDetails` and starts the reader transaction. On success or failure,
 * `clearTransaction` nulls `transaction` and `tender`, so most later callbacks only log "no txn".
 * When the reader reports the UI framework option, a `UiFrameworkTransactionListener` wraps the
 * previous listener and becomes `gclListener`, and the transaction UI callbacks at the end are
 * delegated to `ECLUiFramework`.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCatLevelIndicator;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLCardReadPromptPayload;
import com.fenterio.commerce.ui.ECLDisplayMessagePayload;
import com.fenterio.commerce.ui.ECLEmvApplicationSelectionPayload;
import com.fenterio.commerce.ui.ECLGratuitySelectionPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload;
import com.fenterio.commerce.ui.ECLSurchargeConfirmationPayload;
import com.fenterio.commerce.ui.ECLUiFramework;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import nornelin.content.Activity;
import nornelin.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CardReaderToTransactionListener extends ECLTransactionProcessingListener
    implements ECLCardReaderListener, ECLCardReaderTransactionListener, ECLUiFrameworkListener {

  /**
   * Timeout passed to `cardReaders.findDevices` in `findCardReaders` when no usable reader is
   * selected.
   */
  protected static final int TIMEOUT_IN_SECONDS = 200;

  protected static final Logger slf4jlogger = LoggerFactory
      .getLogger(CardReaderToTransactionListener.class);

  /**
   * All logging in this class goes through this wrapper around `slf4jlogger`.
   */
  protected static final CommerceLogger logger =
      CommerceLogger.getLogger(CardReaderToTransactionListener.slf4jlogger,
          CardReaderToTransactionListener.class.getName());

  /**
   * Pool of readers. `findCardReaders` searches it, and its selected device is reused, replaced or
   * cleared. When it is null, `handleCardReader` skips all reader work and returns true.
   */
  protected final Devices<ECLCardReaderInterface> cardReaders;

  /**
   * Downstream listener that receives forwarded progress, requests and final results.
   * `processCardRead` may replace it with `uiFrameworkListener`, which wraps the previous value,
   * so later forwarding passes through the UI framework wrapper.
   */
  protected ECLTransactionProcessingListener gclListener;


  /**
   * Created at most once per instance in `processCardRead`, when the reader supports the UI
   * framework. When non-null, manual card entry and gratuity entry are driven through it.
   */
  private UiFrameworkTransactionListener uiFrameworkListener;
  /**
   * Both `transaction` and `tender` are nulled by `clearTransaction` once the transaction succeeds
   * or fails. Almost every callback checks `transaction` first and only logs when it is null.
   */
  protected Transaction transaction;
  protected Tender tender;
  /**
   * Concrete reader used for this transaction. It is set by `selectCardReader` and dropped by
   * `selectCardReader(null, null)` or `clearCardReader`.
   */
  protected CardReader cardReader;

  private final TransactionProcessor transactionProcessor;
  private final ECLDispatcher dispatcher;
  /**
   * Weak reference, so `get()` may return null at any time. Every use re-reads it and checks for
   * null.
   */
  private final WeakReference<ECLAccountInterface> accountRef;
  /**
   * Set by `cardReaderTransactionStarted` or by the first `cardReaderInitialized`. It keeps
   * `cardReaderInitialized` from posting `prvContinueTransaction` more than once, for example
   * after a reconnect.
   */
  private boolean transactionStarted = false;
  /**
   * Outcome held back while a signature is requested or processing continues, so it can be read
   * later through `getOutcome`.
   */
  private ECLTransactionOutcome pendingOutcome;
  /**
   * Account type remembered when the payment-type choice was debit checking or debit savings. The
   * reader's later account-type request is then answered from it without asking the user again. It
   * is consumed once, then set back to null.
   */
  private ECLAccountType cachedAccountType;
  /**
   * True between asking the listener for a payment/account type and receiving the answer.
   * `cancelTransaction` then forces the reader to cancel. It is volatile so a value written in the
   * selection callback is visible to the thread that cancels.
   */
  private volatile boolean paymentAccountTypeSelectionPending;

  /**
   * Set when the reader disconnects while still transacting. `cardReader` is kept until the
   * transaction ends, but `hasActiveCardReader` and `getCardReaderAttributes` treat the reader as
   * gone. `clearDisconnectedReader` later drops it.
   */
  private boolean didCardReaderDisconnectDuringTransaction;

  /**
   * Recorded just before the reader transaction starts. It tells `restartCardRead` whether the ZIP
   * code existed before the card read, in which case the ZIP is kept rather than cleared.
   */
  private boolean hasAvsZipCode;

  /**
   * Descriptions of update errors already ignored. `add` returns false for a description already
   * present, so each distinct description is ignored at most once and a repeat fails the
   * transaction.
   */
  private final ConcurrentSkipListSet<String> ignoredUpdateErrors = new ConcurrentSkipListSet<>();

  public CardReaderToTransactionListener(Devices<ECLCardReaderInterface> cardReaders,
      ECLTransactionProcessingListener listenerParam, Transaction transactionParam,
      Tender tenderParam, TransactionProcessor vmTransactionsParam,
      WeakReference<ECLAccountInterface> account) {
    super();
    // No reader is chosen here. `handleCardReader` selects or searches for one later.
    dispatcher = ECLCommerce.commerceFactories.getDispatcher();
    this.cardReaders = cardReaders;
    this.tender = tenderParam;
    transactionProcessor = vmTransactionsParam;
    transaction = transactionParam;
    gclListener = listenerParam;
    accountRef = account;

  }

  public ECLCardReaderAttributes getCardReaderAttributes() {
    // Returns null when no reader is held or it disconnected mid-transaction. Callers treat null
    // as "no reader capabilities known", for example no UI framework and no gratuity support.
    if (cardReader == null || didCardReaderDisconnectDuringTransaction) {
      return null;
    }
    return cardReader.getCardReaderImpl().getCurrentAttributesForInitializedCardReader();
  }

  public ECLTransactionOutcome getOutcome() {
    // Non-null only after `cardReaderTransactionCompleted` held an outcome back for a signature or
    // further processing.
    return pendingOutcome;
  }

  // ===================================== CARD READER TRANSACTION
  // CALLBACKS =====================================

  @Override
  public void cardReaderTransactionError(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface transactionParam, ECCError error) {
    // Errors arriving after the transaction was cleared are only logged. Otherwise
    // `handleCardReaderError` may deselect the device and then fails the transaction.
    if (this.transaction != null) {
      handleCardReaderError(cardReader, error);
    } else {
      logger.debug("cardReaderTransactionError: no txn");
    }
  }

  @Override
  public void cardReaderLanguageChanged(ECLCardReaderInterface cardReader,
      ECLLanguageInformation aLanguage) {
    if (this.transaction != null) {
      logger
          .debug("Language changed on card reader (" + aLanguage.valueAsString() + "). Updating txn "
              + "language.");
      // Keeps the transaction language in step with a language chosen on the reader.
      this.transaction.setLanguageInformation(aLanguage);
    } else {
      logger.debug("cardReaderLanguageChanged: no txn");
    }
  }

  @Override
  public void transactionFinalized(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface cardReaderTransactionInterface) {
    // The listener is copied to a local first, so the null check and the call see the same
    // reference even if the field is replaced meanwhile.
    ECLTransactionProcessingListener listener = gclListener;
    if (listener != null) {
      listener.cardReaderTransactionFinalized(transaction, tender);
    }
  }

  @Override
  public void cardReaderTransactionCompleted(ECLCardReaderInterface cardReader,
      final ECLCardReaderTransactionInterface cardReaderTransaction, ECLTransactionOutcome outcome) {

    if (null != this.transaction) {
      // EMV outcomes go back to the processor. A reversed outcome is reported as
      // `SMARTCARD_REVERSING` and reversed. Otherwise, when a signature is needed, not yet sent,
      // and required digitally by the tender, the outcome is held and the listener asked for
      // information. In all remaining EMV cases the EMV transaction is updated with this object as
      // callback.
      if (outcome instanceof ECLEmvCardTransactionOutcome) {

        ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
        if (emvOutcome.isReversed()) {
          gclListener.transactionProgress(ECLTransactionProgress.SMARTCARD_REVERSING, transaction,
              tender);
          transactionProcessor.reverseEmvTransaction(this.transaction, this.tender, emvOutcome,
              this);
        } else {
          CardTender cardTender = (CardTender) this.tender;
          if (outcome.isSignatureNeeded() && !outcome.isSignatureSent() &&
              cardTender.isDigitalSignatureRequired()) {
            pendingOutcome = outcome;
            gclListener
                .shouldProvideInformation(transaction, tender, this.transaction, this.tender);
          } else {
            transactionProcessor
                .updateEmvTransaction(this.transaction, this.tender, emvOutcome, this);
          }
        }
      } else if (outcome.isSignatureNeeded() && this.tender instanceof CardTender &&
          ((CardTender) this.tender).getCardPresent() != ECLTriState.NO) {
        if (outcome.getSignatureError() != null) {
          this.transactionSucceeded(this.transaction, this.tender, outcome);
        } else if (((CardTender) this.tender).getDigitalSignature() == null) {
          pendingOutcome = outcome;
          gclListener
              .shouldProvideInformation(transaction, tender, this.transaction, this.tender);
        } else if (outcome.isSignatureSent()) {
          this.transactionSucceeded(this.transaction, this.tender, outcome);
        } else {
          pendingOutcome = outcome;
          transactionProcessor.continueProcessingTransaction(this.transaction, this.tender, this);
        }
      } else {
        // No signature handling applies, for example when card presence is NO, so the transaction
        // completes directly.
        this.transactionSucceeded(this.transaction, this.tender, outcome);
      }
    } else {
      logger.debug("cardReaderTransactionCompleted: no txn");
    }
  }

  @Override
  public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean isStillTransacting,
      ECLDeviceConnectionChangeReason reason) {

    if (this.transaction != null) {
      // A reader that has stopped transacting is dropped at once and the transaction fails with
      // `ECLCardReaderCannotConnect`. If it is still transacting, only the flag is set so the
      // transaction can still finish. The reader is released later by `clearDisconnectedReader`.
      if (isStillTransacting == false) {
        clearCardReader();
        ECLCommerceError error =
            new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect);
        this.failTransaction(error);
      } else {
        didCardReaderDisconnectDuringTransaction = true;
      }
    } else {
      // With no transaction the reader is always dropped.
      clearCardReader();
      logger.debug("cardReaderDisconnected: no txn");
    }

  }

  @Override
  public void cardReaderReconnect(ECLCardReaderInterface cardReader) {
    if (this.transaction != null) {
      if (gclListener != null) {
        // Reports the reconnect as `PIN_PAD_RECONNECT` progress on the current transaction.
        gclListener
            .transactionProgress(ECLTransactionProgress.PIN_PAD_RECONNECT, this.transaction,
                this.tender);
      }

    } else {
      logger.debug("cardReaderProgress: no txn for {}",
          ECLTransactionProgress.PIN_PAD_RECONNECT.name());

    }
  }

  @Override public void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError error) {
    String errorDescription = error.getDebugDescription();
    logger.error("cardReaderUpdateError: {}", errorDescription);

    // An update error is ignored, and the reader reconnected and reinitialized, only when it is
    // ignorable at transaction start, has a non-blank description, and that description was not
    // ignored before. For example, description "A" seen first is ignored and reconnects, while "A"
    // seen again makes `add` return false and fails the transaction.
    if (null != error
        && error.isIgnorableUponTransactionStart()
        && !ECLStringUtil.isNullOrEmpty(errorDescription,
                                        true)
        && ignoredUpdateErrors.add(errorDescription)) {

      logger.debug("cardReaderUpdateError: Error is ignored");
      // Reinitializing leads back to `cardReaderInitialized` or
      // `cardReaderConnectionOrInitializationError`, which continues or fails the transaction.
      cardReader.connectAndInitialize(true);

    } else {

      handleCardReaderError(cardReader, error);
    }
  }

  @Override
  public void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader) {
  }

  @Override
  public void cardReaderProgress(ECLCardReaderInterface cardReader,
      ECLTransactionProgress progress) {
    // With a transaction, progress is forwarded with it. Without one, a non-null progress is still
    // forwarded with null transaction and tender, so the listener sees reader activity outside a
    // transaction.
    if (this.transaction != null) {
      if (gclListener != null) {
        gclListener.transactionProgress(progress, this.transaction, this.tender);
      }

    } else {
      if (progress != null) {
        logger.debug("cardReaderProgress: no txn for {}", progress.name());
        if (gclListener != null) {
          gclListener.transactionProgress(progress, null, null);
        }
      }
    }
  }

  @Override public void cardReaderUpdateProgress(ECLCardReaderInterface cardReader, int percentComplete,
                                                 ECLCardReaderUpdateOperation currentOperation) {
  }

  // ================================= CARD READER CALLBACKS FOR TRANSACTIONS
  // =================================

  @Override
  public void cardReaderRequiresKeystoreInfoUpdate(ECLCardReaderInterface cardReader) {
    if (this.transaction != null) {
      // Marks the tender as needing new keystore information and asks the listener. Once it is
      // provided, `handleCardReader` sees `didUpdateCardReaderKeystoreInfo` and reconnects with
      // the new parameters.
      if (this.tender instanceof CardTender) {
        CardTender cardTender = (CardTender) this.tender;
        cardTender.setRequiresCardReaderKeystoreInfoUpdate();

        gclListener
            .shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
      } else {
        logger.debug(
            "cardReaderRequiresKeystoreInfoUpdate: valid txn and !(tender instanceof " + "CardTender) - shouldn't happen");
      }

    } else {
      logger.debug("cardReaderRequiresKeystoreInfoUpdate: no txn");
    }

  }

  @Override
  public void cardReaderTransactionStarted(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface transaction) {
    // Set before the null check, so even without a transaction a later `cardReaderInitialized`
    // will not resume processing.
    transactionStarted = true;
    if (this.transaction != null) {
      if (this.tender instanceof CardTender) {
        CardTender cardTender = (CardTender) this.tender;
        // The reader transaction stored here is read back by `processCardRead`, `restartCardRead`,
        // `transactionDidComplete` and `transactionDidFail`.
        cardTender.setCardReaderTransaction(transaction);
      }
    } else {
      logger.debug("cardReaderTransactionStarted: no txn");
    }
  }

  @Override public void cardReaderNeedsManualCardEntry(ECLCardReaderInterface cardReader,
                                                       ECLCardReaderTransactionInterface transactionInterface) {
    // Manual entry is handled only when the UI framework wrapper exists. Otherwise the request
    // gets no response from this class.
    if (uiFrameworkListener != null) {
      uiFrameworkListener.handleManualCardEntry(transaction, tender);
    }
  }

  @Override
  public void cardReaderNeedsApplicationSelection(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface transaction,
      List<ECLEmvApplication> aListOfEmvApplications) {

    if (this.transaction != null) {
      if (this.tender instanceof CardTender) {
        CardTender swipedTender = (CardTender) this.tender;
        // The offered applications are kept on the tender. After the listener selects one,
        // `processCardRead` sees `didSelectApplication`, passes the choice to the reader and
        // resets the selection state.
        swipedTender.setEmvApplications(aListOfEmvApplications);

        gclListener
            .shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
      } else {
        logger.debug(
            "cardReaderNeedsApplicationSelection: valid txn and !(tender instanceof "
                + "CardTender) - shouldn't happen");
      }
    } else {
      logger.debug("cardReaderNeedsApplicationSelection: no txn");
    }
  }

  @Override
  public void cardReaderNeedsPaymentTypeSelection(ECLCardReaderInterface cardReader,
      final ECLCardReaderTransactionInterface transactionInterface,
      EnumSet<ECLPaymentType> paymentTypes) {

    if (this.transaction != null) {
      if (this.tender instanceof CardTender) {

        // The selected reader is captured now, so the answer goes to the reader that asked even if
        // the selection changes before the user decides.
        final ECLCardReaderInterface theSelectedCardReader = cardReaders.getSelectedDevice();
        ECLTransactionProcessingCallbackListener transactionProcessingCallbackListener =
            new PaymentAccountTypeCallback() {
              @Override
              public void setTransactionPaymentAndAccountInfo(ECLTransactionInterface transaction,
                  ECLTenderInterface tender,
                  ECLTransactionPaymentAndAccountType paymentAndAccountType) {
                // The pending flag is cleared first, so a cancel after the choice is no longer
                // forced. A null choice counts as `CREDIT`. The reader is told `CREDIT` for
                // `CREDIT` and `DEBIT` for every other choice. For example, `DEBIT_SAVINGS` caches
                // `SAVINGS` for the coming account-type request and sends `DEBIT` to the reader.
                paymentAccountTypeSelectionPending = false;
                ECLTransactionPaymentAndAccountType selectedType =
                    paymentAndAccountType == null ? ECLTransactionPaymentAndAccountType.CREDIT :
                        paymentAndAccountType;
                switch (selectedType) {
                case DEBIT_CHECKING:
                  cachedAccountType = ECLAccountType.CHECKING;
                  break;
                case DEBIT_SAVINGS:
                  cachedAccountType = ECLAccountType.SAVINGS;
                  break;
                default:
                  break;
                }
                theSelectedCardReader.paymentTypeSelectedForTransaction(transactionInterface,
                    (selectedType
                        == ECLTransactionPaymentAndAccountType.CREDIT) ? ECLPaymentType.CREDIT :
                        ECLPaymentType.DEBIT);
              }
            };

          // Reader payment types are widened into payment-and-account choices. `CREDIT` maps to
          // `CREDIT`, and `DEBIT` maps to both `DEBIT_CHECKING` and `DEBIT_SAVINGS`. For example,
          // {`CREDIT`, `DEBIT`} offers three choices, and other enum values add nothing.
          EnumSet<ECLTransactionPaymentAndAccountType> paymentAndAccountTypes =
            EnumSet.noneOf(ECLTransactionPaymentAndAccountType.class);
          for (ECLPaymentType paymentType : paymentTypes) {
            switch (paymentType) {
              case CREDIT:
                paymentAndAccountTypes.add(ECLTransactionPaymentAndAccountType.CREDIT);
                break;
              case DEBIT:
                paymentAndAccountTypes.add(ECLTransactionPaymentAndAccountType.DEBIT_CHECKING);
                paymentAndAccountTypes.add(ECLTransactionPaymentAndAccountType.DEBIT_SAVINGS);
                break;
              }
          }

          // Set before the listener is asked, so a cancellation during the prompt forces the
          // reader to cancel.
          paymentAccountTypeSelectionPending = true;
          gclListener.needsPaymentAccountTypeSelection(this.transaction, this.tender,
              paymentAndAccountTypes, transactionProcessingCallbackListener);
        } else {
          logger.debug(
              "cardReaderNeedsPaymentTypeSelection: valid txn and !(tender instanceof " + "CardTender) - shouldn't happen");
        }
      } else {
        logger.debug("cardReaderNeedsPaymentTypeSelection: no txn");
      }
    }


  @Override
  public void cardReaderNeedsAccountTypeSelection(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface transactionInterface, EnumSet<ECLAccountType> aListOfTypes) {
    if (this.transaction != null) {
      if (this.tender instanceof CardTender) {
        // A cached debit account type from the payment-type answer is sent straight to the reader
        // and cleared, so it is used for one request only.
        if (cachedAccountType != null) {
          final ECLCardReaderInterface theSelectedCardReader = cardReaders.getSelectedDevice();
          ECLAccountType localReferenceForCachedAccountTypeFromTransactionProcessingCallbackListener =
              cachedAccountType;
          cachedAccountType = null;
          theSelectedCardReader.accountTypeSelectedForTransaction(transactionInterface,
              localReferenceForCachedAccountTypeFromTransactionProcessingCallbackListener);
        } else {
          // With no cached type, the allowed types are stored and the listener asked. The choice
          // returns through `processCardRead` and `didTransactionAccountTypeSelection`.
          CardTender swipedTender = (CardTender) this.tender;
          swipedTender.setTransactionAccountTypesAllowed(aListOfTypes);

          gclListener.shouldProvideInformation(this.transaction, this.tender, this.transaction,
              this.tender);
          }
        } else {
          logger.debug(
              "cardReaderNeedsAccountTypeSelection: valid txn and !(tender instanceof " + "CardTender) - shouldn't happen");
        }
      } else {
        logger.debug("cardReaderNeedsAccountTypeSelection: no txn");
      }
    }

  @Override public void cardReaderNeedsCardEligibilityLookup(
      ECLCardReaderInterface cardReaderInterface,
      final ECLCardReaderTransactionInterface cardReaderTransactionInterface,
      ECLCardEligibilityLookupData cardEligibilityLookupData,
      EnumSet<ECLCardEligibilityLookupType> lookupTypes) {
    if (this.transaction != null) {
      if (this.tender instanceof CardTender) {
        // The reader's lookup data is enriched with reader attributes (when known), cardholder
        // address, CAT level, signature option and shopper interaction type before the processor
        // runs the eligibility lookup.
        ECLCardReaderAttributes cardReaderAttributes = getCardReaderAttributes();
        if (null != cardReaderAttributes) {
          cardEligibilityLookupData.setCardReaderAttributes(cardReaderAttributes);
        }
        final CardTender cardTender = (CardTender)tender;
        cardEligibilityLookupData.setAddress(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ADDRESS));
        cardEligibilityLookupData.setCatLevelIndicator(getCatLevelIndicator());
        cardEligibilityLookupData.setSignatureOption(cardTender.getSignatureOption());
        cardEligibilityLookupData.setShopperInteractionType(cardTender.getShopperInteractionType());
        transactionProcessor.retrieveCardEligibility((CurrencyTransaction)transaction, cardTender, this, cardEligibilityLookupData, lookupTypes, new CardEligibilityCallback() {
          // Inside the callback, `transaction` and `tender` are read from the outer fields at
          // callback time, so a transaction cleared in the meantime is skipped. DCC info and
          // extra-charge info are stored, with extra-charge info set to null when the lookup had
          // none. Then `CARD_ELIGIBILITY_LOOKUP_COMPLETED` is reported and the result sent to the
          // reader.
          @Override public void cardEligibilityRetrieved(ECLCardEligibilityInfo cardEligibilityInfo) {
            if (transaction != null && tender != null) {
              if (null != cardEligibilityInfo) {
                cardTender.setDccEligibilityInfo(cardEligibilityInfo.getDccEligibilityInfo());
                ECLExtraChargeLookupOutcome outcome = cardEligibilityInfo.getExtraChargeInfo();
                ECLExtraChargeInfo extraChargeInfo = (null != outcome ? new ECLExtraChargeInfo(outcome) : null);
                transaction.setExtraChargeInfo(extraChargeInfo);
              }
              transactionProgress(ECLTransactionProgress.CARD_ELIGIBILITY_LOOKUP_COMPLETED,
                                  transaction, tender);
              sendEligibilityOutcome(cardReaderTransactionInterface, cardEligibilityInfo);
            }
          }

          // A failed lookup does not fail the transaction. A default result with the requested
          // extra-charge type and empty DCC info is fed into the success path, so the reader still
          // gets an answer and the transaction continues.
          @Override public void cardEligibilityRetrievalDidFail(ECCError error) {
            logger.error("cardEligibilityRetrievalDidFail: " + error.getErrorMessage());
            if (transaction != null && tender != null) {
              ECLExtraChargeLookupOutcome outcome = new ECLExtraChargeLookupOutcome.Builder()
                  .extraChargeType(cardEligibilityLookupData.getExtraChargeLookupType()).build();
              ECLDccEligibilityInfo dccEligibilityInfo = new ECLDccEligibilityInfo();
              cardEligibilityRetrieved(new ECLCardEligibilityInfo(outcome, dccEligibilityInfo));
            }
          }
        });
      } else {
        logger.debug("cardReaderNeedsCardEligibilityLookup: valid txn and !(tender instanceof CardTender) - shouldn't happen");
      }
    } else {
      logger.debug("cardReaderNeedsCardEligibilityLookup: no txn");
    }
  }

  @Override public void cardReaderConfigurationNeedsSessionKeys(
      ECLCardReaderInterface cardReader,
      final ECLCardReaderTransactionInterface transactionInterface,
      EnumSet<ECLSessionKeyType> sessionKeyTypes) {

    // Session keys are requested only while a reader is active. The work is posted on the
    // dispatcher rather than run in the reader callback.
    if (this.hasActiveCardReader()) {
      logger.debug("Card Reader Requested Session Keys for Transaction");
      final ECLCardReaderInterface calledOnCardReader = cardReader;
      dispatcher.postRunnable(() -> {
        // make sure weak reference is captured at the time of executing method
        ECLAccountInterface ptrAccount = accountRef.get();
        // Both the account and the reader state are re-checked when the runnable runs, because the
        // account may have been collected or the reader lost after posting. In either case no
        // request is made.
        if (ptrAccount != null && hasActiveCardReader()) {
          ptrAccount.retrieveAccountSessionKeys(sessionKeyTypes,
              new ECLAccountRetrieveSessionKeysListener() {

                public void accountRetrieveSessionKeysDidSucceed(
                    ECLAccountInterface theAccountInterface, List<ECLSessionKey> theSessionKeys) {
                  // The keys go to the reader that asked. On failure, that reader's transaction is
                  // stopped with the account error.
                  calledOnCardReader
                      .retrievedAccountSessionKeysForTransaction(transactionInterface,
                          theSessionKeys);
                }

                public void accountRetrieveSessionKeysDidFail(
                    ECLAccountInterface theAccountInterface, ECCError theError) {
                  calledOnCardReader.stopTransactionDueToError(transactionInterface, theError);
                }
              });
        }
      });
    } else {
      logger.error(
          "Card reader requested account session keys, " + "but no card reader is currently " +
              "available.");
    }
  }

  // ============================== CARD READER CALLBACKS FOR CONNECTION STATE
  // ==============================

  @Override public void cardReaderInitialized(ECLCardReaderInterface cardReader,
                                              ECLDeviceConnectionChangeReason theReason) {
    // Only the first initialization, when the reader transaction has not started yet, resumes
    // processing, and it does so on the dispatcher. Later initializations, for example after an
    // ignored update error, do not continue the transaction again.
    logger.debug("cardReader is initialized");
    if (this.transaction != null) {
      if (!transactionStarted) {
        transactionStarted = true;
        dispatcher.postRunnable(() -> {
          transactionProcessor
              .prvContinueTransaction(transaction, tender, gclListener);
        });
      }
    } else {
      logger.debug("cardReaderInitialized: no txn");
    }
  }

  @Override
  public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) {

  }

  /**
   * A connection is considered lost when a commerce error contains a disconnect error, or when the
   * reader says the error means it cannot connect. The reader check is skipped once the reader
   * already disconnected mid-transaction.
   */
  private boolean isConnectionLost(ECLCardReaderInterface cardReader, ECCError error) {
    if (error instanceof ECLCommerceError) {
      if (((ECLCommerceError) error).containsDisconnectError()) {
        return true;
      }
    }
    if (cardReader != null &&
        !didCardReaderDisconnectDuringTransaction &&
        cardReader.indicatesCannotConnect(error)) {
      return true;
    }
    return false;
  }

  @Override
  public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader,
      ECCError error) {

    if (this.transaction != null) {

      // On a lost connection, this object detaches from the reader and the pool deselects it, so
      // the next `handleCardReader` searches again instead of reusing it.
      if (isConnectionLost(cardReader, error)) {
        this.selectCardReader(null, null);

        cardReaders.setSelectedDevice(null);
      }
      handleCardReaderError(cardReader, error);
    } else {
      logger.debug("cardReaderConnectionOrInitializationError: no txn");
    }

  }

  @Override
  public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface reader) {
  }

  @Override
  public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError error) {
  }

  @Override
  public void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError error) {
  }

  @Override
  public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader, boolean fromUpdate) {

    if (this.transaction != null) {
      // A reboot request after an update is only logged. Any other reboot request fails the
      // transaction with `ECLCardReaderRebootRequired`.
      if (fromUpdate) {
         logger.info("reader requires manual reboot after update");
      } else {
        failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderRebootRequired));
      }
    } else {
      logger.debug("cardReaderShouldManuallyReboot: no txn");
    }
  }

  @Override
  public void cardReaderWillReboot(ECLCardReaderInterface cardReader) {

  }

  @Override
  public void cardReaderWillReset(ECLCardReaderInterface cardReader) {
  }

  @Override
  public void cardReaderDidReset(ECLCardReaderInterface cardReader) {
  }

  // =================================================================================================

  @Override
  public void cardReaderProvidedSwipeData(final ECLCardReaderInterface cardReader,
      final ECLCardReaderTransactionInterface cardReaderTransactionInterface,
      ECLMagStripeCardData swipeData) {
    if (this.transaction != null) {
      // `false` stores the data as magnetic-stripe data. `cardReaderProvidedEmvData` passes `true`
      // to store it as EMV data.
      applyCardData(cardReaderTransactionInterface, swipeData, false);

    } else {
      logger.debug("cardReaderProvidedSwipeData: no txn");
    }

  }

  @Override
  public void cardReaderProvidedEmvData(final ECLCardReaderInterface cardReader,
                                        final ECLCardReaderTransactionInterface cardReaderTransactionInterface,
                                        ECLEmvCardData emvCardData) {
    if (this.transaction != null) {
      applyCardData(cardReaderTransactionInterface, emvCardData, true);
    } else {
      logger.debug("cardReaderProvidedEmvData: no txn");
    }
  }

  /**
   * Copies the reader's transaction details onto the transaction and tender, stamps CAT level and
   * signature option onto the card data, stores it on the card tender, and resumes processing on
   * the dispatcher. The tender must be a `CardTender`.
   */
  private void applyCardData(final ECLCardReaderTransactionInterface cardReaderTransactionInterface,
                             ECLCardData cardData, boolean emv){
    // The transaction is captured before posting, so the resumed call uses the transaction current
    // at this callback.
    Transaction localTxnRef = this.transaction;
    
    applyTransactionDetails(cardReaderTransactionInterface,localTxnRef);

    cardData.setCatLevelIndicator(getCatLevelIndicator());
    cardData.setSignatureOption(((CardTender) tender).getSignatureOption());
    if (emv) {
      ((CardTender) tender).setEmvCardData((ECLEmvCardData) cardData);
    } else {
      ((CardTender) tender).setMagStripeCardData((ECLMagStripeCardData) cardData);
    }
    dispatcher.postRunnable(() -> {
      transactionProcessor.prvContinueTransaction(localTxnRef, tender, gclListener);
    });
  }

  /**
   * Copies what the reader collected back into the model: language, the ZIP when non-blank, and
   * extra-charge info when its type is known, which is then accepted automatically. For
   * service-fee types the extra charge's ZIP is used only when no ZIP is set yet. For example, a
   * blank reader ZIP plus a service fee carrying a ZIP sets that ZIP.
   */
  private void applyTransactionDetails (
      final ECLCardReaderTransactionInterface cardReaderTransactionInterface,
      Transaction transaction) {

    ECLCardReaderTransactionDetails cardReaderTransactionDetails =
        cardReaderTransactionInterface.getDetails();
    transaction.setLanguageInformation(cardReaderTransactionDetails.getTransactionLanguage());
    if (!ECLStringUtil.isNullOrEmpty(cardReaderTransactionDetails.getAvsZipCode(),true)) {
      tender.setAVSField(ECLAVSField.CARDHOLDER_ZIP, cardReaderTransactionDetails.getAvsZipCode());
    }
    ECLExtraChargeInfo extraChargeInfo =
        cardReaderTransactionDetails.getExtraChargeInfo();
    if (null != extraChargeInfo && ECLExtraChargeType.isKnownType(extraChargeInfo.getType())) {
      transaction.setExtraChargeInfo(extraChargeInfo);
      transaction.setExtraChargeDecision(ECLExtraChargeDecision.ACCEPT);
      if (ECLExtraChargeType.isServiceFeeType(extraChargeInfo.getType())) {
        // set AVS zip only if it doesn't already exist via avs zip field from the reader card reader details
        if (ECLStringUtil.isNullOrEmpty(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP), true)) {
          tender.setAVSField(ECLAVSField.CARDHOLDER_ZIP, extraChargeInfo.getAvsZip());
        }
      }
    }

    // The reader carries the bypass flag as a string. Only "Y" means true, and null or any other
    // value means false. `processCardRead` writes it as "Y" or null.
    transaction.setBypassCreditSurcharge("Y".equals(cardReaderTransactionDetails.getBypassCreditSurcharge()));

    CardTender cardTender = (CardTender)tender;
    // DCC decision and bypass come from the reader so the processor sees what was chosen on the
    // device.
    cardTender.setDccDecision(cardReaderTransactionDetails.getDccDecision());
    cardTender.setBypassDcc(cardReaderTransactionDetails.isBypassDcc());
  }

  void restartCardRead(ECLCardReaderInterface.RestartCardReadReason restartCardReadReason) {
    // Undoes the effects of the last read before asking the reader to read again: extra-charge
    // info and decision, tender card data, manual card data in the reader details, and the ZIP
    // when it was not present before the read. The same reader transaction is then restarted.
    if (hasActiveCardReader()) {
      CardTender cardTender = (CardTender)tender;
      ECLCardReaderTransactionInterface readerTransaction = cardTender.getCardReaderTransaction();
      transaction.setExtraChargeInfo(null);
      transaction.setExtraChargeDecision(null);

      // clear card data from ecl model
      cardTender.setMagStripeCardData(null);
      cardTender.setEmvCardData(null);

      // clear card data from reader card data
      ECLCardReaderTransactionDetails cardReaderTransactionDetails = readerTransaction.getDetails();
      cardReaderTransactionDetails.clearManualCardData();
      if (!hasAvsZipCode) {
        // clear avs zip if one didn't exist before the card read
        cardTender.setAVSField(ECLAVSField.CARDHOLDER_ZIP, null);
      }

      cardReader.restartCardRead(restartCardReadReason, this, readerTransaction);
    } else {
      // Without an active reader a restart is impossible, so the reader is dropped and the
      // transaction fails with `ECLCardReaderCannotConnect`.
      clearCardReader();
      ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect);
      failTransaction(error);
    }
  }

  @Override
  public void cardReaderSignatureRequired(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface theTransaction,
      ECLTransactionOutcome theOutcomeSoFarForTransaction,
      ECLSignatureRequestReason theSignatureRequestReason) {

    if (this.transaction != null) {
      if (this.tender instanceof CardTender) {
        CardTender cardTender = (CardTender) this.tender;

        // Signature capture cancelled on the device is only recorded on the outcome. Any other
        // reason marks the tender and outcome as needing a signature, which sends
        // `cardReaderTransactionCompleted` into its signature branches.
        if (theSignatureRequestReason ==
            ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED) {
          theOutcomeSoFarForTransaction.setSignatureActionOnCardReader(theSignatureRequestReason);
          logger.debug("cardReaderSignatureRequired: signature cancelled on card reader");
        } else {
          cardTender.setAccountConfigurationRequiresDigitalSignature(true);
          theOutcomeSoFarForTransaction.setSignatureNeeded(true);
        }
      }
    } else {
      logger.debug("cardReaderSignatureRequired: no txn");
    }
  }

  @Override
  public void cardReaderSignatureProvided(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface theTransaction,
      ECLTransactionOutcome theOutcomeSoFarForTransaction, ECLSignatureData theSignatureData) {
    if (this.transaction != null) {
      if (this.tender instanceof CardTender) {
        CardTender cardTender = (CardTender) this.tender;

        // With a signature on the tender, `cardReaderTransactionCompleted` no longer asks the
        // listener for one. It completes if the signature was sent, and otherwise continues
        // processing.
        cardTender.setAccountConfigurationRequiresDigitalSignature(true);
        cardTender.setDigitalSignature(theSignatureData);
        theOutcomeSoFarForTransaction.setSignatureNeeded(true);
      }
    } else {
      logger.debug("cardReaderSignatureProvided: no txn");
    }
  }

  @Override
  public void cardReaderVoiceReferralRequired(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface theTransaction, String theAuthCenterPhoneNumber) {
    // Only logged; the reader gets no response from this class.
    logger.error("cardReaderVoiceReferralRequired - unexpected");
  }

  @Override
  public void cardReaderPasswordHashUpdated(ECLCardReaderInterface cardReader,
      ECLCardReaderTransactionInterface theTransaction, ECCSensitiveDataInterface theNewPassword) {
    logger.error("cardReaderPasswordHashUpdated - unexpected");

  }

  @Override
  public void cardReaderGratuityAmountProvided(ECLCardReaderInterface cardReader,
                                               ECLCardReaderTransactionInterface cardReaderTransaction,
                                               ECLMoney gratuityAmount) {
    if (this.transaction != null) {
      // Reader-entered gratuity applies only to currency transactions and is ignored for other
      // types.
      if (this.transaction instanceof CurrencyTransaction) {
        ((CurrencyTransaction)this.transaction).setCardReaderGratuity(gratuityAmount);
      }
    } else {
      logger.debug("cardReaderGratuityAmountProvided: no txn");
    }
  }
  

  void resetUiFramework() {
    if (uiFrameworkListener != null) {
      // Clears the UI framework wrapper's state for the current transaction when a wrapper exists.
      uiFrameworkListener.reset(transaction);
    }
  }

  // ================================= CARD READER CALLBACKS FOR CONNECTION STATE
  // =================================
  // ================================================= HELPER METHODS
  // =================================================

  protected void selectCardReader(CardReader reader, Boolean isProduction) {
    // A non-null reader is adopted: the disconnect flag is reset, this object registers for
    // connection events, production mode is set only when given, and the transaction language is
    // pushed. A null reader releases the current one. A null reader with none held does nothing.
    if (null != reader) {
      cardReader = reader;
      didCardReaderDisconnectDuringTransaction = false;
      cardReader.addConnectionListener(this);

      if (null != isProduction) {
        cardReader.setProduction(isProduction);
      }

      // setting the card reader language
      setLanguageInfoFromTransactionToCardReader(transaction, cardReader);

    } else if (null != cardReader) {
      cardReader.removeConnectionListener(this);
      cardReader.releaseLanguage();
      cardReader = null;
    }
  }

  protected void setLanguageInfoFromTransactionToCardReader(Transaction transaction,
      CardReader cardReader) {
    if (cardReader != null) {
      if (transaction != null) {
        // Language and country are copied into a new object and sent only when the language is
        // set. With no transaction, the reader's language is reset instead.
        ECLLanguageInformation langInfo = transaction.getLanguageInformation();
        if (null != langInfo) {
          ECLLanguageInformation cardReaderLanguage =
              new ECLLanguageInformation(langInfo.getLanguageCode(), langInfo.getCountryCode());
          if (cardReaderLanguage.getLanguageCode() != ECLLanguageCode.UNSET) {
            cardReader.setLanguage(cardReaderLanguage);
          }
        }
      } else {
        cardReader.resetLanguage();
      }
    }
  }

  private boolean hasCardReaders() {
    return cardReaders != null;
  }

  /**
   * Returns true when the caller can proceed without waiting on the reader, and false when reader
   * work started asynchronously and a later callback resumes the flow. For example, a selected but
   * uninitialized reader starts connecting and returns false, and `cardReaderInitialized`
   * continues.
   */
  public boolean handleCardReader(boolean isProduction) {

    if (!hasCardReaders()) {
      logger.debug("ignoring card reader");
      return true;
    }

    // The selected reader is reused only if connection criteria are unchanged and a device is
    // selected. Otherwise a new search starts.
    boolean hasSameConfiguration = cardReaders.isSameConnectionCriteria();
    if (hasSameConfiguration && cardReaders.hasDevice()) {
      logger.info("card reader already selected");

      selectCardReader((CardReader) cardReaders.getSelectedDevice(), isProduction);
      if (tender.isCard()) {
        CardTender cardTender = (CardTender) tender;
        // After the listener supplied new keystore information, the reader reconnects with it and
        // the update state is reset so this runs once.
        if (cardTender.didUpdateCardReaderKeystoreInfo()) {
          cardReader.connectWithUpdatedKeystoreInfo(cardTender.getConnectionParameters());
          cardTender.resetCardReaderKeystoreInfoUpdateState();
          return false;
        }
      }
      if (!cardReader.isConnectedAndInitialized()) {
        logger.debug(
            "CardReaderToTransactionListener handleCardReader card reader is not "
                + "ConnectedAndInitialized, connect and initialize");
        cardReader.connectAndInitialize(true);
        return false;
      }
      // Non-card tenders need nothing more from the reader.
      if (tender instanceof CardTender) {
        return processCardRead();
      } else {
        return true;
      }
    } else {
      // searching or need to reselect
      logger.info(
          hasSameConfiguration ? "no card reader selected so findDevices" : "Looking for a new " +
              "device because config changed");
      findCardReaders(isProduction);
      return false;
    }
  }

  /**
   * Answers pending reader questions before anything else, in this order: EMV application, payment
   * type, account type. Each answer is sent once and its state reset, and the method returns
   * false. When card data is still required it provides manual data, updates the reader, sets up
   * the UI framework and gratuity, or starts the reader transaction. It returns true only when no
   * card data is needed.
   */
  private boolean processCardRead() {


    CardTender cardTender = (CardTender) tender;
    ECLCardReaderTransactionInterface cardReaderTransaction = cardTender.getCardReaderTransaction();
    ECLCardReaderInterface reader = cardReaders.getSelectedDevice();

    // check for application selection
    if (cardTender.didSelectApplication()) {
      reader.applicationSelectedForTransaction(
              cardReaderTransaction,
              cardTender.getSelectedEmvApplication());
      cardTender.resetEmvApplicationSelectionState();
      return false;
    }

    if (cardTender.didTransactionPaymentTypeSelection()) {
      reader.paymentTypeSelectedForTransaction(cardReaderTransaction,
          cardTender.getTransactionPaymentTypeSelected());
      cardTender.resetTransactionPaymentTypeSelectionState();
      return false;
    }

    if (cardTender.didTransactionAccountTypeSelection()) {
      reader.accountTypeSelectedForTransaction(cardReaderTransaction,
          cardTender.getTransactionAccountTypeSelected());
      cardTender.resetTransactionAccountTypeSelectionState();
      return false;
    }

    // check if we need to update the card reader
    if (cardTender.isCardDataRequired()) {
      // Manual card data already entered on the reader transaction is handed back to the reader
      // instead of starting a new read.
      if (cardReaderTransaction != null
          && cardReaderTransaction.getDetails().getManualCardData() != null) {
        reader.manualCardDataProvidedForTransaction(cardReaderTransaction);
        return false;
      }


      try {
        // An out-of-date but initialized reader is updated first. An `ECLCommerceException` from
        // the check also leads to an update request. The update's result comes back through the
        // update callbacks.
        if (!cardReader.isUpToDate() && cardReader.isConnectedAndInitialized()) {

          cardReader.update(true);
          return false;
        }
      } catch (ECLCommerceException e) {
        // retry the update
        cardReader.update(true);
        return false;
      }

      // ok - we can start the transaction
      ECLAccountInterface ptrAccount = accountRef.get();

      ECLCardReaderAttributes cardReaderAttributes = getCardReaderAttributes();
      // The UI framework wrapper is created once, when the reader advertises the option. It wraps
      // the current `gclListener` and replaces it, so every later forwarded event passes through
      // it. If the framework is not loaded, the transaction fails with `ECLUiFrameworkNotLoaded`.
      if (cardReaderAttributes != null
          && cardReaderAttributes.getOptions().contains(ECLCardReaderOption.UI_FRAMEWORK)
          && uiFrameworkListener == null) {

        ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
        if (uiFramework == null) {

          handleCardReaderError(cardReader,
              new ECLCommerceError(ECLCommerceError.Codes.ECLUiFrameworkNotLoaded));
          return false;
        } else {
          uiFrameworkListener =
              new UiFrameworkTransactionListener(dispatcher,
                  transactionProcessor,
                  this,
                  gclListener,
                  uiFramework);
          gclListener = uiFrameworkListener;
        }
      }
      boolean isGratuitySupported = false;
      // Gratuity is supported only for currency SALE transactions when gratuity is requested, the
      // account flag is YES and the reader has the `GRATUITY` option. If no gratuity is set yet
      // and the UI framework is in use, the gratuity controller starts and the read waits.
      if (transaction instanceof CurrencyTransaction
          && transaction.getType() == ECLTransactionType.SALE) {
        CurrencyTransaction currencyTransaction = (CurrencyTransaction)transaction;
        boolean isGratuityRequested = currencyTransaction.isGratuityRequested();
        boolean doesAccountSupportGratuity = isGratuitySupported(ptrAccount);
        boolean doesReaderSupportGratuity = (cardReaderAttributes != null
                                                 && cardReaderAttributes.getOptions().contains(
            ECLCardReaderOption.GRATUITY));
        isGratuitySupported =
            (isGratuityRequested && doesAccountSupportGratuity && doesReaderSupportGratuity);
        boolean isGratuityNeeded = (currencyTransaction.getTotalGratuity() == null);
        boolean usesUiFramework = (uiFrameworkListener != null);
        if (isGratuitySupported && isGratuityNeeded && usesUiFramework) {

          GratuityUiController gratuityUiController =
              uiFrameworkListener.createGratuityUiController(currencyTransaction, tender);
          gratuityUiController.start();
          return false;
        }
      }
      // Amount sent to the reader: EBT food stamp and cash benefit use the subtotal, other
      // currency transactions the total, and refunds and money transfers their amount. Any other
      // type falls back to zero with `UNKNOWN` currency.
      ECLMoney total;
      if (transaction instanceof CurrencyTransaction) {
        CurrencyTransaction currencyTransaction = (CurrencyTransaction) transaction;
        if (tender.isEbtFoodStamp() || tender.isEbtCashBenefit()) {
          total = currencyTransaction.getSubtotal();
        } else {
          total = currencyTransaction.getTotal();
        }
      } else if (transaction instanceof RefundTransaction) {
        RefundTransaction refundTransaction = (RefundTransaction) transaction;
        total = refundTransaction.getAmount();
      } else if (transaction instanceof OctMoneyTransferTransaction) {
        OctMoneyTransferTransaction moneyTransferTransaction = (OctMoneyTransferTransaction) transaction;
        total = moneyTransferTransaction.getAmount();
      } else {
        logger.warn("\n NOT CURRENCY or REFUND \n\n");
        total = new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L);
      }

      ECLCardReaderTransactionDetails details =
          new ECLCardReaderTransactionDetails(transaction.getType(), total,
              ECLCardReaderTransactionOrigin.PAYMENT_GATEWAY);

      // The processor's supported entry types for this transaction type are narrowed by the
      // tender. A null or empty result fails the transaction with
      // `ECLCardReaderUnsupportedCardEntryType` rather than starting the reader.
      EnumSet<ECLCardEntryType> supportedCardEntryTypes =
          transactionProcessor.getSupportedCardEntryTypesForCardTransaction(transaction.getType());
      EnumSet<ECLCardEntryType> finalCardEntryTypes =
          cardTender.getFinalCardEntryTypes(supportedCardEntryTypes);

      if (finalCardEntryTypes != null && !finalCardEntryTypes.isEmpty()) {

        // Terminal settings are applied only when the account exists and has a listener. A CA
        // country code also generates a system trace audit number.
        if (null != ptrAccount && null != ptrAccount.getListener()) {
          ECLTerminalConfiguration termConfig = ptrAccount.getTerminalConfiguration();

          if (termConfig != null && termConfig.getCountryCode() == ECLCountryCode.CA) {
            details.generateSystemTraceAuditNumber();
          }
          if (termConfig != null) {
            details.setTerminalCardholderInputMode(termConfig.getTerminalCardholderInputMode());
          }
        }
        // Default entry types are cleared first. Without the UI framework, an allowed manual entry
        // becomes the only entry type. For example, {`EMV_CONTACT`, `MANUALLY_ENTERED`} yields
        // just `MANUALLY_ENTERED`. With the UI framework, or without manual entry, all final types
        // are used.
        details.clearCardEntryTypes();
        boolean usesUiFramework = (cardReaderAttributes != null
                                       && cardReaderAttributes.getOptions().contains(
            ECLCardReaderOption.UI_FRAMEWORK));
        if (!usesUiFramework && finalCardEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED)) {
          details.addCardEntryType(ECLCardEntryType.MANUALLY_ENTERED);
        } else {
          details.addCardEntryTypes(finalCardEntryTypes);
        }
        // A required voice referral limits the read to credit cards and removes EMV contact, EMV
        // proximity and MSD proximity entry. Otherwise card types come from the processor's list
        // narrowed by the tender.
        if (cardTender.getAccountConfigurationRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED) {
          details.setAllowedPaymentTypes(EnumSet.of(ECLCardType.CREDIT));
          details.removeCardEntryType(ECLCardEntryType.EMV_CONTACT);
          details.removeCardEntryType(ECLCardEntryType.EMV_PROXIMITY);
          details.removeCardEntryType(ECLCardEntryType.MSD_PROXIMITY);
        } else {
          EnumSet<ECLCardType> finalCardTypes =
              cardTender.getFinalCardTypes(
                  transactionProcessor.getSupportedCardTypesForCardTransaction(transaction.getType()));
          details.setAllowedPaymentTypes(finalCardTypes);
        }


        // Reader entry modes are recorded on the tender when the reader's attributes are known.
        if (cardReaderAttributes != null) {
          cardTender.setSupportedCardEntryModesFromCardReader(cardReaderAttributes.getEntryModes());
        }

        // set gratuity values in card reader transaction details
        if (isGratuitySupported) {
          CurrencyTransaction currencyTransaction = (CurrencyTransaction)transaction;
          details.setGratuitySupported(true);
          details.setGratuityCustomAmountAllowed(currencyTransaction.isGratuityCustomAmountEntryAllowed());
          details.setGratuityQuickValues(currencyTransaction.getGratuityQuickValues());
        }

        if (transaction instanceof LinkedRefundTransaction) {
          details.setOriginalTransactionAid(((LinkedRefundTransaction) transaction)
                                                .getOriginalTransactionAid());
        }

        details.setIsNonEmvCreditSignatureRequired(true);
        details.setSignatureOption(cardTender.getSignatureOption());
        details.setCardPresent(cardTender.getCardPresent());
        details.setTimeZone(transaction.getTimezone());
        details.setAvsZipCode(cardTender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP));
        // "Y" or null, matching how `applyTransactionDetails` reads the flag back.
        details.setBypassCreditSurcharge(transaction.getBypassCreditSurcharge() ? "Y" : null);
        details.setRequireAvsForManualKeyTransaction(cardTender.getRequireAvsForManualKeyTransaction());
        details.setDccSupported(isDccSupported(ptrAccount));

        // The transaction gets a final chance to adjust the details with the account before the
        // reader receives them.
        transaction.updateCardReaderTransactionDetails(cardTender, details, accountRef.get());

        // Remembers whether a ZIP existed before the read, so `restartCardRead` keeps it and
        // clears only a ZIP added by the read.
        hasAvsZipCode = !ECLStringUtil.isNullOrEmpty(details.getAvsZipCode(),true);

        // This object acts as both listeners for the reader transaction, so all reader events for
        // it arrive here.
        reader.startTransaction(this, this, details);

        return false;
      } else {
        gclListener.transactionDidFail(
            transaction,
            tender,
            Collections.<ECCError>singletonList(new ECLCommerceError(
                ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType)));
        return false;
      }
    }
    return true;
  }

  private void sendEligibilityOutcome(ECLCardReaderTransactionInterface
      cardReaderTransaction, ECLCardEligibilityInfo cardEligibilityInfo) {
    // Nothing is sent when the lookup produced no result or the reader was dropped in the
    // meantime.
    if (cardEligibilityInfo != null && cardReader != null) {
      cardReader.receivedCardEligibilityLookupOutcomeForTransaction(cardReaderTransaction, cardEligibilityInfo);
    }
  }

  @Override public void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction,
      ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> paymentAndAccountTypes,
      ECLTransactionProcessingCallbackListener transactionProcessingCallbackListener) {
  }

  @Override public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
    if (gclListener != null) {
      gclListener.uponSearchingDevices(connectionTypes);
    }
  }

  void cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender) {
    cancelTransaction(transaction, tender, false);
  }

  /**
   * With a reader, the reader cancels its active transaction, forced when the caller asks or a
   * payment/account selection is pending. The reader's error is returned and a disconnected reader
   * is released. Without a reader, the transaction fails with `ECLTransactionCanceled` and null is
   * returned.
   */
  ECCError cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, boolean force) {

    if (cardReader != null) {

      ECCError error = cardReader.cancelActiveTransaction(false, force || paymentAccountTypeSelectionPending);

      clearDisconnectedReader();
      return error;
    } else {
      ECCError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
      transactionDidFail(transaction, tender, Collections.singletonList(error));
      return null;
    }
  }

  // ======================================== GCLTRANSACTIONCALLBACKLISTENER ==================

  @Override
  public void transactionDidComplete(ECLTransactionInterface completedTransaction,
      ECLTenderInterface completedTender, ECLTransactionOutcome outcome) {

    // Completions for any other transaction object are ignored, compared by identity.
    if (transaction != completedTransaction) {
      logger.warn("transaction completed, but doesn't match");
      return;
    }
    if (tender instanceof CardTender) {
      // For card tenders, an outcome already complete finishes the transaction here. Otherwise the
      // outcome is handed to the reader transaction so the reader can finish first, and its
      // completion returns through `cardReaderTransactionCompleted`.
      if (outcome.isCompleteDuringCheckOfTransactionCompletion()) {
        transactionSucceeded(transaction, tender, outcome);
      } else {
        ECLCardReaderTransactionInterface transactionInterface =
            ((CardTender) tender).getCardReaderTransaction();
        outcome.receivedOutcomeForTransaction(transactionInterface, cardReader);
      }
      clearDisconnectedReader();
    } else {
      transactionSucceeded(transaction, tender, outcome);
    }
  }


  protected void transactionSucceeded(ECLTransactionInterface transaction,
      ECLTenderInterface tender, ECLTransactionOutcome outcome) {

    // The listener, reader and disconnect flag are copied before `clearTransaction(true)` releases
    // them, because both notification and key update still need them.
    ECLTransactionProcessingListener listener = gclListener;
    CardReader copyOfCardReader = cardReader;
    boolean copyOfDidCardReaderDisconnectDuringTransaction = didCardReaderDisconnectDuringTransaction;
    clearTransaction(true);


    // `TRANSACTION_COMPLETED` progress is reported before the final outcome.
    if (null != listener) {
      listener.transactionProgress(ECLTransactionProgress.TRANSACTION_COMPLETED, transaction,
          tender);
      listener.transactionDidComplete(transaction, tender, outcome);
    }

    if (outcome instanceof ECLCardTransactionOutcome) {
      ECLCardTransactionOutcome cardOutcome = (ECLCardTransactionOutcome) outcome;
      if (cardOutcome.isKeyUpdateNeeded()) {
        // A key update runs only if a reader was held and had not disconnected. The dispatcher is
        // restarted, and the posted runnable passes the reader and, for EMV outcomes, the host key
        // update time to the account. It then cleans up the dispatcher. Without the account, only
        // the cleanup runs.
        if (copyOfCardReader != null && !copyOfDidCardReaderDisconnectDuringTransaction) {
          // kick off key update
          logger.debug("card outcome indicated a key update is needed");
          dispatcher.restart();
          dispatcher.postRunnable(() -> {
            ECLAccountInterface ptrAccount = accountRef.get();
            if (ptrAccount != null) {
              String hostEmvKeyUpdateTime = null;
              if (cardOutcome instanceof ECLEmvCardTransactionOutcome) {
                hostEmvKeyUpdateTime =
                    ((ECLEmvCardTransactionOutcome) cardOutcome).getEmvKeyHostLastUpdatedTime();
              }
              ptrAccount.updateKeys(copyOfCardReader, hostEmvKeyUpdateTime);
            }

            dispatcher.cleanup();
          });
        } else {
          logger.debug("card outcome indicated a key update was needed but we don't have a card " +
              "reader anymore");
        }
      }
    }
  }

   @Override
  public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {

    // A listener-side cancel uses the non-forced path.
    cancelTransaction(transaction, tender);

  }

  private void handleCardReaderError(ECLCardReaderInterface cardReader, ECCError error) {
    if (error != null) {
      logger.debug("transactionFailedDueToCardReader: error={}", error.getDebugDescription());
    } else {
      logger.debug("transactionFailedDueToCardReader");
    }
    // A lost connection deselects the device in the pool before failing, so the next attempt
    // searches for a reader.
    if (isConnectionLost(cardReader, error)) {
      logger.debug("error means we lost connection so setSelectedDevice to null");
      cardReaders.setSelectedDevice(null);
    }
    this.failTransaction(error);
  }

  private void failTransaction(ECCError error) {
    // Wraps the single error, which may be null, into a list for the listener.
    failTransaction(transaction, Collections.<ECCError>singletonList(error));
  }

  @Override
  public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender,
      List<ECCError> errors) {
    // For card tenders, the reader's transaction is stopped with the first error, so `errors` must
    // not be empty when a reader is held.
    if (tender instanceof CardTender) {
      ECLCardReaderTransactionInterface transactionInterface =
          ((CardTender) tender).getCardReaderTransaction();
      if (cardReader != null) {
        cardReader.stopTransactionDueToError(transactionInterface, errors.get(0));
      }
    }

    failTransaction(transaction, errors);
    clearDisconnectedReader();
  }

  private void failTransaction(ECLTransactionInterface failingTransaction,
                               List<ECCError> errors) {
    // The tender is captured before `clearTransaction` nulls it. The listener is read and the
    // transaction cleared under the lock, and the listener is notified after the lock is released.
    ECLTenderInterface failingTender = this.tender;
    ECLTransactionProcessingListener listener;
    synchronized (this) {
      listener = gclListener;

      // When errors include `ECLCardReaderOperationInProgress`, the reader reference is kept,
      // because the reader is still busy. Every other failure releases it.
      final boolean shouldRemoveReferenceToCardReader =
          !ECLCommerceError.containsErrorCode(errors,
                                              ECLCommerceError.Codes.ECLCardReaderOperationInProgress);

      clearTransaction(shouldRemoveReferenceToCardReader);
    }

    if (listener != null) {
      listener.transactionDidFail(failingTransaction, failingTender, errors);
    }
  }

  /**
   * Ends the transaction from this object's view. Afterwards most callbacks only log "no txn".
   */
  private void clearTransaction(boolean shouldRemoveCardReaderReference) {
    logger.debug("clearTransaction");
    transaction = null;
    tender = null;

    if (shouldRemoveCardReaderReference) {
      selectCardReader(null, null);
    }
  }

  // ===================================== THINGS TO DO IF CARD READER ARE
  // INVOLVED IMPLEMENTATION ==========

  private void findCardReaders(boolean isProduction) {

    // Starts an asynchronous search. Results are handled on a new thread: none found fails with
    // `ECLTransactionCardReaderNoneAvailable`, several put the transaction offline and pass their
    // names to the listener, and exactly one is selected and connected.
    ECCError searchError = cardReaders.findDevices(new ECLFindDevicesListener() {
      @Override
      public void devicesSearchFound(String aName, ECLConnectionType aFinalDetectionType) {}

      @Override public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypesToFind) {
        // Search progress is passed on so the listener can show which connection types are being
        // searched.
        gclListener.uponSearchingDevices(connectionTypesToFind);
      }

      @Override
      public void devicesSearchDone(List<ECLFindDevicesSearchResult> devices) {


        new Thread(new Runnable() {

          @Override
          public void run() {
            if (devices.isEmpty()) {

              // set the transaction to failed leave the tender alone
              logger.info("no card readers found");
              if (gclListener != null) {
                gclListener.transactionDidFail(transaction, tender, Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCardReaderNoneAvailable)));
              }
            } else if (devices.size() > 1) {
              // let listener choose card reader
              transaction.enterOfflineState();

              List<String> onlyNames = new ArrayList<>();
              for (ECLFindDevicesSearchResult searchResult : devices) {
                onlyNames.add(searchResult.getName());
              }

              logger.info("multiple card readers found so calling listener to select one");
              if (gclListener != null) {
                gclListener.shouldSetCardReaderToUse(transaction, tender, onlyNames);
              }
            } else {
              // just one found - use it
              ECLFindDevicesSearchResult result = devices.get(0);
              logger.info("found one card reader so setting to use: {}", result.getName());
              // The single result is selected in the pool and adopted. Connecting then leads to
              // `cardReaderInitialized`, which continues the transaction.
              selectCardReader(
                  (CardReader) cardReaders.selectDevice(result.getName(),
                      result.getConnectionTypes()),
                  isProduction);
              try{
                cardReader.connectAndInitialize(true);
              }catch(NullPointerException e){
                  logger.info("lost connected card reader");
                  if(gclListener != null){
                      gclListener.transactionDidFail(transaction, tender, Collections.<ECCError>singletonList(
                              new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCardReaderNoneAvailable)));
                  }
              }
            }
          }
        }).start();
      }

      @Override
      public Context getApplicationContext() {
        // Always null; no context is supplied to the search.
        return null;
      }

    }, false, TIMEOUT_IN_SECONDS);

    // A search that fails to start fails the transaction immediately.
    if (searchError != null) {
      gclListener.transactionDidFail(this.transaction, this.tender,
          Collections.<ECCError>singletonList(searchError));
    }
  }

  void clearDisconnectedReader() {
    // Releases the reader only if it disconnected during the transaction; an intact reader is
    // kept.
    if (didCardReaderDisconnectDuringTransaction) {
      clearCardReader();
    }
  }

  private void clearCardReader() {
    if (cardReader != null) {
      cardReader.removeConnectionListener(this);
    }
    // The disconnect flag is reset with the reference, so a later reader starts clean.
    cardReader = null;
    didCardReaderDisconnectDuringTransaction = false;
  }

  boolean hasActiveCardReader() {
    // A reader that disconnected mid-transaction is still referenced but does not count as active.
    return (cardReader != null && !didCardReaderDisconnectDuringTransaction);
  }

  /**
   * Returns whether gratuity is supported by the account.
   * @param account account
   * @return whether gratuity is supported by the account
   */
  private boolean isGratuitySupported(ECLAccountInterface account) {
    // Only `ECLTriState.YES` counts. A missing account, missing information or null flag all yield
    // false.
    boolean isGratuitySupported = false;
    if (null != account) {
      ECLAccountInformation accountInformation = account.getAccountInformation();
      if (null != accountInformation && accountInformation.isGratuityEnabled() != null) {
        isGratuitySupported = (accountInformation.isGratuityEnabled() == ECLTriState.YES);
      }
    }
    return isGratuitySupported;
  }

  private boolean isDccSupported(ECLAccountInterface account) {
    // Like gratuity, DCC is supported only when the account flag is YES. A missing account or
    // information yields false.
    if (null != account) {
      ECLAccountInformation accountInformation = account.getAccountInformation();
      if (null != accountInformation) {
        return accountInformation.isDccEnabled() == ECLTriState.YES;
      }
    }
    return false;
  }

  // ================================= TRANSACTION CALL BACKS (PASSING TO
  // LISTENER)
  // =================================

  @Override
  public void shouldProvideInformation(ECLTransactionInterface transaction,
      ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionRequires,
      ECLTenderRequirementsInterface tenderRequires) {
    // Pass-through to the current `gclListener`, which may be the UI framework wrapper.
    gclListener.shouldProvideInformation(transaction, tender, transactionRequires,
        tenderRequires);
  }

  @Override
  public void shouldSetCardReaderToUse(ECLTransactionInterface transaction,
      ECLTenderInterface tender, List<String> cardReadersReadyForUse) {
    gclListener.shouldSetCardReaderToUse(transaction, tender, cardReadersReadyForUse);
  }

  @Override public void requireExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface
      tender, ECLExtraChargeLookupOutcome extraChargeLookupOutcome,
      ECLTransactionProcessingCallbackListener transactionProcessingCallbackListener) {
    gclListener.requireExtraChargeDecision(transaction, tender, extraChargeLookupOutcome,
        transactionProcessingCallbackListener);
  }

  @Override public void requireAvsFieldInformation(ECLTransactionInterface transaction,
      ECLTenderInterface tender, ECLAVSField requiredAvsField,
      ECLTransactionProcessingCallbackListener transactionProcessingCallbackListener) {
    gclListener.requireAvsFieldInformation(transaction, tender, requiredAvsField, transactionProcessingCallbackListener);
  }

  @Override
  public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo dccEligibilityInfo,
                                 ECLTransactionProcessingCallbackListener transactionProcessingCallbackListener) {
    gclListener.requireDccDecision(transaction, tender, dccEligibilityInfo, transactionProcessingCallbackListener);
  }

  @Override public void handleBinLookupComplete(ECLTransactionInterface transaction,
      ECLTenderInterface tender, ECLBinLookupResult binLookupResult) {
    gclListener.handleBinLookupComplete(transaction, tender, binLookupResult);
  }

  @Override
  public void transactionProgress(ECLTransactionProgress progress,
      ECLTransactionInterface transaction, ECLTenderInterface tender) {
    // Also reached from the eligibility callback to report `CARD_ELIGIBILITY_LOOKUP_COMPLETED`.
    gclListener.transactionProgress(progress, transaction, tender);
  }

  @Override
  public void cardReaderTransactionFinalized(ECLTransactionInterface transaction,
      ECLTenderInterface tender) {
    // Copied to a local so the null check and the call use the same listener.
    ECLTransactionProcessingListener listener = gclListener;
    if (listener != null) {
      listener.cardReaderTransactionFinalized(transaction, tender);
    }
  }

// ==============================================================

  public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation language) {
    // Requires a held reader; the reader's returned language value is passed back.
    return cardReader.setLanguage(language);
  }

  public ECLLanguageInformation resetCurrentLanguage() {
    return cardReader.resetLanguage();
  }

  // =================================================
  // CLEANUP =========================================
  // =================================================

  public void cleanup() {
    // Releases the dispatcher used for posted continuations.
    dispatcher.cleanup();
  }

  // =================================================
  // MODERN UI CALLBACKS =========================================
  // =================================================

  private ECLCatLevelIndicator getCatLevelIndicator() {
    // Walks account, terminal configuration and device configuration. Any missing link yields
    // `UNSET`.
    if (accountRef != null) {
      ECLAccountInterface accountInterface = accountRef.get();
      if (accountInterface != null) {
        ECLTerminalConfiguration terminalConfiguration =
            accountInterface.getTerminalConfiguration();
        if (terminalConfiguration != null) {
          ECLTerminalDeviceConfiguration terminalDeviceConfiguration =
              terminalConfiguration.getTerminalDeviceConfiguration();
          if (terminalDeviceConfiguration != null) {
            return terminalDeviceConfiguration.getCatLevelIndicator();
          }
        }
      }
    }
    return ECLCatLevelIndicator.UNSET;
  }

  @Override
  public void transactionCardReadPrompted(ECLCardReadPromptPayload payload,
                                          ECLLanguageInformation languageInformation,
                                          ECLGeneralOperationListener listener) {
    // Each UI callback from here on looks up the UI framework and delegates to it. When no
    // framework is loaded, the prompt is skipped and the given listener is never called.
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionCardReadPrompted invokes ui framework");
      uiFramework.displayCardReadPrompt(payload, languageInformation, listener);
    }
  }

  @Override
   public void transactionDisplayMessage(ECLDisplayMessagePayload payload,
                                         ECLLanguageInformation languageInformation,
                                         ECLGeneralOperationListener listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionDisplayMessage invokes ui framework");
      uiFramework.displayMessage(payload, languageInformation, listener);
    }
  }

  @Override
  public void transactionEmvApplicationSelectionPrompted(ECLEmvApplicationSelectionPayload payload,
                                                         ECLLanguageInformation languageInformation,
                                                         ECLGeneralOperationListener listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionEmvApplicationSelectionPrompted invokes ui framework");

      // The selection result goes straight from the framework to the given listener.
      uiFramework.displayEmvApplicationSelectionPrompt(payload, languageInformation, listener);
    }
  }

  @Override
  public void transactionGratuityConfirmationPrompted(ECLMoney amount,
                                                      ECLLanguageInformation languageInformation,
                                                      ECLGeneralOperationListener listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionGratuityConfirmationPrompted invokes ui framework");
      uiFramework.displayGratuityAmountConfirmationPrompt(amount, languageInformation, listener);
    }
  }

  @Override
  public void transactionGratuityCustomizedAmountPrompted(ECLNumberInputPayload payload,
                                                          ECLLanguageInformation languageInformation,
                                                          ECLGeneralOperationWithReturnPayloadListener<String> listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionGratuityCustomizedAmountPrompted invokes ui framework");
      uiFramework.displayGratuityCustomizedAmountPrompt(payload, languageInformation, listener);
    }
  }

  @Override
  public void transactionGratuitySelectionPrompted(ECLGratuitySelectionPayload payload,
                                                   ECLLanguageInformation languageInformation,
                                                   ECLGeneralOperationListener listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionGratuitySelectionPrompted invokes ui framework");
      uiFramework.displayGratuitySelectionPrompt(payload, languageInformation, listener);
    }
  }

  @Override
  public void transactionPaymentTypeSelectionPrompted(ECLLanguageInformation languageInformation,
                                                      ECLGeneralOperationListener listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionPaymentTypeSelectionPrompted invokes ui framework");

      uiFramework.displayPaymentTypeSelectionPrompt(languageInformation, listener);
    }
  }

  @Override
  public void transactionRequireManualKeyEntry(Boolean isCardPresent,
      ECLLanguageInformation languageInformation,
      ECLGeneralOperationWithReturnPayloadListener<ECLCardReaderTransactionDetails.ManualCardData>
          listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionRequireManualKeyEntry invokes ui framework");
      uiFramework.displayManualKeyEntry(isCardPresent,
          languageInformation,
          listener);
    }
  }

  @Override public void transactionStatusUpdateBeingAuthorized(
      ECLLanguageInformation languageInformation, ECLGeneralOperationListener listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionStatusUpdateBeingAuthorized invokes ui framework");
      // Shows the localized "Authorizing" message with display value -1 and passes no listener, so
      // the `listener` parameter is not called.
      uiFramework.displayMessage(new ECLDisplayMessagePayload(StringManager.getString(
          ECLCommerceStringManager.getLocaleForECLLanguageInformation(languageInformation),
          "Authorizing"), -1), languageInformation, null);
    }
  }

  @Override public void transactionAuthorizationResponseReceived(
      ECLTransactionAuthorizationResult authorizationResponseResult,
      ECLLanguageInformation languageInformation, ECLGeneralOperationListener listener) {

    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      // Null or any result other than `APPROVED` and `PARTIALLY_APPROVED` shows "Declined". The
      // localized message is shown with display value 2000 and the given listener.
      String key = "Declined";
      if (authorizationResponseResult != null) {
        switch (authorizationResponseResult) {
        case APPROVED:
          key = "Approved";
          break;
        case PARTIALLY_APPROVED:
          key = "PartiallyApproved";
          break;
        default:
          key = "Declined";
          break;
        }
      }

      String message = StringManager.getString(ECLCommerceStringManager.getLocaleForECLLanguageInformation(languageInformation), key);
      logger.info("transactionAuthorizationResponseReceived calling ui framework to display message {}", message);
      uiFramework.displayMessage(new ECLDisplayMessagePayload(message,2000), languageInformation, listener);

    }
  }

  @Override
  public void transactionSurchargeConfirmationPrompted(ECLSurchargeConfirmationPayload payload,
                                                       ECLLanguageInformation languageInformation,
                                                       ECLGeneralOperationListener listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionSurchargeConfirmationPrompted invokes ui framework");
      uiFramework.displaySurchargeConfirmationPrompt(payload, languageInformation, listener);
    }
  }

  @Override public void transactionAvsPostalCodePrompted(ECLNumberInputPayload payload,
                                                         ECLLanguageInformation languageInformation,
                                                         ECLGeneralOperationWithReturnPayloadListener<String> listener) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionAvsPostalCodePrompted invokes ui framework");
      uiFramework.displayAvsPostalCodePrompted(payload, languageInformation, listener);
    }
  }

  @Override
  public void transactionEmvContactlessReadLedUpdate(ECLLanguageInformation languageInformation,
                                                     int ledIndex,
                                                     boolean turnedOn) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      // The LED update is only logged; nothing is displayed.
      logger.info("transactionEmvContactlessReadLedUpdate invokes ui framework, LED index = {}, " +
                      "turned on = {}",
                  ledIndex,
                  turnedOn);
    }
  }

  @Override
  public void transactionEmvContactlessReadResultUpdate(ECLLanguageInformation languageInformation,
                                                        EmvContactlessReadResult emvContactlessReadResult) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionEmvContactlessReadResultUpdate invokes ui framework, result = " +
                      "{}",
                  emvContactlessReadResult);
      String messageToDisplay;
      // Each contactless read result maps to a fixed English message, and unknown values show
      // "UNKNOWN MESSAGE". For example, `SWITCH_INTERFACE_CHIP_SWIPE` shows "Interface switch
      // requested". The message uses display value -1 and no listener.
      switch (emvContactlessReadResult) {
        case CONSUMER_INTERACTION:
          messageToDisplay = "Consumer interaction required";
          break;
        case ABORT:
          messageToDisplay = "Abort";
          break;
        case FAILED:
          messageToDisplay = "Read error";
          break;
        case SWITCH_INTERFACE_CHIP:
        case SWITCH_INTERFACE_CHIP_SWIPE:
          messageToDisplay = "Interface switch requested";
          break;
        case SUCCESS:
          messageToDisplay = "Read OK";
          break;
        case TWO_CARDS:
          messageToDisplay = "Present one card only";
          break;
        case RE_TAP_SAME:
          messageToDisplay = "Please retry";
          break;
        case CONTACTLESS_NOT_SUPPORTED:
          messageToDisplay = "Contactless not supported";
          break;
        default:
          messageToDisplay = "UNKNOWN MESSAGE";
      }
      uiFramework.displayMessage(new ECLDisplayMessagePayload(messageToDisplay, -1),
                                 languageInformation,
                                 null);
    }
  }

  @Override
  public void transactionPinEntryPrompted(ECLLanguageInformation languageInformation) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionPinEntryPrompted invokes ui framework");
      // Only the completion with a payload matters. The returned `Activity` is handed to the
      // current reader implementation for PIN entry, and the other callbacks do nothing.
      uiFramework.displayPinEntryPrompt(languageInformation,
                                        new ECLGeneralOperationWithReturnPayloadListener<Activity>() {
                                            @Override
                                            public void started(ECLTransactionProgress progress) {
                                              // do nothing
                                            }

                                            @Override
                                            public void progress(ECLTransactionProgress progress) {
                                              // do nothing
                                            }

                                            @Override
                                            public void completed(boolean success,
                                                                  ECLTransactionProgress progress,
                                                                  ECCError error) {
                                              // do nothing
                                            }

                                            public void handlePinEntryCompleted(boolean success,
                                                                                ECLTransactionProgress progress,
                                                                                ECCError error,
                                                                                Activity payloadReturned) {
                                              // `cardReader` is read when the prompt completes,
                                              // not when it was shown.
                                              cardReader.getCardReaderImpl()
                                                  .setPinEntryActivity(payloadReturned);
                                            }

                                          @Override
                                          public void completedWithPayloadReturned(boolean success,
                                                                                   ECLTransactionProgress progress,
                                                                                   ECCError error,
                                                                                   Activity payloadReturned) {
                                            handlePinEntryCompleted(success,
                                                                    progress,
                                                                    error,
                                                                    payloadReturned);
                                          }
                                        });

    }
  }

  @Override
  public void transactionPinEntryPromptUpdate(ECLLanguageInformation languageInformation,
                                              int numberOfDigitsEntered,
                                              int pinRetriesRemaining) {
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionPinEntryPromptUpdate invokes ui framework");

      // Passes the digit count and remaining retries so the prompt can update.
      uiFramework.updatePinEntryPrompt(languageInformation,
                                       numberOfDigitsEntered,
                                       pinRetriesRemaining);
    }
  }

  @Override
  public void transactionPinEntrySucceeded(ECLLanguageInformation languageInformation) {
    // PIN success is only logged; nothing is displayed.
    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
    if (uiFramework != null) {
      logger.info("transactionPinEntrySucceeded invokes ui framework");
    }
  }  

}
