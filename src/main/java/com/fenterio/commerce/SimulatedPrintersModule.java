/*
 * Builds a simulated printer provider bound to the dispatcher it is given.
 */
package com.fenterio.commerce;

/**
 * Creates printer provider
 */
public class SimulatedPrintersModule {
    
    DeviceProvider<ECLPrinterInterface> createPrinterProvider(ECLDispatcher dispatcher) {
        return new SimulatedPrinterProvider(dispatcher);
    }
}
