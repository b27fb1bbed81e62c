package com.fenterio.commerce;

/**
 * Outcome of one asynchronous card reader operation, with the operation's result type.
 */
public interface ECLCardReaderOperationListener<ResultType> {

    void deviceOperationCompleted(ECLCardReaderInterface cardReader, ResultType result);

    void deviceOperationProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress);

    void deviceOperationError(ECLCardReaderInterface cardReader, ECCError error);
}
