package com.fenterio.terminal.ingenico.dto;

/**
 * Holds one DeviceStatusInformation. The no-argument constructor leaves it null until
 * setDeviceStatusInformation is called.
 */
public class IngenicoDeviceStatusResponse {
     
	private DeviceStatusInformation deviceStatusInformation;
	 
	 public IngenicoDeviceStatusResponse() {
		 
	 }
	 
	 /**
	  * Gets the device status information
	  * @return Returns the DeviceStatusInformation instance
	  */
	 public DeviceStatusInformation getDeviceStatusInformation(){
		 return deviceStatusInformation; 
	 }
	 
	 /**
	  * Sets the device status information
	  * @param deviceStatusInformationParam The DeviceStatusInformation instance
	  */
	 public void setDeviceStatusInformation(DeviceStatusInformation deviceStatusInformationParam){
		 deviceStatusInformation = deviceStatusInformationParam;
	 }
}
