/*
 * Wraps a check reader scan listener and re-delivers each callback by posting a runnable to the
 * given dispatcher, so the wrapped listener runs wherever and whenever the dispatcher runs posted
 * work rather than on the calling thread.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.checkreader.ECLCheckData;
import com.fenterio.commerce.datatype.checkreader.ECLCheckScanResult;

import java.util.List;

public class CheckReaderScanCheckListenerDispatcher implements ECLCheckReaderScanCheckListener {
    ECLCheckReaderScanCheckListener checkReaderListener;
    ECLDispatcher dispatcher;

    CheckReaderScanCheckListenerDispatcher(ECLCheckReaderScanCheckListener listener, ECLDispatcher dispatcher) {
        checkReaderListener = listener;
        this.dispatcher = dispatcher;
    }

    // ECLCheckReaderScanCheckListener

    @Override
    public void checkReaderProvidedScanData(final List<ECLCheckData> checkData) {
        // The runnable keeps the same list reference, so changes the caller makes before it runs
        // are what the wrapped listener sees.
        dispatcher.postRunnable(() -> {
                    checkReaderListener.checkReaderProvidedScanData(checkData);
                }
        );
    }

    @Override
    public void checkReaderScanDataError(final ECLCommerceError error, final List<ECLCheckScanResult> checkScanResults) {
        dispatcher.postRunnable(() -> {
                    checkReaderListener.checkReaderScanDataError(error, checkScanResults);
                }
        );
    }
}
