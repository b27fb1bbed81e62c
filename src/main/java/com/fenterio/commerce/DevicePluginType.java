/*
 * Kinds of device that a plugin definition's type field can name.
 */
package com.fenterio.commerce;

public enum DevicePluginType
{
    CardReader,
    CardReaderPlugin,
    Printer,
    CheckReader
}
