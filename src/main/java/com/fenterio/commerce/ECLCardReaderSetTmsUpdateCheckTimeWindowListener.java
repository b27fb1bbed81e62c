package com.fenterio.commerce;

/**
 * Setting the window in which the card reader checks for TMS updates; the result is always null.
 */
public interface ECLCardReaderSetTmsUpdateCheckTimeWindowListener extends ECLCardReaderOperationListener<ECLTransactionProgress> {
}
