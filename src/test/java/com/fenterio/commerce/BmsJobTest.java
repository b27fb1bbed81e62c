/*
 * Runs the BMS client against a SimulatedBmsServer that accepts the user "merchant" with the
 * password "secret". Each test points the client at that server through the
 * BridgeMaintenanceSystem system properties, and varies only the password property to get
 * acceptance or rejection. The teardown clears all three properties, detaches any simulated
 * terminal from RbaOperationRouter and closes the server. These settings are process-wide, so one
 * test's values would reach the next without that cleanup. The tests cover credential validation,
 * a full file install on a new terminal, and the hostname check of the SDK's internal HTTP client.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.bms.SimulatedBmsServer;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.simulator.SimulatedRbaTerminal;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The BMS client against the BMS server stand-in, through the account and the RBA card
 * reader on the simulated terminal.
 */
public class BmsJobTest {
    private SimulatedBmsServer server;

    @Before
    public void startServer() throws Exception {
        // The server is created per test, so files added and results recorded by one test never
        // show up in another.
        server = new SimulatedBmsServer("merchant", "secret");
        // The client reads its server address from this property, so it talks to the local server
        // and not a real one.
        System.setProperty(BridgeMaintenanceSystem.URL_SETTING, server.getUrl());
        System.setProperty(BridgeMaintenanceSystem.USERNAME_SETTING, "merchant");
    }

    @After
    public void stopServer() {
        // All three settings are cleared, including the password that only the tests set, so a
        // password left by one test cannot turn a later rejection into an acceptance.
        System.clearProperty(BridgeMaintenanceSystem.URL_SETTING);
        System.clearProperty(BridgeMaintenanceSystem.USERNAME_SETTING);
        System.clearProperty(BridgeMaintenanceSystem.PASSWORD_SETTING);
        // Detaches the terminal that the install test routes RBA calls to, so later accounts do
        // not find it.
        RbaOperationRouter.INSTANCE.setImplementation(null);
        server.close();
    }

    @Test
    public void accountValidatesBmsCredentials() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        // "secret" matches the server's password, so validate returns null.
        System.setProperty(BridgeMaintenanceSystem.PASSWORD_SETTING, "secret");
        assertNull(validate(account));
        System.setProperty(BridgeMaintenanceSystem.PASSWORD_SETTING, "wrong");
        // A wrong password comes back as an ECLCommerceError with the invalid-credentials code.
        assertEquals(ECLCommerceError.Codes.ECLAccountInvalidCredentials, ((ECLCommerceError) validate(account)).getCode());
        System.clearProperty(BridgeMaintenanceSystem.PASSWORD_SETTING);
        // With no password set at all, the result is the same invalid-credentials code as a wrong
        // one, not some other error.
        assertEquals(ECLCommerceError.Codes.ECLAccountInvalidCredentials, ((ECLCommerceError) validate(account)).getCode());
    }

    /**
     * A new terminal on a POS with BMS credentials: its first connect registers it, checks in, gets
     * the file list and installs the file on the terminal during the configuration update, and the
     * result goes back to the server.
     */
    @Test
    public void newTerminalInstallsTheFileFromBms() {
        System.setProperty(BridgeMaintenanceSystem.PASSWORD_SETTING, "secret");
        byte[] certificate = "certificate".getBytes(StandardCharsets.UTF_8);
        // addFile returns the action id that the server expects to get back with the install
        // result.
        String actionId = server.addFile("CERT_20300131.PGZ", certificate);
        SimulatedRbaTerminal terminal = new SimulatedRbaTerminal();
        // The device, serial number and application version are what the simulated terminal
        // reports; "80012345" is also the name under which the search lists the reader and under
        // which it is selected.
        terminal.set("device", "ipp320-11P2613A");
        terminal.set("serialNumber", "80012345");
        terminal.set("applicationVersion", "23.0.40");
        // The terminal is routed before the account is created, so the account's reader search
        // reaches it.
        RbaOperationRouter.INSTANCE.setImplementation(terminal);

        ECLAccountInterface account = JobTestSupport.createAccount();
        assertTrue(JobTestSupport.findCardReaders(account).contains("80012345"));
        ECLCardReaderInterface cardReader = account.getCardReaders().selectDevice("80012345", EnumSet.of(ECLConnectionType.USB));
        JobTestSupport.RecordingCardReaderListener connection = new JobTestSupport.RecordingCardReaderListener();
        cardReader.addConnectionListener(connection);
        // The BMS work happens inside this first connect, so the test waits on the server's
        // recorded results rather than on a listener.
        cardReader.connectAndInitialize(true);

        // Polls until the server has received at least one action result.
        JobTestSupport.await("action result reported", () -> !server.getResults().isEmpty());
        List<SimulatedBmsServer.ActionResult> results = server.getResults();
        assertEquals(actionId, results.get(0).actionId);
        assertEquals(ECLBmsActionResultType.INSTALLED.actionStr, results.get(0).result);
        // The terminal's file store holds exactly the bytes that were added to the server, under
        // the same file name.
        assertArrayEquals(certificate, terminal.getFiles().get("CERT_20300131.PGZ"));

        // The update ends with a reboot; the driver reconnects after it and only then lets go of
        // the reader, so the test waits for that before it disconnects.
        while (connection.await("cardReaderInitialized", "cardReaderUpdateProgress").equals("cardReaderUpdateProgress")) {
        }
        // The disconnect is awaited, so the test ends only once the reader has been let go.
        cardReader.disconnect();
        connection.await("cardReaderDisconnected");
    }

    /**
     * The SDK's own servers, such as BMS, are reached only when their certificate names the host.
     */
    @Test
    public void internalClientRefusesAHostItsServerCertificateDoesNotName() throws Exception {
        // Proxy for the server info: getUrl returns the local server's URL, every boolean method
        // returns false and every other method returns null.
        ECCTransportServerInfo bms = (ECCTransportServerInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ECCTransportServerInfo.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? new URL(server.getUrl()) : method.getReturnType() == boolean.class ? false : null);
        // Builds the client that is used for an action-result request sent as XML to that server.
        OkHttpClient client = OkHttpClientFactory.INSTANCE.createClient(
                new BridgeMaintenanceSystemActionResultRequest("uuid", "1", ECLBmsActionResultType.INSTALLED), bms, null, OkHttpClientFactory.PayloadType.XML);
        // Any call on this session throws SSLPeerUnverifiedException, so the verifier cannot read
        // a peer certificate from it.
        SSLSession unverified = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SSLSession.class}, (proxy, method, args) -> {
            throw new SSLPeerUnverifiedException("no certificate");
        });
        // The verifier must answer false, not throw, when it cannot obtain a certificate for the
        // host.
        assertFalse(client.hostnameVerifier().verify("bms.example.com", unverified));
    }

    /**
     * @return null when the credentials were accepted, else the error
     */
    private static ECCError validate(ECLAccountInterface account) {
        // Turns the listener's two callbacks into one future: null on success and the error on
        // failure.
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
        // Blocks until one of the callbacks has completed the future and returns its value.
        return JobTestSupport.await(result);
    }
}
