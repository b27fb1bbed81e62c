/*
 * Immutable result of deregistering a CPI terminal, holding a registration status and a device id.
 * The nested Builder collects values through chained setters, and build() passes it to the private
 * constructor, which copies them into final fields. Unset values stay null, and later builder
 * changes leave built results unchanged.
 */
package com.fenterio.commerce.cpi;

public class ECLCpiDeviceDeregisterResult
{
    private final ECLCpiRegistrationStatus status;
    private final String deviceId;


    private ECLCpiDeviceDeregisterResult(Builder builder) {
        this.status = builder.status;
        this.deviceId = builder.deviceId;
    }

    public static class Builder
    {
        private ECLCpiRegistrationStatus status;
        private String deviceId;

        public Builder status(ECLCpiRegistrationStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public ECLCpiDeviceDeregisterResult build() {
            return new ECLCpiDeviceDeregisterResult(this);
        }
    }




    public ECLCpiRegistrationStatus getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
