/*
 * Connects the RBA SDK to a PCL service on the loopback address at a fixed port. After an initial
 * successful connect, connectWithSettings sets connected and waits up to two seconds on a
 * semaphore that handleDisconnectedWithoutInstanceId releases. If a disconnect arrives in that
 * window, the connect is retried once and the retry's result is returned; otherwise connected is
 * cleared. Exhaustion is one flag that refreshConnectionInformation sets and
 * retrieveConnectionInformation clears, so the settings read as exhausted from a refresh until the
 * next retrieve.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;

import nornelin.hardware.Connections;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A base connectivity settings class for communicating via a localhost connection
 */
public abstract class PclConnectivitySettings extends ConnectivitySettings {
	private static final int SHORT_UPDATE_RECONNECT_DELAY = 90;
	private final ECLInetAddress pclAddress;
	private final AtomicBoolean connectionExhausted = new AtomicBoolean(false);
	
	/**
	 * Volatile because it is written by connectWithSettings and read by the disconnect handler.
	 */
	private volatile boolean connected;
	
	private static final int DISCONNECT_WAIT_SECONDS = 2;
	
	/**
	 * Starts with zero permits, and each release from the disconnect handler adds one for
	 * connectWithSettings to wait on.
	 */
	private final Semaphore disconnectSignal = new Semaphore(0);
	
	/**
	 * Constructor
	 * @param connectionMethod - the connection method type
	 */
	public PclConnectivitySettings(RbaConnectionMethod connectionMethod) {
		super(false, connectionMethod);
		pclAddress = new ECLInetAddress("127.0.0.1", 12000, ECLEncryptionScheme.NONE);
	}
	
	@Override
	public boolean connectionExhausted() {
		return this.connectionExhausted.get();
	}
	
	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper ingenicoConfigurationHelper, CommerceLogger logger) {
		logger.debug("[INGENICO] Wrapper :: trying pcl service connection");
		final Comm_Settings settings = new Comm_Settings();
		// Only the interface, address and port are assigned here.
		settings.Interface_id = 0;
		settings.IP_Address = this.pclAddress.host;
		settings.Port_Num = Integer.toString(this.pclAddress.port);
		
		return settings;
	}
	
	@Override
	public void handleDisconnectedWithoutInstanceId() {
		// Releases a permit only while connected is set, so a disconnect outside the wait window
		// after an initial connect leaves none behind.
		if (this.connected) {
			this.commerceLogger.debug("PclConnectivitySettings.handleDisconnectedWithoutInstanceId()");
			this.connected = false;
			this.disconnectSignal.release();
		}
	}

	@Override
	public void refreshConnectionInformation() {
		this.connectionExhausted.set(true);
	}
	
	@Override
	public void retrieveConnectionInformation(Connections nornelinConnections) {
		this.connectionExhausted.set(false);
	}
	
	@Override
	protected ERROR_ID connectWithSettings(boolean initialConnection, final IngenicoRbaWrapper theWrapper, final Comm_Settings commSettings) {
		commerceLogger.debug("PclConnectivitySettings.connectInternal:: starts");
		// The commSettings argument is not used, because the router connects straight to
		// pclAddress.
		ERROR_ID result = RbaOperationRouter.INSTANCE.connectViaIp(false, this.pclAddress.host, this.pclAddress.port, null);
		
		// Did we successfully establish a connection over the network?
		if (initialConnection && (result == ERROR_ID.RESULT_SUCCESS)) {
			// Stale permits are dropped first, so only a disconnect after this success counts;
			// setting connected then lets the handler release.
			this.disconnectSignal.drainPermits();
			this.connected = true;
			
			commerceLogger.debug("PclConnectivitySettings.connectInternal initialConnection: checks disconnect");
			// Did we receive a disconnect event?
			try {
				// For example, a disconnect 1 s after success makes tryAcquire return true and a
				// second connect is made; with no event by 2 s it returns false.
				if (this.disconnectSignal.tryAcquire(1, DISCONNECT_WAIT_SECONDS, TimeUnit.SECONDS)) {
					commerceLogger.debug("PclConnectivitySettings.connectInternal initialConnection: got disconnected signal");
					// Try it again
					result = RbaOperationRouter.INSTANCE.connectViaIp(false, this.pclAddress.host, this.pclAddress.port, null);
				} else {
					// From here on, the handler ignores later disconnect events.
					this.connected = false;
					commerceLogger.debug("PclConnectivitySettings.connectInternal initialConnection: timed out for waiting for disconnected signal");
				}
			} catch (InterruptedException e) {
				// On interrupt the first successful result is returned and connected is cleared.
				this.connected = false;
				Thread.currentThread().interrupt();
				commerceLogger.info("PclConnectivitySettings.connectInternal initialConnection: wait for disconnect interrupted");
			}
		}
		
		// Failed or non-initial attempts return the first connect result without waiting.
		return result;
	}
	
	@Override
	public int getReconnectDelayForShortUpdate() {
		return SHORT_UPDATE_RECONNECT_DELAY;
	}
}
