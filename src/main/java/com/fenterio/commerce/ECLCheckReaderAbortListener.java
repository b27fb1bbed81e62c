package com.fenterio.commerce;

/**
 * <p>
 * Listener (delegate) interface for response to an ECLCheckReaderInterface.abortScan call
 *Listener (Délégué) interface pour la réponse à un ECLCheckReaderInterface.abortScan appel
 * </p>
 */
public interface ECLCheckReaderAbortListener
{

    /**
     * Called when abortScan succeeds; failure is reported by the method below.
     */
    public void checkReaderAbortSucceeded();

    public void checkReaderAbortFailed();

}
