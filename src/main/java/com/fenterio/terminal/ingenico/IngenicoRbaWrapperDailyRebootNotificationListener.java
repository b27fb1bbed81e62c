/*
 * Warns listeners of a daily reboot, in milliseconds, and the reconnect after it.
 */
package com.fenterio.terminal.ingenico;

public interface IngenicoRbaWrapperDailyRebootNotificationListener
{
    void onCardReaderWillPerformDailyReboot( long millisecondsUntilReboot );
    void onCardReaderWillReconnect();
}
