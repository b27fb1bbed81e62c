/*
 * A transaction flow state that shows a predefined message on the terminal and advances the flow
 * after a set number of seconds. setDisplayParameters supplies the wrapper, flow, message type and
 * delay. start then sends the message and spawns a background thread that waits out the delay
 * before calling gotoNextState. RBA messages that arrive meanwhile get no handling.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DisplayCustomMessageState
    extends BaseTransactionState {

    /**
     * The state that was active when this one was created; it is only returned through
     * getInitiatingState.
     */
    private final TransactionFlowState initiatingState;

    //injected data
    private IngenicoRbaWrapper rbaWrapper;
    private DefaultTransactionFlow flow;

    //stored data
    private IngenicoPredefinedMessageType messageType;
    private Integer displayTime;

    public DisplayCustomMessageState(TransactionFlowState initiatingState) {
      this.initiatingState = initiatingState;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.DISPLAY_CUSTOM_MESSAGE;
    }

    public TransactionFlowState getInitiatingState() {
      return initiatingState;
    }

    /**
     * Must be called before start(), since the wrapper, flow, message type and display time are
     * unset until then.
     */
    public void setDisplayParameters(
        IngenicoRbaWrapper theWrapper,
        DefaultTransactionFlow theFlow,
        IngenicoPredefinedMessageType messageType,
        Integer displayTime)
    {
      this.rbaWrapper = theWrapper;
      this.flow = theFlow;
      this.messageType = messageType;
      this.displayTime = displayTime;
    }

    @Override
    public void handleRbaMessage(MESSAGE_ID messageId) {
      // No special processing required
    }

    @Override
    public void start() {
      new IngenicoOperation(rbaWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(messageType), null);
      // Nothing counts this local latch down, so await always runs for the full displayTime and
      // then returns false.
      CountDownLatch latch = new CountDownLatch(1);
      // Wait for the display time, then move on to the next state
      new Thread(() -> {
        try {
          // displayTime is unboxed here, so it must be non-null; a value of 0 returns at once.
          boolean result = latch.await(displayTime, TimeUnit.SECONDS);
          commerceLogger.info("complete waiting in DisplayCustomMessageTransactionState: {}", result);
          // Runs on the spawned thread, so the flow advances after start() has already returned to
          // its caller.
          flow.gotoNextState();
        }
        catch (InterruptedException ignored) {
        }
      }).start();
    }
}
