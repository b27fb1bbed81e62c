/*
 * Immutable result of a paired-status check, holding the paired status, the device id and a
 * friendly name. Values are gathered through the nested Builder's chained setters, and build()
 * hands the builder to the private constructor, which copies them into final fields. Unset values
 * stay null, and a reused builder does not affect objects built earlier.
 */
package com.fenterio.commerce.cpi;

public class ECLCpiDevicePairedStatusResult
{
    private final ECLCpiPairedStatus status;
    private final String deviceId;
    private final String deviceFriendlyName;


    private ECLCpiDevicePairedStatusResult(Builder builder) {
        this.status = builder.status;
        this.deviceId = builder.deviceId;
        this.deviceFriendlyName = builder.deviceFriendlyName;
    }

    public static class Builder
    {
        private ECLCpiPairedStatus status;
        private String deviceId;
        private String deviceFriendlyName;

        public Builder status(ECLCpiPairedStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder deviceFriendlyName(String deviceFriendlyName) {
            this.deviceFriendlyName = deviceFriendlyName;
            return this;
        }

        public ECLCpiDevicePairedStatusResult build() {
            return new ECLCpiDevicePairedStatusResult(this);
        }
    }




    public ECLCpiPairedStatus getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceFriendlyName() {
        return deviceFriendlyName;
    }
}
