/*
 * Carries a PIN entry reply with no fields of its own; handle passes it to handlePinEntry, then
 * calls dispatch after the handler returns.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class PinEntryResponse extends ResponseBase {
    public PinEntryResponse(MESSAGE_ID messageId) {
        super(messageId);
    }

    @Override
    public void handle(ResponseHandler handler) {
        handler.handlePinEntry(this);
        dispatch();
    }
}
