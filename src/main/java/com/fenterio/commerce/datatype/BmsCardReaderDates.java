package com.fenterio.commerce.datatype;

/**
 * <h1>BmsCardReaderDates</h1>
 * Public data type class to keep track of a card reader
 * and its bins' associated certificate date and bin whitelist date
 *
 */
public class BmsCardReaderDates
{
    private String cardReaderCertificateDate;
    private String cardReaderBinWhitelistDate;

    /**
     * Both dates are stored as the strings given. No format is checked, and null is accepted.
     */
    public BmsCardReaderDates(String cardReaderCertificateDate, String cardReaderBinWhitelistDate) {
        this.cardReaderCertificateDate = cardReaderCertificateDate;
        this.cardReaderBinWhitelistDate = cardReaderBinWhitelistDate;
    }

    /**
     * The fields are mutable, so every holder of this instance sees later updates.
     */
    public void setCardReaderCertificateDate(String cardReaderCertificateDate) {
        this.cardReaderCertificateDate = cardReaderCertificateDate;
    }

    public String getCardReaderCertificateDate() {
        return this.cardReaderCertificateDate;
    }

    public void setCardReaderBinWhitelistDate(String cardReaderBinWhitelistDate) {
        this.cardReaderBinWhitelistDate = cardReaderBinWhitelistDate;
    }

    public String getCardReaderBinWhitelistDate() {
        return this.cardReaderBinWhitelistDate;
    }
}
