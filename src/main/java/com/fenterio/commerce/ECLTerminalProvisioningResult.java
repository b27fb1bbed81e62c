package com.fenterio.commerce;

/**
 * Result handed to the listener of a terminal provisioning request.
 */
public class ECLTerminalProvisioningResult {
}
