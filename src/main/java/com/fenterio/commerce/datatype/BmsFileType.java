package com.fenterio.commerce.datatype;

/**
 * The types of files that the BMS can send back
 */
public enum BmsFileType
{
    CERT,
    BIN,
    /**
     * UNSET is assigned when a file name contains neither "BIN" nor "CERT".
     */
    UNSET
}
