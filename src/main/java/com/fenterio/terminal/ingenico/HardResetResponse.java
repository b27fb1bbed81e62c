/*
 * Carries a hard reset reply with no fields of its own; handle passes it to handleHardReset, then
 * calls dispatch after the handler returns.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class HardResetResponse extends ResponseBase {
    public HardResetResponse(MESSAGE_ID messageId) {
        super(messageId);
    }

    @Override
    public void handle(ResponseHandler handler) {
        handler.handleHardReset(this);
        dispatch();
    }
}
