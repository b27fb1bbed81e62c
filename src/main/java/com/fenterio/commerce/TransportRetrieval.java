package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the objects that send one request through a Transport and turn the transport's
 * callbacks into calls on their own listener. Progress reports are only logged.
 *
 * @param <R> the type of request to observe
 */
public abstract class TransportRetrieval<R extends TransportRequest> implements ECCTransportReceiver<R> {
    private static final Logger logger = LoggerFactory.getLogger(TransportRetrieval.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TransportRetrieval.class.getName());

    /**
     * Issues the request through the transport; every outcome reaches the listener.
     */
    public abstract void sendRequest(Transport transport);

    @Override
    public void progress(ECLTransactionProgress transactionProgress) {
        commerceLogger.debug("{} progress: {}", getClass().getSimpleName(), transactionProgress);
    }
}
