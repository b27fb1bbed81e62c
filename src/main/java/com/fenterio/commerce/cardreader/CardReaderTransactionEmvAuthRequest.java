package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLEmvCardData;

/**
 * For EMV decline/approve incoming auth request
 */
public class CardReaderTransactionEmvAuthRequest extends CardReaderTransactionAuthRequest {

	/**
	 * Not checked for null; getEmvCardData returns whatever was last passed to the constructor or
	 * setter.
	 */
	private ECLEmvCardData emvCardData;

	/**
	 * Kept as the string given; no format is parsed or enforced here.
	 */
	private String emvKeyDate;

	public CardReaderTransactionEmvAuthRequest(ECLEmvCardData emvCardData,
			String emvKeyDate) {
		super();
		this.emvCardData = emvCardData;
		this.emvKeyDate = emvKeyDate;
	}

	/**
	 * @return the emvCardData
	 */
	public ECLEmvCardData getEmvCardData() {
		return emvCardData;
	}

	/**
	 * @param emvCardData the emvCardData to set
	 */
	public void setEmvCardData(ECLEmvCardData emvCardData) {
		this.emvCardData = emvCardData;
	}

	/**
	 * @return the emvKeyDate
	 */
	public String getEmvKeyDate() {
		return emvKeyDate;
	}

	/**
	 * @param emvKeyDate the emvKeyDate to set
	 */
	public void setEmvKeyDate(String emvKeyDate) {
		this.emvKeyDate = emvKeyDate;
	}

}
