/*
 * Host services the commerce code calls into: three log levels, named string and int properties,
 * and a device identifier.
 */
package com.fenterio.commerce;

public interface ISecIFHelper {
    public void logError(String message);

    public void logInfo(String message);

    public void logDebug(String message);

    public String getStringProp(String propertyName);

    public void setStringProp(String propertyName, String value);

    public int getIntProp(String propertyName);

    public void setIntProp(String propertyName, int value);

    public String getUniqueDeviceID();
}
