package com.fenterio.commerce;

/**
 * The payment gateway an account talks to; plugins are registered per gateway type.
 */
public enum ECLPaymentGatewayType {
    None
}
