package com.fenterio.terminal.ingenico;

/**
 * Notifies clients of file write status updates and of the completion of a deploy to Ingenico devices.
 */

public interface IngenicoDeployListener {
    void onStatusUpdate(IngenicoFileWriteStatus status);

    /**
     * Completion callback for a failed deploy; the error holder carries the cause.
     */
    void finishedWithError(IngenicoErrorHolder error);

    void finishedSuccessfully();
}
