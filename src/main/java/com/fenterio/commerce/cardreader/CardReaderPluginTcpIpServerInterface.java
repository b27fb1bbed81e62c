package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLDeviceConnectionServerListener;
import com.fenterio.commerce.datatype.ECLConnectionCriteria;

/**
 * Failures come back as false from the boolean calls and as null from
 * duplicateAndCloseClientSocket, not as exceptions.
 */
public interface CardReaderPluginTcpIpServerInterface 
{
	public boolean startInetServer(ECLConnectionCriteria connCriteria, ECLDeviceConnectionServerListener listener);
	public void stopInetServer();
	public boolean injectSharedClientSocket(byte[] encodedSocket); 	//injected into service from calling process/synchronous call/FALSE on failure
	public boolean closeClientSocket(String clientIdString);	//synchronous call/FALSE on failure
	/**
	 * After a non-null return the socket is closed here, so clientIdString no longer names an open
	 * socket in this process.
	 */
	public byte[] duplicateAndCloseClientSocket(String clientIdString, long targetProcessId); //duplicate socket for target process then close in service so service is out of loop //synchronous call, NULL on failure
	public void setIsHostedMode(boolean isHostedMode); //set whether or not the calling process is running hosted or not
	public void setIsControlProcess(boolean isControl); //set whether this process is the control of its hosted process or not
}
