/*
 * Describes how a card read may take input: which entry methods are allowed (swipe, MSD proximity,
 * chip contact, chip proximity and manual entry), whether language selection is forbidden, and a
 * card-present state. Every entry method starts disabled, so a freshly built request permits none
 * until a caller enables them. Language selection starts out forbidden.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLTriState;

public class IngenicoCardReadRequest {
    private boolean swipeEnabled = false;
    private boolean msdProximityEnabled = false;
    private boolean chipContactEnabled = false;
    private boolean chipProximityEnabled = false;
    private boolean manualEntryEnabled = false;
    /**
     * This is the one flag that defaults to true. Passing false to setForbidLanguageSelection
     * lifts the restriction.
     */
    private boolean languageSelectionForbidden = true;
    /**
     * Left null by the constructor, so a request that never calls setCardPresent carries null
     * rather than any ECLTriState value.
     */
    private ECLTriState cardPresent;

    public IngenicoCardReadRequest() {

    }

    public void enableSwipe(boolean enableSwipe) {
        this.swipeEnabled = enableSwipe;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void enableMsdProximity(boolean enableMsdProximity) {
        this.msdProximityEnabled = enableMsdProximity;
    }

    public boolean isMsdProximityEnabled() {
        return msdProximityEnabled;
    }

    public void enableChipContact(boolean enableChipContact) {
        this.chipContactEnabled = enableChipContact;
    }

    public boolean isChipContactEnabled() {
        return chipContactEnabled;
    }

    public void enableChipProximity(boolean enableChipProximity) {
        this.chipProximityEnabled = enableChipProximity;
    }

    public boolean isChipProximityEnabled() {
        return chipProximityEnabled;
    }

    public void enableManualEntry(boolean enableManualEntry) {
        this.manualEntryEnabled = enableManualEntry;
    }

    public boolean isManualEntryEnabled() {
        return manualEntryEnabled;
    }

    public void setForbidLanguageSelection(boolean forbidLanguageSelection) {
        this.languageSelectionForbidden = forbidLanguageSelection;
    }

    public boolean isLanguageSelectionForbidden() {
        return languageSelectionForbidden;
    }

    public ECLTriState getCardPresent() {
        return cardPresent;
    }

    public void setCardPresent(ECLTriState cardPresent) {
        this.cardPresent = cardPresent;
    }
}
