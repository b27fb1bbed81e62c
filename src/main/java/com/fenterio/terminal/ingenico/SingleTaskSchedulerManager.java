package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.csdkutility.SchedulerListener;

/**
 * Exposes intended behaviors for SingleTaskScheduler
 */
public interface SingleTaskSchedulerManager {

    /**
     * Prepares a scheduler
     *
     * @param taskName Task name (unique identifier for this task)
     * @param bmsCallSchedulerListener Listener to receive callbacks on wait period
     */
    boolean initializeScheduler(String taskName, SchedulerListener bmsCallSchedulerListener);

    /**
     * Removes a scheduler if it exists
     *
     * @param taskName Task name (unique identifier for this task)
     */
    boolean removeScheduler(String taskName);

    /**
     * Applies a wait period before SchedulerListener.onWaitFinished is fired
     *
     * @param taskName Task name (unique identifier for this task)
     * @param millisecondsUntilWaitFinished Number of ms to wait
     */
    boolean scheduleTask(String taskName, int millisecondsUntilWaitFinished);

    /**
     * Cancels a wait period before the callback executes
     *
     * @param taskName Task name (unique identifier for this task)
     */
    boolean cancelTask(String taskName);
}
