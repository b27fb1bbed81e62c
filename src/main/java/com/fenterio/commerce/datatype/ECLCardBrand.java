package com.fenterio.commerce.datatype;

/**
 * Each brand has the leading PAN digit used by isVisaOrDiscover and two AID prefixes. Brands
 * marked "-" have no digit or prefix assigned.
 */
public enum ECLCardBrand {
    /** Unset brand */
    UNSET('-', "-", "-"),

    /** unknown/unsupported */
    UNKNOWN('-', "-", "-"),

    /** Visa Credit */
    VISA('4', "A0000000031010", "A0000000980840"),

    /** MasterCard Credit */
    MASTERCARD('5', "A0000000041010", "A0000000042203"),

    /** American Express */
    AMERICAN_EXPRESS('3',"A00000002501", "A00000002504"),

    /** Discover Credit/Debit */
    DISCOVER('6',"A0000001523010", "A0000001524010"),

    /** China UnionPay */
    CUP('6',"-", "-"),

    /** JCB */
    JCB('3',"-", "-"),

    /** DNA */
    DNA('-', "-", "-"),

    /** Interac */
    INTERAC('-', "-", "-");

    private final char firstDigit;

    private final String globalNetworkAidPrefix;

    private final String usCommonDebitAidPrefix;


    ECLCardBrand(final char firstDigit, final String globalNetworkAidPrefix, final String usCommonDebitAidPrefix) {
        this.firstDigit = firstDigit;
        this.globalNetworkAidPrefix = globalNetworkAidPrefix;
        this.usCommonDebitAidPrefix = usCommonDebitAidPrefix;
    }

    public String getGlobalNetworkAidPrefix() {
        return globalNetworkAidPrefix;
    }

    public String getUsCommonDebitAidPrefix() {
        return usCommonDebitAidPrefix;
    }

    /**
     * Indicates whether the specified PAN (Primary Account Number) data
     * belongs to a Visa or Discover card.
     *
     * @param panData the data whose status is to be assessed.
     *
     * @return <code>true</code> if the data appears to a Visa or Discover
     *         card and <code>false</code> otherwise, including when
     *         <code>panData</code> is <code>null</code> or empty.
     */
    public static boolean isVisaOrDiscover(final String panData) {
        if (ECLStringUtil.isNullOrEmpty(panData, true))
        {
            return false;
        }

        // Only the first character is checked, so any PAN starting with '4' or '6' counts,
        // including China UnionPay numbers starting "62".
        final char brand = panData.charAt(0);
        return brand == ECLCardBrand.VISA.firstDigit ||
            brand == ECLCardBrand.DISCOVER.firstDigit;
    }


    /**
     * Given an {@link ECLEmvApplicationProviderRid}, returns the associated
     * {@link ECLCardBrand}.
     * @param rid the application provider RID.
     * @return The associated {@link ECLCardBrand}.
     */
    public static ECLCardBrand getCardBrandFromEmvApplicationProvider(ECLEmvApplicationProviderRid rid) {
        if (rid == null) {
            return ECLCardBrand.UNKNOWN;
        }

        // Several RIDs collapse onto one brand; for example, VISA_COMMON_DEBIT gives VISA.
        // Unlisted RIDs give UNKNOWN.
        switch (rid) {
            case INTERAC:
                return ECLCardBrand.INTERAC;
            case VISA:
            case VISA_COMMON_DEBIT:
                return ECLCardBrand.VISA;
            case AMEX:
                return ECLCardBrand.AMERICAN_EXPRESS;
            case DISCOVER:
            case DINERS_DISCOVER:
                return ECLCardBrand.DISCOVER;
            case MASTERCARD:
            case MASTERCARD_MAESTRO:
                return ECLCardBrand.MASTERCARD;
            case JCB:
                return ECLCardBrand.JCB;
            case UNIONPAY:
                return ECLCardBrand.CUP;
            case DNA:
                return ECLCardBrand.DNA;
            default:
                return ECLCardBrand.UNKNOWN;
        }
    }

    /**
     * Identifies a card (i.e. credit) brand from the PAN.
     *
     * @param pan the account number.
     *
     * @return the associated {@link ECLCardBrand} or UNKNOWN if the
     *         brand could not be identified.
     */
    public static ECLCardBrand getCardBrandFromPan(final String pan) {
        if (ECLStringUtil.isNullOrEmpty(pan,true)) {
            return ECLCardBrand.UNKNOWN;
        }

        // The checks return on the first match, so each prefix range must stay disjoint from the
        // ones tested before it.
        if (pan.startsWith("4")) {
            return ECLCardBrand.VISA;
        }

        // A PAN shorter than the prefix yields "", which compares below every range bound. A lone
        // "5" therefore falls through to UNKNOWN.
        String firstTwo = leadingChars(pan, 2);
        if (firstTwo.startsWith("62")) {
            return ECLCardBrand.CUP;
        }

        if (firstTwo.startsWith("34") || firstTwo.startsWith("37")) {
            return ECLCardBrand.AMERICAN_EXPRESS;
        }
        String firstFour = leadingChars(pan, 4);
        // These are string comparisons on fixed-width prefixes, which order the same as the
        // numbers. Both ranges are inclusive: "2500..." and "55..." give MASTERCARD, "56..." does
        // not. && binds tighter than ||.
        if (firstTwo.compareTo("51") >= 0 && firstTwo.compareTo("55") <= 0 ||
            firstFour.compareTo("2221") >= 0 && firstFour.compareTo("2720") <= 0) {
            return ECLCardBrand.MASTERCARD;
        }

        if (firstFour.compareTo("3528") >= 0 && firstFour.compareTo("3589") <= 0) {
            return ECLCardBrand.JCB;
        }

        String firstThree = leadingChars(pan, 3);
        // Discover covers "65", "644" through "649", and exactly "6011"; "6012..." gives UNKNOWN.
        if (firstTwo.compareTo("65") == 0 ||
            firstThree.compareTo("644") >= 0 && firstThree.compareTo("649") <= 0 ||
            firstFour.compareTo("6011") == 0) {
            return ECLCardBrand.DISCOVER;
        }

        return ECLCardBrand.UNKNOWN;
    }
    /**
     * Extracts the specified number of leading chars from the PAN.
     *
     * @param pan        the account number.
     * @param length     the length (number of chars).
     *
     * @return the extracted chars, or an empty string if the PAN is shorter.
     */
    private static String leadingChars(final String pan, final int length) {
        // Returns "" instead of a shorter prefix, so the range comparisons never see a partial
        // prefix.
        return pan.length() >= length ? pan.substring(0, length) : "";
    }


    /**
     * Only VISA and MASTERCARD give YES. Null, UNSET and UNKNOWN give UNKNOWN, and every other
     * brand gives NO.
     */
    public static ECLTriState getCardBrandAllowsDcc(final ECLCardBrand cardBrand) {
        if (cardBrand == null) {
            return ECLTriState.UNKNOWN;
        }

        switch (cardBrand) {
            case VISA:
            case MASTERCARD:
                return ECLTriState.YES;
            case AMERICAN_EXPRESS:
            case DISCOVER:
            case CUP:
            case JCB:
            case DNA:
            case INTERAC:
                return ECLTriState.NO;
            case UNSET:
            case UNKNOWN:
            default:
                return ECLTriState.UNKNOWN;
        }
    }
}
