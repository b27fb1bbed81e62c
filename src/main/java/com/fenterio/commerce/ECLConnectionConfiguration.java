/*
 * Holds the process-wide connection criteria in one shared instance returned by getInstance().
 * setConnectionCriteria validates a new ECLConnectionCriteria and turns any validation error into
 * an ECLCommerceException. A null argument restores the builder defaults, so the stored criteria
 * are never null.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionCriteriaValidationError;
import com.fenterio.commerce.datatype.ECLConnectionParameter;

import java.util.Map;

public class ECLConnectionConfiguration {

    /**
     * Package-private, so only classes in this package can create instances besides INSTANCE.
     */
    ECLConnectionConfiguration() {
    }

    public static ECLConnectionConfiguration getInstance() {
        return INSTANCE;
    }

    public ECLConnectionCriteria getConnectionCriteria() {
        return connectionCriteria;
    }

    /**
     * On a validation error the exception is thrown before assignment, so the previous criteria
     * stay in place.
     */
    public void setConnectionCriteria(final ECLConnectionCriteria connectionCriteria) throws ECLCommerceException {
        if (connectionCriteria == null) {
            this.connectionCriteria = new ECLConnectionCriteria.Builder().build();
            return;
        }
        final ECLConnectionCriteriaValidationError error = connectionCriteria.validate();
        if (error != null) {
            throw new ECLCommerceException(toErrorCode(error));
        }
        this.connectionCriteria = connectionCriteria;
    }

    /**
     * The receiver is the stored criteria, which the initializer and the setter never leave null.
     */
    public boolean isSameCriteria(final ECLConnectionCriteria criteria) {
        return this.connectionCriteria.equals(criteria);
    }

    public void updateIpConnectionToSecured(final Map<ECLConnectionParameter, String> criteriaParameters) {
        if (connectionCriteria != null) {
            connectionCriteria.updateIpConnectionToSecured(criteriaParameters);
        }
    }

    /**
     * Maps each listed validation error to its matching error code; any other value falls back to
     * ECLConnectionCriteriaInvalid.
     */
    private ECLCommerceError.Codes toErrorCode(ECLConnectionCriteriaValidationError lastError) {
        switch (lastError) {
            case EmptyDeviceProviderTypes:
                return ECLCommerceError.Codes.ECLConnectionCriteriaEmptyDeviceProviderTypes;
            case EmptyConnectionTypes:
                return ECLCommerceError.Codes.ECLConnectionCriteriaEmptyConnectionTypes;
            case EmptyDeviceTypes:
                return ECLCommerceError.Codes.ECLConnectionCriteriaEmptyDeviceTypes;
            case InvalidConnectionTypesForProviderTypes:
                return ECLCommerceError.Codes.ECLConnectionCriteriaInvalidConnectionTypesForProviderTypes;
            case InvalidDeviceTypesForProviderTypes:
                return ECLCommerceError.Codes.ECLConnectionCriteriaInvalidDeviceTypesForProviderTypes;
            case InvalidInetAddress:
                return ECLCommerceError.Codes.ECLConnectionCriteriaInvalidInetAddress;
            default:
                return ECLCommerceError.Codes.ECLConnectionCriteriaInvalid;
        }
    }

    /**
     * Starts as default-built criteria, so the getter and isSameCriteria work before any setter
     * call.
     */
    private ECLConnectionCriteria connectionCriteria = new ECLConnectionCriteria.Builder().build();

    private static final ECLConnectionConfiguration INSTANCE = new ECLConnectionConfiguration();

}
