package com.fenterio.commerce;

/**
 * Setting the card reader volume; the result is always null.
 */
public interface ECLCardReaderSetVolumeListener extends ECLCardReaderOperationListener<ECLTransactionProgress> {
}
