/*
 * Runs card reader connection work through one shared instance. Connect, disconnect, reconnect,
 * server start and socket hand-off calls each hold the instance lock, and all SDK work goes
 * through RbaOperationRouter. A connect runs the settings' connect attempts until one succeeds or
 * the settings report exhaustion. It then blocks for up to 30 seconds on a semaphore that
 * onConnectedSignal or onDeviceFoundSignal releases. The volatile connected flag is set only by
 * markConnected and cleared by onDisconnectedSignal or a successful disconnect, and a disconnect
 * is skipped while it is false. processMessageWithParameters and sendCustomMessage forward without
 * taking the lock.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.connectivity.InetServerConnectivitySettings;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import nornelin.hardware.Connections;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
Complexity of state machine for IP, etc. contained in this class.  Manages all
logic needed to deal with opening and closing the TCP socket, logic for connecting,
and outstanding asynchronous connection messages.
 */
public class CardReaderConnectionManager
{
	private static final String LOG_PREFIX = CardReaderConnectionManager.class.getSimpleName() + ": ";
	private static final String DISCONNECT_PREFIX = LOG_PREFIX + "disconnect -- ";
	private static final String CONNECT_PREFIX = LOG_PREFIX + "connect -- ";
	private static final String DISCONNECT_AND_CONNECT_PREFIX = LOG_PREFIX + "disconnectAndConnect -- ";
	private static final String START_INET_SERVER_PREFIX = LOG_PREFIX + "startInetServer -- ";
	private static final String DUPLICATE_CLOSE_SOCKET_PREFIX = LOG_PREFIX + "duplicateAndCloseClientSocket -- ";

	/**
	 * Upper bound on the wait in connectAndAwaitSignal for a connected or device found signal
	 * after a connect attempt has returned success.
	 */
	private static final int CONNECT_TIMEOUT_SECONDS = 30;

	private static final Logger LOGGER = LoggerFactory.getLogger(CardReaderConnectionManager.class);
	private static final CommerceLogger COMMERCE_LOGGER = CommerceLogger.getLogger(LOGGER, CardReaderConnectionManager.class.getName());

	/**
	 * The constructor is private, so every caller shares this one lock, semaphore and connected
	 * flag.
	 */
	public static final CardReaderConnectionManager INSTANCE = new CardReaderConnectionManager();

	/**
	 * Starts with zero permits, so tryAcquire blocks until one of the signal methods releases a
	 * permit.
	 */
	private final Semaphore connectSignal = new Semaphore(0);
	/**
	 * Read and written outside the synchronized blocks, so volatile makes each write visible to
	 * the other threads that read it.
	 */
	private volatile boolean connected = false;
	
	private CardReaderConnectionManager()
	{
	}

	public ERROR_ID startInetServer(InetServerConnectivitySettings connectivitySettings)
	{
		// Shares the instance lock with connect and disconnect, so a server start cannot
		// interleave with them.
		synchronized (this)
		{
			COMMERCE_LOGGER.info(START_INET_SERVER_PREFIX + "starting TCP server to listen for incoming device connections");
			return connectivitySettings.startInetServer();
		}
	}

	public void stopIpServer()
	{
		synchronized (this)
		{
			RbaOperationRouter.INSTANCE.stopIpServer();
		}
	}

	public byte[] duplicateAndCloseClientSocket(String deviceSerialNumber, long targetProcessId)
	{
		// Under the instance lock, so a socket hand-off cannot run while a connect or disconnect
		// holds the lock.
		synchronized (this)
		{
			return RbaOperationRouter.INSTANCE.duplicateAndCloseClientSocket(deviceSerialNumber, targetProcessId);
		}
	}

	public boolean closeClientSocket(String deviceSerialNumber)
	{
		synchronized (this)
		{
			return RbaOperationRouter.INSTANCE.closeClientSocket(deviceSerialNumber);
		}
	}

	public boolean injectClientSocket(byte[] clientSocketData)
	{
		synchronized (this)
		{
			return RbaOperationRouter.INSTANCE.injectClientSocket(clientSocketData);
		}
	}

	/**
	 * Just connects without regard for any other state.
	 */
	public ERROR_ID connectCardReader(boolean initialConnection, IngenicoRbaWrapper theWrapper, ConnectivitySettings connectivitySettings, Connections nornelinConnections, IngenicoConfigurationHelper ingenicoConfigurationHelper)
	{
		// Holding the lock across connectAndAwaitSignal makes a second caller wait through the
		// whole retry loop plus up to 30 seconds of signal wait.
		synchronized (this)
		{	
			COMMERCE_LOGGER.info(CONNECT_PREFIX + "connecting card reader");
			
			return connectAndAwaitSignal(initialConnection, theWrapper, connectivitySettings, nornelinConnections, ingenicoConfigurationHelper, CONNECT_PREFIX);
		}
	}

	/**
	 * Disconnects the card reader if it is marked as connected.
	 */
	ERROR_ID disconnectCardReader()
	{
		synchronized (this)
		{
			return disconnectWithPrefix(DISCONNECT_PREFIX);
		}
	}

	/**
	 * Disconnects the card reader and, if that succeeded, connects it again.
	 */
	ERROR_ID disconnectAndConnectCardReader(IngenicoRbaWrapper rbaWrapper, ConnectivitySettings connectivitySettings, Connections nornelinConnections, IngenicoConfigurationHelper ingenicoConfigurationHelper)
	{
		synchronized (this)
		{
			// A failed disconnect returns its own error and skips the reconnect; a reader not
			// marked connected counts as success, so the reconnect still runs.
			ERROR_ID disconnectResult = disconnectWithPrefix(DISCONNECT_AND_CONNECT_PREFIX);
			if (disconnectResult != ERROR_ID.RESULT_SUCCESS)
			{
				return disconnectResult;
			}
			
			COMMERCE_LOGGER.info(DISCONNECT_AND_CONNECT_PREFIX + "pin pad disconnected and connecting card reader");

			// The wrapper is told about the reconnect only when the settings report an IP based
			// link.
			if (connectivitySettings.isIPBased()) {
				rbaWrapper.notifyReconnectingIp();
			}

			// Passes false as initialConnection.
			return connectAndAwaitSignal(false, rbaWrapper, connectivitySettings, nornelinConnections, ingenicoConfigurationHelper, DISCONNECT_AND_CONNECT_PREFIX);
		}
	}
	
	boolean isConnected()
	{
		// Read without the lock, so the value can change as soon as it is returned.
		return connected;
	}

	/**
	 * The only setter of true in this class; connectAndAwaitSignal does not set it, so disconnect
	 * does nothing until this has been called.
	 */
	void markConnected()
	{
		connected = true;
	}

	public ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tagParams)
	{
		// No lock here, so a message can be sent while another thread holds the lock for a
		// connect.
		return RbaOperationRouter.INSTANCE.processMessageWithParameters(messageId, params, tagParams);
	}

	/**
	 * Send custom message to Ingenico SDK.
	 */
	public ERROR_ID sendCustomMessage(String customData, boolean flag)
	{
		return RbaOperationRouter.INSTANCE.sendCustomMessage(customData, flag);
	}
	
	void onConnectedSignal()
	{
		COMMERCE_LOGGER.info(LOG_PREFIX + "received connected signal");
		// Ends a pending tryAcquire in connectAndAwaitSignal; a release with no waiter stays as a
		// permit until the next drain.
		connectSignal.release();
	}

	public void onDisconnectedSignal()
	{
		// Clears the flag without the lock and releases no permit, so a connect that is waiting is
		// not woken by this.
		connected = false;
		COMMERCE_LOGGER.info(LOG_PREFIX + "received disconnected signal");
	}

	void onDeviceFoundSignal()
	{
		COMMERCE_LOGGER.info(LOG_PREFIX + "received device found signal");
		// Releases the same semaphore as onConnectedSignal, so either signal ends a pending
		// connect wait.
		connectSignal.release();
	}

	private ERROR_ID connectWithRetries(boolean initialConnection, IngenicoRbaWrapper theWrapper, ConnectivitySettings connectivitySettings, Connections nornelinConnections, IngenicoConfigurationHelper ingenicoConfigurationHelper,String loggingPrefix)
	{
		// Null settings fail at once with NOT_CONNECTED, before any SDK call.
		if (connectivitySettings == null) {
			return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
		}
		else {
			// Connection information and the timeout are set once, before the loop, not before
			// each attempt.
			connectivitySettings.retrieveConnectionInformation(nornelinConnections);
			connectivitySettings.setConnectionTimeout();
		}

		// The loop counts no attempts itself; it stops only when a connect succeeds or the
		// settings report exhaustion.
		while (!connectivitySettings.connectionExhausted())
		{
			ERROR_ID connectErrorId = connectivitySettings.connect(initialConnection, theWrapper, ingenicoConfigurationHelper, COMMERCE_LOGGER, loggingPrefix);

			// ALREADY_CONNECTED is treated like success and is handed back so the caller still
			// waits for a signal.
			if (connectErrorId == ERROR_ID.RESULT_SUCCESS || connectErrorId == ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED)
			{
				return connectErrorId;
			}
			else
			{
				COMMERCE_LOGGER.error(loggingPrefix + "RBA_API.Connect(...) ERROR: {}", connectErrorId);
			}
		}
		// Also reached with no attempt made when the settings are already exhausted on entry.
		return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
	}

	/**
	 * Does not wait on a signal, just disconnects.
	 */
	private ERROR_ID disconnectWithPrefix(String loggingPrefix)
	{
		// Returns success when the reader is not marked connected, so
		// disconnectAndConnectCardReader still goes on to connect.
		if (!connected)
		{
			COMMERCE_LOGGER.debug(loggingPrefix + "already disconnected");
			return ERROR_ID.RESULT_SUCCESS;
		}

		COMMERCE_LOGGER.debug(loggingPrefix + "disconnecting card reader");
		ERROR_ID result = RbaOperationRouter.INSTANCE.disconnect();
		// On failure connected stays true, so a later disconnect will try the SDK call again.
		if (result != ERROR_ID.RESULT_SUCCESS)
		{
			COMMERCE_LOGGER.error(loggingPrefix + "failed to disconnect card reader: " + result.name());
			return result;
		}
		
		COMMERCE_LOGGER.info(loggingPrefix + "issued disconnect");
		// Cleared as soon as the SDK call succeeds, since no disconnect complete signal is
		// awaited.
		connected = false;
		COMMERCE_LOGGER.info(loggingPrefix + "does not expect disconnect complete signal, so disconnected");
		return ERROR_ID.RESULT_SUCCESS;
	}

	/**
	 * Runs the connect attempts and, if one succeeded, waits for a connect complete signal.
	 */
	private ERROR_ID connectAndAwaitSignal(boolean initialConnection, IngenicoRbaWrapper theWrapper, ConnectivitySettings connectivitySettings, Connections nornelinConnections, IngenicoConfigurationHelper ingenicoConfigurationHelper,String loggingPrefix)
	{
		// Drops permits left by signals from earlier attempts, so only a signal that comes after
		// this point ends the wait.
		connectSignal.drainPermits();
		ERROR_ID result = connectWithRetries(initialConnection, theWrapper, connectivitySettings, nornelinConnections, ingenicoConfigurationHelper, loggingPrefix);
		
		// For example, SUCCESS followed by a device found signal within 30 seconds returns
		// SUCCESS; with no signal in that time it returns NOT_CONNECTED even though the SDK
		// connect succeeded.
		switch (result)
		{
			case RESULT_SUCCESS:
			case RESULT_ERROR_ALREADY_CONNECTED:
			{
				try
				{
					if (!connectSignal.tryAcquire(1, CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS))
					{
						COMMERCE_LOGGER.info(loggingPrefix + "failed to wait for connect complete signal, timed out");
						return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
					}
					
					COMMERCE_LOGGER.info(loggingPrefix + "connected");
					return ERROR_ID.RESULT_SUCCESS;
				}
				catch (InterruptedException e)
				{
					// An interrupt during the wait is reported as NOT_CONNECTED, the same as a
					// timeout.
					COMMERCE_LOGGER.info(loggingPrefix + "failed to wait for connect complete signal, interrupted");
					return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
				}
			}

			default:
			{
				// Any other result, including a null settings object, becomes NOT_CONNECTED.
				COMMERCE_LOGGER.warn(loggingPrefix + "failed to connect");
				return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
			}
		}
	}
}
