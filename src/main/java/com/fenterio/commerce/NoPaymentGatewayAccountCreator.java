/*
 * Builds an account for the None gateway type, with no payment gateway, and answers null for every
 * other type.
 */
package com.fenterio.commerce;

public class NoPaymentGatewayAccountCreator implements AccountCreator {

    public ECLAccountInterface createAccountIfAppropriate(ECLAccountListener accountListener, ECLDispatcher queue, ECLPaymentGatewayType paymentGatewayType) {
        // The public entry point always asks for devices to be created.
        return createAccount(accountListener, queue, paymentGatewayType, true);
    }

    ECLAccountInterface createAccount(ECLAccountListener accountListener, ECLDispatcher queue, ECLPaymentGatewayType paymentGatewayType, boolean creatingDevices) {
        if (paymentGatewayType == ECLPaymentGatewayType.None) {
            return new AccountNoPaymentGateway(accountListener, queue, creatingDevices);
        } else {
            // Null signals that this creator does not handle the requested gateway type.
            return null;
        }
    }
}
