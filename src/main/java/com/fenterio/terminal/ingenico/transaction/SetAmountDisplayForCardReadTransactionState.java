/*
 * Shows the transaction total on the card reader before the card is read. initialize builds the
 * display text from a looked-up label and the formatted amount. start sends that text as an update
 * to the line_display_amount form element, and the operation's started callback raises the
 * amountDisplayed flag that handleRbaMessage checks. The flag is volatile so that the callback's
 * write is visible to whichever thread delivers RBA messages.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;
import com.fenterio.terminal.ingenico.util.MoneyLocaleFormatter;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the total into the reader's amount line before card read. The state finishes on the first
 * M70 or M13 after the update has started, or at once if the update fails.
 */
public class SetAmountDisplayForCardReadTransactionState extends BaseTransactionState {

    private final static Logger log = LoggerFactory.getLogger(SetAmountDisplayForCardReadTransactionState.class);
    private final static CommerceLogger stateLogger = CommerceLogger.getLogger(log, SetAmountDisplayForCardReadTransactionState.class.getName());
    private IngenicoTransactionType transactionType;
    private IngenicoRbaWrapper wrapper;
    private String amountText;
    private TransactionFlowListener listener;
    /**
     * Stays false until the update has started, so an earlier M70 or M13 is only logged. It is
     * never reset, so if start runs again on the same instance, the first such message finishes
     * the state.
     */
    private volatile boolean amountDisplayed;

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_AMOUNT_DISPLAY_PRIOR_TO_CARD_READ;
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
        if (messageId == MESSAGE_ID.M70_UPDATE_FORM_ELEMENT || messageId == MESSAGE_ID.M13_AMOUNT) {
            if (this.amountDisplayed) {
                listener.onStateFinished();
            } else {
                logUnhandledMessage(messageId);
            }
        } else {
            logUnhandledMessage(messageId);
        }
    }

    public void initialize(IngenicoRbaWrapper theWrapper, IngenicoTransactionType transactionType, ECLMoney transactionAmount, TransactionFlowListener transactionFlowListener) {
        wrapper = theWrapper;
        this.transactionType = transactionType;
        listener = transactionFlowListener;

        //Amount for balance inquiry will be empty
        if (this.transactionType != IngenicoTransactionType.BALANCE_INQUIRY) {
            String formattedStringAmount = MoneyLocaleFormatter.formatMoney(transactionAmount);

            // The label comes from the wrapper's string lookup, with Total: as the default, and
            // the amount follows after one space. For example, if the formatter returns 12.50 and
            // the default label is used, the line reads Total: 12.50.
            String amountDisplayFormat = theWrapper.retrieveString("Total", "Total:") + " %s";
            amountText = String.format(amountDisplayFormat, formattedStringAmount);
        } else {
            // A balance inquiry carries no amount, so the line is set to a single space with
            // neither label nor amount.
            amountText = " ";
        }
    }

    /**
     * Always false: this state never waits for the card to be removed.
     */
    @Override
    public boolean isAwaitingCardRemoval() {
        return false;
    }

    @Override
    public void start() {
        // Keeps an explicit reference to this state so the anonymous listener can set its flag.
        SetAmountDisplayForCardReadTransactionState thisState = this;

        new IngenicoOperation(wrapper).updateFormElement("line_display_amount", this.amountText, new IngenicoOperationListener() {
            @Override
            public void onOperationFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                // A failure is logged and the state finishes, so the flow moves on without
                // the amount line.
                stateLogger.warn("SetAmountDisplayForCardReadTransactionState::start::onOperationFailed() {}", ingenicoRbaWrapperError);
                listener.onStateFinished();
            }

            @Override
            public void onOperationStarted() {
                thisState.amountDisplayed = true;
                stateLogger.info("SetAmountDisplayForCardReadTransactionState::start started");
            }
        });
    }
}
