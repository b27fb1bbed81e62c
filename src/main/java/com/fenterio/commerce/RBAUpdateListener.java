/*
 * Callbacks through which commerce-side code learns about card reader updates, reboots,
 * certificate requests and progress, using commerce types only.
 */
package com.fenterio.commerce;

/**
 * Internal commerce pojo listener interface
 */
public interface RBAUpdateListener {
    /**
     * RBAProxyUpdateListener passes null here when the wrapper's update type has no commerce
     * equivalent.
     */
    public void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType type);
    public void onDeviceUpdateFailure(ECLCommerceError error);
    public void onDeviceUpdateSuccess();
    public void onDeviceRebootAfterFenterioUpdate();
    public void onDeviceRebootAfterCertificateUpdate();
    public void onDeviceRebootAfterEMVKeyUpdate();
    public void onDeviceRebootAfterFirmwareUpdate();
    public void onDeviceRebootAfterFirmwarePatch();
    public void onDeviceRequiresCertificateInfo(ECLCardReaderAttributes informationOfDevice);
    public void onDeviceUpdateProgress(int percentComplete, ECLCardReaderUpdateOperation currentOperation);
    public void onDeviceUpdateProgress(ECLTransactionProgress eclTransactionProgress);
}
