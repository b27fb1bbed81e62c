package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCardReaderPinLengthCapability;
import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.commerce.ECLTerminalOutputCapability;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryMode;

import java.util.List;

/**
 * Request fields shared through this base class. The protected fields can be written directly by
 * subclasses and by other classes in this package, bypassing the setters.
 */
public class IngenicoTransactionFlowAuthorizationRequestBase {

	protected boolean pinEntryOnCardReaderSupported;
	/**
	 * This is a String, not a boolean. It is null until bypassSurcharge() sets it to "Y", and this
	 * class offers no way to clear it.
	 */
	protected String bypassSurcharge;
	/**
	 * Defaults to false until setBypassDcc is called.
	 */
	protected boolean bypassDcc;
	private ECLExtraChargeInfo extraChargeInfo;
	private ECLDccDecision dccDecision;
	private ECLCardReaderPinLengthCapability pinLengthCapability;
	/**
	 * Stays null until setPosEntryMode is called.
	 */
	protected ECLPosEntryMode posEntryMode = null;
	protected ECLMposAcceptanceDeviceMode mPosAcceptanceDeviceMode;
	protected ECLTrackDataFormat trackDataFormat;
	/**
	 * Kept by reference. The setter neither copies it nor rejects null.
	 */
	protected List<ECLTerminalOutputCapability> terminalOutputCapabilities;

	/**
	 * Allows setting whether the application allows for PIN entry on card reader.
	 * 
	 * @param supportPinEntryOnCardReader
	 */
	public void setSupportPinEntryOnCardReader(boolean supportPinEntryOnCardReader) {
		this.pinEntryOnCardReaderSupported = supportPinEntryOnCardReader;
	}

	/**
	 * @return true when application supports PIN entry on card reader, false
	 *         otherwise
	 */
	public boolean supportPinEntryOnCardReader() {
		return pinEntryOnCardReaderSupported;
	}

	/**
	 * Marks the transaction request to skip the surcharge prompt when a surcharge
	 * needs to be applied.
	 */
	public void bypassSurcharge() {
		// One-way marker. Calling it again keeps the same "Y".
		this.bypassSurcharge = "Y";
	}

	/**
	 * Check if the transaction request should be marked to skip the surcharge
	 * prompt when a surcharge needs to be applied.
	 */
	public String getBypassSurcharge() {
		return bypassSurcharge;
	}

	public boolean isBypassDcc() {
		return bypassDcc;
	}

	public void setBypassDcc(boolean bypassDcc) {
		this.bypassDcc = bypassDcc;
	}

	/**
	 * @return The Pos Entry Mode that was used to retrieve card data used for
	 *         transaction
	 */
	public ECLPosEntryMode getPosEntryMode() {
		return posEntryMode;
	}

	/**
	 * Sets the Pos Entry Mode for the transaction.
	 *
	 * @param posEntryMode - the posEntryMode
	 */
	public void setPosEntryMode(ECLPosEntryMode posEntryMode) {
		this.posEntryMode = posEntryMode;
	}

	public ECLMposAcceptanceDeviceMode getMPosAcceptanceDeviceMode() {
		return mPosAcceptanceDeviceMode;
	}

	public void setMPosAcceptanceDeviceMode(ECLMposAcceptanceDeviceMode mPosAcceptanceDeviceMode) {
		this.mPosAcceptanceDeviceMode = mPosAcceptanceDeviceMode;
	}

	/**
	 * Returns the extra charge information
	 * 
	 * @return the extra charge information
	 */
	public ECLExtraChargeInfo getExtraChargeInfo() {
		return extraChargeInfo;
	}

	/**
	 * Sets the extra charge information
	 * 
	 * @param extraChargeInfo the extra charge information
	 */
	public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo) {
		this.extraChargeInfo = extraChargeInfo;
	}

	/**
	 * Returns the DCC decision made by the cardholder
	 * 
	 * @return the DCC decision made by the cardholder
	 */
	public ECLDccDecision getDccDecision() {
		return dccDecision;
	}

	/**
	 * Sets the DCC decision made by the cardholder
	 * 
	 * @param dccDecision the DCC decision made by the cardholder
	 */
	public void setDccDecision(ECLDccDecision dccDecision) {
		this.dccDecision = dccDecision;
	}

	/**
	 * @return The ECLTrackDataFormat for this request.
	 */
	public ECLTrackDataFormat getTrackDataFormat() {
		return trackDataFormat;
	}

	/**
	 * @param trackDataFormat The ECLTrackDataFormat for this request.
	 */
	public void setTrackDataFormat(ECLTrackDataFormat trackDataFormat) {
		this.trackDataFormat = trackDataFormat;
	}

	/**
	 * @return List of terminal output capabilities the application supports.
	 */
	public List<ECLTerminalOutputCapability> getTerminalOutputCapabilities() {
		return terminalOutputCapabilities;
	}

	/**
	 * @param terminalOutputCapabilities List of ECLTerminalOutputCapability that
	 *                                   applications supports.
	 */
	public void setTerminalOutputCapabilities(List<ECLTerminalOutputCapability> terminalOutputCapabilities) {
		// Later changes the caller makes to this list show through getTerminalOutputCapabilities.
		this.terminalOutputCapabilities = terminalOutputCapabilities;
	}

	/**
	 * @return The maximum and minimum supported PIN values in the format of
	 *         {@link ECLCardReaderPinLengthCapability}
	 */
	public ECLCardReaderPinLengthCapability getPinLengthCapability() {
		return pinLengthCapability;
	}

	/**
	 * @param pinLengthCapability The maximum and minimum supported PIN values in
	 *                            the format of {@link ECLCardReaderPinLengthCapability}
	 */
	public void setPinLengthCapability(ECLCardReaderPinLengthCapability pinLengthCapability) {
		this.pinLengthCapability = pinLengthCapability;
	}
}
