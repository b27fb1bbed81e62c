/*
 * Reads the card status parameter once, at construction, and keeps the mapped IngenicoCardStatus
 * so later reads return the same value. handle passes the response to handleCardStatus, then calls
 * dispatch after the handler returns.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

public class CardStatusResponse extends ResponseBase {
    private final IngenicoCardStatus cardStatus;

    public CardStatusResponse(MESSAGE_ID messageId) {
        super(messageId);
        IngenicoParameterReader parameterHelper = new IngenicoParameterReader();
        this.cardStatus = IngenicoCardStatus
                .getStatusById(parameterHelper.getParameter(PARAMETER_ID.P09_RES_CARD_STATUS));
    }

    public IngenicoCardStatus getCardStatus() {
        return cardStatus;
    }

    @Override
    public void handle(ResponseHandler handler) {
        handler.handleCardStatus(this);
        dispatch();
    }
}
