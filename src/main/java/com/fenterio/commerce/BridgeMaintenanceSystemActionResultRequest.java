/*
 * Builds the XML body of an ActionResult request that tells the bridge maintenance system how an
 * action with a given ID ended on a given bridge. The response body is ignored, so the outcome is
 * read only from the error that the retrieval sending this request checks.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BridgeMaintenanceSystemActionResultRequest extends TransportRequest {

    private final static int timeoutSeconds = 30;
    protected TransportResponse response;

    public String OP;
    public String BridgeID;
    private String actionId;
    private String status;
    private ECLBmsActionResultType actionType;


    public BridgeMaintenanceSystemActionResultRequest(String uuid, String ActionID, ECLBmsActionResultType action) {
        super(timeoutSeconds, "application/xml");
        OP = "ActionResult";
        this.BridgeID = uuid;
        this.actionId = ActionID;
        this.actionType = action;

        // SUCCESS and INSTALLED map to status 0, and every other result type, including null, maps
        // to 40.
        if(actionType == ECLBmsActionResultType.SUCCESS || actionType == ECLBmsActionResultType.INSTALLED) {
            status = "0";
        }
        else {
            status = "40";
        }
    }

    /**
     * Copy constructor
     *
     * @param copy The BridgeMaintenanceSystemActionResultRequest to copy.
     */
    public BridgeMaintenanceSystemActionResultRequest(BridgeMaintenanceSystemActionResultRequest copy) {
        super(copy);
        OP = copy.OP;
        BridgeID = copy.BridgeID;
        actionId = copy.actionId;
        actionType = copy.actionType;
        status = copy.status;
    }

    @Override
    public byte[] getContent() {
        StringBuilder sb = new StringBuilder();
        // The Result element takes its text from the action type's actionStr, so actionType must
        // be non-null by the time content is built.
        sb.append("<BridgeRequest>")
                .append("<OP>").append(OP).append("</OP>")
                .append("<BridgeID>").append(BridgeID).append("</BridgeID>")
                .append("<ActionID>").append(actionId).append("</ActionID>")
                .append("<Result>").append(actionType.actionStr).append("</Result>")
                .append("<Status>").append(status).append("</Status>")
                .append("<TransferDate>").append(formatTransferDate()).append("</TransferDate>")
                .append("</BridgeRequest>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void parseResponse(InputStream response) throws IOException {

    }

    /* helper functions */

    private String formatTransferDate() {
        // A new formatter is made on each call, so the stamp is the time the content is built, in
        // the device's default time zone and with no zone marker.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return formatter.format(date);
    }
}
