package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

/**
 * Interface for obtaining an instance of a class that implements the {@link ECLStoreAndForwardInterface}.
 *
 * @since 6.8.0
 */
@SupportedSince(Version = "6.8.0")
public interface ECLStoreAndForwardFactoryInterface {
    /**
     * Sets the runtime context used by the implementation.
     *
     * @param runtimeContext any object required by the implementation for creation of
     * the store and forward object.
     */
    void setRuntimeContext(Object runtimeContext);

    /**
     * Method for creating the transaction processing object.  This object can be called to authorizeTransactions while
     * the processor is offline.  This object should be shutdown when returning to online processing.
     * @param onlineAdapter adapter to use to detect when the processor returns online and to direct transaction
     *                      processing while the card acceptance client is online.
     * @param storeAndForwardListener If store and forward wishes to communicate information to the card acceptance
     *                                client, it can do so through the provided listener.
     * @param logger the possibly null commerce logger to use
     *
     * @return instance of a class that implements {@link ECLStoreAndForwardInterface}
     */
    ECLStoreAndForwardInterface createStoreAndForward(
            ECLGatewayAdapterInterface onlineAdapter,
            ECLStoreAndForwardListener storeAndForwardListener,
            CommerceLogger logger);

}
