/*
 * Sends one ActionResult request and turns each transport outcome into a single listener call:
 * success only when requestDone sees no error, failure in every other case.
 */
package com.fenterio.commerce;

public class BridgeMaintenanceSystemActionResultRetrieval extends TransportRetrieval<TransportRequest> {

    private BridgeMaintenanceSystemActionResultRequest request;
    private BridgeMaintenanceSystemRetrievalListener listener;

    public BridgeMaintenanceSystemActionResultRetrieval(BridgeMaintenanceSystemActionResultRequest requestParam, BridgeMaintenanceSystemRetrievalListener listenerParam) {
        request = requestParam;
        listener = listenerParam;
    }

    public void sendRequest(Transport transport) {
        try {
            // A false return or any exception while issuing is reported as
            // ECLMerchantRetrievalNotSent, so the listener hears of a failed send either way.
            if (!transport.issueRequest(request, this)) {
                listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
            }
        }
        catch(Exception e) {
            listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
        }
    }

    @Override
    public void requestDone(TransportRequest requestParam) {

        // A finished request still counts as a failure if the transport recorded an error on it,
        // and that error is passed on unchanged.
        if(requestParam.getError()!=null) {
            listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(requestParam.getError());
            return;
        }

        listener.bridgeMaintenanceSystemActionResultRetrievalDidSucceed();
    }

    @Override
    public void requestCancelled(TransportRequest requestParam) {
        // Cancellation is reported with the ECLTransactionCanceled code rather than a transport
        // error.
        listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError error) {
        listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(error);
    }


}
