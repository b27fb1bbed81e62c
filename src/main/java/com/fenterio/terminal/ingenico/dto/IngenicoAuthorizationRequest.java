/*
 * Mutable set of values for an authorization: device serial number, account data source,
 * transaction code and amount, POS transaction number, PIN encryption counter, encrypted PIN
 * block, card data and POS entry mode. Every reference field starts as null and the counter as
 * zero. Nothing here checks that the values are filled or consistent, so a caller must set each
 * one it needs before passing the request on.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoCardData;

public class IngenicoAuthorizationRequest {
    private String deviceSerialNumber = null;
    private String accountDataSource = null;
    private String transactionCode = null;
    /**
     * The amount is kept as a String rather than a money type, so its format is whatever the
     * caller supplies.
     */
    private String transactionAmount = null;
    /**
     * This field has no explicit initializer, but as a reference field it is still null until set,
     * like its neighbours.
     */
    private String posTransactionNumber;
    /**
     * A primitive int, so an unset counter reads as 0 rather than null.
     */
    private int pinEncryptionCounter;
    private String pinEncryptedBlock = null;
    private IngenicoCardData cardData = null;
    private ECLPosEntryMode posEntryMode = null;

    public IngenicoAuthorizationRequest() {
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getAccountDataSource() {
        return accountDataSource;
    }

    public void setAccountDataSource(String accountDataSource) {
        this.accountDataSource = accountDataSource;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getPosTransactionNumber() {
        return posTransactionNumber;
    }

    public void setPosTransactionNumber(String posTransactionNumber) {
        this.posTransactionNumber = posTransactionNumber;
    }

    public int getPinEncryptionCounter() {
        return pinEncryptionCounter;
    }

    public void setPinEncryptionCounter(int pinEncryptionCounter) {
        this.pinEncryptionCounter = pinEncryptionCounter;
    }

    public String getPinEncryptedBlock() {
        return pinEncryptedBlock;
    }

    public void setPinEncryptedBlock(String pinEncryptedBlock) {
        this.pinEncryptedBlock = pinEncryptedBlock;
    }

    public IngenicoCardData getCardData() {
        return cardData;
    }

    public void setCardData(IngenicoCardData ingenicoCardData) {
        this.cardData = ingenicoCardData;
    }

    public void setPosEntryMode(ECLPosEntryMode posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public ECLPosEntryMode getPosEntryMode() {
        return this.posEntryMode;
    }
}
