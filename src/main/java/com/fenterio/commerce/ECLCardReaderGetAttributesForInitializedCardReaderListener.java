/*
 * Receives the answer to getAttributesForInitializedCardReader, which the card reader gives on the
 * caller's thread, so a handler runs inside that call; failure carries an ECCError.
 */
package com.fenterio.commerce;

/**
 * Result of ECLCardReaderInterface getAttributesForInitializedCardReader.
 */
public interface ECLCardReaderGetAttributesForInitializedCardReaderListener {

    void cardReaderGetAttributesForInitializedCardReaderSuccess(ECLCardReaderInterface cardReader, ECLCardReaderAttributes attributes);

    void cardReaderGetAttributesForInitializedCardReaderError(ECLCardReaderInterface cardReader, ECCError error);
}
