package com.fenterio.commerce.csdkutility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps named schedulers. Each one holds at most one pending wait period; when it ends, the
 * scheduler's listener gets onWaitFinished. Scheduling again replaces the pending wait.
 */
public final class SingleTaskSchedulerManager {

    public static final SingleTaskSchedulerManager INSTANCE = new SingleTaskSchedulerManager();

    private static final Logger logger = LoggerFactory.getLogger(SingleTaskSchedulerManager.class);

    private final Map<String, Scheduler> schedulers = new ConcurrentHashMap<>();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SingleTaskScheduler");
        thread.setDaemon(true);
        return thread;
    });

    private SingleTaskSchedulerManager() {
    }

    /**
     * Prepares a scheduler under the given name. Returns false if the name or listener is missing
     * or the name is already taken.
     */
    public boolean initializeScheduler(String taskName, SchedulerListener listener) {
        if (taskName == null || listener == null) {
            return false;
        }
        return schedulers.putIfAbsent(taskName, new Scheduler(listener)) == null;
    }

    /**
     * Removes the scheduler and drops its pending wait without a callback. Returns false if there
     * was no such scheduler.
     */
    public boolean removeScheduler(String taskName) {
        Scheduler scheduler = taskName == null ? null : schedulers.remove(taskName);
        if (scheduler == null) {
            return false;
        }
        scheduler.cancelPending();
        return true;
    }

    /**
     * Starts a wait period of the given length, replacing a pending one. Returns false if there is
     * no such scheduler or the length is negative.
     */
    public boolean scheduleTask(String taskName, int millisecondsUntilWaitFinished) {
        Scheduler scheduler = taskName == null ? null : schedulers.get(taskName);
        if (scheduler == null) {
            logger.warn("scheduleTask: no scheduler named {}", taskName);
            return false;
        }
        if (millisecondsUntilWaitFinished < 0) {
            scheduler.listener.onScheduleFailed();
            return false;
        }
        scheduler.schedule(millisecondsUntilWaitFinished);
        scheduler.listener.onScheduleSucceeded();
        return true;
    }

    /**
     * Cancels the pending wait period; the listener gets onCanceled. Returns false if there is no
     * such scheduler or nothing was pending.
     */
    public boolean cancelTask(String taskName) {
        Scheduler scheduler = taskName == null ? null : schedulers.get(taskName);
        if (scheduler == null || !scheduler.cancelPending()) {
            return false;
        }
        scheduler.listener.onCanceled();
        return true;
    }

    private final class Scheduler {

        private final SchedulerListener listener;
        private ScheduledFuture<?> pending;

        Scheduler(SchedulerListener listener) {
            this.listener = listener;
        }

        synchronized void schedule(int delayMs) {
            cancelPending();
            final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
            self[0] = executor.schedule(() -> {
                synchronized (Scheduler.this) {
                    if (pending != self[0]) {
                        return;
                    }
                    pending = null;
                }
                listener.onWaitFinished();
            }, delayMs, TimeUnit.MILLISECONDS);
            pending = self[0];
        }

        synchronized boolean cancelPending() {
            if (pending == null) {
                return false;
            }
            boolean canceled = pending.cancel(false);
            pending = null;
            return canceled;
        }
    }
}
