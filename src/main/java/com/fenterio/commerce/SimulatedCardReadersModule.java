/*
 * Builds a simulated card reader provider bound to the dispatcher it is given.
 */
package com.fenterio.commerce;

/**
 * Creates card reader provider
 */
public class SimulatedCardReadersModule {

    DeviceProvider<ECLCardReaderInterface> createCardReaderProvider(ECLDispatcher dispatcher) {
        return new SimulatedCardReaderProvider(dispatcher);
    }
}
