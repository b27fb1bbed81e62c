/*
 * Translates the numeric-string encryption scheme codes into enum constants, from "0" up to "19",
 * through a lookup map built once at class load; unrecognised codes fall back to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoCardDataEncryptionType {
    UNKNOWN("-1"),
    NONE("0"),
    MAGTEK("1"),
    ONGUARD("2"),
    EPS("3"),
    VOLTAGE_TEP1("4"),
    VOLTAGE_TEP2("5"),
    VOLTAGE_TEP3("6"),
    MONETRA_CARDSHIELD("7"),
    MERCURY("8"),
    RSA_OAEP("9"),
    TRANSARMOR("10"),
    GENERIC_TDES_DUKPT("11"),
    S1("12"),
    ONGUARD_SDE("19");

    private String id;
    private static final Map<String, IngenicoCardDataEncryptionType> encryptionTypeById = new HashMap<String, IngenicoCardDataEncryptionType>();

    static {
        for (IngenicoCardDataEncryptionType type : EnumSet.allOf(IngenicoCardDataEncryptionType.class)) {
            encryptionTypeById.put(type.getId(), type);
        }
    }

    IngenicoCardDataEncryptionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Matching is on the exact string, so "010" or " 10" returns UNKNOWN rather than TRANSARMOR.
     */
    public static IngenicoCardDataEncryptionType getEncryptionTypeById(String id) {
        if (encryptionTypeById.containsKey(id)) {
            return encryptionTypeById.get(id);
        }
        return UNKNOWN;
    }
}
