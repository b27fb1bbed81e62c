package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLInetBootProtocol;
import com.fenterio.commerce.datatype.ECLInetStaticSettings;

/**
 * Connection settings to write to a card reader: USB, or IP with the address to use and either DHCP
 * or static network settings.
 */
public class ECLCardReaderConfiguration {

    private final ECLConnectionType connectionType;
    private final ECLInetAddress inetAddress;
    private final ECLInetBootProtocol inetBootProtocol;
    private final ECLInetStaticSettings inetStaticSettings;

    /**
     * Nothing is checked here; the card reader driver validates the configuration before using it.
     * The address and static settings objects are kept by reference.
     */
    public ECLCardReaderConfiguration(ECLConnectionType connectionType, ECLInetAddress inetAddress,
                                      ECLInetBootProtocol inetBootProtocol, ECLInetStaticSettings inetStaticSettings) {
        this.connectionType = connectionType;
        this.inetAddress = inetAddress;
        this.inetBootProtocol = inetBootProtocol;
        this.inetStaticSettings = inetStaticSettings;
    }

    public ECLConnectionType getConnectionType() {
        return connectionType;
    }

    public ECLInetAddress getInetAddress() {
        return inetAddress;
    }

    public ECLInetBootProtocol getInetBootProtocol() {
        return inetBootProtocol;
    }

    public ECLInetStaticSettings getInetStaticSettings() {
        return inetStaticSettings;
    }
}
