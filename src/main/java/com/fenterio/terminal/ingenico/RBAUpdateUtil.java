package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Builds a list of ECLCardReaderUpdateOperations and contains other logic for operation timing and sequencing
 * that is different based on the connection type and device model.
 */
public class RBAUpdateUtil {

    /**
     * All values are milliseconds. ProgressStepBuilder uses them as relative step weights, and
     * ProgressTimer uses them to space its progress ticks.
     */
    private static final int ipShortTimeout = 60000;
    private static final int bluetoothStepTimeout = 90000;
    private static final int standardStepTimeout = 120000;
    private static final int secondaryStepTimeout = 120000;
    private static final int usbLongTimeout = 300000;
    private static final int activationTimeout = 70000;

    private static final int ipLongTimeout = 480000;
    private static final int ipMaxTimeout = 840000;
    private static final int bluetoothMediumTimeout = 720000;
    private static final int ipExtendedTimeout = 1680000;
    private static final int ipShortTimeoutAlt = 60000; // LINK2500 timeout

    private static final int rebootMaxTimeout = 840000; // USB timeout for all devices
    private static final int bluetoothLongTimeout = 540000;
    private static final int rebootTimeout = 150000;
    private static final int configTimeout = 10000; // time to read config as a separate step in update progress

    private final IngenicoDeviceInformation deviceInformation;
    private final ECLConnectionType connectionType;
    private final boolean android;

    public RBAUpdateUtil(IngenicoDeviceInformation deviceInformation, ECLConnectionType connectionType, boolean isAndroid) {
        this.deviceInformation = deviceInformation;
        this.connectionType = connectionType;
        this.android = isAndroid;
    }

    /**
     * Builds a list of ECLCardReaderUpdateOperations based on what is updating and includes other steps
     * related to time estimation
     *
     * @param updateTypes EnumSet of UpdateType values
     * @param numConfigUpdates Number of configuration updates
     * @return List<ECLCardReaderUpdateOperation> of ordered ECLCardReaderUpdateOperation values in estimated order
     */
    public List<ECLCardReaderUpdateOperation> buildOperations(final EnumSet<UpdateType> updateTypes,
                                                              final int numConfigUpdates) {
        final List<ECLCardReaderUpdateOperation> updateOperations = new ArrayList<>();
        // Order of additions matters. UpdateProgressTracker only searches forward through this
        // list, so operations must appear in the order the device reports them.
        if (updateTypes.contains(UpdateType.FIRMWARE)) {
            updateOperations.add(ECLCardReaderUpdateOperation.STARTING_FIRMWARE_UPDATE);
            updateOperations.add(ECLCardReaderUpdateOperation.WRITING_FIRMWARE_FILE);
            if (needsFirmwareActivation()) {
                updateOperations.add(ECLCardReaderUpdateOperation.ACTIVATING_FIRMWARE_FILE);
            }
            updateOperations.add(ECLCardReaderUpdateOperation.APPLYING_FIRMWARE_UPDATE);
        }
        if (updateTypes.contains(UpdateType.FIRMWARE_PATCH)) {
            updateOperations.add(ECLCardReaderUpdateOperation.WRITING_FIRMWARE_PATCH);
            updateOperations.add(ECLCardReaderUpdateOperation.APPLYING_FIRMWARE_PATCH);
        }
        if (updateTypes.contains(UpdateType.FENTERIO) || updateTypes.contains(UpdateType.BMS_UPDATE)) {
            // One write/apply pair is added per configuration update, and zero or negative
            // numConfigUpdates adds none.
            for (int i = 0; i < numConfigUpdates; i++) {
                updateOperations.add(ECLCardReaderUpdateOperation.UPDATING_CONFIGURATION);
                updateOperations.add(ECLCardReaderUpdateOperation.APPLYING_CONFIGURATION_UPDATE);
            }
        }
        // This is a lone apply step with no matching write step.
        if (updateTypes.contains(UpdateType.FENTERIO_ADDITIONAL_REBOOT)) {
            updateOperations.add(ECLCardReaderUpdateOperation.APPLYING_CONFIGURATION_UPDATE);
        }
        // COMPLETE is always last, so the list is never empty. estimateStepTime gives it no
        // weight, so its percent marks the end of the previous step.
        updateOperations.add(ECLCardReaderUpdateOperation.COMPLETE);
        return updateOperations;
    }

    /**
     * Some devices must first be "activated" before they will accept the new firmware.
     *
     * @return true if an activation step is necessary
     */
    private boolean needsFirmwareActivation() {
        // Activation applies only to UPP devices on Android that are not connected over USB.
        return deviceInformation.isUppDevice() && android && connectionType != ECLConnectionType.USB;
    }

    /**
     * Equivalent to estimateStepTime for STARTING_FIRMWARE_UPDATE
     *
     * @return Timeout for starting the firmware update, 0 when no activation step is needed
     */
    public int getActivationTimeout() {
        // Returning 0 means STARTING_FIRMWARE_UPDATE adds nothing to the total estimate when there
        // is no activation step.
        return needsFirmwareActivation() ? activationTimeout : 0;
    }

    /**
     * Equivalent to estimateStepTime for WRITING_FIRMWARE_FILE
     *
     * @return Timeout for write to FILE
     */
    public int getWriteFileTimeout() {
        final IngenicoDeviceModel deviceModel = deviceInformation.getIngenicoDeviceModel();
        final boolean isUppDevice = deviceInformation.isUppDevice();
        // Connection types other than USB, BT and IP return 0, so the write step carries no weight
        // for them.
        switch (connectionType) {
            case USB:
                return isUppDevice ? rebootMaxTimeout : rebootMaxTimeout;
            case BT:
                return isUppDevice ? bluetoothLongTimeout : bluetoothMediumTimeout;
            case IP:
                if (isUppDevice) {
                    // With activation, the write step is weighted at the short IP value, and
                    // ACTIVATING_FIRMWARE_FILE then adds rebootTimeout.
                    if (needsFirmwareActivation()) {
                        return ipShortTimeout;
                    } else {
                        return deviceModel == IngenicoDeviceModel.LINK2500 ? ipShortTimeoutAlt : ipExtendedTimeout;
                    }
                } else {
                    return ipLongTimeout;
                }
            default:
                return 0;
        }
    }

    /**
     * Equivalent to estimateStepTime for UPDATING_CONFIGURATION and WRITING_FIRMWARE_PATCH
     *
     * @return Timeout for config read
     */
    public int getConfigTimeout() {
        return configTimeout;
    }

    /**
     * Equivalent to estimateStepTime for ACTIVATING_FIRMWARE_FILE
     *
     * @return Timeout for file activation
     */
    public int getRebootTimeout() {
        return rebootTimeout;
    }

    /**
     * Equivalent to estimateStepTime for APPLYING_FIRMWARE_UPDATE
     *
     * @return Timeout for apply firmware update
     */

    public int getApplyUpdateTimeout() {
        // UPP devices use one value whatever the connection type.
        if (deviceInformation.isUppDevice()) {
            return usbLongTimeout; // UPP model-agnostic timeout
        } else {
            switch (connectionType) {
                case USB:
                    return standardStepTimeout;
                case BT:
                    return bluetoothStepTimeout;
                case IP:
                    return secondaryStepTimeout;
                default:
                    return 0;
            }
        }
    }

    /**
     * Equivalent to estimateStepTime for APPLYING_FIRMWARE_PATCH and APPLYING_CONFIGURATION_UPDATE
     *
     * @return Timeout for applying a patch or configuration update
     */
    public int getPatchApplyTimeout() {
        // This is a fixed 60 s, independent of device model and connection type.
        return 60000;
    }
}
