package com.fenterio.commerce;

/**
 * The credentials an account talks to its gateway with, seen through their hashes: one of the
 * account's own credentials and one of all credentials together. The hashes are compared with
 * those stored in the terminal configuration and in transactions.
 */
public interface AccountCredentials {
    String getAccountHash();

    String getAllCredentialsHash();
}
