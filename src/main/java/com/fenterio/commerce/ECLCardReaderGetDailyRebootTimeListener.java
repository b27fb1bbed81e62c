package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTime;

/**
 * Reading the card reader daily reboot time.
 */
public interface ECLCardReaderGetDailyRebootTimeListener extends ECLCardReaderOperationListener<ECLTime> {
}
