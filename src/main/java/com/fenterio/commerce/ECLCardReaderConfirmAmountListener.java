package com.fenterio.commerce;

/**
 * Asking the cardholder to confirm an amount on the card reader.
 */
public interface ECLCardReaderConfirmAmountListener extends ECLCardReaderOperationListener<ECLCardReaderAmountConfirmationResult> {
}
