package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * For model classes; this holds the result of an operation such as building a request or processing a response.
 * The result consists of an operation result code denoting success/failure and possibly the object derived from an operation.
 * @param <BuiltObject> the type of the object built from the operation, if any
 */
public class OperationResultHolder<BuiltObject> {

    /**
     * The result code of an operation; the content of this should be checked before attempting to use <code>builtObject</code>
     * <code>
     * if (ECLCommerceError.Codes.ECLNone != operationResultCode)
     * {
     * handle error or key field for message
     * return;
     * }
     * Some object = operationResultHolder.builtObject
     * </code>
     */
    public ECLCommerceError.Codes resultCode;        // value from ECLCommerceError.Codes


    /**
     * The object created from specified operation; may be null.
     * <p/>
     * The builtObject must be annotated with <code>@JsonSerialize(using=JsonUtility.JsonSerializationWrapperSerializer.class)</code>
     * so that when the builtObject is converted to Json (serialized), type information is written as well
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    public BuiltObject builtObject;

    /**
     * Both values are stored as given. The builders pass a null builtObject unless resultCode is
     * ECLNone, so check resultCode first. The annotation on builtObject wraps it with its class
     * names when written as JSON.
     */
    public OperationResultHolder(final ECLCommerceError.Codes operationResultCode, final BuiltObject builtObject) {
        this.resultCode = operationResultCode;
        this.builtObject = builtObject;
    }
}
