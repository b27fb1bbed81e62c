package com.fenterio.commerce.datatype.checkreader;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for one scanned check: MICR data, front and back images, per-step scan results
 * and the final accept or reject outcome.
 */
public class ECLCheckData {
	public enum CompleteScanResult {
		Accepted,
		Rejected
	}

	/**
	 * Created once and never replaced; getResults hands out this same live list, so a caller that
	 * changes it changes this object.
	 */
	private final List<ECLCheckScanResult> results = new ArrayList<ECLCheckScanResult>();
	private ECLMicrData micrData;
	private ECLCheckImage imageFront;
	private ECLCheckImage imageBack;
	/**
	 * Stays null until setCompleteScanResult is called; there is no default outcome.
	 */
	private CompleteScanResult completeScanResult;
	@SuppressWarnings("unused")
	private boolean unused;
	
	/**
	 * An optional identifier for this scanned check, such as a check transaction token.<br/>
	 * This id may be set if a decision was made to hold the check<br/>
	 * for a post-scan "Accept" or "Reject" decision.
	 */
	private String id;
	
	/**
	 * Defaults to false, so a check is only held after setHoldingForDecision(true).
	 */
	private boolean holdingForDecision;

	/**
	 * An optional identifier for this scanned check, such as a check transaction token.<br/>
	 * This id may be set if a decision was made to hold the check<br/>
	 * for a post-scan "Accept" or "Reject" decision.
	 * @param id The check id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * An optional identifier for this scanned check, such as a check transaction token.<br/>
	 * This id may be set if a decision was made to hold the check<br/>
	 * for a post-scan "Accept" or "Reject" decision.
	 * @return The check id.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns true if the ECLCheckData object is held<br/>
	 * for a post-scan "Accept" or "Reject" decision.
	 * @return True if held for a later decision.
	 */
	public boolean isHoldingForDecision() {
		return holdingForDecision;
	}

	/**
	 * Sets a flag indicating whether the client wants this data object<br/>
	 * to be processed immediately (false) or to hold the check for a later decision (true).
	 * @param flag Value indicating whether the check data should be held for a later decision (true) or not (false).
	 */
	public void setHoldingForDecision(boolean flag) {
		holdingForDecision = flag;
	}

	public ECLMicrData getMicrData() {
		return micrData;
	}

	public void setMicrData(ECLMicrData micrData) {
		this.micrData = micrData;
	}

	public ECLCheckImage getImageFront() {
		return imageFront;
	}

	public void setImageFront(ECLCheckImage imageFront) {
		this.imageFront = imageFront;
	}

	public ECLCheckImage getImageBack() {
		return imageBack;
	}

	public void setImageBack(ECLCheckImage imageBack) {
		this.imageBack = imageBack;
	}

	public CompleteScanResult getCompleteScanResult() {
		return completeScanResult;
	}

	public void setCompleteScanResult(CompleteScanResult completeScanResult) {
		this.completeScanResult = completeScanResult;
	}

	/**
	 * The list does no checking, so null results and duplicates are both kept, in call order.
	 */
	public void addResult(ECLCheckScanResult result) {
		results.add(result);
	}

	public List<ECLCheckScanResult> getResults() {
		return results;
	}
}
