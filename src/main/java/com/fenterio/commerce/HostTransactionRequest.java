/*
 * Abstract base for requests sent to a payment host over the transport. It defaults the relative
 * path, HTTP headers and transaction amount to null, and ignores the offline flag. Each subclass
 * must supply the currency code.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.util.List;

public abstract class HostTransactionRequest extends TransportRequest {

    public HostTransactionRequest(int timeoutInSeconds, String contentType) {
        super(timeoutInSeconds, contentType);
    }

    /**
     * Copy constructor; copying is delegated entirely to TransportRequest.
     */
    public HostTransactionRequest(HostTransactionRequest copy) {
        super(copy);
    }

    public String getRelativeUrlPathForTransport() {
        return null;
    }

    public List<Transport.HttpHeader> getHttpHeaders() {
        return null;
    }

    abstract ECLCurrencyCode getCurrencyCode();

    Long getTransactionAmount() {
        return null;
    }

    public void setWasOfflineTransaction(boolean wasOffline) {}
}
