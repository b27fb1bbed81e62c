/*
 * Simulates steady progress inside one update operation by reporting 5 percent increments above
 * progressAtStart from a single-thread scheduler, spaced evenly over the operation's estimated
 * time. UpdateProgressTracker creates one per step and calls stopTimer when the next step begins,
 * and the shared lock keeps a tick from reporting at the same moment as that stop.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class ProgressTimer {

    private final UpdateProgressTracker progressHandler;
    private final ECLCardReaderUpdateOperation operation;
    private final int progressAtStart;
    private final int tickCount;
    private int tickDelay;
    private ScheduledFuture<?> future;
    private ScheduledExecutorService scheduler;
    int tickCounter;
    private final Object lock = new Object();

    ProgressTimer(UpdateProgressTracker progressHandler, final ECLCardReaderUpdateOperation operation,
                  final int progressAtStart, final int progressAtEnd, final int updateTime) {
        this.progressHandler = progressHandler;
        this.operation = operation;
        this.progressAtStart = progressAtStart;
        // Each tick advances the progress by 5 percent
        tickCount = (progressAtEnd - progressAtStart) / 5;
        // A span under 10 percent gives a tickCount of 0 or 1, so no timer starts. Example: 20 to
        // 45 over 90000 ms gives tickCount 5 and tickDelay 18000 ms.
        if (tickCount > 1) {
            tickDelay = updateTime / tickCount;
            startTimer();
        }
    }


    /**
     * Starts the estimated progress timer
     */
    private void startTimer() {
        tickCounter = 1;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        future = scheduler.scheduleWithFixedDelay(() -> { // Repeats task with a fixed delay
            synchronized (lock) { // Lock while reporting progress to prevent a progress update while stopping
                // stopTimer sets future to null, so a tick that is already running when the stop
                // happens skips its report.
                if (future != null && !future.isDone()) {
                    progressHandler.reportProgress(progressAtStart + tickCounter * 5, operation);
                }
            }
            tickCounter++;
            // In the 20 to 45 example the ticks report 25, 30, 35 and 40 and then stop on their
            // own, leaving 45 for the next step's own report.
            if (tickCounter == tickCount) {
                stopTimer();
            }
        }, tickDelay, tickDelay, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the scheduler
     */
    void stopTimer() {
        synchronized (lock) {
            if (future != null && !future.isDone()) {
                future.cancel(false);
                future = null;
            }
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        }
    }
}
