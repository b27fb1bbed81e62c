/*
 * Immutable pair of an update operation and the percent complete estimated for the start of that
 * operation; both values are fixed by the constructor.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;

public class ProgressStep {
    private final ECLCardReaderUpdateOperation operation;
    private final int percent;

    public ProgressStep(ECLCardReaderUpdateOperation operation, int percent) {
        this.operation = operation;
        this.percent = percent;
    }

    public ECLCardReaderUpdateOperation getOperation() {
        return operation;
    }

    public int getPercent() {
        return percent;
    }
}
