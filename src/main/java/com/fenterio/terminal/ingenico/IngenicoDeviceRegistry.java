/*
 * Keeps one process-wide record of the connected device and answers device-type and serial-number
 * questions from it. Every device-type check returns false while no record is set.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

public class IngenicoDeviceRegistry {
  private static IngenicoDeviceRegistry instance = new IngenicoDeviceRegistry();
  
  /**
   * Guards only the swap-and-copy in setDeviceInformation; the getters read the field without it.
   */
  private Object lock = new Object();
  
  /**
   * The expected serial number.  When empty, any device matches.
   */
  String expectedSerialNumber = null;
  
  public static IngenicoDeviceRegistry getInstance() {
    if (instance == null) {
      instance = new IngenicoDeviceRegistry();
    }
    return instance;
  }
  
  private IngenicoDeviceInformation deviceInformation = null;
  
  private IngenicoDeviceRegistry() {

  }
  
  public IngenicoDeviceInformation getDeviceInformation() {
    return deviceInformation;
  }
  
  public boolean isUppDevicePresent() {
    return (deviceInformation != null && deviceInformation.isUppDevice());
  }

  public boolean hasUppOrAxiumDevice() {
    return (deviceInformation != null && (deviceInformation.isUppDevice() || deviceInformation.isAxiumDevice()));
  }

  public boolean isAxiumDevicePresent() {
    return (deviceInformation != null && deviceInformation.isAxiumDevice());
  }

  /**
   * Sets the device information.  If the new information has no BMS UUID, the UUID of the
   * previous device information is kept.
   */
  public void setDeviceInformation(IngenicoDeviceInformation deviceInformation) {
    synchronized (lock) {
      IngenicoDeviceInformation localDeviceInfo = this.deviceInformation;
      this.deviceInformation = deviceInformation;
      // Example: if the previous record has UUID U and the new one has an empty UUID, the new
      // record ends up with U; passing null clears the record and nothing is copied.
      if(localDeviceInfo != null && this.deviceInformation != null &&
         ECLStringUtil.isNullOrEmpty(this.deviceInformation.getBmsInformation().getUuid(), true)) {
        this.deviceInformation.getBmsInformation().setUuid(localDeviceInfo.getBmsInformation().getUuid());
      }
    }
  }
  
  /**
   * An expected serial matches when it equals, ignoring case, either the serial number or the
   * manufacture serial number; a record must be set whenever an expected serial is.
   */
  public boolean matchesExpectedSerialNumber() {
    if (ECLStringUtil.isNullOrEmpty(expectedSerialNumber, true))
      return true;
    return (expectedSerialNumber.equalsIgnoreCase(deviceInformation.getSerialNumber()) 
        || expectedSerialNumber.equalsIgnoreCase(deviceInformation.getManufactureSerialNumber()));
  }
}
