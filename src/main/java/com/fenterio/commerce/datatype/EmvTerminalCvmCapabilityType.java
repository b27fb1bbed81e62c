/*
 * Maps the cardholder verification bits of an EMV terminal capability byte to constants with bit
 * values 128, 64, 32, 16 and 8. A static map from bit value to constant serves all lookups. The
 * binary-string, hex-string and byte forms each return the one constant whose bit equals the
 * parsed value, or null. getTypesForHexValue returns every known flag set in a byte.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.terminal.ingenico.util.HexDataUtil;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum EmvTerminalCvmCapabilityType
{
    PLAINTEXT_PIN_VERIFICATION_BY_ICC(128),
    ENCIPHERED_PIN_VERIFICATION_ONLINE(64),
    SIGNATURE_VERIFICATION(32),
    ENCIPHERED_PIN_VERIFICATION_OFFLINE(16),
    NO_CVM_REQUIRED(8);

    /**
     * Keys are single bit values only, so a value with two or more of these bits set never matches
     * a single lookup.
     */
    private static final Map<Integer, EmvTerminalCvmCapabilityType> typesByBitValue;

    static
    {
        typesByBitValue = new HashMap<Integer, EmvTerminalCvmCapabilityType>();
        for(EmvTerminalCvmCapabilityType type : EnumSet.allOf(EmvTerminalCvmCapabilityType.class))
        {
            typesByBitValue.put(type.getBitValue(), type);
        }
    }

    private Integer bitValue;

    EmvTerminalCvmCapabilityType(Integer bitValue)
    {
        this.bitValue = bitValue;
    }

    public Integer getBitValue()
    {
        return this.bitValue;
    }

    public static EmvTerminalCvmCapabilityType getCvmCapabilityTypeByBinaryString(String byteInBinaryString)
    {
        EmvTerminalCvmCapabilityType retValue = null;

        try
        {
            // Accepts up to eight binary digits. "00001000" parses to 8 and gives NO_CVM_REQUIRED,
            // while "00101000" (40) is not a key and gives null, as does unparseable text.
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

    public static EmvTerminalCvmCapabilityType getCvmCapabilityTypeByHexString(String byteInHexString)
    {
        EmvTerminalCvmCapabilityType retValue = null;

        try
        {
            // Accepts at most two hex digits. "10" gives ENCIPHERED_PIN_VERIFICATION_OFFLINE,
            // while "28" (40) gives null.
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

    public static EmvTerminalCvmCapabilityType getCvmCapabilityTypeByByte(byte typeByte)
    {
        // Converts the byte to hex text with HexDataUtil and delegates to the hex lookup,
        // inheriting its single-bit rule and length limit.
        return getCvmCapabilityTypeByHexString(HexDataUtil.byteArrayToHexString(new byte[]{typeByte}));
    }

    public static Set<EmvTerminalCvmCapabilityType> getTypesForHexValue(int hexValue)
    {
        // Results come back in enum declaration order because the set is a TreeSet. 0x28 (40 = 32
        // + 8) yields SIGNATURE_VERIFICATION and NO_CVM_REQUIRED, and the low bits 4, 2 and 1 are
        // ignored.
        Set<EmvTerminalCvmCapabilityType> types = new TreeSet<EmvTerminalCvmCapabilityType>();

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
