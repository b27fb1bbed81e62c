/*
 * Connects native callers to a gateway supplied by the client. Each public entry point receives
 * JSON text and a native callback pointer, rebuilds the Java objects, calls the gateway, and later
 * sends the gateway's answer back through a native method using that pointer. Pending transactions
 * and negations are kept in maps keyed by the transaction object. Searches and pings are kept as
 * per-request callback objects in lists. Removing an entry marks a request as answered, so every
 * reply path removes first and the error paths check removal before replying, which keeps one
 * request from getting two answers. cleanup fails every request that is still pending.
 */
package com.fenterio.commerce.saf;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLGatewayAdapterInterface;
import com.fenterio.commerce.ECLGatewayNegateCallback;
import com.fenterio.commerce.ECLGatewayPingCallback;
import com.fenterio.commerce.ECLGatewaySearchCallback;
import com.fenterio.commerce.ECLGatewayTransactionCallback;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionSearchResult;
import com.fenterio.spp.hostmodule.api.JsonUtility;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.RequestTransaction;
import com.fenterio.spp.hostmodule.api.RequestTransactionDeserialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

class JniGatewayAdapter implements ECLGatewayTransactionCallback, ECLGatewayNegateCallback {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(JniGatewayAdapter.class);

    // Gateway given by Java client.  All Java calls over JNI are routed to this Gateway implementation/proxy.
    private final ECLGatewayAdapterInterface gateway;

    //  Callback pointers given from C++.
    private final Map<ECLTransactionInterface, Long> transactionCallbackMap;
    /**
     * Pending negations, keyed by transaction, with the same removal rule as the transaction map;
     * a later request with an equal key replaces the earlier pointer under HashMap semantics.
     */
    private final Map<ECLTransactionInterface, Long> negateCallbackMap;
    /**
     * Search requests not yet answered; each SearchCallback removes itself when it reports.
     */
    private final List<SearchCallback> searchCallbackList;
    /**
     * Ping requests not yet answered; each PingCallback removes itself in pingDone.
     */
    private final List<PingCallback> pingCallbackList;

    JniGatewayAdapter(ECLGatewayAdapterInterface gatewayParam) {
        super();
        this.gateway = gatewayParam;
        this.transactionCallbackMap = new HashMap<>();
        this.negateCallbackMap = new HashMap<>();
        this.searchCallbackList = new ArrayList<>();
        this.pingCallbackList = new ArrayList<>();
    }

    // should only be used during finalize
    protected void cleanup() {
        // The list is copied and cleared before callbacks run, because searchFailed removes the
        // callback from the live list and would otherwise change it during the loop.
        final List<SearchCallback> searchCopy = new ArrayList<>(searchCallbackList);
        searchCallbackList.clear();

        for (SearchCallback searchCallback : searchCopy) {
            searchCallback.searchFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        }

        final List<PingCallback> pingCopy = new ArrayList<>(pingCallbackList);
        pingCallbackList.clear();

        // Pending pings are reported as unsuccessful rather than cancelled, since the ping
        // callback only carries a boolean.
        for (PingCallback pingCallback : pingCopy) {
            pingCallback.pingDone(false);
        }

        Map<ECLTransactionInterface, Long> copy;

        // The map is cleared first, so a late transactionDone from the gateway finds no entry and
        // only logs, instead of answering a pointer that has already been failed here.
        copy = new HashMap<>(transactionCallbackMap);
        transactionCallbackMap.clear();

        // The pointer-based private overload is used because the map entries are already gone.
        for (Long cppCallbackPointer : copy.values()) {
            transactionFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        }

        copy = new HashMap<>(negateCallbackMap);
        negateCallbackMap.clear();

        for (Long cppCallbackPointer : copy.values()) {
            negateFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        }
    }

    /**
     * Runs cleanup when the adapter is finalized, so native callers still waiting get an
     * ECLTransactionCanceled answer; super.finalize runs in finally even if cleanup throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            logger.debug("JniGatewayAdapter.finalize - calling cleanup()");
            cleanup();
            logger.debug("JniGatewayAdapter.finalize - cleanup() finished");
        } finally {
            super.finalize();
        }
    }

    /**
     * Passes the call to the gateway implementation provided by the client.
     *
     * @param jsonRequestTransaction Transaction to process.
     * @param cppCallbackPointer     On completion, the gateway implementation will return its response via a call to transactionDone_ or transactionFailed_ using this pointer.
     */
    public void processTransaction(String jsonRequestTransaction, long cppCallbackPointer) {
        // Every path through this method ends in exactly one native answer for cppCallbackPointer:
        // success through the gateway, or a failure from one of the branches below.
        try {
            final RequestTransaction requestTransaction = JniDeserialization.deserializeRequestTransaction(jsonRequestTransaction);
            final ECLTransactionInterface transaction = requestTransaction.getTransaction();
            final ECLTenderInterface tender = requestTransaction.getTender();

            if (transaction != null && tender != null) {
                // The pointer is registered before the gateway call because the gateway may answer
                // synchronously through transactionDone, which looks the pointer up and removes
                // it; registering afterwards would leave that answer with no callback.
                transactionCallbackMap.put(transaction, cppCallbackPointer);
                try {
                    gateway.processTransaction(transaction, tender, requestTransaction.getEclCardReaderAttributes(), this);
                } catch (RuntimeException exception) {
                    // Only answered here if the gateway has not already answered.
                    if (transactionCallbackMap.remove(transaction) != null) {
                        // A non-null remove means the gateway threw before answering, so the
                        // failure is sent here; a null remove means it already replied and a
                        // second answer is skipped.
                        transactionFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
                    }
                }
            } else {
                // JSON could be parsed but Transaction and/or Tender are missing.
                transactionFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
            }
        } catch (JniDeserializationException exception) {
            // The code from the failed deserialization, for example the holder's resultCode, is
            // sent to native instead of a generic one.
            transactionFailed(cppCallbackPointer, new ECLCommerceError(exception.getCode()));
        } catch (Exception exception) {  // catch broadly so that we are guaranteed a transactionFailed call in C++
            // Any other exception, including one from a getter, still produces a failure reply
            // carrying ECLJniJsonUnableToParse.
            transactionFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
        }
    }

    /**
     * Passes the call to the gateway implementation provided by the client.
     *
     * @param jsonSearchResult       Search result of the transaction to negate.
     * @param jsonRequestTransaction Transaction to negate.
     * @param cppCallbackPointer     On completion, the gateway implementation will return its response via a call to negateDone_ or negateFailed_ using this pointer.
     */
    public void negateTransaction(String jsonSearchResult, String jsonRequestTransaction, long cppCallbackPointer) {
        try {
            // Either deserialization can throw, and the catch below turns the exception's code
            // into negateFailed for the pointer.
            final RequestTransaction requestTransaction = JniDeserialization.deserializeRequestTransaction(jsonRequestTransaction);
            final ECLTransactionSearchResult searchResult = JniDeserialization.deserializeSearchResult(jsonSearchResult);

            final ECLTransactionInterface transaction = requestTransaction.getTransaction();
            final ECLTenderInterface tender = requestTransaction.getTender();

            if (searchResult != null && transaction != null && tender != null) {
                // Registered before the gateway call for the same reason as in processTransaction:
                // negateDone or negateFailed may arrive synchronously and must find the pointer.
                negateCallbackMap.put(transaction, cppCallbackPointer);
                try {
                    gateway.negateTransaction(searchResult, transaction, tender, this);
                } catch (RuntimeException exception) {
                    // Replies only if the entry is still present, meaning the gateway has not
                    // answered yet.
                    if (negateCallbackMap.remove(transaction) != null) {
                        negateFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
                    }
                }
            } else {
                // Failure replies from this method go through the private overload, which always
                // reports NegateType.VOID as the negate type.
                negateFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
            }
        } catch (JniDeserializationException exception) {
            negateFailed(cppCallbackPointer, new ECLCommerceError(exception.getCode()));
        } catch (Exception exception) {  // catch broadly so that we are guaranteed a negateFailed call in C++
            negateFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
        }
    }

    /**
     * Passes the call to the gateway implementation provided by the client.
     *
     * @param jsonRequestTransaction Transaction to search.
     * @param cppCallbackPointer     On completion, the gateway implementation will return its response via a call to searchDone_ or searchFailed_ using this pointer.
     */
    public void search(String jsonRequestTransaction, long cppCallbackPointer) {
        try {
            final RequestTransaction requestTransaction = JniDeserialization.deserializeRequestTransaction(jsonRequestTransaction);

            final ECLTransactionInterface transaction = requestTransaction.getTransaction();
            final ECLTenderInterface tender = requestTransaction.getTender();
            final ECLCardReaderAttributes readerAttributes = requestTransaction.getEclCardReaderAttributes();

            // JSON could be parsed but Transaction and/or Tender are missing
            if (transaction != null && tender != null) {
                // A fresh callback object is made for each search, so its identity in the list
                // stands for this request; SearchCallback does not override equals, so contains
                // and remove compare references.
                SearchCallback searchCallback = new SearchCallback(cppCallbackPointer);
                searchCallbackList.add(searchCallback);
                try {
                    gateway.search(transaction, tender, readerAttributes, searchCallback);
                } catch (RuntimeException exception) {
                    // The callback is still listed only if the gateway never answered; its
                    // searchFailed removes it and clears the pointer before replying.
                    if (searchCallbackList.contains(searchCallback)) {
                        searchCallback.searchFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
                    }
                }
            } else {
                // Missing transaction or tender means there is no callback object yet, so the
                // failure goes straight through the pointer-based helper.
                searchFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
            }
        } catch (JniDeserializationException exception) {
            searchFailed(cppCallbackPointer, new ECLCommerceError(exception.getCode()));
        } catch (Exception exception) {  // catch broadly so that we are guaranteed a searchFailed call in C++
            searchFailed(cppCallbackPointer, new ECLCommerceError(ECLCommerceError.Codes.ECLJniJsonUnableToParse));
        }
    }

    /**
     * Passes the call to the gateway implementation provided by the client.
     *
     * @param cppCallbackPointer     On completion, the gateway implementation will return its response via a call to pingDone using this pointer.
     */
    public void ping(long cppCallbackPointer) {
        // No JSON is read here, so there is no failure branch; the callback stays listed until the
        // gateway calls pingDone or cleanup fails it.
        PingCallback pingCallback = new PingCallback(cppCallbackPointer);
        pingCallbackList.add(pingCallback);
        gateway.ping(pingCallback);
    }

    /**
     * Passes the call to the gateway implementation provided by the client.
     *
     * @param jsonRequestTransaction Transaction to check.
     */
    public boolean canAuthorize(String jsonRequestTransaction) {
        // Uses the deserializer directly and reads only builtObject, so a parse failure and a
        // missing transaction both give false without an error code.
        OperationResultHolder<RequestTransaction> holder = RequestTransactionDeserialization.deserialize(jsonRequestTransaction);

        if (holder.builtObject != null) {
            RequestTransaction requestTransaction = holder.builtObject;

            final ECLTransactionInterface transaction = requestTransaction.getTransaction();
            final ECLTenderInterface tender = requestTransaction.getTender();

            // tender is passed even when null; only a missing transaction skips the gateway.
            if (transaction != null) {
                return gateway.canAuthorize(transaction, tender);
            }
        }
        return false;
    }

    /**
     * Owns one ping's native pointer and hands it out once.
     */
    private class PingCallback implements ECLGatewayPingCallback {
        private long cppCallbackPointer;

        PingCallback(long cppCallbackPointer) {
            super();
            this.cppCallbackPointer = cppCallbackPointer;
        }

        /**
         * Returns the stored pointer and sets the field to 0, so a repeated pingDone passes 0
         * instead of the original pointer.
         */
        private long zeroPointer() {
            final long copyPointer = cppCallbackPointer;
            cppCallbackPointer = 0;
            return copyPointer;
        }

        public void pingDone(boolean succeeded) {
            // Removing from the list first tells cleanup and later checks that this ping has been
            // answered.
            removePingCallback(this);
            JniGatewayAdapter.this.pingDone(zeroPointer(), succeeded);
        }
    }


    /**
     * Owns one search's native pointer; its presence in searchCallbackList marks the search as
     * unanswered.
     */
    private class SearchCallback implements ECLGatewaySearchCallback {
        private long cppCallbackPointer;

        SearchCallback(long cppCallbackPointer) {
            super();
            this.cppCallbackPointer = cppCallbackPointer;
        }

        /**
         * Hands out the pointer once; any later call on this callback forwards 0.
         */
        private long zeroPointer() {
            final long copyPointer = cppCallbackPointer;
            cppCallbackPointer = 0;
            return copyPointer;
        }

        /**
         * Serializes the result to JSON and sends it to native through the outer adapter's
         * searchDone.
         */
        public void searchDone(ECLTransactionSearchResult result) {
            removeSearchCallback(this);
            JniGatewayAdapter.this.searchDone(zeroPointer(), result);
        }

        /**
         * Also used by processing and cleanup paths in the adapter to fail a search, not only by
         * the gateway.
         */
        public void searchFailed(ECCError error) {
            removeSearchCallback(this);
            JniGatewayAdapter.this.searchFailed(zeroPointer(), error);
        }
    }

    /**
     * Error objects are sent to native as wrapped JSON from JsonUtility.
     */
    private void transactionFailed(long cppCallbackPointer, ECCError error) {
        String errorString = JsonUtility.toJsonWrapped(error);
        transactionFailed_(cppCallbackPointer, errorString);
    }

    /**
     * Reports NegateType.VOID's ordinal for every failure sent through this overload, whichever
     * negate type was intended.
     */
    private void negateFailed(long cppCallbackPointer, ECCError error) {
        String errorString = JsonUtility.toJsonWrapped(error);
        negateFailed_(cppCallbackPointer, errorString, NegateType.VOID.ordinal());
    }

    private void removeSearchCallback(SearchCallback searchCallback) {
        searchCallbackList.remove(searchCallback);
    }

    private void removePingCallback(PingCallback pingCallback) {
        pingCallbackList.remove(pingCallback);
    }

    /**
     * Sends the wrapped JSON of the search result to native with the pointer.
     */
    private void searchDone(long cppCallbackPointer, ECLTransactionSearchResult result) {
        String resultString = JsonUtility.toJsonWrapped(result);
        searchDone_(cppCallbackPointer, resultString);
    }

    private void searchFailed(long cppCallbackPointer, ECCError error) {
        String errorString = JsonUtility.toJsonWrapped(error);
        searchFailed_(cppCallbackPointer, errorString);
    }

    /**
     * Forwards the flag unchanged; no JSON is involved for pings.
     */
    private void pingDone(long cppCallbackPointer, boolean succeeded) {
        pingDone_(cppCallbackPointer, succeeded);
    }

    /**
     * Gateway callback; remove both finds the pointer and marks the negation answered, so a second
     * negateDone for the same transaction only logs.
     */
    public void negateDone(ECLTransactionInterface transaction, ECLTransactionOutcome outcome, NegateType negateType) {
        Long callbackPointer = negateCallbackMap.remove(transaction);
        if (callbackPointer != null) {
            String outcomeString = JsonUtility.toJsonWrapped(outcome);
            // The negate type reaches native as its enum ordinal, so its order must match what the
            // native side expects.
            negateDone_(callbackPointer, outcomeString, negateType.ordinal());
        } else {
            logger.error("negateDone - no callback");
        }
    }

    /**
     * Gateway failure callback; it looks up the pointer by transaction and then delegates to the
     * pointer-based overload.
     */
    public void negateFailed(ECLTransactionInterface transaction, ECCError error) {
        Long callbackPointer = negateCallbackMap.remove(transaction);
        if (callbackPointer != null) {
            negateFailed(callbackPointer, error);
        } else {
            logger.error("negateFailed - no callback");
        }
    }

    /**
     * Gateway success callback; a missing entry means the transaction was already answered, failed
     * by cleanup or never registered, and only an error is logged.
     */
    public void transactionDone(ECLTransactionInterface transaction, ECLTransactionOutcome outcome) {
        Long callbacks = transactionCallbackMap.remove(transaction);

        if (callbacks != null){
            String outcomeString = JsonUtility.toJsonWrapped(outcome);
            transactionDone_(callbacks, outcomeString);
        } else {
            logger.error("transactionDone - no available native callback for transaction");
        }
    }

    /**
     * Same lookup as transactionDone, but sends the error JSON through transactionFailed_.
     */
    public void transactionFailed(ECLTransactionInterface transaction, ECCError error) {
        Long callbacks = transactionCallbackMap.remove(transaction);

        if (callbacks != null) {
            String errorString = JsonUtility.toJsonWrapped(error);
            transactionFailed_(callbacks, errorString);
        } else {
            logger.error("transactionFailed - no available native callback for transaction");
        }
    }

    /**
     * Native counterparts that receive the pointer given with the original request, along with
     * JSON text or a flag.
     */
    private native void transactionDone_(long cppCallbackPointer, String outcomeString);
    private native void transactionFailed_(long cppCallbackPointer, String errorString);
    private native void negateDone_(long cppCallbackPointer, String outcomeString, int negateType);
    private native void negateFailed_(long cppCallbackPointer, String errorString, int negateType);
    private native void searchDone_(long cppCallbackPointer, String resultString);
    private native void searchFailed_(long cppCallbackPointer, String errorString);
    private native void pingDone_(long cppCallbackPointer, boolean succeeded);
}
