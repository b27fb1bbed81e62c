package com.fenterio.commerce.cpi;

import com.fenterio.commerce.ECLGeneralOperationWithReturnPayloadListener;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * ECLCpiConnectorInterface is the core commerce interface used for interacting with devices using the CPI API.
 */
@CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
public interface ECLCpiConnectorInterface {

    /**
     * Initializes the ECLCpiConnectorInterface with an assigned ECLCpiOperationListener.
     * It is mandatory to call this to setup your object implementing the ECLOperationListener.
     * Call prior to calling register, sendHeartBeat, establishConnection and sendTransactionResult.
     *
     * @param listener implements interface ECLCpiOperationListener
     */
    void initialize(ECLCpiOperationListener listener);

    /**
     * Registers the CPI system enabled terminal and allows the perform the pairing
     * mechanics with the Commerce Service.
     *
     * See {@link ECLCpiDeviceRegistrationResult ECLCpiDeviceRegistrationResult }
     */
    void register(ECLGeneralOperationWithReturnPayloadListener<ECLCpiDeviceRegistrationResult> listener);

    /**
     * Removes registration for the given CPI system enabled terminal.
     */
    void deregister(String registrationToken,
        String information,
        ECLGeneralOperationWithReturnPayloadListener<ECLCpiDeviceDeregisterResult> listener);

    /**
     * Checks the paired status of a previously paired device and returns an enumeration with the paired status
     * See {@link ECLCpiPairedStatus ECLCpiPairedStatus }
     */
    void checkPairedStatus(final String deviceTokenHash,
        ECLGeneralOperationWithReturnPayloadListener<ECLCpiDevicePairedStatusResult> listener);


    /**
     * Sends a "Heartbeat" message to identify that the connection is still alive
     */
    void sendHeartBeat(final String deviceId, ECLGeneralOperationWithReturnPayloadListener<String> listener);


    /**
     * Establish or Re-establish a connection to the server
     */
    void establishConnection(final String registrationToken,
        ECLGeneralOperationWithReturnPayloadListener<ECLCpiDeviceEstablishConnectionResult> listener);


    /**
     * Send the transaction result back to the server
     */
    void sendTransactionResult(final String transactionResult, ECLGeneralOperationWithReturnPayloadListener<String> listener);


    /**
     * Takes no listener, unlike every other operation here, so the outcome of shutdown is not
     * reported through a callback.
     */
    void shutdown();
}
