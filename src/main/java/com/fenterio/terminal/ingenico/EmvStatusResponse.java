/*
 * Builds its EMV status with a new EmvStatusFactory during construction and keeps it in a final
 * field for getEmvStatus. Unlike the other responses here, handle calls handleEmvStatus and does
 * not call dispatch afterwards.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvStatusResponse extends ResponseBase {
    private final IngenicoStatusResponse emvStatus;

    public EmvStatusResponse(MESSAGE_ID messageId) {
        super(messageId);
        EmvStatusFactory emvStatusFactory = new EmvStatusFactory();
        emvStatus = emvStatusFactory.createStatus();
    }

    @Override
    public void handle(ResponseHandler handler) {
        handler.handleEmvStatus(this);
    }

    public IngenicoStatusResponse getEmvStatus() {
        return this.emvStatus;
    }
}
