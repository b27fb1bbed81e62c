package com.fenterio.commerce;

/**
 * The platform the SDK is initialized on.
 */
public enum ECLEnvironment {
    WINDOWS_DESKTOP
}
