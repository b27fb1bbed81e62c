/*
 * Serializable network endpoint made of host, port, encryption scheme and a server-mode flag, with
 * value equality over all four. Both validity checks delegate to ECLConnectionParameter validators
 * and turn any thrown exception into false instead of propagating it. toString includes hashCode,
 * so equal addresses print identical text.
 */
package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.Objects;

public class ECLInetAddress implements Serializable {
    // The value computed for the class before it declared hashCode, so stored addresses still load.
    private static final long serialVersionUID = 6920461265905392049L;

    public final String host;
    public final int port;
    /**
     * Unlike the other fields it is not final and can be reassigned. Because equals and hashCode
     * read it, do not change it while the object is a key in a hash-based collection.
     */
    public ECLEncryptionScheme encryptionScheme;
    public final boolean serverMode;

    public ECLInetAddress(String host, int port, ECLEncryptionScheme encryptionScheme) {
        // serverMode defaults to false.
        this(host, port, encryptionScheme, false);
    }

    public ECLInetAddress(String host, int port, ECLEncryptionScheme encryptionScheme, boolean serverMode) {
        this.host = host;
        this.port = port;
        this.encryptionScheme = encryptionScheme;
        this.serverMode = serverMode;
    }

    /**
     * True only if neither call to validate throws; any exception, including a runtime one, maps to
     * false.
     */
    public boolean isValid() {
        try {
            ECLConnectionParameter.INET_HOST.validate(host);
            ECLConnectionParameter.INET_PORT.validate(port);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the port is checked, so an address can pass this check while isValid still returns
     * false because of its host.
     */
    public boolean hasValidPort() {
        try {
            ECLConnectionParameter.INET_PORT.validate(port);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance is never equal to a plain
        // ECLInetAddress, and the reverse also holds.
        if (o == null || getClass() != o.getClass()) return false;
        ECLInetAddress that = (ECLInetAddress) o;
        return port == that.port &&
                Objects.equals(host, that.host) &&
                encryptionScheme == that.encryptionScheme &&
                serverMode == that.serverMode;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal addresses get equal hashes.
        // Objects.hash accepts a null host or scheme.
        return Objects.hash(host, port, encryptionScheme, serverMode);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ECLInetAddress[@").append(hashCode()).append("]: ")
                .append("host(").append(host).append("), ")
                .append("port(").append(port).append("), ")
                .append("encryption scheme(").append(encryptionScheme).append("), ")
                .append("server mode(").append(serverMode).append(")");
        return sb.toString();
    }
}
