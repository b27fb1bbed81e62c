package com.fenterio.terminal.ingenico.util;

/**
 * EMV application identifiers, written as the terminal's EMV configuration files hold them.
 */
public final class EmvAidConstants {

    /**
     * The US common debit AIDs (Visa, Mastercard, Discover, UnionPay, Debit Network Alliance).
     */
    public static final String[] COMMON_DEBIT_AIDS = {
        " A0 00 00 00 98 08 40 ",
        " A0 00 00 00 04 22 03 ",
        " A0 00 00 01 52 40 10 ",
        " A0 00 00 03 33 01 01 08 ",
        " A0 00 00 06 20 06 20 "
    };

    private EmvAidConstants() {
    }
}
