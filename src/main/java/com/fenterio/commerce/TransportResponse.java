package com.fenterio.commerce;

/**
 * The parsed reply that a TransportRequest may keep for its server's answer. Requests that read
 * nothing from the body leave it unset.
 */
public class TransportResponse {
}
