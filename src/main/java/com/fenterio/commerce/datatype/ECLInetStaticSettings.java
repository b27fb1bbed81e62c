/*
 * Serializable static network configuration held in five final strings: address, netmask, gateway
 * and two DNS servers. isValid passes each present value to the INET_HOST validator and maps any
 * exception to false. equals and hashCode cover all five fields and allow nulls, and toString
 * prints every field together with the hash code. An instance cannot change after construction.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.Serializable;
import java.util.Objects;

@SupportedSince(Version = "5.2.0")
public class ECLInetStaticSettings implements Serializable {
    // The value computed for the class before it declared hashCode, so stored settings still load.
    private static final long serialVersionUID = -4398665164100611284L;
    public final String address;
    public final String netMask;
    public final String gateway;
    public final String dns1;
    public final String dns2;

    /**
     * No checks run here, so any field may be null or malformed until isValid is called.
     */
    public ECLInetStaticSettings(String address, String netMask, String gateway, String dns1, String dns2) {
        this.address = address;
        this.netMask = netMask;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    /**
     * address is always passed to validate, even when null. The other four fields are passed only when
     * non-null, so a null netMask, gateway or DNS entry never makes this false.
     */
    public boolean isValid() {
        try {
            // The first validator that throws skips all remaining checks, and control goes
            // straight to the catch.
            ECLConnectionParameter.INET_HOST.validate(this.address);
            if (this.netMask != null)
                ECLConnectionParameter.INET_HOST.validate(this.netMask);
            if (this.gateway != null)
                ECLConnectionParameter.INET_HOST.validate(this.gateway);
            if (this.dns1 != null)
                ECLConnectionParameter.INET_HOST.validate(this.dns1);
            if (this.dns2 != null)
                ECLConnectionParameter.INET_HOST.validate(this.dns2);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so subclasses never compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        ECLInetStaticSettings that = (ECLInetStaticSettings) o;
        return Objects.equals(this.address, that.address) &&
                Objects.equals(this.netMask, that.netMask) &&
                Objects.equals(this.gateway, that.gateway) &&
                Objects.equals(this.dns1, that.dns1) &&
                Objects.equals(this.dns2, that.dns2);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, in the same order, which keeps equal settings
        // hashing alike.
        return Objects.hash(address, netMask, gateway, dns1, dns2);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ECLInetStaticSettings[@").append(hashCode()).append("]:")
                .append("address(").append(address).append("), ")
                .append("netMask(").append(netMask).append("), ")
                .append("gateway(").append(gateway).append("), ")
                .append("dns1(").append(dns1).append("), ")
                .append("dns2(").append(dns2).append(")");
        return sb.toString();
    }
}
