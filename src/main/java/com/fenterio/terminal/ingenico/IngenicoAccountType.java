/*
 * Maps the single-character account-type id from the device to a constant through a static lookup
 * built from every constant's id.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoAccountType {

    /**
     * UNSET stores a null key in the HashMap, so getAccountTypeById(null) returns UNSET, not
     * UNKNOWN.
     */
    UNSET(null),
    UNKNOWN(""),
    CHECKING("0"),
    SAVINGS("1");

    private final static Map<String, IngenicoAccountType> accountTypesById;

    static {
        accountTypesById = new HashMap<String, IngenicoAccountType>();
        for (IngenicoAccountType type : EnumSet.allOf(IngenicoAccountType.class)) {
            accountTypesById.put(type.getId(), type);
        }
    }

    private String id;

    private IngenicoAccountType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * "0" gives CHECKING, "1" gives SAVINGS, and the empty string or any other text such as "2"
     * gives UNKNOWN.
     */
    public static IngenicoAccountType getAccountTypeById(String id) {
        if (accountTypesById.containsKey(id)) {
            return accountTypesById.get(id);
        } else {
            return IngenicoAccountType.UNKNOWN;
        }
    }
}
