/*
 * Wraps an account information retrieval listener so that each of its three callbacks is posted to
 * a dispatcher rather than called directly. Account wraps the caller's listener this way before
 * retrieval, so success, cached success and failure all reach that listener through
 * callbackQueue.postRunnable.
 */
package com.fenterio.commerce;

class AccountInformationRetrievalListenerDispatcher implements ECLAccountInformationRetrievalListener
{
    private ECLDispatcher                          callbackQueue;
    private ECLAccountInformationRetrievalListener listener;

    protected AccountInformationRetrievalListenerDispatcher(ECLAccountInformationRetrievalListener theListener,ECLDispatcher theQueue)
    {
        listener            = theListener;
        callbackQueue       = theQueue;
    }

    @Override
    public void accountInformationRetrievalDidSucceed(ECLAccountInterface account,ECLAccountInformation accountInformation)
    {
        // The lambda captures account and accountInformation, so the wrapped listener receives
        // these values whenever the dispatcher runs it.
        callbackQueue.postRunnable(()->listener.accountInformationRetrievalDidSucceed(account,accountInformation));
    }

    @Override
    public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface account,ECLAccountInformation accountInformation)
    {
        callbackQueue.postRunnable(()->listener.accountInformationRetrievalDidSucceedFromCache(account,accountInformation));
    }

    @Override
    public void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError theError)
    {
        callbackQueue.postRunnable(()->listener.accountInformationRetrievalDidFail(account,theError));
    }
    /**
     * Compares by reference, so only the exact wrapped instance matches, not an equal one; null
     * matches only when the wrapped listener is null.
     */
    public boolean hasSameListener(ECLAccountInformationRetrievalListener compareListener)
    {
        return compareListener == listener;
    }
}
