package com.fenterio.commerce;

/**
 * Setting the card reader daily reboot time; the result is always null.
 */
public interface ECLCardReaderSetDailyRebootTimeListener extends ECLCardReaderOperationListener<ECLTransactionProgress> {
}
