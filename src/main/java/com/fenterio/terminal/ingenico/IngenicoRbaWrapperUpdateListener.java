/*
 * Defines the callbacks for a device update run: a start notice naming the UpdateType, progress,
 * success or failure, and a separate reboot notice for each kind of update.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;

/**
 * @hide
 */
public interface IngenicoRbaWrapperUpdateListener {

    void onDeviceUpdateStarting(UpdateType updateType);

    void onDeviceUpdateFailure(IngenicoRbaWrapperError error);

    void onDeviceUpdateSuccess();

    void onDeviceRebootAfterFenterioUpdate();

    void onDeviceRebootAfterCertificateUpdate();

    void onDeviceRebootAfterEMVKeyUpdate();

    void onDeviceRebootAfterFirmwareUpdate();

    void onDeviceRebootAfterFirmwarePatch();

    void onDeviceRequiresCertificateInfo(IngenicoDeviceInformation deviceInformation);

    /**
     * There are two progress overloads: this one gives a percentage together with the operation
     * under way, and the next one gives an ECLTransactionProgress value.
     */
    void onDeviceUpdateProgress(int percentageComplete, ECLCardReaderUpdateOperation operation);

    void onDeviceUpdateProgress(ECLTransactionProgress progress);

}
