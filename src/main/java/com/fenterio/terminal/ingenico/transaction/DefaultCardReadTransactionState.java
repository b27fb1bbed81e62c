/*
 * Specializes the card-read state for the default flow. It supplies the error and cancel-on-read
 * states, shows terminal messages around manual entry, takes the terminal offline before a
 * language change, and delays contactless retries. After a bad contactless read, a background
 * thread waits up to two seconds for an EMV authorization confirmation message; handleRbaMessage
 * can release it early through a latch, and the base soft-reset retry then runs. While that wait
 * is pending, isAwaitingCardRemoval returns false.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.CardReadResponse;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.CardReadError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTerminalOfflineOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DefaultCardReadTransactionState extends CardReadTransactionState
{
    /**
     * True from the start of a contactless retry wait until the waiting thread finishes. It is
     * written by that thread and read by handleRbaMessage and isAwaitingCardRemoval.
     */
    private boolean contactlessRetryPending;
    private CountDownLatch retryLatch;

    @Override
    public BaseTransactionState createErrorState(IngenicoRbaWrapperError error, boolean isExternalError)
    {
        // Errors lead to a state that displays the failure on the terminal.
        TransactionFailWithDisplayTransactionState retVal = new TransactionFailWithDisplayTransactionState(error);
        retVal.configure(rbaWrapper, flow, isExternalError);
        return retVal;
    }

    @Override
    public BaseTransactionState createCardReadState
    (
     TransactionFlowCardReadListener transactionFlowCardReadListener,
     IngenicoShowPredefinedMessageRequest messageToDisplayRequest
    )
    {
        // The base onCardReadFailure uses this for a device cancel and for unsupported MSD, so the
        // given message is shown.
        CancelOnCardReadTransactionState retVal = new CancelOnCardReadTransactionState();
        retVal.configure(rbaWrapper, flow, transactionFlowCardReadListener, messageToDisplayRequest);
        return retVal;
    }

    @Override
    protected void processCardRead(CardReadResponse cardRead)
    {
        IngenicoCardData cardData = cardRead.getCardData(rbaWrapper);
        if (cardData != null)
        {
            if (!cardData.isTrackDataSet())
            {
                // Card data without track data is routed normally unless it came from manual
                // entry.
                if (cardData.getCardSource() != IngenicoCardSource.MANUAL_ENTRY)
                {
                    handleCardData(cardData);
                } else {
                    // manual entry without track data is treated as an entry timeout
                    new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.ENTRY_TIMEOUT_TXN_CANCELLED), null);
                    onCardReadFailure(IngenicoRbaWrapperError.ShowFormError.Timeout);
                }
            } else {
                String encryptedTrack = cardData.getTrackAllEncrypted();
                if (encryptedTrack != null && !encryptedTrack.isEmpty())
                {
                    // Manual entry with encrypted track text is confirmed on screen before the
                    // data is routed.
                    if (cardData.getCardSource() == IngenicoCardSource.MANUAL_ENTRY)
                    {
                        new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.INPUT_ACCEPTED), null);
                    }
                    handleCardData(cardData);
                } else {
                    onCardReadFailure(CardReadError.BadRead);
                }
            }
        } else {
            onCardReadFailure(CardReadError.BadRead);
        }
    }

    @Override
    protected void requestLanguageChange()
    {
        // The language change is requested only after the terminal goes offline; if going offline
        // fails, nothing happens.
        new IngenicoOperation(rbaWrapper).setTerminalOffline(new IngenicoSetTerminalOfflineOperationListener()
        {
            @Override
            public void onSetTerminalOfflineStarted()
            {
                cardReadListener.onChangeLanguageRequested();
            }

            @Override
            public void onSetTerminalOfflineFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError)
            {
            }
        });
    }

    @Override
    protected void retryContactlessRead()
    {
        contactlessRetryPending = true;
        retryLatch = new CountDownLatch(1);

        new Thread(() ->
        {
            try
            {
                // Waits at most 2 seconds; the result is false if the timeout came first, and the
                // retry runs either way.
                boolean result = retryLatch.await(2, TimeUnit.SECONDS);
                commerceLogger.info("result of waiting to retry bad contactless read: {}", result);
            } catch (InterruptedException interrupted) {
                // pass through and retry
            }
            // done waiting one way or another, clear state and do the retry
            contactlessRetryPending = false;
            retryLatch = null;
            DefaultCardReadTransactionState.super.retryContactlessRead();
        }).start();
    }

    @Override
    public boolean isAwaitingCardRemoval()
    {
        return !contactlessRetryPending;
    }

    @Override
    public boolean onTransactionStart()
    {
        // Always reports that the transaction may start.
        return true;
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId)
    {
        // The confirmation is consumed while a retry wait is pending, which releases the waiting
        // thread. The local copy avoids calling countDown on a latch the thread may already have
        // set to null.
        if (messageId == MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION && contactlessRetryPending)
        {
            CountDownLatch latch = retryLatch;
            if (latch != null)
            {
                latch.countDown();
            }
        }
        else
        {
            super.handleRbaMessage(messageId);
        }
    }
}
