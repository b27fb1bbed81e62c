package com.fenterio.commerce;

/**
 * Warned of the card reader's scheduled daily reboot. Handed to the device providers by the
 * account.
 */
public interface ECLCardReaderDailyRebootNotificationListener {
}
