/*
 * Holds ten EMV status values, one field each, all starting at UNKNOWN. Getters are public, but
 * setters are package-private, so only code in com.fenterio.terminal.ingenico, such as
 * EmvStatusFactory.createStatus, can change an instance. Each setter stores its argument as given,
 * with no check and no locking. An instance is filled once and then only read.
 */
package com.fenterio.terminal.ingenico;

/**
 * The EMV status of the terminal (M33_01). A new instance has every status UNKNOWN;
 * EmvStatusFactory fills it from the terminal's answer.
 */
public class IngenicoStatusResponse {

    /**
     * Any field that no setter call replaces keeps this UNKNOWN default, so its getter never
     * returns null on that path.
     */
    private IngenicoEmvTransactionStep emvTransactionStep = IngenicoEmvTransactionStep.UNKNOWN;
    private IngenicoEmvFlowSuspendedStatus emvFlowSuspendedStatus = IngenicoEmvFlowSuspendedStatus.UNKNOWN;
    private IngenicoEmvTransactionType emvTransactionType = IngenicoEmvTransactionType.UNKNOWN;
    private IngenicoEmvCardInsertedStatus emvCardInsertedStatus = IngenicoEmvCardInsertedStatus.UNKNOWN;
    private IngenicoEmvLanguageSelectedStatus emvLanguageSelectedStatus = IngenicoEmvLanguageSelectedStatus.UNKNOWN;
    private IngenicoEmvApplicationSelectedStatus emvApplicationSelectedStatus = IngenicoEmvApplicationSelectedStatus.UNKNOWN;
    private IngenicoEmvApplicationConfirmedStatus emvApplicationConfirmedStatus = IngenicoEmvApplicationConfirmedStatus.UNKNOWN;
    private IngenicoEmvOfflinePinEnteredStatus emvOfflinePinEnteredStatus = IngenicoEmvOfflinePinEnteredStatus.UNKNOWN;
    /**
     * The two contactless values have their own enum types and come from their own M33_01
     * parameters.
     */
    private IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus = IngenicoEmvContactlessTransactionStartedStatus.UNKNOWN;
    private IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep = IngenicoEmvContactlessTransactionSuspendStep.UNKNOWN;

    /**
     * Code outside the package can create an instance, but it stays all UNKNOWN because the
     * setters are not visible there.
     */
    public IngenicoStatusResponse() {
    }

    /**
     * Returns the stored value unchanged; it is null only if a setter stored null.
     */
    public IngenicoEmvTransactionStep getEmvTransactionStep() {
        return emvTransactionStep;
    }

    /**
     * Stores the value unchanged, null included; the same holds for every other setter.
     */
    void setEmvTransactionStep(IngenicoEmvTransactionStep emvTransactionStep) {
        this.emvTransactionStep = emvTransactionStep;
    }

    public IngenicoEmvFlowSuspendedStatus getEmvFlowSuspendedStatus() {
        return emvFlowSuspendedStatus;
    }

    void setEmvFlowSuspendedStatus(IngenicoEmvFlowSuspendedStatus emvFlowSuspendedStatus) {
        this.emvFlowSuspendedStatus = emvFlowSuspendedStatus;
    }

    public IngenicoEmvTransactionType getEmvTransactionType() {
        return emvTransactionType;
    }

    void setEmvTransactionType(IngenicoEmvTransactionType emvTransactionType) {
        this.emvTransactionType = emvTransactionType;
    }

    public IngenicoEmvCardInsertedStatus getEmvCardInsertedStatus() {
        return emvCardInsertedStatus;
    }

    /**
     * EmvStatusFactory passes the result of IngenicoEmvCardInsertedStatus.getStatusById here
     * without checking it.
     */
    void setEmvCardInsertedStatus(IngenicoEmvCardInsertedStatus emvCardInsertedStatus) {
        this.emvCardInsertedStatus = emvCardInsertedStatus;
    }

    public IngenicoEmvLanguageSelectedStatus getEmvLanguageSelectedStatus() {
        return emvLanguageSelectedStatus;
    }

    void setEmvLanguageSelectedStatus(IngenicoEmvLanguageSelectedStatus emvLanguageSelectedStatus) {
        this.emvLanguageSelectedStatus = emvLanguageSelectedStatus;
    }

    public IngenicoEmvApplicationSelectedStatus getEmvApplicationSelectedStatus() {
        return emvApplicationSelectedStatus;
    }

    void setEmvApplicationSelectedStatus(IngenicoEmvApplicationSelectedStatus emvApplicationSelectedStatus) {
        this.emvApplicationSelectedStatus = emvApplicationSelectedStatus;
    }

    public IngenicoEmvApplicationConfirmedStatus getEmvApplicationConfirmedStatus() {
        return emvApplicationConfirmedStatus;
    }

    void setEmvApplicationConfirmedStatus(IngenicoEmvApplicationConfirmedStatus emvApplicationConfirmedStatus) {
        this.emvApplicationConfirmedStatus = emvApplicationConfirmedStatus;
    }

    public IngenicoEmvOfflinePinEnteredStatus getEmvOfflinePinEnteredStatus() {
        return emvOfflinePinEnteredStatus;
    }

    /**
     * Set from P33_01_RES_OFFLINE_PIN_ENTERED_STATUS, and like the others, only by code in this
     * package.
     */
    void setEmvOfflinePinEnteredStatus(IngenicoEmvOfflinePinEnteredStatus emvOfflinePinEnteredStatus) {
        this.emvOfflinePinEnteredStatus = emvOfflinePinEnteredStatus;
    }

    public IngenicoEmvContactlessTransactionStartedStatus getContactlessTransactionStartedStatus() {
        return contactlessTransactionStartedStatus;
    }

    void setContactlessTransactionStartedStatus(IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus) {
        this.contactlessTransactionStartedStatus = contactlessTransactionStartedStatus;
    }

    public IngenicoEmvContactlessTransactionSuspendStep getContactlessTransactionSuspendStep() {
        return contactlessTransactionSuspendStep;
    }

    /**
     * This is the last value that EmvStatusFactory.createStatus sets, taken from
     * getTransactionStepById on the contactless suspend step parameter.
     */
    void setContactlessTransactionSuspendStep(IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep) {
        this.contactlessTransactionSuspendStep = contactlessTransactionSuspendStep;
    }
}
