package com.fenterio.commerce.datatype;

/**
 * Container class for ECL Pos Entry Capability constants.
 */
public enum ECLPosEntryCapability {

	/**
	 * "NOMATCH" is also matched by fromCode, so it maps back to NO_MATCH.
	 */
	NO_MATCH("NOMATCH"),
	MANUAL_ENTRY_ONLY("01"),
	MAGNETIC_SWIPE_CAPABILITY("02"),
	MSD_PROXIMITY_READ_CAPABILITY("03"),
	EMV_CHIP_CONTACT_ONLY("04"),
	EMV_CHIP_DUAL_INTERFACE("05");
	private final String code;

	/**
	 * {@link ECLPosEntryCapability} containers are created evaluating the <code>code</code>.
	 */
	ECLPosEntryCapability(final String code) {
		this.code = code;
	}

	/**
	 * Factory method to get the enum based on the code.
	 *
	 * @param code POS entry capability code.
	 * @return POS entry capability evaluated as NO_MATCH if non identified.
	 */
	public static ECLPosEntryCapability fromCode(String code) throws IllegalArgumentException {
		// Case-insensitive scan over all constants. A null or unmatched code gives NO_MATCH, never
		// null.
		if (code != null) {
			for (ECLPosEntryCapability value : values()) {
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
	 * Utility method to determine whether an ECL pos entry capability is set.
	 * <p>
	 * Primary purpose is to determine whether caller can "immediately employ" pos entry capability
	 * data from request data.
	 *
	 * @return True if this entry is not NO_MATCH.
	 */
	public boolean isKnownValue() {
		return isKnownValue(this);
	}

	/**
	 * Utility method to determine whether an ECL pos entry capability is set.
	 * <p>
	 * Primary purpose is to determine whether caller can "immediately employ" pos entry capability
	 * data from request data.
	 *
	 * @param posEntryCapability POS entry capability to be tested.
	 * @return True if the specified value is not null or NO_MATCH.
	 */
	public static boolean isKnownValue(ECLPosEntryCapability posEntryCapability) {
		// Unlike ECLPosEntryMode, there is no UNSET or UNKNOWN, so only NO_MATCH and null are
		// rejected.
		return posEntryCapability != null && posEntryCapability != NO_MATCH;
	}
}
