/*
 * Declares the source of platform services and device providers that the commerce layer obtains: a
 * dispatcher, context and graphics, sets of providers for card readers, printers and check
 * readers, networking, Base64, version info, plugin loading, a default CA bundle and a settable
 * PIN entry activity.
 */
package com.fenterio.commerce;

import nornelin.content.Activity;
import nornelin.content.Context;
import nornelin.graphics.BitmapFactory;
import nornelin.hardware.Connections;
import nornelin.network.NetworkManager;
import nornelin.util.Base64;

import java.util.List;
import java.util.Set;

public interface CommerceFactory {
    ECLDispatcher getDispatcher();
    Context getContext();
    BitmapFactory getBitmapFactory();
    Set<DeviceProvider<ECLCardReaderInterface>> getCardReaders();
    Set<DeviceProvider<ECLPrinterInterface>> getPrinters();
    Set<DeviceProvider<ECLCheckReaderInterface>> getCheckReaders();
    Base64 getBase64();
    /**
     * Accepts a transport from outside instead of having the factory create one.
     */
    void injectTransport(Transport transport);
    AccountCreator getAccountCreator();
    Connections getConnections();
    NetworkManager getNetworkManager();
    Set<List<ECLVersionInfo>> getVersionInfo();
    void loadPlugins(ECLPaymentGatewayType paymentGatewayType);

    /**
     * Returns the default CA certificate bundle as raw bytes.
     */
    byte[] getDefaultTrustedCaCertificateBundle();

    Activity getPinEntryActivity();
    /**
     * Sets the value that getPinEntryActivity returns.
     */
    void setPinEntryActivity(Activity activity);

    ECLStoreAndForwardFactoryInterface getStoreAndForward();
}
