package com.fenterio.commerce;

/**
 * Version of this library, read from the commerce-version.properties resource that the build fills
 * in, or "unknown" without it.
 */
final class CoreVersionInfo {
    private static final String VERSION_PROPERTIES = "commerce-version.properties";
    private static final String UNKNOWN_VERSION = "unknown";

    private static volatile String version;

    private CoreVersionInfo() {
    }

    static String getVersion() {
        if (version == null) {
            String found = new ECLVersionInfo("commerce-core", null)
                    .getVersionFromPropertiesFile(CoreVersionInfo.class.getClassLoader(), VERSION_PROPERTIES, "version");
            version = found != null ? found : UNKNOWN_VERSION;
        }
        return version;
    }
}
