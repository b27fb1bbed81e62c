/*
 * Receives the pass or fail result of a gateway ping.
 */
package com.fenterio.commerce;

public interface ECLGatewayPingCallback {

    public void pingDone(boolean success);

}
