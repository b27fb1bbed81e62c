/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * Result codes of the SDK calls; RESULT_SUCCESS comes first.
 * Only the constants this project names are declared. The integer code of a constant is its
 * position; toInteger and fromInteger only have to agree with each other.
 */
package com.alnolix.rba_sdk;

public enum ERROR_ID
{
    RESULT_SUCCESS,
    RESULT_ERROR,
    RESULT_ERROR_ALREADY_CONNECTED,
    RESULT_ERROR_BUFFER_SIZE,
    RESULT_ERROR_FILE_OPERATION,
    RESULT_ERROR_INVALID_RESPONSE,
    RESULT_ERROR_IO_COMMUNICATION,
    RESULT_ERROR_JVM,
    RESULT_ERROR_MEMORY,
    RESULT_ERROR_NOT_AVAILABLE,
    RESULT_ERROR_NOT_CONNECTED,
    RESULT_ERROR_NOT_INITIALIZED,
    RESULT_ERROR_NOT_PAIRED,
    RESULT_ERROR_PARAMETER,
    RESULT_ERROR_PARAMETER_LEN,
    RESULT_ERROR_TERMINAL_LOCKED,
    RESULT_ERROR_TIMEOUT,
    RESULT_ERROR_UNSUPPORTED;

    private static final ERROR_ID[] VALUES = values();

    public static int toInteger(ERROR_ID id)
    {
        return id.ordinal();
    }

    public static ERROR_ID fromInteger(int id)
    {
        if (id < 0 || id >= VALUES.length)
        {
            throw new IllegalArgumentException("Unknown ERROR_ID " + id);
        }
        return VALUES[id];
    }
}
