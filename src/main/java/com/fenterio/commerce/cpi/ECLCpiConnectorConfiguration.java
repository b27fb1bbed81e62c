package com.fenterio.commerce.cpi;

/**
 * This class holds the configuration settings for managing socket timeout values related to the CPI connector.
 * The class provides default timeout values and methods to get and set each timeout value.
 */
public class ECLCpiConnectorConfiguration {
    /**
     * The two read defaults are public. The connect default below is private and is only visible
     * through getSocketTimeout on a new instance.
     */
    public static final int DEFAULT_SOCKET_READ_TIMEOUT = 30000;
    public static final int DEFAULT_SOCKET_CHECK_PAIRED_STATUS_TIMEOUT = 30000;
    /**
     * All defaults here are 10000 or 30000; each setter below keeps the current value when given
     * an out-of-range value.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 10000;
    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    private int socketReadTimeout = DEFAULT_SOCKET_READ_TIMEOUT;
    private int socketCheckDevicePairedStatusReadTimeout = DEFAULT_SOCKET_CHECK_PAIRED_STATUS_TIMEOUT;

    /**
     * Default constructor defaults the timeout values on creation.
     */
    public ECLCpiConnectorConfiguration() {

    }

    /**
     * Returns the socket timeout value
     *
     * @return int the socket timeout value
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Sets the socket timeout value for TCP connections.
     * Zero is interpreted as an infinite timeout and will cause a wait to forever to establish a TCP connection
     *
     * @param socketTimeout the new socket timeout value which must be greater than or equal to 0
     */
    public void setSocketTimeout(int socketTimeout) {
        // Negative values are ignored and the previous value kept, e.g. setSocketTimeout(-5)
        // leaves 10000. Zero is accepted.
        if (socketTimeout >= 0) {
            this.socketTimeout = socketTimeout;
        }
    }

    /**
     * Returns the socket read timeout value
     *
     * @return int the socket read timeout value
     */
    public int getSocketReadTimeout() {
        return socketReadTimeout;
    }

    /**
     * Sets the socket read timeout value for TCP read timeouts.
     *
     * @param socketReadTimeout the new socket read timeout value must be bigger than 0
     */
    public void setSocketReadTimeout(int socketReadTimeout) {
        // Stricter than setSocketTimeout: zero is rejected too, e.g. setSocketReadTimeout(0)
        // leaves 30000.
        if (socketReadTimeout > 0) {
            this.socketReadTimeout = socketReadTimeout;
        }
    }

    /**
     * Returns the socket check paired status read timeout value
     *
     * @return int the timeout value for checkPairedStatus socket calls
     */
    public int getSocketCheckDevicePairedStatusReadTimeout() {
        return socketCheckDevicePairedStatusReadTimeout;
    }

    /**
     * Sets the socket check paired status timeout value for TCP read timeouts.
     *
     * @param socketCheckDevicePairedStatusTimeout the new socket check paired status timeout value must be bigger than 0
     */
    public void setSocketCheckDevicePairedStatusReadTimeout(int socketCheckDevicePairedStatusTimeout) {
        // Same rule as the read timeout: only positive values replace the current one.
        if (socketCheckDevicePairedStatusTimeout > 0) {
            this.socketCheckDevicePairedStatusReadTimeout = socketCheckDevicePairedStatusTimeout;
        }
    }
}
