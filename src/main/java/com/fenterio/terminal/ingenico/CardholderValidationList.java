/*
 * Holds a list of cardholder validation settings, keeping the list exactly as passed in.
 */
package com.fenterio.terminal.ingenico;

import java.util.List;

public class CardholderValidationList {
    final List<CardholderValidationSettings> actions;

    public CardholderValidationList(List<CardholderValidationSettings> actions) {
        this.actions = actions;
    }
}
