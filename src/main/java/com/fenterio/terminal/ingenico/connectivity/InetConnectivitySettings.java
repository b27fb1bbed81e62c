/*
 * Connects to a terminal over IP through RbaOperationRouter, first with TLS client certificates
 * and then without them. connectWithSettings picks the Android path, where certificates are loaded
 * as streams through AndroidInetConnectivityHelper, or the other path, where certificate file
 * paths go to the SDK as attributes. A plain connection that succeeds is checked by waiting up to
 * two seconds on disconnectSignal. handleDisconnectedWithoutInstanceId, run on another thread,
 * releases that semaphore, and a release means the terminal dropped the link. encryptionScheme,
 * copied into inetAddress, records the last scheme chosen, so later reconnects and
 * buildCommSettings reuse it. retrieveConnectionInformation and refreshConnectionInformation
 * toggle connectionExhaustedFlag, so each retrieve allows a single attempt.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RBASdkAttribute;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.alnolix.rba_sdk.ATTRIBUTE_ID;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;

import nornelin.hardware.Connections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InetConnectivitySettings extends ConnectivitySettings
{

    private final static Logger slf4jLogger = LoggerFactory.getLogger(InetConnectivitySettings.class);
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, InetConnectivitySettings.class
            .getName());
    /**
     * Compared textually with the host, so only this exact string gets the longer local timeouts.
     */
    private final static String localHostAddress = "127.0.0.1";
    private final static int localConnectTimeout = 30;
    protected final static int defaultConnectTimeout = 30;
    private final static int secureConnectTimeout = 55;
    private final static int reconnectDelay = 55;

    /**
     * Shared with the caller; updateEncryptionScheme also writes the scheme into this object.
     */
    protected final ECLInetAddress inetAddress;
    /**
     * Passed to every connectViaIp call; outside Android it holds the certificate and key file
     * paths.
     */
    protected final List<RBASdkAttribute> connectionAttributes = new ArrayList<RBASdkAttribute>();
    /**
     * Private copy of the caller's map, replaced as a whole by updateSslConnectionParameters.
     */
    private final Map<ECLConnectionParameter, String> connectionParameters = new HashMap<ECLConnectionParameter, String>();
    private final AtomicBoolean connectionExhaustedFlag = new AtomicBoolean(false);

    /**
     * Null until the first initial connect or setCurrentEncryptionScheme; reconnects decide
     * whether to use TLS from it.
     */
    private ECLEncryptionScheme encryptionScheme;
    /**
     * Set only while a plain attempt waits, so disconnect events at other times release no permit.
     */
    private volatile boolean awaitingDisconnect;
    /**
     * Count of plain attempts on both paths, and of backup certificate attempts on Android.
     */
    private final static int retryCount = 2;
    /**
     * Starts with no permits and is drained before each plain attempt, so a release from an
     * earlier disconnect is not taken as a rejection.
     */
    private final Semaphore disconnectSignal = new Semaphore(0);

    /**
     * Created only on Android, and only the Android code paths use it.
     */
    private AndroidInetConnectivityHelper androidHelper;

    private final static int waitDisconnectTimeout = 15;

    public InetConnectivitySettings(final ECLInetAddress theInetAddress, final Map<ECLConnectionParameter, String> theConnectionParameters)
    {
        this(RbaConnectionMethod.INET, theInetAddress, theConnectionParameters);
    }

    /**
     * The helper is given the caller's map here; loadCertificateParameters later swaps in this
     * object's copy.
     */
    protected InetConnectivitySettings(final RbaConnectionMethod theRbaConnectionMethod, final ECLInetAddress theInetAddress,
            final Map<ECLConnectionParameter, String> theConnectionParameters)
    {
        super(false, theRbaConnectionMethod);

        this.inetAddress = theInetAddress;

        if (theConnectionParameters != null)
        {
            this.connectionParameters.putAll(theConnectionParameters);
        }

        if (IngenicoRbaWrapper.isPlatformAndroid())
        {
            this.androidHelper = new AndroidInetConnectivityHelper(theConnectionParameters);
        }
    }

    @Override public Comm_Settings convertToCommSettings(final IngenicoConfigurationHelper ingenicoConfigurationHelper,
                                                         final CommerceLogger logger)
    {
        return this.buildCommSettings();
    }

    @Override public boolean connectionExhausted()
    {
        return this.connectionExhaustedFlag.get();
    }

    @Override                                                           public ECLConnectionType getECLConnectionType()
    {
        return ECLConnectionType.IP;
    }

    public ECLInetAddress getInetAddress()
    {
        return this.inetAddress;
    }

    @Override public int getWaitDisconnectSignalTimeout()
    {
        return (InetConnectivitySettings.waitDisconnectTimeout);
    }

    @Override public void handleDisconnectedWithoutInstanceId()
    {
        // The flag is cleared before the release, so repeated disconnect events add at most one
        // permit per attempt.
        if (this.awaitingDisconnect == true)
        {
            InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.handleDisconnectedWithoutInstanceId()");

            this.awaitingDisconnect = false;
            this.disconnectSignal.release();
        }
    }

    @Override public boolean isIncludedInConnectionCriteria(final ECLConnectionCriteria theConnectionCriteria)
    {
        // Matches only when the parent's criteria match and the searched address equals this
        // address.
        if (super.isIncludedInConnectionCriteria(theConnectionCriteria))
        {
            final ECLInetAddress theSearchInetAddress = theConnectionCriteria.getInetAddress();

            if (theSearchInetAddress != null && theSearchInetAddress.equals(this.inetAddress))
            {
                return (true);
            }
        }

        return (false);
    }

    @Override public boolean isIPBased()
    {
        return true;
    }

    @Override public boolean isUnsecuredIPBased()
    {
        return (!ECLEncryptionScheme.isSecured(this.encryptionScheme));
    }

    @Override public void updateSslConnectionParameters(final Map<ECLConnectionParameter, String> theConnectionParameters)
    {
        // A null map keeps the current parameters; either way the valid certificate is loaded
        // again, which sets the scheme to TLS_12.
        if (theConnectionParameters != null)
        {
            this.connectionParameters.clear();
            this.connectionParameters.putAll(theConnectionParameters);
        }

        useValidCertificate();
    }

    @Override public void refreshConnectionInformation()
    {
        // Together with retrieveConnectionInformation this gives one try per retrieve: retrieve
        // clears the flag and refresh marks it exhausted.
        this.connectionExhaustedFlag.set(true);
    }

    @Override public void retrieveConnectionInformation(final Connections nornelinConnections)
    {
        this.connectionExhaustedFlag.set(false);
    }

    @Override public void setConnectionTimeout()
    {
        final boolean connectToLocalHost = (0 == InetConnectivitySettings.localHostAddress.compareTo(this.inetAddress.host));
        RbaOperationRouter.INSTANCE.setTimeouts(InetConnectivitySettings.defaultConnectTimeout,
                (connectToLocalHost ? InetConnectivitySettings.localConnectTimeout : 5),
                (connectToLocalHost ? InetConnectivitySettings.localConnectTimeout : 5));
    }

    @Override protected ERROR_ID connectWithSettings(final boolean useTryOnAllMethods, final IngenicoRbaWrapper theWrapper, final Comm_Settings commSettings)
    {
        if (IngenicoRbaWrapper.isPlatformAndroid())
        {
            return this.connectAndroid(useTryOnAllMethods);
        }
        else
        {
            return this.connectWindows(useTryOnAllMethods);
        }
    }

    /**
     * Initial connects try the valid certificate, then the backup certificate up to twice if one
     * is configured, then a plain connection up to twice. Later connects repeat whichever scheme
     * the last initial run left in place.
     */
    private ERROR_ID connectAndroid(final boolean useTryOnAllMethods)
    {
        ERROR_ID connectionId;
        
        if (useTryOnAllMethods)
        {
            InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: try to connect with valid certificate");

            // Sets TLS_12 and gives the helper the current parameter map; the attributes are then
            // cleared because certificates travel as streams here.
            this.useValidCertificate();
            this.connectionAttributes.clear();

            connectionId = this.connectWithValidCertificate();
            
            if (connectionId != ERROR_ID.RESULT_SUCCESS )
            {
                // Runs only when a non-blank backup key path is configured; a backup failure falls
                // through to the plain attempts.
                if (this.androidHelper.wasBackupCertProvided())
                {
                    for (int attempt = 1; attempt <= InetConnectivitySettings.retryCount; attempt++)
                    {
                        connectionId = connectWithBackupCertificate();

                        if (connectionId == ERROR_ID.RESULT_SUCCESS)
                        {
                            break;
                        }
                    }
                }
                
                if (connectionId != ERROR_ID.RESULT_SUCCESS)
                {
                    // Set before the plain attempts so that a success leaves the object marked
                    // unsecured for later reconnects.
                    this.updateEncryptionScheme(ECLEncryptionScheme.NONE);

                    for (int attempt = 1; attempt <= InetConnectivitySettings.retryCount; attempt++)
                    {
                        this.awaitingDisconnect = true;
                        this.disconnectSignal.drainPermits();

                        InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: try to connect without certificate, attempt = {}", attempt);

                        // attempt to connect
                        connectionId = RbaOperationRouter.INSTANCE.connectViaIp(false, this.inetAddress.host, this.inetAddress.port,
                                this.connectionAttributes);

                        // A failed plain connect does not end the loop here; the next attempt
                        // simply runs.
                        if (connectionId == ERROR_ID.RESULT_SUCCESS)
                        {
                            InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: successfully connected without certificate, attempt = {}", attempt);

                            // wait for the terminal's disconnect signal
                            try
                            {

                                // Waits one permit for two seconds. A timeout means the terminal
                                // kept the link, so the loop ends with success. A permit means it
                                // dropped the link, so connectionId becomes not-connected and the
                                // next attempt runs.
                                if (this.disconnectSignal.tryAcquire(1,2, TimeUnit.SECONDS) == false)
                                {
                                    this.awaitingDisconnect = false;
                                    InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: timed out waiting for disconnected signal on attempt = {}", attempt);

                                    break;
                                }

                                InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: got disconnected signal on attempt = {}", attempt);
                                connectionId = ERROR_ID.RESULT_ERROR_NOT_CONNECTED;

                            }
                            catch (final java.lang.InterruptedException theException)
                            {
                                // An interrupt leaves connectionId as success, and the loop goes
                                // on to the next attempt.
                                InetConnectivitySettings.commerceLogger.info("InetConnectivitySettings.connectInternalAndroid initialConnection: interrupted attempt = {}", attempt);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid: try to connect with existing connection setting SSL=" + encryptionScheme.isSecured(encryptionScheme));

            // try to re-establish the same connection type
            if (ECLEncryptionScheme.isSecured(this.encryptionScheme))
            {
                // Goes through the helper again, which reopens the certificate streams from the
                // stored parameters.
                connectionId = this.connectWithValidCertificate();
            }
            else
            {
                connectionId = RbaOperationRouter.INSTANCE.connectViaIp(false, this.inetAddress.host, this.inetAddress.port, this.connectionAttributes);
            }
        }
        
        return connectionId;
    }
    
    private ERROR_ID connectWithValidCertificate()
    {
        return this.androidHelper.connect(this.inetAddress.host, this.inetAddress.port);
    }

    private ERROR_ID connectWithBackupCertificate()
    {
        return this.androidHelper.connectUsingCertificate(this.inetAddress.host, this.inetAddress.port, true);
    }
    
    /**
     * Initial connects need certificate parameters. They try the valid certificate, then a plain
     * connection up to twice, then the expired certificate. Later connects reuse the recorded
     * scheme with the current attributes.
     */
    protected ERROR_ID connectWindows(final boolean useTryOnAllMethods)
    {
        ERROR_ID connectionId;

        if (useTryOnAllMethods)
        {
            // without certificate parameters a secured connection can't be used.
            if (this.connectionParameters.isEmpty() == false)
            {
                InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: try to connect with valid certificate");

                // Rebuilds connectionAttributes with the valid certificate and key paths and sets
                // TLS_12.
                this.useValidCertificate();

                connectionId = RbaOperationRouter.INSTANCE.connectViaIp(true, this.inetAddress.host, this.inetAddress.port,
                        this.connectionAttributes);

                // try without SSL if we couldn't connect with secure connection.
                if (connectionId != ERROR_ID.RESULT_SUCCESS)
                {
                    this.updateEncryptionScheme(ECLEncryptionScheme.NONE);

                    for (int attempt = 1; attempt <= InetConnectivitySettings.retryCount; attempt++)
                    {
                        this.awaitingDisconnect = true;
                        this.disconnectSignal.drainPermits();

                        InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: try to connect without certificate, attempt = {}", attempt);

                        // attempt to connect
                        connectionId = RbaOperationRouter.INSTANCE.connectViaIp(false, this.inetAddress.host, this.inetAddress.port,
                                this.connectionAttributes);

                        // Unlike the Android path, a failed plain connect ends the plain attempts
                        // at once and moves on to the expired certificate.
                        if (connectionId != ERROR_ID.RESULT_SUCCESS)
                        {
                            break;
                        }

                        InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: successfully connected without certificate, attempt = {}", attempt);

                        // wait for the terminal's disconnect signal
                        try
                        {
                            // Same check as on Android: a permit within two seconds means the
                            // terminal dropped the plain link; a timeout means success.
                            if (this.disconnectSignal.tryAcquire(1, 2, TimeUnit.SECONDS) == false)
                            {
                                this.awaitingDisconnect = false;
                                InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: timed out waiting for disconnected signal on attempt = {}", attempt);

                                break;
                            }

                            InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: got disconnected signal on attempt = {}", attempt);
                            connectionId = ERROR_ID.RESULT_ERROR_NOT_CONNECTED;

                        }
                        catch (final java.lang.InterruptedException theException)
                        {
                            InetConnectivitySettings.commerceLogger.info("InetConnectivitySettings.connectInternalWindows initialConnection: interrupted attempt = {}", attempt);

                        }
                    }

                    // Reached only after both plain attempts failed or were rejected.
                    if (connectionId != ERROR_ID.RESULT_SUCCESS)
                    {
                        InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: try to connect with expired certificate");

                        // Loading the expired certificate sets TLS_12 again, so the scheme stays
                        // TLS_12 even if this last attempt fails.
                        this.loadCertificateParameters(ECLConnectionParameter.EXPIRED_SSL_CLIENT_CERTIFICATE_FILE,
                                ECLConnectionParameter.EXPIRED_SSL_CLIENT_CERTIFICATE_KEY_FILE);

                        connectionId = RbaOperationRouter.INSTANCE.connectViaIp(true, this.inetAddress.host, this.inetAddress.port,
                                this.connectionAttributes);
                    }
                }
            }
            else
            {
                InetConnectivitySettings.commerceLogger.info("InetConnectivitySettings.connectInternalWindows initialConnection: original parameter map is empty");

                // With no parameters, no connection is attempted and the caller gets not-connected
                // straight away.
                connectionId = ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
        }
        else
        {
            InetConnectivitySettings.commerceLogger.debug("InetConnectivitySettings.connectInternalWindows: try to connect with existing connection setting SSL=" + encryptionScheme.isSecured(encryptionScheme));

            // try to re-establish the same connection type
            connectionId = RbaOperationRouter.INSTANCE.connectViaIp(ECLEncryptionScheme.isSecured(this.encryptionScheme),
                    this.inetAddress.host, this.inetAddress.port, this.connectionAttributes);
        }

        return connectionId;
    }

    @Override public void setCurrentEncryptionScheme(final ECLEncryptionScheme theEncryptionScheme)
    {
        this.updateEncryptionScheme(theEncryptionScheme);
    }

    protected void updateEncryptionScheme(final ECLEncryptionScheme theEncryptionScheme)
    {
        // The field and the shared address are kept in step, because buildCommSettings reads the
        // address and the connect paths read the field.
        this.encryptionScheme = theEncryptionScheme;

        if (this.inetAddress != null)
        {
            this.inetAddress.encryptionScheme = theEncryptionScheme;
        }
    }

    private Comm_Settings buildCommSettings()
    {
        final Comm_Settings theCommSettings = new Comm_Settings();

        // Any scheme other than NONE, a null scheme included, selects interface 5, and NONE
        // selects 0.
        theCommSettings.Interface_id = (this.inetAddress.encryptionScheme != ECLEncryptionScheme.NONE ? 5 : 0);
        theCommSettings.IP_Address = this.inetAddress.host;
        theCommSettings.Port_Num = Integer.toString(this.inetAddress.port);

        return theCommSettings;
    }

    @Override public int getReconnectDelayForShortUpdate()
    {
        return InetConnectivitySettings.reconnectDelay;
    }

    public List<RBASdkAttribute> getConnectionParameters()
    {
        // Returns the SDK attributes, not the parameter map, as a read-only view that follows
        // later changes.
        return Collections.unmodifiableList(this.connectionAttributes);
    }

    @Override protected int getDefaultReconnectDelay()
    {
        return InetConnectivitySettings.secureConnectTimeout;
    }

    protected void useValidCertificate()
    {
        loadCertificateParameters(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE,
                ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE);
    }

    /**
     * Always switches to TLS_12. On Android the two names are ignored and the helper just gets the
     * current map, so it reads the valid and backup keys itself. Elsewhere the attributes are
     * rebuilt from the two named paths, and a missing entry gives a null value.
     */
    private void loadCertificateParameters(ECLConnectionParameter clientCertificateFilePathParamName, ECLConnectionParameter clientCertificateKeyFileParamName)
    {
        updateEncryptionScheme(ECLEncryptionScheme.TLS_12);

        if (IngenicoRbaWrapper.isPlatformAndroid())
        {
            this.androidHelper.setConnectionParameters(this.connectionParameters);
        }
        else
        {
            this.connectionAttributes.clear();
            this.connectionAttributes.add(new RBASdkAttribute(ATTRIBUTE_ID.SSL_LOCAL_CERTIFICATE_FILE,
                    this.connectionParameters.get(clientCertificateFilePathParamName)));
            this.connectionAttributes.add(new RBASdkAttribute(ATTRIBUTE_ID.SSL_PRIVATE_KEY_FILE,
                    this.connectionParameters.get(clientCertificateKeyFileParamName)));
        }
    }
}

// End of file.
