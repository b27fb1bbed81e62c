/*
 * Callbacks for the three stages of a device update: needed, started and completed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "5.5.0")
public interface DeviceUpdateListener {

    void onDeviceUpdateNeeded();
    void onDeviceUpdateStarted();
    void onDeviceUpdateCompleted();

}
