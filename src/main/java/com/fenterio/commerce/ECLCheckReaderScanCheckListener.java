/*
 * Receives the outcome of a check scan: either the scanned check data, or an error together with
 * the scan result of each check.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.checkreader.ECLCheckData;
import com.fenterio.commerce.datatype.checkreader.ECLCheckScanResult;

import java.util.List;

/**
 * Result of ECLCheckReaderInterface scanCheck and completeScan.
 */
public interface ECLCheckReaderScanCheckListener {

    void checkReaderProvidedScanData(List<ECLCheckData> checkData);

    void checkReaderScanDataError(ECLCommerceError error, List<ECLCheckScanResult> checkScanResults);
}
