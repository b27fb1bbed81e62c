/*
 * Builds the INI-style configuration text for an Ingenico card reader from an
 * ECLCardReaderConfiguration, and checks such a configuration before it is applied.
 * validateConfiguration is the validation entry point: it sorts on connection type and, for IP,
 * hands off to validateInetSettings, which checks host, port and static network values through
 * isValidIpAddress. The three address patterns are compiled once in the static initializer and
 * shared by every later call. toConfigFileText writes either a USB section set or Ethernet
 * sections with optional static addressing, and getSslOnlyConfigText yields a minimal text that
 * only switches TLS on.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderConfiguration;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLInetBootProtocol;
import com.fenterio.commerce.datatype.ECLInetStaticSettings;
import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class CardReaderConfigUtil {

    /**
     * Set once by the static initializer below and only read afterwards, by isValidIpAddress.
     */
    private static Pattern ipv4Pattern = null;
    private static Pattern ipv6Pattern = null;
    private static Pattern ipv6CompressedPattern = null;

    private final static String IPV4_REGEX =
            "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";

    /**
     * Four to seven hex groups, each followed by one or two colons, then a final group, so 5 to 8
     * groups in total; "2001:db8:0:0:1" matches, but "fe80::1:2:3" has too few groups and must
     * rely on the compressed pattern.
     */
    private final static String IPV6_REGEX = "([0-9a-f]{1,4}:{1,2}){4,7}([0-9a-f]){1,4}";

    // IPv6 address with a '::' run of zero groups
    private final static String IPV6_COMPRESSED_REGEX = "^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$";

    static {
        try {
            ipv4Pattern = Pattern.compile(IPV4_REGEX, Pattern.CASE_INSENSITIVE);
            ipv6Pattern = Pattern.compile(IPV6_REGEX, Pattern.CASE_INSENSITIVE);
            ipv6CompressedPattern = Pattern.compile(IPV6_COMPRESSED_REGEX, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            // ignore
        }
    }

    /**
     * All members are static, so no instance is ever needed.
     */
    private CardReaderConfigUtil() {
        // do nothing
    }

    /**
     * USB text is chosen when the type is USB or when no address is set, so the Ethernet branch
     * never dereferences a null address; an IP configuration without an address therefore still
     * yields the USB text.
     */
    static String toConfigFileText(ECLCardReaderConfiguration config) {
        StringBuilder sb = new StringBuilder();
        ECLInetAddress ia = config.getInetAddress();
        boolean usb = (config.getConnectionType() == ECLConnectionType.USB || ia == null);
        if (usb) {
            // [USB_CDC]
            sb.append("[USB_CDC]\n");
            sb.append("Enabled=true\n");
            sb.append("UseManagerSettings=false\n");
            // [RCC-OD]
            sb.append("[RCC-OD]\n");
            sb.append("Interface=USB_CDC\n");
        } else {
            ECLInetBootProtocol bp = config.getInetBootProtocol();
            // [ETHERNET]
            sb.append("[ETHERNET]\n");
            sb.append("Enabled=true\n");
            sb.append("UseManagerSettings=false\n");
            // Any boot protocol other than STATIC, null included, is written as DHCP.
            sb.append("BootProtocol=").append(bp == ECLInetBootProtocol.STATIC ? "Static" : "DHCP").append("\n");
            // [RCC-OD]
            sb.append("[RCC-OD]\n");
            sb.append("Interface=ETHERNET\n");
            // serverMode true is written as Type=Client and false as Server; validateInetSettings
            // requires a host in server mode, so Client entries normally carry an IPAddress line.
            sb.append("Type=").append(ia.serverMode ? "Client" : "Server").append("\n");
            // The IPAddress key is left out entirely when no host is set, and the host is trimmed
            // when present.
            sb.append(ia.host == null ? "" : "IPAddress=" + ia.host.trim() + "\n");
            sb.append("Port=").append(ia.port).append("\n");
            // Only NONE turns TLS off; every other scheme, null included, gives TLSv1_2, though
            // validation rejects a null scheme first.
            sb.append("SSLMode=").append(ia.encryptionScheme == ECLEncryptionScheme.NONE ? "None" : "TLSv1_2").append("\n"); // default if not specified
            sb.append("PKCS12File=SERVER.PFX\n");
            // [ETHERNET.Static]
            if (bp == ECLInetBootProtocol.STATIC) {
                ECLInetStaticSettings s = config.getInetStaticSettings();
                if (s != null) {
                    sb.append("[ETHERNET.Static]\n");
                    sb.append("Address=").append(s.address).append("\n");
                    sb.append(s.netMask == null ? "" : "NetMask=" + s.netMask + "\n");
                    sb.append(s.gateway == null ? "" : "Gateway=" + s.gateway + "\n");
                    sb.append(s.dns1 == null ? "" : "DNS1=" + s.dns1 + "\n");
                    sb.append(s.dns2 == null ? "" : "DNS2=" + s.dns2 + "\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Validates the LAN connection settings.
     */
    static ECLCommerceError validateInetSettings(ECLCardReaderConfiguration config) {
        // Checks run in a fixed order and the first failure is returned; null means the settings
        // passed.
        ECLInetAddress ia = config.getInetAddress();
        if (ia == null) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);
        } else if (ia.encryptionScheme == null) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);
        }
        // In server mode any non-empty host is accepted, hostnames included; otherwise a host is
        // optional, but if given it must be an IP literal.
        if (ia.serverMode) {
            if (ECLStringUtil.isNullOrEmpty(ia.host, true)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidHost);
            }
        } else {
            if (!ECLStringUtil.isNullOrEmpty(ia.host, true) && !isValidIpAddress(ia.host)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidHost);
            }
        }
        // The port is checked in both modes, after the host.
        if (!ia.hasValidPort()) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidPort);
        }
        // static settings:
        if (config.getInetBootProtocol() == ECLInetBootProtocol.STATIC) {
            ECLInetStaticSettings s = config.getInetStaticSettings();
            if (s == null || ECLStringUtil.isNullOrEmpty(s.address, true) || !isValidIpAddress(s.address)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidIpAddress);
            } else if (!ECLStringUtil.isNullOrEmpty(s.netMask, true) && !isValidIpAddress(s.netMask)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidNetMask);
            } else if (!ECLStringUtil.isNullOrEmpty(s.gateway, true) && !isValidIpAddress(s.gateway)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidGateway);
            } else if (!ECLStringUtil.isNullOrEmpty(s.dns1, true) && !isValidIpAddress(s.dns1)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidDns1);
            } else if (!ECLStringUtil.isNullOrEmpty(s.dns2, true) && !isValidIpAddress(s.dns2)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidDns2);
            }
        }
        return null;
    }

    /**
     * A USB type returns null with no further checks, IP delegates to validateInetSettings, and
     * any other type is rejected.
     */
    static ECLCommerceError validateConfiguration(ECLCardReaderConfiguration configuration) {
        if (configuration == null) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);
        } else {
            ECLConnectionType ect = configuration.getConnectionType();
            if (ect == null) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);
            }
            // A null connection type is rejected before this switch.
            switch (ect) {
                case USB:
                    // USB settings do not need validation
                    return null;
                case IP:
                    return validateInetSettings(configuration);
                default:
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);
            }
        }
    }

    private static boolean isValidIpAddress(String addr) {
        return ipv4Pattern.matcher(addr).matches() || ipv6Pattern.matcher(addr).matches() || ipv6CompressedPattern.matcher(addr).matches();
    }

    /**
     * Only the RCC-OD SSLMode key is written, so it carries no interface, port or address
     * settings, unlike toConfigFileText.
     */
    static String getSslOnlyConfigText() {
        StringBuilder sb = new StringBuilder();
        sb.append("[RCC-OD]\n");
        sb.append("SSLMode=TLSv1_2\n"); // TLS on
        return sb.toString();
    }

}
