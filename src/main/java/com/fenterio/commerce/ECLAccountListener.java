package com.fenterio.commerce;

/**
 * Told when an account created with ECLCommerce.createAccount is ready.
 */
public interface ECLAccountListener {

    void accountDidInitialize(ECLAccountInterface account);

    /**
     * account is null when no account could be created.
     */
    void accountDidFailToInitialize(ECLAccountInterface account, ECCError error);
}
