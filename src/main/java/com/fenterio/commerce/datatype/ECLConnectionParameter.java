/*
 * Defines typed connection parameters and checks candidate values for them. validate first
 * confirms that the value is an instance of the constant's declared type, then calls
 * validateValue, which does nothing unless a constant overrides it; INET_HOST and INET_PORT do.
 * Every failure surfaces as an IllegalArgumentException built by fail, which prefixes the
 * constant's name to the message.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.net.URI;
import java.net.URISyntaxException;

public enum ECLConnectionParameter {

    INET_HOST(String.class) {
        @Override
        void validateValue(Object value) {
            String host = cast(value);

            if (host.isEmpty()) {
                // fail always throws, so an empty host never reaches the URI parse.
                fail(this, "cannot be empty");
            }

            // A proper hostname or IP address is parsed as the host component
            // of the URI; anything else yields a different host or a
            // URISyntaxException.

            try {
                // The scheme prefix makes the host text the authority, so getHost returns exactly
                // the input only when the whole text parses as a host; for example
                // "example.com:8080" gives host "example.com", which differs and fails.
                URI uri = new URI("scheme://" + host);

                if (!host.equals(uri.getHost())) {
                    fail(this, "was not a proper IP address or hostname");
                }
            } catch (URISyntaxException uex) {
                fail(this, "was not a proper IP address or hostname");
            }
        }
    },

    INET_PORT(Integer.class) {
        @Override
        void validateValue(Object value) {
            Integer port = cast(value);

            // Ports 80 and 443 are always accepted.
            if (port != 80 && port != 443) {
                // We accept possible port numbers without special privileges.
                if (port < INET_PORT_MIN || port > INET_PORT_MAX) {
                    // With bounds 1024 and 65535, port 8080 passes while 22 or 0 fails; 80 and 443
                    // never reach this check.
                    fail(this, "must be in the range [%1$d, %2$d]", INET_PORT_MIN, INET_PORT_MAX);
                }
            }
        }
    },

    EXPIRED_SSL_CLIENT_CERTIFICATE_FILE(String.class),
    EXPIRED_SSL_CLIENT_CERTIFICATE_KEY_FILE(String.class),

    @SupportedSince(Version = "5.1.1")
    VALID_SSL_CLIENT_CERTIFICATE_FILE(String.class),

    @SupportedSince(Version = "5.1.1")
    VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE(String.class),

    @SupportedSince(Version = "6.8.0")
    BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE(String.class),

    @SupportedSince(Version = "5.5.0")
    VALID_SSL_CLIENT_CERTIFICATE_KEYSTORE_PASSWORD(String.class),

    SSL_SECURE_PROTOCOL(String.class);

    /**
     * Lower bound for ports other than 80 and 443, so privileged ports are rejected.
     */
    public static final int INET_PORT_MIN = 1024;
    public static final int INET_PORT_MAX = 65535;

    /**
     * A value must be an instance of this class for validate to accept it.
     */
    public final Class<?> type;

    private static void fail(ECLConnectionParameter parameter, String template, Object... args) throws IllegalArgumentException {
        // With no args the template is used as is, so a literal % in it is never treated as a
        // format specifier.
        String message = (args.length == 0 ? template : String.format(template, args));
        // For example: "Value for INET_PORT must be in the range [1024, 65535]".
        throw new IllegalArgumentException(String.format("Value for %1$s %2$s", parameter, message));
    }

    private ECLConnectionParameter(Class<?> type) {
        this.type = type;
    }

    void validate(Object value) {
        // isInstance is false for null, so a null value is rejected here for every parameter
        // before any override runs.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException(String.format(
                    "For ECLConnectionParameter.%s, the value must be an instance of %s", name(), type));
        }

        // Runs only after the type check, so overrides can cast without a ClassCastException.
        validateValue(value);
    }

    /**
     * Constants without a body, such as the certificate file entries, accept any String.
     */
    void validateValue(Object value) {
        // By default, no value-level validation is performed. Override in derived classes if needed.
    }

    <T> T cast(Object o) {
        // The target type is inferred from the caller's variable; type.cast throws on a mismatch,
        // which the check in validate rules out.
        return (T) type.cast(o);
    }
}
