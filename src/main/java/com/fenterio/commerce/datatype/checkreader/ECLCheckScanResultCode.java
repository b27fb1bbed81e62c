package com.fenterio.commerce.datatype.checkreader;

/**
 * Outcome code of one check scan, carried by {@link ECLCheckScanResult}. The check reader driver
 * supplies the values; the commerce layer names none of them.
 */
public enum ECLCheckScanResultCode {
}
