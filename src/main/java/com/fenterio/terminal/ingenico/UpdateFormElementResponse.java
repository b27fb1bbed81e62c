/*
 * Carries an update-form-element reply with no fields of its own; handle passes it to
 * handleUpdateFormElement, then calls dispatch after the handler returns.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class UpdateFormElementResponse extends ResponseBase {
    public UpdateFormElementResponse(MESSAGE_ID messageId) {
        super(messageId);
    }

    @Override
    public void handle(ResponseHandler handler) {
        handler.handleUpdateFormElement(this);
        dispatch();
    }
}
