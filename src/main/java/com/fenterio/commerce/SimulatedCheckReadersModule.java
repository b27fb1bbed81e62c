/*
 * Builds a simulated check reader provider bound to the dispatcher it is given.
 */
package com.fenterio.commerce;

/**
 * Creates check reader provider
 */
public class SimulatedCheckReadersModule {

    DeviceProvider<ECLCheckReaderInterface> createCheckReaderProvider(ECLDispatcher dispatcher) {
        return new SimulatedCheckReaderProvider(dispatcher);
    }
}
