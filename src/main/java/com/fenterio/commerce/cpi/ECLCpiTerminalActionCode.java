package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;

/**
 * <h1>Class: ECLCpiTerminalActionCode</h1>
 * Enumeration class containing action codes for CPI devices
 */
public enum ECLCpiTerminalActionCode
{
   /** unknown action code */
   UNKNOWN("-1"),

   /** action code: register */
   REGISTER("0"),

   /** action code: establish connection */
   ESTABLISH_CONNECTION("1"),

   /** action code: deregister */
   DEREGISTER("3"),

   /** action code: paired status */
   PAIRED_STATUS("4");

   /**
    * unique value of the action code corresponding to enumeration member
    */
   private final String actionCodeValue;

   /**
    * contains all possible action codes coupled to their corresponding enumeration member
    */
   private static final HashMap<String, ECLCpiTerminalActionCode> actionCodeMap = new HashMap<String, ECLCpiTerminalActionCode>();

   /**
    * Constructor
    * @param terminalActionCode unique value of the corresponding terminal action code
    */
   ECLCpiTerminalActionCode(final String terminalActionCode)
   {
      this.actionCodeValue = terminalActionCode;
   }

   /**
    * Gets the unique value of the action code
    * @return a string representing the action code
    */
   public String getActionCodeValue()
   {
      return actionCodeValue;
   }

   /**
    * Gets the terminal action code for a given value.
    * @param terminalActionCodeValue value of the terminal action code
    * @return enum representing the terminal action code
    */
   public static ECLCpiTerminalActionCode getActionCode(final String terminalActionCodeValue)
   {
      // A null or empty value returns null, not UNKNOWN.
      if (ECLStringUtil.isNullOrEmpty(terminalActionCodeValue, true))
      {
         return null;
      }
      // The trimmed string is matched exactly, so "1" gives ESTABLISH_CONNECTION, "01" returns
      // null, and "-1" gives UNKNOWN.
      return actionCodeMap.get(terminalActionCodeValue.trim());
   }

   /**
    * The map is filled after all constants exist. A duplicate code would overwrite the earlier
    * entry.
    */
   static
   {
      for (final ECLCpiTerminalActionCode cpiTerminalActionCode : ECLCpiTerminalActionCode.values())
      {
         actionCodeMap.put(cpiTerminalActionCode.getActionCodeValue(), cpiTerminalActionCode);
      }
   }

}
