/*
 * Carries an EMV initiation reply with no fields of its own; handle passes it to
 * handleEmvInitiation, then calls dispatch after the handler returns.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvInitiationResponse extends ResponseBase {
    public EmvInitiationResponse(MESSAGE_ID messageId) {
        super(messageId);
    }

    @Override
    public void handle(ResponseHandler handler) {
        handler.handleEmvInitiation(this);
        dispatch();
    }
}
