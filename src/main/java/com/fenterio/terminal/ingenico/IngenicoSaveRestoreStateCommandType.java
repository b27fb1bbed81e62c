/*
 * Maps the single-letter protocol codes of the save/restore state command to constants. The lookup
 * uses a static map built once from every constant when the enum loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Command types of the RBA SaveRestoreState command, keyed by their protocol code.
 * @hide
 */
public enum IngenicoSaveRestoreStateCommandType {
    /**
     * UNSET's null code becomes a HashMap null key, so looking up null returns UNSET, while
     * looking up an empty string returns UNKNOWN.
     */
    UNSET(null),
    UNKNOWN(""),
    CLEAR("C"),
    SAVE("S"),
    RESTORE("R");

    private static final Map<String, IngenicoSaveRestoreStateCommandType> commandTypesById;
    static
    {
        commandTypesById = new HashMap<String, IngenicoSaveRestoreStateCommandType>();
        for (IngenicoSaveRestoreStateCommandType commandType : EnumSet.allOf(IngenicoSaveRestoreStateCommandType.class))
            commandTypesById.put(commandType.getId(), commandType);
    }

    private String code;

    IngenicoSaveRestoreStateCommandType(String id)
    {
        this.code = id;
    }

    public String getId()
    {
        return code;
    }

    /**
     * Any other id, for example "X", falls back to UNKNOWN rather than null.
     */
    public static IngenicoSaveRestoreStateCommandType getCommandTypeById(String id)
    {
        if(commandTypesById.containsKey(id))
        {
            return commandTypesById.get(id);
        }
        else
        {
            return UNKNOWN;
        }
    }
}
