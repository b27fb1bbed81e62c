package com.fenterio.commerce.datatype;

/**
 * Container class for ECL Pos Entry Mode constants - E4-specific codes
 */
 public enum ECLPosEntryModeE4 {

	/**
	 * The same digits mean different modes than in ECLPosEntryMode, e.g. "01" is card-not-present
	 * here but card-present there. Convert between the two by constant, not by code.
	 */
	NO_MATCH("NOMATCH"),
	MANUAL_ENTRY_CARD_NOT_PRESENT("01"),
	MANUAL_ENTRY_CARD_PRESENT("02"),
	SWIPED("03"),
	MSD_PROXIMITY("04"),
	EMV_CHIP_WITH_CVV_OR_ICVV("05"),
	EMV_CHIP_PROXIMITY("06"),
	EMV_CHIP_WITH_NO_CVV_OR_ICVV("07"),
	EMV_CHIP_MSR_FALLBACK("08"),
	MICR_SCANNED("10"),
	MICR_MANUAL_ENTRY("11");

	private final String code;

	/**
	 * {@link ECLPosEntryModeE4} containers are created evaluating the <code>code</code>.
	 */
	ECLPosEntryModeE4(final String code) {
		this.code = code;
	}

	/**
	 * Factory method to obtain an enum instance from the code.
	 *
	 * @param code POS entry mode code.
	 * @return POS entry mode enum instance.
	 */
	public static ECLPosEntryModeE4 fromCode(String code) {
		// Case-insensitive scan over all constants. A null or unmatched code gives NO_MATCH, never
		// null.
		if (code != null) {
			for (ECLPosEntryModeE4 value : values()) {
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
	 * @return True if this entry is not NO_MATCH.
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
	 * @param posEntryModeE4 - ECLPosEntryModeE4 to be tested.
	 * @return True if the specified value is not null or NO_MATCH.
	 */
	public static boolean isKnownValue(ECLPosEntryModeE4 posEntryModeE4) {
		// Only null and NO_MATCH are rejected; every E4 code counts as known.
		return posEntryModeE4 != null
				&& posEntryModeE4 != NO_MATCH;
	}
}
