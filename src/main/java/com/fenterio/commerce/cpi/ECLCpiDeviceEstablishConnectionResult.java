/*
 * Immutable result of an establish-connection call, holding the response status, the device id and
 * a cpiData string. The nested Builder collects values through chained setters, and build() passes
 * it to the private constructor, which copies each field; any field never set stays null. Because
 * values are copied, reusing the builder does not alter results already built.
 */
package com.fenterio.commerce.cpi;

public class ECLCpiDeviceEstablishConnectionResult
{
    private final ECLCpiDeviceEstablishConnectionResponseStatus status;
    private final String deviceId;
    private final String cpiData;


    private ECLCpiDeviceEstablishConnectionResult(Builder builder) {
        this.status = builder.status;
        this.deviceId = builder.deviceId;
        this.cpiData = builder.cpiData;
    }

    public static class Builder
    {
        private ECLCpiDeviceEstablishConnectionResponseStatus status;
        private String deviceId;
        private String cpiData;

        public Builder status(ECLCpiDeviceEstablishConnectionResponseStatus status) {
            this.status = status;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder cpiData(String cpiData) {
            this.cpiData = cpiData;
            return this;
        }

        public ECLCpiDeviceEstablishConnectionResult build() {
            return new ECLCpiDeviceEstablishConnectionResult(this);
        }
    }




    public ECLCpiDeviceEstablishConnectionResponseStatus getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCpiData() {
        return cpiData;
    }
}
