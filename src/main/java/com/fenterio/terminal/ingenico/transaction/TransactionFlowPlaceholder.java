/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fenterio.terminal.ingenico.transaction;

class TransactionFlowPlaceholder {
}
