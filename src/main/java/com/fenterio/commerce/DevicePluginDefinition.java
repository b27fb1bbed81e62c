/*
 * A Jackson-mapped description of one device plugin: its kind, class names kept as plain strings
 * for its root implementation, root factory and configuration loader, the payment gateway types it
 * serves, and its operating system. Each field has a plain getter and setter.
 * addPaymentGatewayType is the only method that changes a held value in place.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumSet;

public class DevicePluginDefinition
{
    @JsonProperty("type")
    private DevicePluginType type;

    @JsonProperty("rootImplementationClass")
    private String rootImplementationClass;

    @JsonProperty("rootFactoryImplementationClass")
    private String rootFactoryImplementationClass;

    @JsonProperty("configurationLoaderClass")
    private String configurationLoaderClass;

    /**
     * This field has no initial value, so it stays null until setPaymentGatewayTypes or
     * deserialization assigns a set.
     */
    @JsonProperty("paymentGatewayTypes")
    private EnumSet<ECLPaymentGatewayType> paymentGatewayTypes;

    @JsonProperty("operatingSystem")
    private PluginOperatingSystem operatingSystem;

    public DevicePluginType getType()
    {
        return type;
    }

    public void setType(DevicePluginType type)
    {
        this.type = type;
    }

    public String getRootImplementationClass()
    {
        return rootImplementationClass;
    }

    public void setRootImplementationClass(String rootImplementationClass)
    {
        this.rootImplementationClass = rootImplementationClass;
    }

    public String getRootFactoryImplementationClass()
    {
        return rootFactoryImplementationClass;
    }

    public void setRootFactoryImplementationClass(String rootFactoryImplementationClass)
    {
        this.rootFactoryImplementationClass = rootFactoryImplementationClass;
    }

    public String getConfigurationLoaderClass()
    {
        return configurationLoaderClass;
    }

    public void setConfigurationLoaderClass(String configurationLoaderClass)
    {
        this.configurationLoaderClass = configurationLoaderClass;
    }

    public EnumSet<ECLPaymentGatewayType> getPaymentGatewayTypes()
    {
        return paymentGatewayTypes;
    }

    public void setPaymentGatewayTypes(EnumSet<ECLPaymentGatewayType> paymentGatewayTypes)
    {
        this.paymentGatewayTypes = paymentGatewayTypes;
    }

    /**
     * Adds to whichever set was last assigned. When the set came through setPaymentGatewayTypes,
     * that is the caller's own instance. Calling this while the field is still null throws
     * NullPointerException.
     */
    public void addPaymentGatewayType(ECLPaymentGatewayType paymentGatewayType) {
        this.paymentGatewayTypes.add(paymentGatewayType);
    }

    public PluginOperatingSystem getOperatingSystem()
    {
        return operatingSystem;
    }

    public void setOperatingSystem(PluginOperatingSystem operatingSystem)
    {
        this.operatingSystem = operatingSystem;
    }
}
