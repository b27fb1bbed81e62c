package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Command types of the EMVSetTagData command, which is sent in response to an EMVRequestEvent.
 *
 * Command Type   Operation
 *  ""             Unknown.
 *  "T"            Transmit the EMV tag data included in the command.
 *  "J"            Resume processing and skip the built-in screen.
 *  "R"            Resume processing and run the built-in screen.
 *  "G"            Clear suspend/resume list and resume processing.
 *  "C"            Cancel transaction.
 *  "A"            Request an AAC for the transaction.
 * @hide
 */
public enum IngenicoSetEmvTagDataCommandType {
    /**
     * UNSET has a null code and does not appear in the table above. getCommandTypeById(null)
     * returns it because HashMap accepts a null key.
     */
    UNSET(null),
    /**
     * UNKNOWN has the empty code, so an empty id and any unlisted id both resolve to UNKNOWN.
     */
    UNKNOWN(""),
    TAG_DATA_ONLY("T"),
    RESUME_AND_SKIP_BUILTIN_SCREEN("J"),
    RESUME_AND_RUN_BUILTIN_SCREEN("R"),
    CLEAR_SUSPEND_LIST_AND_RESUME("G"),
    CANCEL_TRANSACTION("C"),
    REQUEST_AAC_FOR_TRANSACTION("A");

    private static final Map<String, IngenicoSetEmvTagDataCommandType> commandTypesById;
    static
    {
        commandTypesById = new HashMap<String, IngenicoSetEmvTagDataCommandType>();
        for (IngenicoSetEmvTagDataCommandType commandType : EnumSet.allOf(IngenicoSetEmvTagDataCommandType.class))
            commandTypesById.put(commandType.getId(), commandType);
    }

    private String code;

    IngenicoSetEmvTagDataCommandType(String id)
    {
        this.code = id;
    }

    public String getId()
    {
        return code;
    }

    public static IngenicoSetEmvTagDataCommandType getCommandTypeById(String id)
    {
        if(commandTypesById.containsKey(id))
        {
            return commandTypesById.get(id);
        }
        else
        {
            // This never returns null, because unmatched ids fall back to UNKNOWN.
            return UNKNOWN;
        }
    }
}
