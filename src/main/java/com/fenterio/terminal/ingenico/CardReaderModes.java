/*
 * Tracks which card-entry interfaces a read may use, as a private copy of a set of
 * IngenicoCardReaderMode values plus two fallback flags. The fallback and mode methods remove chip
 * or contactless entries from that set, and some set a flag and may add back swipe or chip
 * contact. restoreAllCardReadInterfaces undoes this by clearing both flags and re-adding the four
 * core modes.
 */
package com.fenterio.terminal.ingenico;

import java.util.HashSet;
import java.util.Set;

public class CardReaderModes {

	private boolean swipeFallback;
	private boolean emvContactFallback;
	private final Set<IngenicoCardReaderMode> modes;

	/**
	 * Builds an independent copy: the set is copied through the other constructor, so later
	 * changes to either object leave the other untouched.
	 */
	public CardReaderModes(CardReaderModes cardReaderModes) {
		this(cardReaderModes.modes);
		this.swipeFallback = cardReaderModes.swipeFallback;
		this.emvContactFallback = cardReaderModes.emvContactFallback;
	}

	/**
	 * Copies the given set into a new HashSet, so removals here never change the caller's set; a
	 * null set throws NullPointerException.
	 */
	public CardReaderModes(Set<IngenicoCardReaderMode> modes) {
		this.modes = new HashSet<IngenicoCardReaderMode>(modes);
	}

	public boolean isIncluded(IngenicoCardReaderMode mode) {
		return this.modes.contains(mode);
	}

	public boolean isSwipeFallback() {
		return swipeFallback;
	}

	public boolean isEmvContactFallback() {
		return emvContactFallback;
	}

	/**
	 * Only SWIPE, CHIP_CONTACT, CHIP_PROXIMITY and MSD_PROXIMITY are re-added, so MOBILE or
	 * MANUAL_ENTRY dropped by inEMVMode stay gone; for example {SWIPE, MOBILE} after inEMVMode
	 * becomes {}, and restoring gives the four core modes without MOBILE.
	 */
	public void restoreAllCardReadInterfaces() {
		this.swipeFallback = false;
		this.emvContactFallback = false;
		this.addModeIfAbsent(IngenicoCardReaderMode.SWIPE);
		this.addModeIfAbsent(IngenicoCardReaderMode.CHIP_CONTACT);
		this.addModeIfAbsent(IngenicoCardReaderMode.CHIP_PROXIMITY);
		this.addModeIfAbsent(IngenicoCardReaderMode.MSD_PROXIMITY);

	}

	/**
	 * The swipe flag becomes true even when allowSwipe is false; MSD_PROXIMITY is left in place if
	 * present.
	 */
	public void inSwipeFallback(boolean allowSwipe) {
		enableSwipeFallback(allowSwipe);
		removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
		removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
	}

	/**
	 * Keeps SWIPE and any other non-contactless modes; only the contactless ones are dropped.
	 */
	public void inEmvContactFallback(boolean allowEmvContact) {
		enableEmvContactFallback(allowEmvContact);
		removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
		removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
	}

	/**
	 * a special {@link CardReaderModes} when doing a swipe refund.
	 *
	 */
	public void inRefundFallback(boolean allowSwipe) {
		// Unlike inSwipeFallback, this also drops MSD_PROXIMITY, leaving swipe (when allowed) plus
		// any mobile or manual-entry modes.
		enableSwipeFallback(allowSwipe);
		removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
		removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
		removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
	}

	/**
	 * Sets no fallback flag, so isSwipeFallback stays as it was.
	 */
	public void inNonEMVMode() {
		removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
		removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
	}

	public void inEMVMode() {
		removeMode(IngenicoCardReaderMode.SWIPE);
		removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
		removeMode(IngenicoCardReaderMode.MOBILE);
		removeMode(IngenicoCardReaderMode.MANUAL_ENTRY);
	}

	public void removeMode(IngenicoCardReaderMode mode) {
		this.modes.remove(mode);
	}

	/**
	 * Adding SWIPE when it is already present leaves the set unchanged.
	 */
	private void enableSwipeFallback(boolean allowSwipe) {
		this.swipeFallback = true;
		if (allowSwipe) {
			this.modes.add(IngenicoCardReaderMode.SWIPE);
		}
	}

	private void enableEmvContactFallback(boolean allowEmvContact) {
		this.emvContactFallback = true;
		if (allowEmvContact) {
			this.modes.add(IngenicoCardReaderMode.CHIP_CONTACT);
		}
	}

	private void addModeIfAbsent(IngenicoCardReaderMode modeToAdd) {
		if(!this.modes.contains(modeToAdd)) {
			this.modes.add(modeToAdd);
		}
	}

	public boolean isEmpty() {
		return modes.isEmpty();
	}

	public boolean isManualEntry() {
		return modes != null && modes.contains(IngenicoCardReaderMode.MANUAL_ENTRY);

	}
}
