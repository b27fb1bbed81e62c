package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Additional methods available to control store and forward on the {@link ECLAccountInterface}.
 * @since 6.8.0
 */
@SupportedSince(Version = "6.8.0")
public interface ECLStoreAndForwardAccountInterface {
    /**
     * Allows you to change the encryption key of the database containing the store and forward
     * transactions and their associated data, such as the transaction tender cache.
     * <p>
     * Note:  Do not call this method while any transactions are being processed
     * or subsequent transactions processed while
     * this method is running will not be properly managed by store and forward. This method does not
     * change the key used for any related terminal cache databases.
     * 
     * @param databaseKey the key used to encrypt the database
     * @return true if the database was successfully encrypted with the passed in key, or false if
     * there was a problem (i.e invalid key length).
     **/
    boolean changeDatabaseEncryptionKey(byte[] databaseKey);

    /**
     * A method to set the mode of operation of store and forward with the account. If not supported,
     * it will return false.
     * 
     * @return true if the mode could be set, false indicates the property is not supported
     */
    boolean setStoreAndForwardMode(ECLStoreAndForwardMode mode, int estimatedSizeInMb);

    /**
     * A method to return the mode that store and forward is currently operating in.
     */
    ECLStoreAndForwardMode getStoreAndForwardMode();

    /**
     * Indicates whether or not this account is performing offline authorizations.
     * 
     * @return true if offline authorizations are active, false otherwise.
     */
    boolean isAuthorizingOffline();

    /**
     * A method to indicate that Store and Forward should process stored transactions online.
     */
    void processOnline();

    /**
     * A method for obtaining the current store and forward report with the card acceptance client.
     */
    ECLStoreAndForwardReport report();

    /**
     * Sets whether store and forward requires credential validation.
     * @param value true if credential validation is required.
     */
    void setRequiresCredentialValidation(boolean value);

    /**
     * Indicates whether or not store and forward requires credential validation.
     * @return true if credential validation is required.
     */
    boolean getRequiresCredentialValidation();

    /**
     * Sets whether store and forward is allowed to switch accounts while offline.
     * @param value true if offline switching is allowed.
     */
    void setCanSwitchAccountWhenAuthorizingOffline(boolean value);

    /**
     * Gets whether store and forward should allow switching accounts when offline mode is active.
     * @return true if offline switching is allowed.
     */
    boolean getCanSwitchAccountWhenAuthorizingOffline();
}
