package com.fenterio.commerce;

/**
 * Version of this library, read from the pom.properties that Maven packs into the jar. Outside a
 * packaged jar it falls back to the jar manifest's Implementation-Version, and to "unknown".
 */
final class CoreVersionInfo {
    private static final String POM_PROPERTIES = "META-INF/maven/com.fenterio/commerce/pom.properties";
    private static final String UNKNOWN_VERSION = "unknown";

    private static volatile String version;

    private CoreVersionInfo() {
    }

    static String getVersion() {
        if (version == null) {
            String found = new ECLVersionInfo("commerce-core", null)
                    .getVersionFromPropertiesFile(CoreVersionInfo.class.getClassLoader(), POM_PROPERTIES, "version");
            if (found == null) {
                found = CoreVersionInfo.class.getPackage().getImplementationVersion();
            }
            version = found != null ? found : UNKNOWN_VERSION;
        }
        return version;
    }
}
