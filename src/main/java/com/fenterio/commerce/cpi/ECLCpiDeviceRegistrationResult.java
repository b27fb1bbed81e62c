/*
 * Values are gathered through the chained setters of the nested Builder, and build() hands the
 * builder to the private constructor, which copies all four values into final fields. Any value
 * not set before build() stays null. Because the values are copied, reusing or changing the
 * builder afterwards leaves earlier results unchanged.
 */
package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * A class that represents the result of a device registration against a commerce server
 */
@CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
public class ECLCpiDeviceRegistrationResult {
    private final ECLCpiRegistrationStatus status;
    private final String deviceId;
    private final String devicePairingCode;
    private final String deviceFriendlyName;

    /**
     * Private, so the only way to create an instance is through Builder.build().
     */
    private ECLCpiDeviceRegistrationResult(Builder builder) {
        this.status = builder.status;
        this.deviceId = builder.deviceId;
        this.devicePairingCode = builder.devicePairingCode;
        this.deviceFriendlyName = builder.deviceFriendlyName;
    }

    /**
     * Each setter returns the builder itself, so calls chain, for example new
     * Builder().status(s).deviceId(id).build(). Calling a setter twice keeps the last value, and
     * no setter checks its argument.
     */
    public static class Builder {
        private ECLCpiRegistrationStatus status;
        private String deviceId;
        private String devicePairingCode;
        private String deviceFriendlyName;

        public Builder status(ECLCpiRegistrationStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder devicePairingCode(String devicePairingCode) {
            this.devicePairingCode = devicePairingCode;
            return this;
        }

        public Builder deviceFriendlyName(String deviceFriendlyName) {
            this.deviceFriendlyName = deviceFriendlyName;
            return this;
        }

        public ECLCpiDeviceRegistrationResult build() {
            return new ECLCpiDeviceRegistrationResult(this);
        }
    }

    /**
     * @return see {@link ECLCpiRegistrationStatus}
     */
    public ECLCpiRegistrationStatus getStatus() {
        return status;
    }

    /**
     * @return Information from the registration response
     */
    public String getDeviceId() {
        // Returns the id exactly as given to Builder.deviceId, or null when it was never set.
        return deviceId;
    }

    /**
     * Like the other getters, this returns the stored value with no formatting or validation. It
     * is null if the builder never set it.
     */
    public String getDevicePairingCode() {
        return devicePairingCode;
    }

    public String getDeviceFriendlyName() {
        return deviceFriendlyName;
    }
}
