/*
 * Turns JSON strings received from native code into Java objects, or throws
 * JniDeserializationException with an error code when that fails. The request-transaction and
 * search-result readers get a holder back from their deserializer, return its builtObject when
 * present and otherwise pass the holder's resultCode on in the exception. The outcome and error
 * readers use the generic deserializer, which signals failure by returning null; that case always
 * maps to ECLJniJsonUnableToParse. A successful call never returns null, so callers only need to
 * handle the exception.
 */
package com.fenterio.commerce.saf;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionSearchResult;
import com.fenterio.spp.hostmodule.api.ECLTransactionSearchResultDeserialization;
import com.fenterio.spp.hostmodule.api.JsonGenericDeserialization;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.RequestTransaction;
import com.fenterio.spp.hostmodule.api.RequestTransactionDeserialization;

/**
 * Shared deserialization for parameters coming into JNI as JSON Strings.
 */
class JniDeserialization {
    /**
     * A null builtObject is the only failure signal checked here, and the holder's resultCode
     * becomes the exception code.
     */
    static RequestTransaction deserializeRequestTransaction(String jsonRequestTransaction) throws JniDeserializationException {
        OperationResultHolder<RequestTransaction> holder = RequestTransactionDeserialization.deserialize(jsonRequestTransaction);

        if (holder.builtObject != null) {
            return holder.builtObject;
        } else {
            throw new JniDeserializationException(holder.resultCode);
        }
    }

    static ECLTransactionSearchResult deserializeSearchResult(String jsonSearchResult) throws JniDeserializationException {
        OperationResultHolder<ECLTransactionSearchResult> holder = ECLTransactionSearchResultDeserialization.deserialize(jsonSearchResult);

        if (holder.builtObject != null) {
            return holder.builtObject;
        } else {
            throw new JniDeserializationException(holder.resultCode);
        }
    }

    /**
     * Unlike the holder-based readers, the generic deserializer gives no reason for a failure, so
     * every failure gets the same fixed code.
     */
    static ECLTransactionOutcome deserializeTransactionOutcome(String jsonTransactionOutcome) throws JniDeserializationException {
        ECLTransactionOutcome outcome = JsonGenericDeserialization.deserialize(ECLTransactionOutcome.class, jsonTransactionOutcome);

        if (outcome != null) {
            return outcome;
        } else {
            throw new JniDeserializationException(ECLCommerceError.Codes.ECLJniJsonUnableToParse);
        }
    }

    static ECCError deserializeEccError(String jsonEccError) throws JniDeserializationException {
        ECCError eccError = JsonGenericDeserialization.deserialize(ECCError.class, jsonEccError);

        if (eccError != null) {
            return eccError;
        } else {
            throw new JniDeserializationException(ECLCommerceError.Codes.ECLJniJsonUnableToParse);
        }
    }
}
