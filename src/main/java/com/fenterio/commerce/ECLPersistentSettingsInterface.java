package com.fenterio.commerce;

/**
 * Storage for settings that must outlive the process, handed to the device providers and card
 * reader plugins by the application.
 */
public interface ECLPersistentSettingsInterface {
}
