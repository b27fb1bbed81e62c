package com.fenterio.commerce.datatype.checkreader;

/**
 * Identifies options for capturing and using check scanner data<br/>
 * and/or images associated with a given check transaction.
 */
public class ECLCheckScanOptions {

	/**
	 * Plain flags with no cross-checks between them; every setter can change a flag after
	 * construction.
	 */
	private boolean imageCaptureFrontEnabled;
	private boolean imageCaptureBackEnabled;
	private boolean micrCaptureEnabled;
	private boolean frankingEnabled;
	private boolean holdForDecisionEnabled;
	private boolean batchScanningEnabled;


	/**
	* Default settings. By default, images of
	* the front and back of a check will be delivered by the SDK, MICR data will be extracted, <br/>
	* the check will not be franked, checks will not be held for a decision and <br/>
	* continuous scanning of multiple checks is disabled.
	*/

	public ECLCheckScanOptions() {
		// Defaults: capture the front image, the back image and MICR data; no franking, no holding
		// for a decision and no batch scanning.
		this(true /*imageCaptureFrontEnabled*/, true /* imageCaptureBackEnabled */, true /* micrCaptureEnabled */, false /*frankingEnabled */, false /*holdForDecisionEnabled */, false /*batchScanningEnabled */);
	}

	/**
	 * Alternate constructor which specifies checking scan options.
	 * 
	 * @param frankingEnabled
	 *            Flag to indicate whether the checks should be franked after
	 *            they are scanned.
	 * @param holdForDecisionEnabled
	 *            Flag to indicate whether the checks should be held for a
	 *            post-scan processing decision.
	 */
	public ECLCheckScanOptions(boolean frankingEnabled, boolean holdForDecisionEnabled) {
		// Image and MICR capture stay on and batch scanning stays off; only franking and
		// hold-for-decision are chosen by the caller.
		this(true /* imageCaptureFrontEnabled */, true /* imageCaptureBackEnabled */, true /* micrCaptureEnabled */, frankingEnabled /* frankingEnabled */, holdForDecisionEnabled /* holdForDecisionEnabled */, false /* batchScanningEnabled */);
	}

	/**
	 * Alternate constructor which specifies check scan options.
	 * @param imageCaptureFrontEnabled Specifies that front image data should be sent by the Sdk to the client for each scanned check.
	 * @param imageCaptureBackEnabled Specifies that back image data should be sent by the Sdk to the client for each scanned check.
	 * @param micrCaptureEnabled Specifies that MICR data should be extracted from scanned check images.
	 * @param frankingEnabled Specifies whether checks are to be franked by the device when they are scanned.
	 * @param holdForDecisionEnabled Specifies that the scanned check data, typically the image data, should be held by the Sdk until it can be determined whether the associated transaction may proceed. If true the check data should be held. If false, the check data should not be held.
	 * @param batchScanningEnabled Specifies whether consecutive scanning of checks should be permitted by the Sdk and processed in batch by the client.
	 */
	public ECLCheckScanOptions(boolean imageCaptureFrontEnabled, boolean imageCaptureBackEnabled, boolean micrCaptureEnabled, boolean frankingEnabled, boolean holdForDecisionEnabled, boolean batchScanningEnabled) {
		// All six flags are stored exactly as given and no combination is rejected, so, for
		// example, holding for a decision and batch scanning may both be true, and all capture
		// flags may be false.
		this.imageCaptureFrontEnabled = imageCaptureFrontEnabled;
		this.imageCaptureBackEnabled = imageCaptureBackEnabled;
		this.micrCaptureEnabled = micrCaptureEnabled;
		this.frankingEnabled = frankingEnabled;
		this.holdForDecisionEnabled = holdForDecisionEnabled;
		this.batchScanningEnabled = batchScanningEnabled;
	}

	public boolean isImageCaptureFrontEnabled() {
		return imageCaptureFrontEnabled;
	}

	public void setImageCaptureFrontEnabled(boolean imageCaptureFrontEnabled) {
		this.imageCaptureFrontEnabled = imageCaptureFrontEnabled;
	}

	public boolean isImageCaptureBackEnabled() {
		return imageCaptureBackEnabled;
	}

	public void setImageCaptureBackEnabled(boolean imageCaptureBackEnabled) {
		this.imageCaptureBackEnabled = imageCaptureBackEnabled;
	}

	public boolean isMicrCaptureEnabled() {
		return micrCaptureEnabled;
	}

	public void setMicrCaptureEnabled(boolean micrCaptureEnabled) {
		this.micrCaptureEnabled = micrCaptureEnabled;
	}

	public boolean isFrankingEnabled() {
		return frankingEnabled;
	}

	public void setFrankingEnabled(boolean frankingEnabled) {
		this.frankingEnabled = frankingEnabled;
	}

	public boolean isHoldForDecisionEnabled() {
		return holdForDecisionEnabled;
	}

	public void setHoldForDecisionEnabled(boolean holdForDecisionEnabled) {
		this.holdForDecisionEnabled = holdForDecisionEnabled;
	}

	public boolean isBatchScanningEnabled() {
		return batchScanningEnabled;
	}

	public void setBatchScanningEnabled(boolean batchScanningEnabled) {
		this.batchScanningEnabled = batchScanningEnabled;
	}

}
