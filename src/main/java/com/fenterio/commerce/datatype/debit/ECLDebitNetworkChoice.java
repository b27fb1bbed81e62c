package com.fenterio.commerce.datatype.debit;

/**
 * Indicates that one or more networks have been chosen (US-based, global, or
 * both in some fashion).
 *
 */
public enum ECLDebitNetworkChoice {
  /**
   * The preferences were not set.
   */
  UNSET,

  /**
   * No preference was set. It may be that the merchant doesn't have a preference or that the
   * merchant does not have access to debit in the U.S.
   */
  NO_PREFERENCE,
  /**
   * Only US common debit is set as preference.
   */
  US_COMMON_DEBIT,

  /**
   * Only global network is set as preference.
   */
  GLOBAL_NETWORK;
  
  /**
   * Null or any unrecognised text yields UNSET, never an exception. Matching ignores case, so
   * "Global" and "GLOBAL_NETWORK" both give GLOBAL_NETWORK.
   */
  public static ECLDebitNetworkChoice fromString(final String str) {
    if (str == null){
      return UNSET;
    }

    switch (str.toLowerCase()) {
      case "none":
      case "no_preference": 
        return NO_PREFERENCE;
      case "us_common_debit": 
      case "common":
        return US_COMMON_DEBIT;
      case "global_network":
      case "global":
        return GLOBAL_NETWORK;
      default:
        return UNSET;
    }
  }
  
  /**
   * NO_PREFERENCE counts as not set, like UNSET and null; only US_COMMON_DEBIT and GLOBAL_NETWORK
   * return true.
   */
  public static boolean isPreferenceSet(final ECLDebitNetworkChoice networkChoice) {
    return networkChoice != null && networkChoice != UNSET && networkChoice != NO_PREFERENCE;
  }

}
