package com.fenterio.commerce;

/**
 * Creates the account for a payment gateway. A host account creator plugin names its
 * implementation in the host plugin configuration; ECLCommerce.createAccount asks it for an
 * account.
 */
public interface AccountCreator {
    /**
     * @return the new account, or null when this creator does not serve the gateway type
     */
    ECLAccountInterface createAccountIfAppropriate(ECLAccountListener accountListener, ECLDispatcher queue, ECLPaymentGatewayType paymentGatewayType);
}
