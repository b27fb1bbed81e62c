/*
 * Maps the card-input bits of an EMV terminal capability byte to constants, each holding one bit
 * value (128, 64 or 32). A static map from bit value to constant backs every lookup. The
 * binary-string, hex-string and byte lookups each resolve exactly one bit and return null
 * otherwise. getTypesForHexValue splits a whole byte into every known flag it contains.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.terminal.ingenico.util.HexDataUtil;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum EmvTerminalCardInputCapabilityType
{
    MANUAL(128),
    MSR(64),
    CHIP(32);

    /**
     * Filled once in the static block. Its keys are single bit values only, so a combined value
     * such as 192 is never a key.
     */
    private static final Map<Integer, EmvTerminalCardInputCapabilityType> typesByBitValue;

    static
    {
        typesByBitValue = new HashMap<Integer, EmvTerminalCardInputCapabilityType>();
        for(EmvTerminalCardInputCapabilityType type : EnumSet.allOf(EmvTerminalCardInputCapabilityType.class))
        {
            typesByBitValue.put(type.getBitValue(), type);
        }
    }

    private Integer bitValue;

   EmvTerminalCardInputCapabilityType(Integer bitValue)
    {
        this.bitValue = bitValue;
    }

    public Integer getBitValue()
    {
        return this.bitValue;
    }

    public static EmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByBinaryString(String byteInBinaryString)
    {
        EmvTerminalCardInputCapabilityType retValue = null;

        try
        {
            // Accepts up to eight binary digits. "10000000" parses to 128 and gives MANUAL, while
            // "11000000" parses to 192, which is not a key, so null is returned. Unparseable text
            // is caught below and also yields null.
            if (byteInBinaryString != null && !byteInBinaryString.isEmpty() && byteInBinaryString.length() <= 8)
            {
                int key = Integer.parseInt(byteInBinaryString, 2);
                if (typesByBitValue.containsKey(key))
                {
                    retValue = typesByBitValue.get(key);
                }
            }
        }
        catch (NumberFormatException e)
        {
            // if bad success value, value will stay null
        }

        return retValue;
    }

    public static EmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByHexString(String byteInHexString)
    {
        EmvTerminalCardInputCapabilityType retValue = null;

        try
        {
            // Accepts at most two hex digits. "40" gives MSR, but "E0" (224) gives null because
            // only single bits are keys.
            if (byteInHexString != null && !byteInHexString.isEmpty() && byteInHexString.length() <= 2)
            {
                int key = Integer.parseInt(byteInHexString, 16);
                if (typesByBitValue.containsKey(key))
                {
                    retValue = typesByBitValue.get(key);
                }
            }
        }
        catch (NumberFormatException e)
        {
            // if bad success value, value will stay null
        }

        return retValue;
    }

    public static EmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByByte(byte typeByte)
    {
        // Renders the byte with HexDataUtil.byteArrayToHexString and reuses the hex lookup, so the
        // same single-bit rule and two-character limit apply.
        return getCardInputCapabilityTypeByHexString(HexDataUtil.byteArrayToHexString(new byte[]{typeByte}));
    }

    public static Set<EmvTerminalCardInputCapabilityType> getTypesForHexValue(int hexValue)
    {
        // A TreeSet orders by enum declaration order, so results iterate MANUAL, MSR, CHIP
        // whatever the HashMap's key order. 0xE0 yields all three, 0xA0 (160) yields MANUAL and
        // CHIP, bits below 32 are ignored, and 0 gives an empty set.
        Set<EmvTerminalCardInputCapabilityType> types = new TreeSet<EmvTerminalCardInputCapabilityType>();

        for (int typeValue : typesByBitValue.keySet())
        {
            if ((hexValue & typeValue) != 0)
            {
                types.add(typesByBitValue.get(typeValue));
            }
        }

        return types;
    }
}
