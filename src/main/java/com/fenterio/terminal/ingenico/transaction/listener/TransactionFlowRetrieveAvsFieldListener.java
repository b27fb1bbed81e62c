/*
 * Per-state listener for retrieving one AVS field. It receives a status, the field with its String
 * data, or a failure that carries no argument.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface TransactionFlowRetrieveAvsFieldListener extends TransactionFlowListener {

	public void failedToRetrieveAvsField();

	public void avsFieldRetrievalStatus(final IngenicoRbaWrapperStatus status);

	public void avsFieldDataRetrieved(final ECLAVSField avsField, final String data);
}
