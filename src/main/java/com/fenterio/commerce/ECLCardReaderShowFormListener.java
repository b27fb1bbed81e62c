package com.fenterio.commerce;

/**
 * Showing a form on the card reader; the result is the form shown.
 */
public interface ECLCardReaderShowFormListener extends ECLCardReaderOperationListener<ECLCardReaderInterface.Form> {
}
