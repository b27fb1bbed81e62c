package com.fenterio.commerce.datatype;

/**
 * Container class for ECL mpos acceptance device modes.
 * This may indicate an MPOS_WITH_DONGLE acceptance mode or other values representing mPos behavior.
 */

public enum ECLMposAcceptanceDeviceMode 
{
    /**
     * UNSET and NON_MPOS share the single-space code, so the code alone cannot tell them apart.
     */
    UNSET(" "),
	NON_MPOS(" "),
	MPOS_WITH_DONGLE("0"),
	MPOS_OFF_THE_SHELF("1");

	private final String code;

	/**
	 * {@link ECLMposAcceptanceDeviceMode} containers are created evaluating the <code>code</code>.
	 */
	private ECLMposAcceptanceDeviceMode(final String code) 
	{
		this.code = code;
	}
	
	/**
	 * Access to the originating code value.
	 * @return The response code; never <code>null</code>
	 */
	public String getCode() 
	{
		return this.code;
	}
	
      /**
	 * Utility method to determine whether an ECLMposAcceptanceDeviceMode is unset.
	 *
	 * @param value mode to be tested
	 *
	 * @return True if value is null or UNSET.
	 */
	public static boolean isUnset(ECLMposAcceptanceDeviceMode value)
	{
		// Null counts as unset; NON_MPOS does not.
		return value == null || value == ECLMposAcceptanceDeviceMode.UNSET;
	}
}//end ECLMposAcceptanceDeviceMode
