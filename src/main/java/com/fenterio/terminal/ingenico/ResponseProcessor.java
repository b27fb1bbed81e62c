/*
 * Serializes device work onto one background thread: callers queue Responses and Commands, and the
 * thread drains them in FIFO order, taking any queued response before any command. Each add wakes
 * the thread through ProcessorThread, which sleeps again once both queues are empty. stop ends the
 * loop, discards queued commands, hands at most one pending response to the event callback handler
 * and drops the rest. The ResponseProcessor monitor guards both lists and the thread reference,
 * while ProcessorThread's own monitor guards only its wake-up flag.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseProcessor {

    private static final Logger logger = LoggerFactory.getLogger(ResponseProcessor.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ResponseProcessor.class.getName());

    private final List<Response> responses;
    private final List<Command> commands;

    /**
     * Non-null while a worker thread exists; start creates a new one only when this is null.
     */
    private ProcessorThread processorThread;
    private ResponseHandler responseHandler;
    private IngenicoEventCallbackHandler eventCallbackHandler;

    private boolean stopped;

    public ResponseProcessor(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
        commands = new ArrayList<>();
        responses = new ArrayList<>();
        start();
    }

    public ResponseProcessor() {
        this(null);
    }
    
    public void setResponseHandler(ResponseHandler rh) {
        responseHandler = rh;
    }

    private synchronized void start() {
        commerceLogger.debug("start");
        stopped = false;

        if (processorThread == null) {
            processorThread = new ProcessorThread();
            final Thread thread = new Thread(processorThread);
            thread.start();
        }
    }

    public synchronized void stop() {
        commerceLogger.debug("stop");
        stopped = true;
        commands.clear();

        // Only the oldest pending response is delivered, and it goes through eventCallbackHandler,
        // not the ResponseHandler; any others are cleared below.
        if (responses.size() != 0) {
            commerceLogger.debug("upon stop, still have outstanding response");
            Response response = pollResponse();
            if(response != null)
                eventCallbackHandler.dispatchResponse(response);
        }

        responses.clear();
        // Wakes a thread blocked in wait so that its loop can observe stopped and exit.
        notifyProcessor(); //Break out of the ResponseProcessor thread, if it's blocking
    }

    /**
     * Runs on the worker thread after its loop ends; clearing the reference lets a later start
     * create a fresh thread.
     */
    private synchronized void onProcessorStopped() {
        commerceLogger.debug("stoppedProcessorThread called");
        if (stopped) {
            processorThread = null;
        } else {
            start();
        }
    }

    public void addCommand(Command command) {
        synchronized (this) {
            commerceLogger.debug("adding command");
            commands.add(command);
        }
        notifyProcessor();
    }

    public void addResponse(Response response) {
        synchronized (this) {
            commerceLogger.debug("adding response");

            responses.add(response);
            commerceLogger.debug("Add response type is " + response.getClass().getName() + " and responses size is " + responses.size());
        }
        notifyProcessor();
    }

    public void setEventCallbackHandler(IngenicoEventCallbackHandler eventCallbackHandler) {
        this.eventCallbackHandler = eventCallbackHandler;
    }

    private void notifyProcessor() {
        final ProcessorThread thread;
        synchronized (this) {
            // The reference is read under the lock, and wakeUp itself is called outside that
            // block.
            thread = processorThread;
        }
        if (thread != null) {
            thread.wakeUp();
        }
    }

    private void processAll() {
        commerceLogger.debug("processAll");

        //Being negative, in this case, makes the code more readable. We want to continue processing until Stop is called.
        //noinspection PointlessBooleanExpressionJava
        while (!stopped) {
            commerceLogger.debug("processAll - inside loop");
            Command command = null;
            Response response;

            // Responses come before commands. With command A queued and then response R added, R
            // is handled first, and A only on a later pass once no response remains.
            synchronized (this) {
                commerceLogger.debug("retrieving...");
                response = pollResponse();
                if (response == null) {
                    command = pollCommand();
                }
            }

            // A RuntimeException from one item is logged and the loop moves on, so one bad item
            // does not end the worker thread.
            try {
                if (response != null) {
                    commerceLogger.debug("handling");
                    commerceLogger.debug("handle response type is " + response.getClass().getName());
                    response.handle(responseHandler);
                    commerceLogger.debug("handling done");
                } else if (command != null) {
                    command.execute();
                } else {
                    commerceLogger.debug("nothing left to process");
                    // Both queues are empty, so control returns to run, which waits for the next
                    // wake-up.
                    break;
                }
            } catch (RuntimeException e) {
                commerceLogger.error("error while processing queued work: {}", e);
            }
        }
        commerceLogger.debug("done processing");
    }

    private synchronized Command pollCommand() {
        if (!commands.isEmpty()) {
            commerceLogger.debug("retrieving command");
            return commands.remove(0);
        } else {
            return null;
        }
    }

    private synchronized Response pollResponse() {
        if (!responses.isEmpty()) {
            commerceLogger.debug("retrieving response");
            return responses.remove(0);
        } else {
            return null;
        }
    }

    private class ProcessorThread implements Runnable {
        /**
         * true means no wake-up is pending. wakeUp sets it to false, so a wake-up that arrives
         * while processAll is running makes the next pass skip wait instead of being lost. The
         * initial true keeps the thread waiting until the first add.
         */
        private boolean notified = true;

        public void wakeUp() {
            commerceLogger.debug("ready to process");
            synchronized (this) {
                notified = false;
                notify();
            }
            commerceLogger.debug("ready to process OK");
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    commerceLogger.debug("waiting");
                    synchronized (this) {
                        if (notified) {
                            wait();
                        }
                        notified = true;
                    }
                    processAll();
                } catch (InterruptedException e) {
                    // An interrupt is treated as a stop request and ends the loop.
                    stopped = true;
                }
            }
            onProcessorStopped();
            commerceLogger.debug("stopped");
        }
    }
}
