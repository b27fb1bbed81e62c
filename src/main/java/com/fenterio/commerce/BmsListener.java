/*
 * Callbacks for Bridge Maintenance Service requests, with a success and a failure case for the
 * UUID and for files; both UUID callbacks carry the reboot flag.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.BmsFileInformation;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.ArrayList;

@SupportedSince(Version = "5.5.0")
public interface BmsListener {
    void getUuidDidSucceed(final String uuid, final boolean didRebootDevice);
    void getFilesDidSucceed(final ArrayList<BmsFileInformation> fileInformation);
    void getUuidDidFail(final ECCError error, final boolean deviceDidReboot);
    void getFilesDidFail(final ECCError error);
}
