/*
 * Holds shared terminal constants: EMV application identifier strings, form file names paired with
 * their base names, single-character codes and numeric prefixes. The class has only static values
 * and no logic, so changing a value changes every place that compares or sends it.
 */
package com.fenterio.terminal.ingenico.util;

public final class TerminalConstants {

    /**
     * Each identifier is space-separated hex byte pairs with one leading and one trailing space;
     * EmvXmlUtils matches AIDs by exact String.equals against node text, so the padding must be
     * kept.
     */
    public static final String AID_98_08_40 = " A0 00 00 00 98 08 40 ";
    public static final String AID_04_22_03 = " A0 00 00 00 04 22 03 ";
    public static final String AID_152_40_10 = " A0 00 00 01 52 40 10 ";
    public static final String AID_333_01_01_08 = " A0 00 00 03 33 01 01 08 ";
    public static final String AID_620_06_20 = " A0 00 00 06 20 06 20 ";

    /**
     * Lists the five identifiers above in a fixed order; declaring a new identifier constant does
     * not add it here.
     */
    public static final String[] AID_LIST = {
            AID_98_08_40,
            AID_04_22_03,
            AID_152_40_10,
            AID_333_01_01_08,
            AID_620_06_20,
    };

    /**
     * The ASCII file separator control character, declared as char so concatenation appends
     * exactly one character.
     */
    public static final char FIELD_SEPARATOR = 0x1C;

    /**
     * Each *_FILE value ends in ".K3Z", and where a base-name constant sits beside it, the file
     * value is that base plus ".K3Z", e.g. GRAT_Q_B gives E_GRAT_Q_B.K3Z.
     */
    public static final String MSG_FILE = "MSG.K3Z";
    public static final String MSG_THICK_FILE = "MSGTHICK.K3Z";

    public static final String LSWIPE_FILE = "E_LSWIPE.K3Z";

    public static final String LCCOD_FILE = "E_LCCOD.K3Z";
    public static final String LSCOD_FILE = "E_LSCOD.K3Z";

    public static final String ELSWIPE_FILE = "E_ELSWIPE.K3Z";
    public static final String CLSWIPE_FILE = "E_CLSWIPE.K3Z";

    public static final String LCSCOD_FILE = "E_LCSCOD.K3Z";
    public static final String CELSWIPE_FILE = "E_CELSWIPE.K3Z";

    public static final String SIGN_FILE = "SIGN.K3Z";
    public static final String OPT_SIGN_FILE = "OPT_SIGN.K3Z";

    public static final String GEN_CNF_FILE = "E_GEN_CNF.K3Z";
    public static final String GRAT_CUS_FILE = "E_GRAT_CUS.K3Z";

    private static final String GRAT_Q_PRIMARY = "E_GRAT_Q";
    private static final String GRAT_Q_SECONDARY = "E_GRAT_Q";

    public static final String GRAT_Q_B = "E_GRAT_Q_B";
    public static final String GRAT_Q_B_FILE = "E_GRAT_Q_B.K3Z";

    public static final String GRAT_Q_O = "E_GRAT_Q_O";
    public static final String GRAT_Q_O_FILE = "E_GRAT_Q_O.K3Z";

    public static final String GRAT_Q_L = "E_GRAT_Q_L";
    public static final String GRAT_Q_L_FILE = "E_GRAT_Q_L.K3Z";

    public static final String GRAT_Q_A = "E_GRAT_Q_A";
    public static final String GRAT_Q_A_FILE = "E_GRAT_Q_A.K3Z";

    public static final String GRAT_Q = "E_GRAT_Q";
    public static final String GRAT_Q_FILE = "E_GRAT_Q.K3Z";

    public static final String LANG = "E_LANG";
    public static final String LANG_FILE = "E_LANG.K3Z";

    public static final String SC_CNF = "E_SC_CNF";
    public static final String SC_CNF_FILE = "E_SC_CNF.K3Z";

    public static final String SF_CNF = "E_SF_CNF";
    public static final String SF_CNF_FILE = "E_SF_CNF.K3Z";

    public static final String SFA_CNF = "E_SFA_CNF";
    public static final String SFA_CNF_FILE = "E_SFA_CNF.K3Z";

    public static final String DCC_CNF = "E_DCC_CNF";
    public static final String DCC_CNF_FILE = "E_DCC_CNF.K3Z";

    public static final String INPUT = "INPUT";
    public static final String INPUT_FILE = "INPUT.K3Z";

    public static final String ALPHA_FILE = "ALPHA.K3Z";

    public static final String BAL_INQ = "E_BAL_INQ";
    public static final String BAL_INQ_FILE = "E_BAL_INQ.K3Z";

    public static final String APPV_SCD_FILE = "APPV_SCD.K3Z";

    public static final String COMMA = ",";

    /**
     * Codes are one-character strings except CODE_135, CODE_136 and CODE_378 below; CODE_ONE_ALT
     * holds the same "1".
     */
    public static final String CODE_ONE = "1";
    public static final String CODE_E = "E";
    public static final String CODE_TWO = "2";
    public static final String CODE_THREE = "3";

    public static final String CODE_F = "F";

    public static final String CODE_Y = "Y";
    public static final String CODE_N = "N";

    public static final String CODE_C = "C";
    public static final String CODE_L = "L";

    public static final String CODE_A = "A";
    /**
     * Same value as CODE_C, so an equals check cannot tell the two apart.
     */
    public static final String CODE_C_ALT = "C";

    /**
     * Each prefix includes its trailing period, so text appended directly after it needs no
     * separator.
     */
    public static final String PREFIX_24 = "24.";
    public static final String PREFIX_35 = "35.";
    public static final String CODE_135 = "135";
    public static final String CODE_136 = "136";
    public static final String CODE_378 = "378";
    public static final String CODE_ONE_ALT = "1";

    public static final String LINE_DISPLAY_AMOUNT_KEY = "line_display_amount";
}
