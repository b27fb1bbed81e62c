/*
 * Abstract base for device providers that gives do-nothing versions of the TCP listener,
 * socket-sharing, configuration and lifecycle hooks of DeviceProvider. A subclass then overrides
 * only the hooks it supports and still has to implement the rest of the interface.
 */
package com.fenterio.commerce;

public abstract class DeviceProviderDefaultImpl<DeviceType extends ECLDeviceInterface> implements DeviceProvider<DeviceType> {

    @Override
    public void startTcpServerDeviceListener(ECLDeviceConnectionServerListener eclDeviceConnectionServerListener) {

    }

    @Override
    public void startTcpServerDeviceListenerFromHostedModeControlProcess(ECLDeviceConnectionServerListener eclDeviceConnectionServerListener) {

    }

    @Override
    public void startTcpServerDeviceListenerFromHostedModeTransactionProcess(ECLDeviceConnectionServerListener eclDeviceConnectionServerListener) {

    }

    @Override
    public void stopTcpServerDeviceListener() {

    }

    /**
     * The socket-sharing defaults report that nothing was done: duplication returns null, and the
     * close and inject methods return false.
     */
    @Override
    public byte[] duplicateAndCloseClientSocket(String deviceSerialNumber, long otherProcessId)
    {
        return null;
    }

    @Override
    public boolean closeClientSocket(String deviceSerialNumber)
    {
        return false;
    }

    @Override
    public boolean injectSharedClientSocket(byte[] sharedSocketData)
    {
        return false;
    }

    @Override
    public void setDeviceSerialNumber(String deviceSerialNumber) {}

    @Override
    public void setConfigurationItem(String configurationItem, Integer integer) {

    }

    @Override
    public void setBridgeMaintenanceSystem(BmsInterface bmsInterface) {

    }

    @Override
    public void setTmsUpdateListener(ECLTmsUpdateListener eclTmsUpdateListener) {

    }

    /**
     * Not marked as an override, but it likewise ignores its argument.
     */
    public void setStoreAndForward(ECLStoreAndForwardAccountInterface storeAndForward) {}

    @Override
    public void applicationWillTerminate() {

    }
}
