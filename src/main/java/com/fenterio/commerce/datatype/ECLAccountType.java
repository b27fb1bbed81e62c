package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.HashMap;
import java.util.Map;

/**
 * <h1>ECLAccountType</h1>
 * Possible values for account type indicator
 */
@SupportedSince(Version = "2.4.0")
public enum ECLAccountType
{

   /** Account type not set */
   UNSET,

   /** An unknown or unsupported account type was used */
   UNKNOWN,

   /** The account type given didn't match any known values */
   NO_MATCH,

   /** Checking account */
   CHECKING,

   /** Savings account */
   SAVINGS;

   private static final Map<String, ECLAccountType> accountTypesByName = new HashMap<String, ECLAccountType>();

   /**
    * Convenience method to determine if this {@link ECLAccountType} has
    * a known value.
    *
    * @return <code>true</code> if this {@link ECLAccountType} has a known
    *         value and <code>false</code> otherwise.
    */
   public boolean isKnownValue() {
      return ECLAccountType.isKnownValue(this);
   }

   /**
    * Convenience method to determine if the specified {@link ECLAccountType}
    * has a known value.
    *
    * @param accountType
    *           the {@link ECLAccountType} to be tested for a known value.
    * @return <code>true</code> if this {@link ECLAccountType} has a known
    *         value and <code>false</code> otherwise.
    */
   public static boolean isKnownValue(ECLAccountType accountType) {
      // Only CHECKING and SAVINGS count as known. Null and the three placeholder values do not.
      return accountType != null &&
         accountType != ECLAccountType.UNSET &&
         accountType != ECLAccountType.NO_MATCH &&
         accountType != ECLAccountType.UNKNOWN;
   }

   @SuppressWarnings("JavaDoc")
   public static ECLAccountType lookupByName(String name) {
      // A null or unrecognised name falls back to NO_MATCH, so this never returns null.
      ECLAccountType accountType = ECLAccountType.NO_MATCH;

      // Both the keys and the input are upper-cased, so matching ignores case: "checking" gives
      // CHECKING.
      if (name != null &&
         accountTypesByName.containsKey(name.toUpperCase()))
      {
         accountType = accountTypesByName.get(name.toUpperCase());
      }
      return accountType;
   }

   static {
      // This runs after all constants exist and keys each constant by its upper-cased name.
      for (ECLAccountType accountType : ECLAccountType.values())
      {
         accountTypesByName.put(accountType.name().toUpperCase(), accountType);
      }
   }

}
