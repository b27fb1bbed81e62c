package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.InputStream;
import java.util.List;

/**
 * The listener that is called after completion of bridge maintenance system retrievals.
 */

@SupportedSince(Version = "5.5.0")
public interface BridgeMaintenanceSystemRetrievalListener {

    /**
     * This method is called if uuid retrieval succeeded.
     *
     * @param uuid        UUID of the bridge that was registered
     * @param nextAction  The listener to call next to continue processing if more bms tasks
     *                    need to be executed.Note that it is important that a call is made to
     *                    this listener now that the bmsGetDataResponse has been processed.
     */
    void bridgeMaintenanceSystemGetUuidRetrievalDidSucceed(String uuid, ECLAccountValidationListener nextAction);

    /**
     * This method is called if get actions retrieval succeeded
     *
     * @param actions  List of bms actions associated with the bridge
     */
    void bridgeMaintenanceSystemGetActionsRetrievalDidSucceed(List<BridgeMaintenanceSystemAction> actions);

    /**
     * This method is called if get file retrieval succeeded
     *
     * @param action  The bms act that is to be performed
     * @param file    The file data of the action
     */
    void bridgeMaintenanceSystemGetFileRetrievalDidSucceed(BridgeMaintenanceSystemAction action, InputStream file);

    /**
     * This method is called if get action result retrieval succeeded
     *
     */
    void bridgeMaintenanceSystemActionResultRetrievalDidSucceed();

    /**
     * This method is called if uuid retrieval failed.
     *
     * @param error        the reason the uuid retrieval failed
     * @param nextAction   The listener to call when the error is accepted by the application.
     */
    void bridgeMaintenanceSystemGetUuidRetrievalDidFail(ECCError error, ECLAccountValidationListener nextAction);

    /**
     * This method is called if get actions retrieval failed
     *
     * @param error        the reason the get actions retrieval failed
     */
    void bridgeMaintenanceSystemGetActionsRetrievalDidFail(ECCError error);

    /**
     * This method is called if get file retrieval failed
     *
     * @param action  The bms act that failed during file retrieval
     * @param error        the reason the get file retrieval failed
     */
    void bridgeMaintenanceSystemGetFileRetrievalDidFail(BridgeMaintenanceSystemAction action, ECCError error);

    /**
     * This method is called if get action result retrieval failed
     *
     * @param error        the reason the get action result retrieval failed
     */
    void bridgeMaintenanceSystemActionResultRetrievalDidFail(ECCError error);
}
