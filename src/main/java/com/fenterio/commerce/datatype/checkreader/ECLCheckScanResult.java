/*
 * Pairs a scan result code with its message in final fields; ECLCheckData collects these in order
 * through addResult.
 */
package com.fenterio.commerce.datatype.checkreader;

public class ECLCheckScanResult {
	public final ECLCheckScanResultCode code;
	public final String message;

	public ECLCheckScanResult(ECLCheckScanResultCode code, String message) {
		this.code = code;
		this.message = message;
	}
}
