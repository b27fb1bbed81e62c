/*
 * Finds Bluetooth card readers and hands them out one name at a time for the SDK to connect to.
 * retrieveConnectionInformation fills candidateNames with the readers found for the vendor ids on
 * the device's Bluetooth connection. Each refreshConnectionInformation call then moves the next
 * candidate into deviceName, and convertToCommSettings builds the SDK settings from that name. For
 * example, candidates [A, B] give A on the first refresh and B on the second, and the list is then
 * empty. connectionExhausted reports true once the list is empty, which is as soon as the last
 * candidate is taken, or when it was never filled.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;

import nornelin.content.Context;
import nornelin.hardware.Connections;
import nornelin.hardware.DeviceConnection;

import java.util.ArrayList;
import java.util.List;

public class BluetoothConnectivitySettings extends ConnectivitySettings
{
    private static final int shortUpdateDelay = 55;

    private String deviceName;

    /**
     * Readers not yet tried; null until retrieveConnectionInformation runs with a context.
     */
    private List<String> candidateNames;

    /**
     * Only the Context constructor sets this, so settings built from a device id never look up
     * readers and stay exhausted.
     */
    private Context context;

    public BluetoothConnectivitySettings(final boolean useAutoDetect,
                                         final String theDeviceId)
    {
        super(useAutoDetect, RbaConnectionMethod.BLUETOOTH);

        this.deviceName = theDeviceId;
    }

    public BluetoothConnectivitySettings(Context context)
    {
        super(false, RbaConnectionMethod.BLUETOOTH);

        this.context = context;
    }

    @Override
    public boolean connectionExhausted()
    {
        return this.candidateNames == null || this.candidateNames.isEmpty();
    }

    @Override
    public ECLConnectionType getECLConnectionType()
    {
        return ECLConnectionType.BT;
    }

    @Override public Comm_Settings convertToCommSettings(final IngenicoConfigurationHelper ingenicoConfigurationHelper, final CommerceLogger logger)
    {
        logger.debug("[INGENICO] Wrapper :: trying bluetooth");

        final Comm_Settings comm_Settings = new Comm_Settings();
        // Interface 3 with auto-detect off makes the SDK connect only to the reader named in
        // BT_Name.
        comm_Settings.Interface_id = 3;
        comm_Settings.AutoDetect = 0;
        comm_Settings.BT_Name = this.deviceName;

        return comm_Settings;
    }

    @Override public void refreshConnectionInformation()
    {
        if (this.candidateNames == null || this.candidateNames.isEmpty())
        {
            return;
        }

        // Removing from the head consumes the candidate, so each reader is offered once per
        // retrieve.
        this.deviceName = this.candidateNames.remove(0);
    }

    @Override public void retrieveConnectionInformation(final Connections nornelinConnections)
    {
        if (nornelinConnections == null || this.context == null)
        {
            return;
        }

        this.candidateNames = this.findCardReaders(nornelinConnections);
    }

    private List<String> findCardReaders(final Connections theNornelinConnections)
    {
        List<String> cardReaders = new ArrayList<String>();

        if (theNornelinConnections == null || this.context == null)
        {
            return cardReaders;
        }

        // The lookup is keyed by the current deviceName, so it depends on which candidate, if any,
        // was taken last.
        final DeviceConnection theBluetoothConn = theNornelinConnections.getBluetoothConnection(this.context, this.deviceName);

        // With no connection or no vendor ids to filter by, an empty list is returned and
        // connectionExhausted becomes true.
        if (theBluetoothConn == null || bluetoothVendorIds == null || bluetoothVendorIds.isEmpty())
        {
            return cardReaders;
        }

        commerceLogger.debug("[INGENICO] Wrapper :: getBluetoothConnectedCardReaders: BLUETOOTH_VENDOR_MAC_ADDRESS_IDS: " + bluetoothVendorIds);
        cardReaders = theBluetoothConn.getConnectedDevicesForVendor(bluetoothVendorIds);

        return cardReaders;
    }

    @Override public int getReconnectDelayForShortUpdate()
    {
        return BluetoothConnectivitySettings.shortUpdateDelay;
    }
}

// End of file.
