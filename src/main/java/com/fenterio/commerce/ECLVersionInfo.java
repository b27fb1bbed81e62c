/*
 * Holds a name and version pair for display and can read a version string from a properties
 * resource on a given class loader.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ECLVersionInfo {

    String name;
    String version;

    public ECLVersionInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Returns null when the resource is missing, loading throws IOException, or the key is absent;
     * it neither reads nor sets this object's fields.
     */
    public String getVersionFromPropertiesFile(ClassLoader classLoader, String resourceFilename, String versionKey) {
        Properties jarVersions = new Properties();
        try (InputStream input = classLoader.getResourceAsStream(resourceFilename)) {
            if (input != null) {
                jarVersions.load(input);
                return jarVersions.getProperty(versionKey);
            }
        } catch (IOException e) {
            // Do nothing.
        }

        return null;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return name + ": " + version;
    }
}
