package com.fenterio.commerce;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts the form display callbacks to the dispatcher. The state machine reports them per form;
 * a completed form is the result of the operation.
 */
public class FormDispatchListener extends DeviceOperationDispatchListener<ECLCardReaderShowFormListener, ECLCardReaderInterface.Form> {
    private static final Logger logger = LoggerFactory.getLogger(FormDispatchListener.class);

    FormDispatchListener(ECLCardReaderShowFormListener listener, ECLDispatcher dispatcher) {
        super(listener, dispatcher);
    }

    /**
     * The listener has no start callback, so the start is only logged.
     */
    public void formStarted(final ECLCardReaderInterface cardReader, final ECLCardReaderInterface.Form form) {
        logger.debug("form {} started", form);
    }

    public void formCompleted(final ECLCardReaderInterface cardReader, final ECLCardReaderInterface.Form form) {
        deviceOperationCompleted(cardReader, form);
    }

    public void formError(final ECLCardReaderInterface cardReader, final ECLCardReaderInterface.Form form, final ECCError error) {
        deviceOperationError(cardReader, error);
    }

    public void formProgress(final ECLCardReaderInterface cardReader, final ECLCardReaderInterface.Form form, final ECLTransactionProgress progress) {
        deviceOperationProgress(cardReader, progress);
    }
}
