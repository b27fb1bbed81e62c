package com.fenterio.commerce.datatype.logging;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one TimeoutTask per name. A new name gets its own single-thread scheduler, which later
 * schedules under that name reuse.
 */
class TimeoutTaskStore {

    /**
     * TimeoutTask
     * Internal class that holds data for scheduling timeout task
     *
     */
    private static class TimeoutTask {
        private final ScheduledExecutorService executor;
        private Runnable task;
        private int delayInMilliseconds;
        private ScheduledFuture<?> future;

        TimeoutTask(Runnable task, int delayInMilliseconds) {
            this.executor = Executors.newScheduledThreadPool(1);
            this.task = task;
            this.delayInMilliseconds = delayInMilliseconds;
        }

        void cancel() {
            // cancel(true) interrupts the task if it is running. future must be set first. Entries
            // reach the map only in schedule(), which always calls start().
            future.cancel(true);
        }

        void start() {
            future = executor.schedule(task, delayInMilliseconds, TimeUnit.MILLISECONDS);
        }

        void reschedule(Runnable task, int delayInMilliSeconds) {
            this.task = task;
            this.delayInMilliseconds = delayInMilliSeconds;
        }
        
        boolean isDone() {
            return future.isDone();
        }
    }

    private final Map<String, TimeoutTask> timeoutTasks = new ConcurrentHashMap<>();

    public static final TimeoutTaskStore INSTANCE = new TimeoutTaskStore();

    private TimeoutTaskStore(){

    }

    /**
     * This cleans up all the timeout tasks
     */
    public synchronized void cleanup() {
        // Every task is cancelled and then forgotten. A later schedule() under the same name
        // creates a new entry.
        for (Map.Entry<String, TimeoutTask> timeoutTaskEntry : timeoutTasks.entrySet()) {
            timeoutTaskEntry.getValue().cancel();
            timeoutTaskEntry.getValue().executor.shutdownNow();
        }

        timeoutTasks.clear();
    }

    /**
     * schedule
     * Schedule a timeout task
     * @param name task name
     * @param task task to run
     * @param delayInSeconds delay before the task runs, in milliseconds
     * @return false if the name is empty or the task is null
     */
    public synchronized boolean schedule(String name, Runnable task, int delayInSeconds) {
        if (ECLStringUtil.isNullOrEmpty(name, true) || task == null) {
            return false;
        }

        TimeoutTask theTask = timeoutTasks.get(name);

        // Scheduling an existing name cancels its pending run, so only the latest task and delay
        // will fire.
        if (theTask != null) {            
         // If it is already started then restart it            
            if (!theTask.isDone()) {
                theTask.cancel();
            }
            // do reschedule
            theTask.reschedule(task, delayInSeconds);
        } else {
            theTask = new TimeoutTask(task, delayInSeconds);
            timeoutTasks.put(name, theTask);
        }

        // Started after reschedule() so that the new task and delay are the ones used.
        theTask.start();
        return true;
    }

    /**
     * Stop a timeout task. The task stays in the store.
     * @param name task name
     * @return whether the task is done after cancelling; false if it is not found
     */
    public synchronized boolean stopTask(String name) {
        if (ECLStringUtil.isNullOrEmpty(name, true)) {
            return false;
        }

        TimeoutTask theTask = timeoutTasks.get(name);
        
        // Task not found
        if (theTask == null) {
            return false;
        }
        
        theTask.cancel();
        // A cancelled future reports done, and so does one that already completed. So this returns
        // true whenever the name is found.
        return theTask.isDone();
    }
    
    /**
     * Determines if the named task is complete; an empty name or an unknown task counts as complete
     * @param name task name
     * @return true if the task is complete
     */
    public synchronized boolean isTaskComplete(String name) {
        if (ECLStringUtil.isNullOrEmpty(name, true)) {
            return true;
        }

        TimeoutTask theTask = timeoutTasks.get(name);
        // Task not found counts as complete
        return theTask == null ? true : theTask.isDone();
    }
}
