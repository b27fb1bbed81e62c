/*
 * Maps the security bits of an EMV terminal capability byte to constants with bit values 128, 64,
 * 32 and 8; bit 16 has no constant. A static map from bit value to constant backs the lookups. The
 * binary, hex and byte lookups each return the constant for exactly one bit or null.
 * getTypesForHexValue collects every known flag set in a byte.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.terminal.ingenico.util.HexDataUtil;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum EmvTerminalSecurityCapabilityType
{
    SDA(128),
    DDA(64),
    CARD_CAPTURE(32),
    CDA(8);

    /**
     * Holds only the four single-bit keys; 16 and combined values are absent, so their lookups
     * return null.
     */
    private static final Map<Integer, EmvTerminalSecurityCapabilityType> typesByBitValue;

    static
    {
        typesByBitValue = new HashMap<Integer, EmvTerminalSecurityCapabilityType>();
        for(EmvTerminalSecurityCapabilityType type : EnumSet.allOf(EmvTerminalSecurityCapabilityType.class))
        {
            typesByBitValue.put(type.getBitValue(), type);
        }
    }

    private Integer bitValue;

    EmvTerminalSecurityCapabilityType(Integer bitValue)
    {
        this.bitValue = bitValue;
    }

    public Integer getBitValue()
    {
        return this.bitValue;
    }

    public static EmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByBinaryString(String byteInBinaryString)
    {
        EmvTerminalSecurityCapabilityType retValue = null;

        try
        {
            // Accepts up to eight binary digits. "00001000" gives CDA, while "00010000" (16) has
            // no constant and gives null, as does unparseable text.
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

    public static EmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByHexString(String byteInHexString)
    {
        EmvTerminalSecurityCapabilityType retValue = null;

        try
        {
            // Accepts at most two hex digits. "80" gives SDA, while "C0" (192, SDA plus DDA) gives
            // null because only single bits are keys.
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

    public static EmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByByte(byte typeByte)
    {
        // Formats the byte as hex text via HexDataUtil and delegates, so the same rules as the hex
        // lookup apply.
        return getSecurityCapabilityTypeByHexString(HexDataUtil.byteArrayToHexString(new byte[]{typeByte}));
    }

    public static Set<EmvTerminalSecurityCapabilityType> getTypesForHexValue(int hexValue)
    {
        // A TreeSet returns the flags in declaration order. 0xD8 (216 = 128 + 64 + 16 + 8) yields
        // SDA, DDA and CDA, with bit 16 dropped because no constant claims it.
        Set<EmvTerminalSecurityCapabilityType> types = new TreeSet<EmvTerminalSecurityCapabilityType>();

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
