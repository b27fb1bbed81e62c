package com.fenterio.commerce;

/**
 * 
 * a way to listen for events on a commerce transport request
 * @param <Request> the type of request to observe
 *
 */
public interface ECCTransportReceiver<Request extends TransportRequest>
{
    /**
     * called to indicate that the request is finished
     * 
     * @param completedRequest - the completed request
     */
    void requestDone(Request completedRequest);
    /**
     * called to indicate that the request was cancelled
     * 
     * @param cancelledRequest - the cancelled request
     */
    void requestCancelled(Request cancelledRequest);
    /**
     * called to indicate that the request was not issued successfully
     * 
     * @param request - the request that was not issued
     * @param cause - the cause of it not being issued
     */
    void requestNotIssued(Request request, ECCError cause);
    
    /** 
     * Called to issue progress update for long running operations that don't have a predefined message / error code.
     * @param transactionProgress - Details with regards to the transaction progress.
     */
    void progress(ECLTransactionProgress transactionProgress);
}
