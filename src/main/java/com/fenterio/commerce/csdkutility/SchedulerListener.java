package com.fenterio.commerce.csdkutility;

/**
 * Callbacks of a scheduler kept by SingleTaskSchedulerManager.
 */
public interface SchedulerListener {

    /**
     * A wait period was scheduled.
     */
    void onScheduleSucceeded();

    /**
     * A wait period could not be scheduled.
     */
    void onScheduleFailed();

    /**
     * The wait period ended.
     */
    void onWaitFinished();

    /**
     * A pending wait period was canceled.
     */
    void onCanceled();
}
