/*
 * Eager singleton scheduler listener that turns the end of a scheduled wait into an immediate BMS
 * call on whichever IngenicoRbaWrapper was last passed to setWrapper. The other three callbacks
 * only log, and a failed schedule is logged at error level.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.csdkutility.SchedulerListener;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton listener that triggers a BMS call when a scheduled wait period finishes.
 */
public class BmsCallSchedulerListener implements SchedulerListener {

    public static final BmsCallSchedulerListener INSTANCE;

    private static final Logger logger = LoggerFactory.getLogger(BmsCallSchedulerListener.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, BmsCallSchedulerListener.class.getName());

    static {
        // Created once in the static initializer; the private constructor keeps INSTANCE the only
        // object of this class.
        INSTANCE = new BmsCallSchedulerListener();
    }

    /**
     * Stays null until setWrapper runs, so a wait that finishes before then triggers nothing and
     * is not retried.
     */
    private IngenicoRbaWrapper wrapper;

    private BmsCallSchedulerListener() {
        // safe singleton
    }

    public void setWrapper(IngenicoRbaWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onScheduleSucceeded() {
        commerceLogger.debug("BmsCallSchedulerListener: onScheduleSucceeded");
    }

    @Override
    public void onScheduleFailed() {
        commerceLogger.error("BmsCallSchedulerListener: onScheduleFailed");
    }

    @Override
    public void onWaitFinished() {
        commerceLogger.debug("BmsCallSchedulerListener: onWaitFinished");
        if (wrapper != null) {
            wrapper.callBmsNow();
        }
    }

    @Override
    public void onCanceled() {
        commerceLogger.debug("BmsCallSchedulerListener: onCanceled");
    }
}
