package com.fenterio.commerce.datatype;

/**
 * Container class for ECL Pos Entry Mode constants.
 */
public enum ECLPosEntryMode {

	/**
	 * The UNSET and NO_MATCH codes are words, not numeric codes, but fromCode still matches them.
	 */
	UNSET("UNSET"),
	NO_MATCH("NOMATCH"),
	/**
	 * "00" maps to UNKNOWN, which isKnownValue still rejects even though the code is a real value.
	 */
	UNKNOWN("00"),
	MANUAL_ENTRY_CARD_PRESENT("01"),
	SWIPED("02"),
	BAR_CODE("03"),
	OCR("04"),          //optical character reader
	EMV_CHIP_WITH_CVV_OR_ICVV("05"),
	EMV_CHIP_PROXIMITY("07"),
	MANUAL_ENTRY_CARD_NOT_PRESENT("08"),
	EMV_CHIP_MSR_FALLBACK("80"),
	ECOMMERCE("81"),
	SWIPED_ALL_TRACKS("90"),
	MSD_PROXIMITY("91"),
	EMV_CHIP_WITH_NO_CVV_OR_ICVV("95"),
	/**
	 * These two codes are their own constant names, not numeric codes.
	 */
	EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP("EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP"),
	MANUAL_ENTRY_PRESENCE_UNKNOWN("MANUAL_ENTRY_PRESENCE_UNKNOWN");
	private final String code;

	/**
	 * {@link ECLPosEntryMode} containers are created evaluating the <code>code</code>.
	 */
	ECLPosEntryMode(final String code) {
		this.code = code;
	}

	/**
	 * Factory method to obtain an enum instance from the code.
	 *
	 * @param code POS entry mode code.
	 * @return POS entry mode enum instance.
	 */
	public static ECLPosEntryMode fromCode(String code) {
		// Case-insensitive scan over all constants. A null or unmatched code gives NO_MATCH, never
		// null.
		if (code != null) {
			for (ECLPosEntryMode value : values()) {
				if (code.equalsIgnoreCase(value.code)) {
					return value;
				}
			}
		}

		return NO_MATCH;
	}

	/**
	 * Access to the originating code value.
	 * Primarily used for serialization.
	 *
	 * @return The response code; never <code>null</code>
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Utility method to determine whether an ECL pos entry mode is set.
	 * <p>
	 * Primary purpose is to determine whether caller can "immediately employ" pos entry mode
	 * data from request data.
	 *
	 * @return True if this entry is not UNSET, NO_MATCH or UNKNOWN.
	 */
	public boolean isKnownValue() {
		return isKnownValue(this);
	}

	/**
	 * Utility method to determine whether an ECL pos entry mode is set.
	 * <p>
	 * Primary purpose is to determine whether caller can "immediately employ" pos entry mode
	 * data from request data.
	 *
	 * @param posEntryMode - ECLPosEntryMode to be tested.
	 * @return True if the specified value is not null, UNSET, NO_MATCH or UNKNOWN.
	 */
	public static boolean isKnownValue(ECLPosEntryMode posEntryMode) {
		// UNSET, NO_MATCH and UNKNOWN are all rejected, along with null.
		return posEntryMode != null
				&& posEntryMode != UNSET
				&& posEntryMode != NO_MATCH
				&& posEntryMode != UNKNOWN;
	}
}
