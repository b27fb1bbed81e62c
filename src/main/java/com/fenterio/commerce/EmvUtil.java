/*
 * Maps an EMV cardholder verification method result string to an ECLCardholderVerificationMethod
 * by looking only at its first two characters.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.Arrays;

public class EmvUtil {
    /**
     * Each table lists the two-character prefixes for one outcome; the tables share no entries, so
     * the order of checks in convertCvmr does not change the result.
     */
    private static final String[] FAILED_CVM_CODES = new String[] { "00", "40" };
    private static final String[] PIN_CVM_CODES = new String[] { "01", "41", "02", "42", "04", "44" };
    private static final String[] PIN_AND_SIGNATURE_CVM_CODES = new String[] { "03", "43", "05", "45" };
    private static final String[] SIGNATURE_CVM_CODES = new String[] { "1E", "5E" };
    private static final String[] NO_CVM_REQUIRED_CODES = new String[] { "1F", "5F" };
    private static final String[] NO_CVM_PERFORMED_CODES = new String[] { "3F", "7F" };

    /**
     * Prefixes are compared exactly, so case matters: "1E0300" gives SIGNATURE while "1e0300"
     * matches no table.
     */
    public static ECLCardholderVerificationMethod convertCvmr(String iccCvmr) {
        // Kept when the input is null or empty as judged by ECLStringUtil, or when its prefix is
        // in no table.
        ECLCardholderVerificationMethod ret = ECLCardholderVerificationMethod.UNKNOWN;

        if (!ECLStringUtil.isNullOrEmpty(iccCvmr, true)) {
            if (Arrays.asList(FAILED_CVM_CODES).contains(iccCvmr.substring(0,2))) {
                ret = ECLCardholderVerificationMethod.FAILED;
            } else if (Arrays.asList(PIN_CVM_CODES).contains(iccCvmr.substring(0,2))) {
                ret = ECLCardholderVerificationMethod.PIN;
            } else if (Arrays.asList(PIN_AND_SIGNATURE_CVM_CODES).contains(iccCvmr.substring(0,2))) {
                ret = ECLCardholderVerificationMethod.PIN_AND_SIGNATURE;
            } else if (Arrays.asList(SIGNATURE_CVM_CODES).contains(iccCvmr.substring(0,2))) {
                ret = ECLCardholderVerificationMethod.SIGNATURE;
            } else if (Arrays.asList(NO_CVM_REQUIRED_CODES).contains(iccCvmr.substring(0,2))) {
                ret = ECLCardholderVerificationMethod.NO_CVM_REQUIRED;
            } else if (Arrays.asList(NO_CVM_PERFORMED_CODES).contains(iccCvmr.substring(0,2))) {
                ret = ECLCardholderVerificationMethod.NO_CVM_PERFORMED;
            }
        }

        return ret;
    }

}
