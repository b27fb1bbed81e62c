/*
 * Describes which device providers, connection types and device types may be used when looking for
 * a device, plus an optional address, connection parameters and keystore date. Instances come from
 * Builder.build, which fills any unset set with every member of its enum and copies the sets and
 * the map. validate checks that at least one provider pairs an enabled device type with an enabled
 * connection type, and it requires a valid address when that connection type is IP. serialize uses
 * Java serialization.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The items to use when looking for a suitable device to connect.
 */
@SuppressWarnings("Duplicates")
public class ECLConnectionCriteria implements Serializable {
    // The value computed for the class before it declared hashCode, so stored criteria still load.
    private static final long serialVersionUID = -3886729768534200298L;

    private final static Logger logger = LoggerFactory.getLogger(ECLConnectionCriteria.class);
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ECLConnectionCriteria.class.getName());

    /**
     * These sets are never null after build, and the getters hand out copies, so callers cannot
     * change them.
     */
    private EnumSet<ECLDeviceProviderType> enabledDeviceProviderTypes;
    private EnumSet<ECLConnectionType> enabledConnectionTypes;
    private EnumSet<ECLDeviceType> enabledDeviceTypes;
    private ECLInetAddress inetAddress;
    /**
     * This map is null when the builder got none; equals, hashCode and getConnectionParameters all
     * accept that.
     */
    private Map<ECLConnectionParameter, String> connectionParameters;
    private String clientKeystoreDate;

    private ECLConnectionCriteria() {
    }

    public EnumSet<ECLDeviceProviderType> getEnabledDeviceProviderTypes() {
        return EnumSet.copyOf(enabledDeviceProviderTypes);
    }

    public EnumSet<ECLConnectionType> getEnabledConnectionTypes() {
        return EnumSet.copyOf(enabledConnectionTypes);
    }

    public EnumSet<ECLDeviceType> getEnabledDeviceTypes() {
        return EnumSet.copyOf(enabledDeviceTypes);
    }

    public ECLInetAddress getInetAddress() {
        return inetAddress;
    }

    public Map<ECLConnectionParameter, String> getConnectionParameters() {
        // Returns a read-only view over the current map, not a copy. If
        // updateIpConnectionToSecured later replaces the map, a view that was already handed out
        // keeps showing the old one.
        return connectionParameters == null ? null : Collections.unmodifiableMap(connectionParameters);
    }

    public String getClientKeystoreDate() {
        return clientKeystoreDate;
    }

    /**
     * Stores the caller's map without copying it and switches the address to TLS 1.2 in place.
     * build keeps the address by reference, so the caller's ECLInetAddress changes too, and equals
     * and hashCode results can shift.
     */
    public void updateIpConnectionToSecured(final Map<ECLConnectionParameter, String> connectionParameters) {
        this.connectionParameters = connectionParameters;
        if (inetAddress != null) {
            inetAddress.encryptionScheme = ECLEncryptionScheme.TLS_12;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ECLConnectionCriteria that = (ECLConnectionCriteria)o;
        return Objects.equals(enabledDeviceProviderTypes, that.enabledDeviceProviderTypes) &&
                Objects.equals(enabledConnectionTypes, that.enabledConnectionTypes) &&
                Objects.equals(enabledDeviceTypes, that.enabledDeviceTypes) &&
                Objects.equals(inetAddress, that.inetAddress) &&
                Objects.equals(connectionParameters, that.connectionParameters) &&
                Objects.equals(clientKeystoreDate, that.clientKeystoreDate);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal objects get equal hash codes; the sets and
        // the map hash by content.
        return Objects.hash(enabledDeviceProviderTypes, enabledConnectionTypes, enabledDeviceTypes,
                inetAddress, connectionParameters, clientKeystoreDate);
    }

    /**
     * Serialize this ECLConnectionCriteria.
     *
     * @return the serialized ECLConnectionCriteria. Can return null.
     */
    public byte[] serialize() {
        try {
            // flush must run before toByteArray, or bytes still buffered in the ObjectOutputStream
            // would be missing; try-with-resources closes both streams after the array is taken.
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                 final ObjectOutputStream out = new ObjectOutputStream(byteArrayOutputStream)) {
                out.writeObject(this);
                out.flush();
                return byteArrayOutputStream.toByteArray();
            }
        } catch (IOException e) {
            commerceLogger.error("ECLConnectionCriteria.serialize experienced exception", e);
            return null;
        }
    }

    /**
     * Validate the contents of this ECLConnectionCriteria.
     * <br>
     * Each of the provider types, connection types, and device types should be specified.
     * <br>
     * Then it should be checked that this combination of parameters results in at least one supported
     * combination. An {@link ECLInetAddress} may need to be explicitly set if one is required.
     *
     * @return an {@link ECLConnectionCriteriaValidationError}, or null if there are no errors.
     */
    public ECLConnectionCriteriaValidationError validate() {
        // The checks run in a fixed order and the first failure wins: empty provider types, then
        // empty connection types, then empty device types.
        if (enabledDeviceProviderTypes.isEmpty()) {
            return ECLConnectionCriteriaValidationError.EmptyDeviceProviderTypes;
        }
        if (enabledConnectionTypes.isEmpty()) {
            return ECLConnectionCriteriaValidationError.EmptyConnectionTypes;
        }
        if (enabledDeviceTypes.isEmpty()) {
            return ECLConnectionCriteriaValidationError.EmptyDeviceTypes;
        }
        // With a valid server-mode address, IP must be the only enabled connection type: {IP}
        // passes, while IP plus any second type fails.
        if (enabledConnectionTypes.contains(ECLConnectionType.IP) &&
                inetAddress != null &&
                inetAddress.isValid() &&
                inetAddress.serverMode &&
                enabledConnectionTypes.size() > 1) {
            return ECLConnectionCriteriaValidationError.InvalidConnectionTypesForServerMode;
        }
        // Both flags start true and are cleared only on a match, so they record whether any
        // enabled device type was found, and whether any enabled connection type was found for
        // such a provider.
        boolean invalidDeviceTypes = true;
        boolean invalidConnectionTypes = true;
        for (ECLDeviceProviderType providerType : enabledDeviceProviderTypes) {
            for (ECLDeviceType deviceType : providerType.getSupportedDeviceTypes()) {
                if (enabledDeviceTypes.contains(deviceType)) {
                    invalidDeviceTypes = false;
                    for (ECLConnectionType connectionType : providerType.getSupportedConnectionTypes()) {
                        if (enabledConnectionTypes.contains(connectionType)) {
                            invalidConnectionTypes = false;
                            // The first enabled, supported non-IP connection type ends validation
                            // with success. An IP type succeeds only with a valid address;
                            // otherwise the loops keep looking for another pairing.
                            if (connectionType != ECLConnectionType.IP) {
                                return null;
                            }
                            else if (inetAddress != null && inetAddress.isValid()) {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        // Device types are reported first. A connection type is only examined for a provider with
        // a matching device type, so when no device type matches, invalidConnectionTypes is still
        // true as well.
        if (invalidDeviceTypes) {
            return ECLConnectionCriteriaValidationError.InvalidDeviceTypesForProviderTypes;
        }
        if (invalidConnectionTypes) {
            return ECLConnectionCriteriaValidationError.InvalidConnectionTypesForProviderTypes;
        }
        // Reached only when every matching pairing used IP and the address was null or invalid.
        return ECLConnectionCriteriaValidationError.InvalidInetAddress;
    }

    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        private EnumSet<ECLDeviceProviderType> enabledDeviceProviderTypes;
        private EnumSet<ECLConnectionType> enabledConnectionTypes;
        private EnumSet<ECLDeviceType> enabledDeviceTypes;
        private ECLInetAddress inetAddress;
        private Map<ECLConnectionParameter, String> connectionParameters;
        private String clientKeystoreDate;

        public Builder setEnabledDeviceProviderTypes(EnumSet<ECLDeviceProviderType> enabledDeviceProviderTypes) {
            // The set is stored as passed. build copies it, so changes made before build reach the
            // criteria and changes made after do not.
            this.enabledDeviceProviderTypes = enabledDeviceProviderTypes;
            return this;
        }

        public Builder setEnabledConnectionTypes(EnumSet<ECLConnectionType> enabledConnectionTypes) {
            this.enabledConnectionTypes = enabledConnectionTypes;
            return this;
        }

        public Builder setEnabledDeviceTypes(EnumSet<ECLDeviceType> enabledDeviceTypes) {
            this.enabledDeviceTypes = enabledDeviceTypes;
            return this;
        }

        /**
         * Unlike the sets and the map, the address is not copied by build, so the criteria and the
         * caller share one object.
         */
        public Builder setInetAddress(ECLInetAddress inetAddress) {
            this.inetAddress = inetAddress;
            return this;
        }

        public Builder setConnectionParameters(Map<ECLConnectionParameter, String> connectionParameters) {
            this.connectionParameters = connectionParameters;
            return this;
        }

        public Builder setClientKeystoreDate(String clientKeystoreDate) {
            this.clientKeystoreDate = clientKeystoreDate;
            return this;
        }

        public ECLConnectionCriteria build() {
            // A null set becomes every member of its enum, while an empty set stays empty and
            // later fails validate; EnumSet.copyOf accepts an empty EnumSet.
            final EnumSet<ECLDeviceProviderType> providerTypes =
                    enabledDeviceProviderTypes == null ? EnumSet.allOf(ECLDeviceProviderType.class) : EnumSet.copyOf(enabledDeviceProviderTypes);
            final EnumSet<ECLConnectionType> connTypes =
                    enabledConnectionTypes == null ? EnumSet.allOf(ECLConnectionType.class) : EnumSet.copyOf(enabledConnectionTypes);
            final EnumSet<ECLDeviceType> deviceTypes =
                    enabledDeviceTypes == null ? EnumSet.allOf(ECLDeviceType.class) : EnumSet.copyOf(enabledDeviceTypes);
            // The map is copied into a new HashMap so later changes to the builder's map do not
            // reach the criteria; a null map stays null.
            final Map<ECLConnectionParameter, String> connParams = connectionParameters == null ? null : new HashMap<>(connectionParameters);
            final ECLConnectionCriteria criteria = new ECLConnectionCriteria();
            criteria.enabledDeviceProviderTypes = providerTypes;
            criteria.enabledConnectionTypes = connTypes;
            criteria.enabledDeviceTypes = deviceTypes;
            criteria.inetAddress = inetAddress;
            criteria.connectionParameters = connParams;
            criteria.clientKeystoreDate = clientKeystoreDate;

            // build does not run validate, so an invalid combination is still returned.
            return criteria;
        }
    }
}
