package com.fenterio.commerce;

/**
 * Loading session keys into the card reader; the result is always null.
 */
public interface ECLCardReaderLoadSessionKeysListener extends ECLCardReaderOperationListener<Void> {
}
