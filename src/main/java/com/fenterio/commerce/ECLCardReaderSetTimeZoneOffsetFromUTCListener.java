package com.fenterio.commerce;

/**
 * Setting the card reader time zone; the result is always null.
 */
public interface ECLCardReaderSetTimeZoneOffsetFromUTCListener extends ECLCardReaderOperationListener<ECLTransactionProgress> {
}
