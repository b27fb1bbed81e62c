package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RBASdkAttribute;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rbasdk_android_adapter.RBASDKAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * connectivity helper for android platforms
 *
 * it loads the ssl certificates into the ingenico sdk before connecting over ip
 */
public class AndroidInetConnectivityHelper
{
    private static final Logger slf4jLogger = LoggerFactory.getLogger(AndroidInetConnectivityHelper.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, AndroidInetConnectivityHelper.class.getName());

    Map<ECLConnectionParameter, String > connectionParameters;

    public AndroidInetConnectivityHelper(Map<ECLConnectionParameter, String> parameters)
    {
        connectionParameters = parameters;
    }

    protected void setConnectionParameters(Map<ECLConnectionParameter, String > parameters)
    {
        connectionParameters = parameters;
    }

    /**
     * Open the certificate files in java.io.BufferedInputStream
     * SetCaCerticicate to dll for RBA to point to InputStream
     * SetLocalCerticicate to dll for RBA to point to InputStream
     * connect
     * close files
     *
     * @param hostIp      IP address of terminal
     * @param terminalPort port number of terminal
     * @return error_id from the connection
     */
    protected ERROR_ID connect(final String hostIp, final int terminalPort)
    {
        return connectUsingCertificate(hostIp, terminalPort, false);
    }

    /**
     * connects to the terminal at the provided host
     *
     * @param hostIp IP address of terminal
     * @param terminalPort port number of terminal
     * @param useBackup if true use backup client certificate
     * @return error_id from the connection
     */
    protected ERROR_ID connectUsingCertificate(final String hostIp, final int terminalPort, final boolean useBackup)
    {
        BufferedInputStream caCertificateStream = null;
        BufferedInputStream clientCertificateKeyStream = null;
        // todo: move these declarations after they're assigned a value
        String caCertificatePath = null;
        String clientCertificateKeyPath = null;
        String backupCertificateClientKeyPath = null;
        String clientCertificatePassword = null;
        ERROR_ID clientConnectionError;

        caCertificatePath = connectionParameters != null ?
                connectionParameters.get(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE) :
                null;

        clientCertificateKeyPath = connectionParameters != null ?
                connectionParameters.get(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE) :
                null;

        backupCertificateClientKeyPath = connectionParameters != null ?
                connectionParameters.get(ECLConnectionParameter.BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE) :
                null;

        clientCertificatePassword = connectionParameters != null ?
                connectionParameters.get(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEYSTORE_PASSWORD) :
                null;

        if (clientCertificateKeyPath != null && clientCertificatePassword != null)
        {
            if (useBackup == false)
            {
                clientCertificateKeyStream = openCertificateStream(clientCertificateKeyPath);
                commerceLogger.info("AndroidInetConnectivityHelper.connectViaIpWithSslOn using client certificate: {}", clientCertificateKeyPath);
                commerceLogger.info("AndroidInetConnectivityHelper.connectViaIpWithSslOn client certificate size: {}", new File(clientCertificateKeyPath).length());
            }
            else
            {
                if(null == backupCertificateClientKeyPath)
                {
                    return ERROR_ID.RESULT_ERROR;
                }
                clientCertificateKeyStream = openCertificateStream(backupCertificateClientKeyPath);
                commerceLogger.info("AndroidInetConnectivityHelper.connectViaIpWithSslOn using client backup certificate: {}", backupCertificateClientKeyPath);
                commerceLogger.info("AndroidInetConnectivityHelper.connectViaIpWithSslOn client backup certificate size: {}", new File(backupCertificateClientKeyPath).length());
            }

            if(ECLStringUtil.isNullOrEmpty(caCertificatePath, true) == false)
            {
                caCertificateStream = openCertificateStream(caCertificatePath);
            }
            RBASDKAdapter.SetCaCerticicate(caCertificateStream);
            RBASDKAdapter.SetLocalCerticicate(clientCertificateKeyStream, clientCertificatePassword.toCharArray());
        }
        else
        {
            commerceLogger.error("AndroidInetConnectivityHelper.connectViaIpWithSslOn missing one or more required connection parameters");

            // we will attempt connection anyhow, so we can have the error reported
        }

        clientConnectionError = RbaOperationRouter.INSTANCE.connectViaIp(true, hostIp, terminalPort, new ArrayList<RBASdkAttribute>());

        closeStream(caCertificateStream);
        closeStream(clientCertificateKeyStream);

        return clientConnectionError;
    }

    /**
     * opens a buffered input stream for the certificate file
     *
     * @param certificatePath path of the certificate file
     * @return the opened stream, or null if the file could not be opened
     */
    private static BufferedInputStream openCertificateStream(final String certificatePath)
    {
        BufferedInputStream certificateStream = null;

        try
        {
            certificateStream = new BufferedInputStream(new FileInputStream(certificatePath));
            certificateStream.mark(Integer.MAX_VALUE);
        }
        catch (FileNotFoundException exception)
        {
            commerceLogger.error("could not open certificate file: {}", exception.getMessage());
        }

        return certificateStream;
    }

    private static void closeStream(final BufferedInputStream theStream)
    {
        if (theStream != null)
        {
            try
            {
                theStream.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
    }

    public boolean wasBackupCertProvided()
    {
        final String theBackupCertificateClientKeyPath = connectionParameters != null ?
                connectionParameters.get(ECLConnectionParameter.BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE) :
                null;

        return !ECLStringUtil.isNullOrEmpty(theBackupCertificateClientKeyPath, true);
    }
}
