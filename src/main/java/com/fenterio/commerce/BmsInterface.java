/*
 * Declares the client side of the Bridge Maintenance Service: a listener is set, the client is
 * initialized with country, device, application and credential data, and it can then request a
 * UUID and files and report how each file was handled. Every request method returns void, so
 * results come back through the BmsListener passed to setListener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.BmsCardReaderDates;
import com.fenterio.commerce.datatype.BmsFileInformation;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Map;

@SupportedSince(Version = "5.5.0")
public interface BmsInterface {

    void setListener(BmsListener listener);

    void init(ECLCountryCode country,
              String deviceSerialNumber,
              String applicationName,
              String applicationVersion,
              String username,
              String password,
              BmsCardReaderDates dates);

    void getUuid(boolean didRebootDevice);

    /**
     * Requests the files from the Bridge Maintenance Service.
     * @param terminalStateJson A device state (dates) in JSON format
     */
    void getFilesFromBms(String terminalStateJson);

    /**
     * Indicates that the card readers' public key certificates have changed.
     */
    void certificateKeystoreUpdateRequired();

    /**
     * Marked as added to the API in 6.8.0; the map keys each certificate file name by the
     * connection parameter it belongs to.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    Map<ECLConnectionParameter, String> getPosCertificateFileNamesAsConnectionParameterMap();

    /**
     * Reports the outcome for one file, pairing its name with the file information received from
     * the service.
     */
    void reportBmsActionResult(String filename, ECLBmsActionResultType resultType, BmsFileInformation bmsFileInfo);

    String getBaseFilename(String filename);

    void setShouldForceInstallation(boolean forceInstallation);

    boolean areCredentialsProvided();
}
