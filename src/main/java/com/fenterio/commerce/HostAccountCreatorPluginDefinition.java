/*
 * Holds one host account creator plugin entry as Jackson reads it from JSON. The creator and
 * version info classes are kept as class name strings rather than loaded types. The entry also
 * names the payment gateway type it serves and the operating systems it applies to.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class HostAccountCreatorPluginDefinition {

    @JsonProperty("hostAccountCreatorClass")
    private String hostAccountCreatorClass;

    @JsonProperty("hostAccountVersionInfoClass")
    private String hostAccountVersionInfoClass;

    @JsonProperty("paymentGatewayType")
    private ECLPaymentGatewayType paymentGatewayType;

    @JsonProperty("operatingSystems")
    private List<PluginOperatingSystem> operatingSystems;

    @JsonProperty("loadingOrder")
    private int loadingOrder = 1;

    public String getHostAccountCreatorClass() {
        return hostAccountCreatorClass;
    }

    public void setHostAccountCreatorClass(String hostAccountCreatorClass) {
        this.hostAccountCreatorClass = hostAccountCreatorClass;
    }

    public String getHostAccountVersionInfoClass() {
        return hostAccountVersionInfoClass;
    }

    public void setHostAccountVersionInfoClass(String hostAccountVersionInfoClass) {
        this.hostAccountVersionInfoClass = hostAccountVersionInfoClass;
    }

    public ECLPaymentGatewayType getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public void setPaymentGatewayType(ECLPaymentGatewayType paymentGatewayType) {
        this.paymentGatewayType = paymentGatewayType;
    }

    public List<PluginOperatingSystem> getOperatingSystems() {
        return operatingSystems;
    }

    public void setOperatingSystems(List<PluginOperatingSystem> operatingSystems) {
        this.operatingSystems = operatingSystems;
    }

    public int getLoadingOrder() {
        return loadingOrder;
    }

    public void setLoadingOrder(int loadingOrder) {
        this.loadingOrder = loadingOrder;
    }
}
