/*
 * Holds a single reason for restarting a card read.
 */
package com.fenterio.terminal.ingenico;

/**
 * @hide
 */
public enum IngenicoRestartCardReadReason {
    SURCHARGE_CONFIRMATION_IN_APP_CHANGE_CARD;
}
