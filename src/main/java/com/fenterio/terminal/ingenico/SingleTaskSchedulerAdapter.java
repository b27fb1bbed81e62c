/*
 * Implements the package's SingleTaskSchedulerManager interface by passing each call unchanged to
 * the csdkutility SingleTaskSchedulerManager singleton and returning its boolean result. The
 * adapter keeps no state of its own. The scheduler id is therefore the only link between the
 * initialize, schedule, cancel and remove calls, and waitTimeInMillis is passed on as given.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.csdkutility.SchedulerListener;

class SingleTaskSchedulerAdapter implements SingleTaskSchedulerManager {

    @Override
    public boolean initializeScheduler(String schedulerId, SchedulerListener listener) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.initializeScheduler(schedulerId, listener);
    }

    @Override
    public boolean removeScheduler(String schedulerId) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.removeScheduler(schedulerId);
    }

    @Override
    public boolean scheduleTask(String schedulerId, int waitTimeInMillis) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.scheduleTask(schedulerId, waitTimeInMillis);
    }

    @Override
    public boolean cancelTask(String schedulerId) {
        return com.fenterio.commerce.csdkutility.SingleTaskSchedulerManager.INSTANCE.cancelTask(schedulerId);
    }
}
