package com.fenterio.commerce;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartJobsTest {

    @Test
    public void simulatedCardReaderConnectsThroughTheFactoryAndAccount() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        assertTrue(JobTestSupport.findCardReaders(account).contains("SimulatedCardReader"));
        ECLCardReaderInterface cardReader = JobTestSupport.connectSimulatedCardReader(account);
        assertTrue(cardReader.isConnectedAndInitialized());
    }
}
