package com.fenterio.commerce;

/**
 * The platform the terminal SDK runs on.
 */
public class PlatformInformation {

    public enum Platform {
        ANDROID,
        WINDOWS
    }

    private Platform platform;

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
