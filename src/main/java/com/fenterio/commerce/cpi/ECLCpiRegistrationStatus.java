package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.HashMap;

/**
 * <h1>Class: ECLCpiRegistrationStatus</h1>
 * Enumeration class containing registration status codes for CPI devices
 */
@CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
public enum ECLCpiRegistrationStatus
{
   /** the device was registered successfully */
   SUCCESS(0),

   /** not successful */
   NOT_SUCCESS(1),

    /**
     * registered successfully, the device was already registered
     */
    SUCCESS_ALREADY_REGISTERED(6);

   /**
    * unique value of the registration status code corresponding to enumeration member
    */
   private final int registrationStatusValue;

   /**
    * contains all possible registration status codes coupled to their corresponding enumeration member
    */
   private static final HashMap<Integer, ECLCpiRegistrationStatus> registrationStatusMap =
      new HashMap<Integer, ECLCpiRegistrationStatus>();

   /**
    * Constructor
    * @param status unique value of the corresponding status code
    */
   ECLCpiRegistrationStatus(final int status)
   {
      this.registrationStatusValue = status;
   }

   /**
    * Gets the unique value of the registration status
    * @return an int representing the registration status
    */
   public int getRegistrationStatusValue()
   {
      return registrationStatusValue;
   }

   /**
    * Gets the registration status for a given value.
    * @param registrationStatusValue value of the registration status
    * @return enum representing the registration status
    */
   public static ECLCpiRegistrationStatus getRegistrationStatus(final String registrationStatusValue)
   {
      // A null or empty value returns null before any parsing is attempted.
      if (ECLStringUtil.isNullOrEmpty(registrationStatusValue, true))
      {
         return null;
      }
      // Surrounding whitespace is trimmed, so " 6 " gives SUCCESS_ALREADY_REGISTERED. A
      // non-numeric string throws NumberFormatException from Integer.valueOf, and an unlisted
      // number such as 2 returns null.
      return registrationStatusMap.get(Integer.valueOf(registrationStatusValue.trim()));
   }

   /**
    * This runs after every constant is constructed, so values() is complete. A constructor could
    * not register itself because the map is still null while the constants are built.
    */
   static
   {
      for (final ECLCpiRegistrationStatus cpiRegistrationStatus : ECLCpiRegistrationStatus.values())
      {
         // A duplicate code would silently replace the earlier entry, so codes must stay unique.
         registrationStatusMap.put(cpiRegistrationStatus.getRegistrationStatusValue(), cpiRegistrationStatus);
      }
   }

}
