/*
 * Translates integer paired-status codes into enum constants through a static table filled from
 * values(). Lookups take the code as text and parse it before consulting the table.
 */
package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;

public enum ECLCpiPairedStatus
{
    SUCCESS(0),
    NOT_SUCCESS(1);

    private final int pairedStatusValue;

    private static final HashMap<Integer, ECLCpiPairedStatus> pairedStatusByValue;

    static
    {
        pairedStatusByValue = new HashMap<>();
        for (ECLCpiPairedStatus cpiPairedStatus : ECLCpiPairedStatus.values()) {
            pairedStatusByValue.put(cpiPairedStatus.getPairedStatusValue(), cpiPairedStatus);
        }
    }

    ECLCpiPairedStatus(final int status) {
        pairedStatusValue = status;
    }

    public int getPairedStatusValue() {
        return pairedStatusValue;
    }

    /**
     * Null or empty input returns null. Otherwise the trimmed text is parsed with Integer.valueOf,
     * so " 1 " gives NOT_SUCCESS and "7" gives null, while non-numeric text such as "x" throws
     * NumberFormatException.
     */
    public static ECLCpiPairedStatus getPairedStatus(String pairedStatusValue)
    {
        if (ECLStringUtil.isNullOrEmpty(pairedStatusValue, true)){
            return null;
        }

        return pairedStatusByValue.get(Integer.valueOf(pairedStatusValue.trim()));
    }

}
