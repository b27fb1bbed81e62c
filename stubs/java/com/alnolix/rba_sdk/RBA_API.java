/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * Only the nested types this project names: the connection status and the SDK log levels.
 */
package com.alnolix.rba_sdk;

public class RBA_API
{
    public enum ConnectionStatus
    {
        CONNECTED,
        DISCONNECTED;

        private static final ConnectionStatus[] VALUES = values();

        public static ConnectionStatus fromInteger(int id)
        {
            if (id < 0 || id >= VALUES.length)
            {
                throw new IllegalArgumentException("Unknown ConnectionStatus " + id);
            }
            return VALUES[id];
        }
    }

    public enum LOG_LEVEL
    {
        LTL_NONE,
        LTL_ERROR,
        LTL_WARNING,
        LTL_INFO,
        LTL_TRACE,
        LTL_DEBUG
    }
}
