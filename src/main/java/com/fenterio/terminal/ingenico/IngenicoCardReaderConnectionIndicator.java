/*
 * Plain connection states of the card reader, with no codes attached.
 */
package com.fenterio.terminal.ingenico;

public enum IngenicoCardReaderConnectionIndicator {
    UNSET, UNKNOWN, CONNECTED, DISCONNECTED, CONNECTING,
}
