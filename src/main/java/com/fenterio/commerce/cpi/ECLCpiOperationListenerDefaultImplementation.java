/*
 * Provides fixed return values for every ECLCpiOperationListener method. The identifier methods
 * return empty strings, server type and country are fixed constants, the port is 0, and
 * certificates come as an empty stream. Configuration and build info are created fresh on each
 * call, and handleTransactionRequest ignores the request it receives.
 */
package com.fenterio.commerce.cpi;

import com.fenterio.commerce.ECLGeneralOperationListenerDefaultImplementation;
import com.fenterio.commerce.ECLServerType;
import com.fenterio.commerce.datatype.ECLCountryCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * This provides a default implementation of the ECLCpiOperationListener interface. This allows
 * individual implementations to either implement the ECLCpiOperationListener interface or inherit from this class
 * and only override the desired functionality.
 */
public class ECLCpiOperationListenerDefaultImplementation extends ECLGeneralOperationListenerDefaultImplementation
        implements ECLCpiOperationListener
{
    @Override
    public void handleTransactionRequest(String request)
    {
        //no implementation
    }

    @NotNull
    @Override
    public String getTmsId()
    {
        // An empty string keeps the @NotNull contract without supplying an id.
        return "";
    }

    @NotNull
    @Override
    public String getDeviceSerialNumber()
    {
        return "";
    }

    @NotNull
    @Override
    public ECLServerType getServerType()
    {
        return ECLServerType.UG_DEV_EU;
    }

    @NotNull
    @Override
    public ECLCountryCode getCountryCode()
    {
        return ECLCountryCode.UNKNOWN;
    }

    @NotNull
    @Override
    public ECLCpiConnectorConfiguration getConfiguration()
    {
        // A new object is created on each call, so settings changed on one returned configuration
        // are not seen by the next call. It starts with the class defaults: a 10000 socket timeout
        // and 30000 for both read timeouts.
        return new ECLCpiConnectorConfiguration();
    }

    @NotNull
    @Override
    public InputStream getServerPublicCertificates()
    {
        // A zero-length stream, so the first read already reports end of stream.
        return new ByteArrayInputStream(new byte[]{});
    }

    @Override
    public int getServerPort()
    {
        return 0;
    }

    @NotNull
    @Override
    public ECLCpiTerminalBuildInfo getBuildInfo()
    {
        // Builds with nothing set on the builder.
        return new ECLCpiTerminalBuildInfo.Builder().build();
    }
}
