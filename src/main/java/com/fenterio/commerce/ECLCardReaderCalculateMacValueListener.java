package com.fenterio.commerce;

/**
 * Calculating a MAC value on the card reader.
 */
public interface ECLCardReaderCalculateMacValueListener extends ECLCardReaderOperationListener<ECLMacValueData> {
}
