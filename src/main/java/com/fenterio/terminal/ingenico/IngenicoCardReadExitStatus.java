/*
 * Decodes the short exit status of a card read, digits and letters alike, into enum constants
 * through a map filled at class load, returning UNKNOWN for any code not listed.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoCardReadExitStatus {
    UNKNOWN("-1"),
    SUCCESS("0"),
    BAD_READ("1"),
    CANCELLED_ON_DEVICE ("2"),
    BUTTON_PRESSED("3"),
    CARD_FLOOR_LIMIT_EXCEEDED("4"),
    CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED("5"),
    INVALID_PROMPT("6"),
    ENCRYPTION_FAILED("7"),
    BAD_KEY_CARD("8"),
    CARD_DECLINED("9"),
    AMOUNT_NOT_SET("A"),
    CONTACTLESS_CARD_COLLISION("C"),
    INTERFACE_SWITCH_REQUESTED("I"),
    MSD_CONTACTLESS_NOT_SUPPORTED("M"),
    NO_AID_MATCH("N"),
    /**
     * At least one of the card readers has been disabled.
     */
    AT_LEAST_ONE_READER_DISABLED("R"),
    SUCCESS_AXIUM("Z");

    private String id;
    /**
     * Keys are case-sensitive: "A" is AMOUNT_NOT_SET, while "a" is not a key and resolves to
     * UNKNOWN.
     */
    private static final Map<String, IngenicoCardReadExitStatus> exitStatusById = new HashMap<String, IngenicoCardReadExitStatus>();

    static {
        for (IngenicoCardReadExitStatus exitStatus : EnumSet.allOf(IngenicoCardReadExitStatus.class)) {
            exitStatusById.put(exitStatus.getId(), exitStatus);
        }
    }

    IngenicoCardReadExitStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Null or unlisted ids such as "3a" or "B" return UNKNOWN instead of null.
     */
    public static IngenicoCardReadExitStatus getExitStatusById(String id) {
        if (exitStatusById.containsKey(id)) {
            return exitStatusById.get(id);
        }
        return UNKNOWN;
    }
}
