package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * The type of credential on file to request when processing a financial transaction.
 */
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
public enum ECLCredentialOnFileType {
    /**
     * The type of transaction is not to be associated with a credential on file.
     */
    NONE("none"),

    /**
     * The type of transaction is to be associated with a recurring credential on file.
     */
    RECURRING("recurring"),

    /**
     * The type of transaction is to be associated with a subscription credential on file.
     */
    SUBSCRIPTION("subscription"),

    /**
     * The type of transaction is to be associated with an unscheduled credential on file.
     */
    UNSCHEDULED("unscheduled");

    /**
     * Lower-case form returned by toString; name() still gives the upper-case constant.
     */
    private final String stringPresentation;

    ECLCredentialOnFileType(String stringPresentation) {
        this.stringPresentation = stringPresentation;
    }

    /**
     * Because toString differs from name(), valueOf(toString()) fails: valueOf("recurring") throws
     * IllegalArgumentException.
     */
    @Override
    public String toString() {
        return stringPresentation;
    }
}
