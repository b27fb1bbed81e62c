package com.fenterio.commerce.cpi;

import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLServerType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

@CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
public interface ECLCpiOperationListener extends ECLGeneralOperationListener {
    /**
     * @return <code>String</code> Tms id value.
     */
    @NotNull
    String getTmsId();

    @NotNull
    String getDeviceSerialNumber();

    @NotNull
    ECLServerType getServerType();

    @NotNull
    ECLCountryCode getCountryCode();

    @NotNull
    ECLCpiConnectorConfiguration getConfiguration();

    /**
     * Provides the public certificates required by the implementing client to validate that the host server is a trusted source.
     *
     * @return <code>InputStream</code> representing the public certificates.
     */
    @NotNull
    InputStream getServerPublicCertificates();

    /**
     * Returns the port number that the server is listening on.
     *
     * @return the port number that the server is listening on.
     */
    int getServerPort();

    @NotNull
    ECLCpiTerminalBuildInfo getBuildInfo();

    /**
     * Handles a transaction request.
     *
     * @param request <code>String</code> the transaction request payload.
     */
    void handleTransactionRequest(String request);
}
