package com.fenterio.commerce;

/**
 * Told the serial number of the card reader that becomes selected.
 */
public interface ECLCardReaderSerialNumberListener extends ECLCardReaderOperationListener<String> {
}
