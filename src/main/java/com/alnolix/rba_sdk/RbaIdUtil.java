/*
 * Converts between plain integers and the SDK's identifier types for attributes, messages,
 * parameters, errors, log levels and connection status, with one static holder class per type.
 * Most conversions delegate to the identifier type's own toInteger or fromInteger. Each
 * fromInteger wraps any failure in an unchecked exception. LogLevel is the exception to
 * delegation: it maps levels to numbers itself, and in one direction only.
 */
package com.alnolix.rba_sdk;

public class RbaIdUtil
{

    public static class AttributeId
    {

        /**
         * Delegates straight through with no try block, so anything thrown by
         * ATTRIBUTE_ID.toInteger reaches the caller unchanged.
         */
        public static int toInteger(ATTRIBUTE_ID attributeId)
        {
            return ATTRIBUTE_ID.toInteger(attributeId);
        }

        /**
         * Any Exception raised by the lookup, checked or unchecked, is rethrown as a
         * RuntimeException carrying it as the cause, so callers need no throws clause; the other
         * fromInteger methods here follow the same rule.
         */
        public static ATTRIBUTE_ID fromInteger(int msgId)
        {
            ATTRIBUTE_ID id;
            try
            {
                id = ATTRIBUTE_ID.fromInteger(msgId);

                return id;
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }


    public static class MessageId
    {
        public static int toInteger(MESSAGE_ID msgId)
        {
            return MESSAGE_ID.toInteger(msgId);
        }

        public static MESSAGE_ID fromInteger(int msgId)
        {
            MESSAGE_ID id = null;

            try
            {
                id = MESSAGE_ID.fromInteger(msgId);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            return id;
        }
    }


    public static class ParameterId
    {
        public static int toInteger(PARAMETER_ID msgId)
        {
            return PARAMETER_ID.toInteger(msgId);
        }

        public static PARAMETER_ID fromInteger(int msgId)
        {
            PARAMETER_ID id = null;

            try
            {
                id = PARAMETER_ID.fromInteger(msgId);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            return id;
        }
    }


    public static class ErrorId
    {
        public static int toInteger(ERROR_ID id)
        {
            return ERROR_ID.toInteger(id);
        }

        public static ERROR_ID fromInteger(int id)
        {
            try
            {
                return ERROR_ID.fromInteger(id);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

    }

    public static class LogLevel
    {
        /**
         * Levels rise from LTL_ERROR at 0 to LTL_DEBUG at 4, so LTL_TRACE gives 3; LTL_NONE and
         * any constant not listed both give -1. A null argument throws NullPointerException at the
         * switch.
         */
        public static int toInteger(RBA_API.LOG_LEVEL logLevel)
        {
            switch (logLevel)
            {
                case LTL_NONE:
                    return -1;
                case LTL_ERROR:
                    return 0;
                case LTL_WARNING:
                    return 1;
                case LTL_INFO:
                    return 2;
                case LTL_TRACE:
                    return 3;
                case LTL_DEBUG:
                    return 4;
                default:
                    return -1;
            }
        }

    }


    public static class ConnectionStatus
    {
        /**
         * Only the integer-to-status direction exists here, with failures wrapped as in the other
         * fromInteger methods.
         */
        public static RBA_API.ConnectionStatus fromInteger(int id)
        {
            try
            {
                return RBA_API.ConnectionStatus.fromInteger(id);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

}
