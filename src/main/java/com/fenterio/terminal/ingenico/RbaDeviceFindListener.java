/*
 * Outcome of a device search: either the found address with its connection type, or failure.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionType;

public interface RbaDeviceFindListener {
    void rbaDeviceFound(String address, ECLConnectionType connectionType);
    void rbaDeviceSearchFailed();
}
