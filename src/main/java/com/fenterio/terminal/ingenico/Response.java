/*
 * A unit of queued work that runs by being handed a ResponseHandler.
 */
package com.fenterio.terminal.ingenico;

public interface Response {
    public void handle(ResponseHandler responseHandler);
}
