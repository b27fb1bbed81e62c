package com.fenterio.commerce;

/**
 * Supplies Converge credentials per account. Each getter may return null when undefined; merchant
 * id and partner app id are documented as required. A non-null ECCSensitiveData can still hold no
 * data when the sensitive data policy refused its buffer.
 */
public interface ECLConvergeAccountListener extends ECLAccountListener
{
    /**
     * Method to return the merchant id associated with this account. This value is required.
     * 
     * @param account - The account requesting the information.
     * @return The merchant id or null if the value is not defined.
     */
    ECCSensitiveData getMerchantId(ECLAccountInterface account);
    /**
     * Method to return the user id associated with this account. This value is optional.
     * 
     * @param account - The account requesting the information.
     * @return The user id or null if the value is not defined.
     */
    ECCSensitiveData getUserId(ECLAccountInterface account);
    /**
     * Method to return the pin associated with this account. This value is optional.
     * 
     * @param account - The account requesting the information.
     * @return The pin or null if the value is not defined.
     */
    ECCSensitiveData getPin(ECLAccountInterface account);
    /**
     * Method to return the partner app id associated with this account. This value is required.
     * 
     * @param account - The account requesting the information.
     * @return The partner app id or null if the value is not defined.
     */
    ECCSensitiveData getPartnerAppId(ECLAccountInterface account);
    /**
     * Method to return the vendor id associated with this account.
     * @param account - The account requesting the information.
     * @return The vendor id or null if the value is not defined.
     */
    ECCSensitiveData getVendorId(ECLAccountInterface account);
    /**
     * Method to return the vendor app name associated with this account. This value is optional.
     * 
     * @param account - The account requesting the information.
     * @return The vendor app name or null if the value is not defined.
     */
    ECCSensitiveData getVendorAppName(ECLAccountInterface account);
    /**
     * Method to return the vendor app version associated with this account. This value is optional.
     * 
     * @param account - The account requesting the information.
     * @return The vendor app version or null if the value is not defined.
     */
    ECCSensitiveData getVendorAppVersion(ECLAccountInterface account);
}
