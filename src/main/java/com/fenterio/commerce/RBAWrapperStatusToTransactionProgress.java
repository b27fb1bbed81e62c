package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

import java.util.EnumMap;
import java.util.Map;

/**
 * Converts the status updates of the RBA wrapper to commerce transaction progress.
 */
class RBAWrapperStatusToTransactionProgress {

    private static final Map<IngenicoRbaWrapperStatus, ECLTransactionProgress> PROGRESS_BY_STATUS =
            new EnumMap<>(IngenicoRbaWrapperStatus.class);

    static {
        // Statuses whose progress goes under another name.
        PROGRESS_BY_STATUS.put(IngenicoRbaWrapperStatus.CARD_FALLBACK_PROMPT, ECLTransactionProgress.CARD_SWIPE_FALLBACK_PROMPTED);
        PROGRESS_BY_STATUS.put(IngenicoRbaWrapperStatus.MOBILE_TAPPED, ECLTransactionProgress.CARD_TAPPED);
        PROGRESS_BY_STATUS.put(IngenicoRbaWrapperStatus.EXTERNAL_APPLICATION_SELECTION_COMPLETED, ECLTransactionProgress.APPLICATION_SELECTION_COMPLETED);
        PROGRESS_BY_STATUS.put(IngenicoRbaWrapperStatus.KEYS_UPDATE_STARTED, ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED);
        PROGRESS_BY_STATUS.put(IngenicoRbaWrapperStatus.KEYS_UPDATE_COMPLETED, ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED);
        PROGRESS_BY_STATUS.put(IngenicoRbaWrapperStatus.KEYS_UPDATE_ABORTED, ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
        PROGRESS_BY_STATUS.put(IngenicoRbaWrapperStatus.FENTERIO_UPDATE_COMPLETED, ECLTransactionProgress.DEVICE_UPDATE_COMPLETED);
        PROGRESS_BY_STATUS.put(IngenicoRbaWrapperStatus.FENTERIO_UPDATE_FAILED, ECLTransactionProgress.DEVICE_UPDATE_ABORTED);

        // Every other status has a progress of the same name, except the configuration checker's
        // two, which have none and stay unmapped.
        for (IngenicoRbaWrapperStatus status : IngenicoRbaWrapperStatus.values()) {
            if (PROGRESS_BY_STATUS.containsKey(status)) {
                continue;
            }
            try {
                PROGRESS_BY_STATUS.put(status, ECLTransactionProgress.valueOf(status.name()));
            } catch (IllegalArgumentException noProgressOfThatName) {
                // no commerce counterpart
            }
        }
    }

    /**
     * Null, and a status without a commerce counterpart, give null.
     */
    static ECLTransactionProgress convert(IngenicoRbaWrapperStatus status) {
        if (status == null) {
            return null;
        }

        return PROGRESS_BY_STATUS.get(status);
    }
}
