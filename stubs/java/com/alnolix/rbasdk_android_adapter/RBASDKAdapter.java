/*
 * Stand-in for the vendor device SDK's Android adapter (RBA SDK), which is not available to this
 * project. It takes the certificates for a TLS connection to the terminal; this stand-in reads
 * and keeps them, since the simulated terminal needs no TLS.
 */
package com.alnolix.rbasdk_android_adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RBASDKAdapter
{
    private static volatile byte[] caCertificate;
    private static volatile byte[] localCertificate;
    private static volatile char[] localCertificatePassword;

    public static void SetCaCerticicate(InputStream certificate)
    {
        caCertificate = readAll(certificate);
    }

    public static void SetLocalCerticicate(InputStream certificate, char[] password)
    {
        localCertificate = readAll(certificate);
        localCertificatePassword = password;
    }

    private static byte[] readAll(InputStream in)
    {
        if (in == null)
        {
            return null;
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
