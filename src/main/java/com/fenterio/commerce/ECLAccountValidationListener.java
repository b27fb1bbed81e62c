package com.fenterio.commerce;

/**
 * Result of validating an account's credentials.
 */
public interface ECLAccountValidationListener {

    void accountDidValidate(ECLAccountInterface account);

    void accountDidFailToValidate(ECLAccountInterface account, ECCError error);
}
