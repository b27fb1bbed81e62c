/*
 * Loads a classpath properties resource and hands it to a callback that builds the result. Both
 * public methods go through parseResourceProperties, which loads and closes the stream before
 * running the callback; getDeviceGroups returns the callback's list, while getBluetoothVendorIds
 * fills its own captured list. A missing resource gives empty Properties and so an empty result,
 * not an exception.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

import nornelin.hardware.DeviceGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public final class ResourcePropertiesReader {

    /**
     * Runs once after loading; anything it adds to the supplied list becomes
     * parseResourceProperties' return value.
     */
    private interface PropertiesParser {
        void parsePropertiesToList(Properties properties, List<DeviceGroup> deviceGroupList);
    }


    /**
     * Builds a list of DeviceGroup objects based on a properties file stored in the resources directory.
     *
     * @param filename - the name of the resource file, located in the resources folder.
     */
    public static List<DeviceGroup> getDeviceGroups(String filename) throws IOException, NumberFormatException {
        return parseResourceProperties(filename, (properties, deviceGroupList) -> {
            Enumeration enuKeys = properties.propertyNames();
            while (enuKeys.hasMoreElements()) {
                String key = (String) enuKeys.nextElement();
                // Each key is a hex vendor id and its value comma-separated hex product ids, e.g.
                // 0b00=0057,0060 gives a group for 2816 with ids 87 and 96; a non-hex entry throws
                // NumberFormatException out of this method.
                DeviceGroup deviceGroup = new DeviceGroup(Integer.parseInt(key, 16));
                String productIDs = properties.getProperty(key);
                // StringTokenizer drops empty tokens, so "57,,60" yields two ids, but a space
                // beside a comma stays in the token and makes parseInt throw.
                StringTokenizer tok = new StringTokenizer(productIDs, ",");
                while (tok.hasMoreTokens()) {
                    String productId = tok.nextToken();
                    deviceGroup.addProductId(Integer.parseInt(productId, 16));
                }
                // Keys whose value holds no ids are left out of the result.
                if (!deviceGroup.getProductIds().isEmpty()) {
                    deviceGroupList.add(deviceGroup);
                }
            }
        });
    }

    public static List<String> getBluetoothVendorIds(String filename, String vendorIdKey) throws IOException {
        List<String> bluetoothVendorIds = new ArrayList<>();

        parseResourceProperties(filename, (properties, deviceGroupList) -> {
            Enumeration enuKeys = properties.propertyNames();

            while (enuKeys.hasMoreElements()) {
                String key = (String) enuKeys.nextElement();
                // Keys match ignoring case, and ids are kept as raw, unparsed strings.
                if (key.equalsIgnoreCase(vendorIdKey)) {
                    String vendorIds = properties.getProperty(key);
                    StringTokenizer tok = new StringTokenizer(vendorIds, ",");
                    while (tok.hasMoreTokens()) {
                        String vendorId = tok.nextToken();
                        bluetoothVendorIds.add(vendorId);
                    }

                }
            }
        });
        return bluetoothVendorIds;
    }

    private static List<DeviceGroup> parseResourceProperties(String filename, PropertiesParser propertiesParser) throws IOException {
        Properties hardwareProperties = new Properties();
        List<DeviceGroup> deviceGroupList = new ArrayList<>();

        // A null stream means the resource was not found, so loading is skipped.
        InputStream fileInputStream = IngenicoRbaWrapper.class.getClassLoader().getResourceAsStream(filename);
        if (fileInputStream != null) {
            try {
                hardwareProperties.load(fileInputStream);
            } finally {
                // Runs even if load throws; that IOException then propagates and the parser never
                // runs.
                fileInputStream.close();
            }
        }

        propertiesParser.parsePropertiesToList(hardwareProperties, deviceGroupList);

        return deviceGroupList;
    }
}
