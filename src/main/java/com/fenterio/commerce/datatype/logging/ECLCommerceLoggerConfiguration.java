package com.fenterio.commerce.datatype.logging;

/**
 * This is ECL Commerce Logger Configuration
 * 
 *
 */
public class ECLCommerceLoggerConfiguration {
    /** INSTANCE */
    private static final ECLCommerceLoggerConfiguration INSTANCE = new ECLCommerceLoggerConfiguration();
    /** Default log level */
    private ECLCommerceLogLevel logLevel = ECLCommerceLogLevel.INFO;
    /** Observer */
    private Observer observer;

    private ECLCommerceLoggerConfiguration() {

    }

    /**
     * Returns an instance of ECL Commerce Logger Configuration
     * 
     * @return ECLCommerceLoggerConfiguration
     */
    public static ECLCommerceLoggerConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the observer
     * 
     * @param observer observer notified of log level changes
     */
    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    /**
     * Notifies the observer when the log level is changed
     */
    private void notifyObserver(ECLCommerceLogLevel logLevel) {
        // The field is read once, so a concurrent setObserver(null) between the check and the call
        // cannot cause a NullPointerException.
        Observer localObserver = observer;

        if (localObserver != null) {
            localObserver.logLevelChanged(logLevel);
        }
    }

    /**
     * Sets the log level
     * 
     * @param logLevel log level to be set
     */
    public void setLogLevel(ECLCommerceLogLevel logLevel) {
        // A null level means "reset to INFO", and the observer then receives INFO, never null.
        if (logLevel == null) {
            resetLogLevel();
        } else {
            this.logLevel = logLevel;
            // The observer is notified on every call, even when the level is unchanged.
            notifyObserver(logLevel);
        }
    }

    /**
     * Gets the log level
     * 
     * @return ECLCommerceLogLevel log level
     */
    public ECLCommerceLogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Resets the log level
     */
    public void resetLogLevel() {
        logLevel = ECLCommerceLogLevel.INFO;
        notifyObserver(logLevel);
    }

    /**
     * Checks for the log level to be enabled for the current log level
     * 
     * @param logLevel log level to check
     * @return true/false
     */
    public boolean isLogLevelEnabled(ECLCommerceLogLevel logLevel) {
        // The argument is the message's level and this.logLevel is the threshold. The order
        // matters because isEnabled compares them one way only.
        return ECLCommerceLogLevel.isEnabled(logLevel, this.logLevel);
    }

    /**
     * ECL Commerce Logger Configuration Observer
     *
     */
    static public interface Observer {
        /**
         * @param logLevel the new log level
         */
        void logLevelChanged(ECLCommerceLogLevel logLevel);
    }
}
