package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Listens for events from card readers when updating keys or certificates.
 */
public interface ECLUpdateKeysListener
{
    /**
     * Triggered when a key update was terminated by a fatal error.
     * @param error The error.
     */
    public void updateKeysFailed(ECCError error);

    /**
     * Triggered when the card reader key update was successful.
     */
    public void updateKeysCompleted();

    /**
     * Triggered with any update in progress.
     * @param progress The progress.
     */
    public void updateKeysProgress(ECLTransactionProgress progress);

    /**
     * Sets the current completion percentage for the key update operation.
     *
     * @param percentComplete Percentage from 0 to 100 of task completion.
     * @param operation Indicates the reason a card reader needed to update keys or certificates.
     *
     * @since 6.3.0
     */
    @SupportedSince(Version = "6.3.0")
    public void updateKeysPercentComplete(int percentComplete, ECLCardReaderUpdateOperation operation);
}
