package com.fenterio.commerce.datatype.debit;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Represents a collection of ECLCardBrands and their associated ECLDebitNetworkPreferences.
 * We only store preferences for supported card brands: Visa, Mastercard, Discover,
 * American Express and CUP.
 *
 */
public class ECLDebitNetworkPreferences {

  /**
   * A brand with no key reads as UNSET. Jackson reads and writes this map under the JSON name
   * "preferences".
   */
  @JsonProperty("preferences")
  private final HashMap<ECLCardBrand, ECLDebitNetworkChoice> preferences = new HashMap<ECLCardBrand, ECLDebitNetworkChoice>();

  public ECLDebitNetworkPreferences() {
  }

  /**
   * Sets or removes the preference for brand. If null or UNSET is used, then the preference is
   * removed.
   * 
   * @param brand
   *          The ECLCardBrand to set the preference for
   * @param pref
   *          The ECLDebitNetworkPreference for the brand
   * @return True if the brand is supported for US Routed Debit and pref was set, false otherwise.
   */
  public boolean setPreference(ECLCardBrand brand, ECLDebitNetworkChoice pref) {
    // False means the map was not touched: nothing was stored and nothing was removed.
    if (!this.isCardBrandSupported(brand)) {
      return false;
    }
    // NO_PREFERENCE is stored as a real entry; only null and UNSET remove the brand.
    if (pref != null && pref != ECLDebitNetworkChoice.UNSET) { 
      this.preferences.put(brand, pref);
    } else {
      this.preferences.remove(brand);
    }
    return true;
  }

  /**
   * Gets the preference for brand. If no preference is set or preference has been removed,
   * ECLDebitNetworkChoice.UNSET will be returned.
   * 
   * @param brand
   *          The ECLCardBrand to look up the preference for
   * @return The preference for brand or ECLDebitNetworkChoice.UNSET if no preference is
   *         set.
   */
  public ECLDebitNetworkChoice getPreference(ECLCardBrand brand) {
    ECLDebitNetworkChoice ret = this.preferences.get(brand);
    // A brand with no entry maps to UNSET, so callers never receive null.
    if (ret == null) {
      ret = ECLDebitNetworkChoice.UNSET;
    }
    return ret;
  }

  /**
   * Checks if US Common Debit preference is set for the given brand.
   * @param brand
   *         The ECLCardBrand to look up the preference for
   * @return True if the preference for brand is US_CommonDebit, false otherwise
   */
  public boolean isUsCommonDebitPreferred(ECLCardBrand brand) {
    // Enum constants compare by identity; a brand with no entry yields null and so false.
    return (this.preferences.get(brand) == ECLDebitNetworkChoice.US_COMMON_DEBIT);
  }

  /**
   * Checks if Global Network preference is set for the given brand.
   * @param brand
   *         The ECLCardBrand to look up the preference for
   * @return True if the preference for brand is ECLDebitNetworkPreference.GLOBAL_NETWORK, false
   *         otherwise
   */
  public boolean isGlobalNetworkPreferred(ECLCardBrand brand) {
    return (this.preferences.get(brand) == ECLDebitNetworkChoice.GLOBAL_NETWORK);
  }

  /**
   * Checks if No Preference preference is set for the given brand.
   * @param brand
   *          The ECLCardBrand to look up the preference for
   * @return True if the preference for brand is ECLDebitNetworkPreference.NO_PREFERENCE, false
   *         otherwise
   */
  public boolean noPreferredDebitNetwork(ECLCardBrand brand) {
    return (this.preferences.get(brand) == ECLDebitNetworkChoice.NO_PREFERENCE);
  }

  /**
   * Checks the preference for brand
   * 
   * @param brand
   *          The ECLCardBrand to look up the preference for
   * @return True if a preference other than ECLDebitNetworkChoice.UNSET is set for brand, false otherwise.
   */
  public boolean hasPreference(ECLCardBrand brand) {
    ECLDebitNetworkChoice ret = this.preferences.get(brand);
    // Unlike ECLDebitNetworkChoice.isPreferenceSet, this returns true for a stored NO_PREFERENCE.
    return ret != null && ret != ECLDebitNetworkChoice.UNSET;
  }

  /**
   * Checks if there are any preferences in this ECLDebitNetworkPreferences object
   * 
   * @return True if there are not any preferences set, false otherwise
   */
  public boolean isEmpty() {
    // A map holding only NO_PREFERENCE entries is not empty, so this returns false for it.
    return this.preferences.isEmpty();
  }

  /**
   * Checks if the ECLCardBrand supports US Routed Debit. Preferences for unsupported card brands
   * will not be stored.
   * 
   * @param brand
   *          The ECLCardBrand to check for support of US Routed Debit
   * @return True if brand is only VISA, MASTER_CARD, DISCOVER, AMERICAN_EXPRESS or CUP
   */
  public boolean isCardBrandSupported(ECLCardBrand brand) {
    // A null brand matches none of these and returns false, so setPreference rejects it.
    return (brand == ECLCardBrand.VISA || brand == ECLCardBrand.MASTERCARD || brand == ECLCardBrand.DISCOVER || brand == ECLCardBrand.AMERICAN_EXPRESS || brand == ECLCardBrand.CUP);
  }
}
