package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenterio.commerce.bms.SimulatedBmsServer;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 19: the BMS client against the BMS server stand-in, through the account.
 */
public class BmsJobTest {
    private SimulatedBmsServer server;

    @Before
    public void startServer() throws Exception {
        server = new SimulatedBmsServer("merchant", "secret");
        System.setProperty(BridgeMaintenanceSystem.URL_SETTING, server.getUrl());
        System.setProperty(BridgeMaintenanceSystem.USERNAME_SETTING, "merchant");
    }

    @After
    public void stopServer() {
        System.clearProperty(BridgeMaintenanceSystem.URL_SETTING);
        System.clearProperty(BridgeMaintenanceSystem.USERNAME_SETTING);
        System.clearProperty(BridgeMaintenanceSystem.PASSWORD_SETTING);
        server.close();
    }

    @Test
    public void accountValidatesBmsCredentials() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        System.setProperty(BridgeMaintenanceSystem.PASSWORD_SETTING, "secret");
        assertNull(validate(account));
        System.setProperty(BridgeMaintenanceSystem.PASSWORD_SETTING, "wrong");
        assertEquals(ECLCommerceError.Codes.ECLAccountInvalidCredentials, ((ECLCommerceError) validate(account)).getCode());
        System.clearProperty(BridgeMaintenanceSystem.PASSWORD_SETTING);
        assertEquals(ECLCommerceError.Codes.ECLAccountInvalidCredentials, ((ECLCommerceError) validate(account)).getCode());
    }

    /**
     * @return null when the credentials were accepted, else the error
     */
    private static ECCError validate(ECLAccountInterface account) {
        CompletableFuture<ECCError> result = new CompletableFuture<>();
        account.validateBmsCredentials(new ECLAccountValidationListener() {
            @Override
            public void accountDidValidate(ECLAccountInterface validatedAccount) {
                result.complete(null);
            }

            @Override
            public void accountDidFailToValidate(ECLAccountInterface failedAccount, ECCError error) {
                result.complete(error);
            }
        });
        return JobTestSupport.await(result);
    }
}
