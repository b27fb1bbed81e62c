/*
 * Holds the card data from a card read. It stays null until setCardData is called, so callers must
 * allow for an empty response.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardData;

public class IngenicoCardReadResponse {
    private IngenicoCardData cardData = null;

    public IngenicoCardReadResponse() {
    }

    public IngenicoCardData getCardData() {
        return this.cardData;
    }

    public void setCardData(IngenicoCardData ingenicoCardData) {
        this.cardData = ingenicoCardData;
    }
}
