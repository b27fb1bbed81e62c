package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionParameter;

/**
 * One action the bridge maintenance system has pending for a bridge (card reader): a file to
 * fetch and install, identified by its action id, which the result is reported under. An action
 * that names a connection parameter is meant for this POS instead of the card reader: it carries
 * the parameter's value itself, or a file whose saved path becomes the value.
 */
public class BridgeMaintenanceSystemAction {
    private final String actionId;
    private final String fileName;
    private final ECLConnectionParameter connectionParameter;
    private final String value;

    public BridgeMaintenanceSystemAction(String actionId, String fileName, ECLConnectionParameter connectionParameter, String value) {
        this.actionId = actionId;
        this.fileName = fileName;
        this.connectionParameter = connectionParameter;
        this.value = value;
    }

    public String getActionId() {
        return actionId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * @return the POS connection parameter this action sets, or null for a card reader file
     */
    public ECLConnectionParameter getConnectionParameter() {
        return connectionParameter;
    }

    /**
     * @return the parameter value carried by the action, or null when it comes as a file
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "BridgeMaintenanceSystemAction{actionId=" + actionId + ", fileName=" + fileName
                + ", connectionParameter=" + connectionParameter + "}";
    }
}
