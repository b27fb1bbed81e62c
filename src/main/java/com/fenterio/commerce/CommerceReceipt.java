package com.fenterio.commerce;

import java.util.Locale;

/**
 * Base of the receipts made by the receipt processor: the merchant's account information, the
 * locale the receipt is written in and whose copy it is. The merchant address, phone and a custom
 * message are not part of the account information the SDK receives, so they are absent here.
 */
public abstract class CommerceReceipt implements ECLReceiptInterface {

    protected ECLAccountInformation accountInformation;
    private Locale locale = ECLCommerceStringManager.getDefaultLocale();
    private ECLReceiptRequestor receiptRequestor;

    public void setAccountInformation(ECLAccountInformation accountInformation) {
        this.accountInformation = accountInformation;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public ECLReceiptRequestor getReceiptRequestor() {
        return receiptRequestor;
    }

    public void setReceiptRequestor(ECLReceiptRequestor receiptRequestor) {
        this.receiptRequestor = receiptRequestor;
    }

    public String getAddress() {
        return null;
    }

    public String getCityAndStateInfo() {
        return null;
    }

    public String getContactPhone() {
        return null;
    }

    public String getCustomMessage() {
        return null;
    }

    /**
     * Masks a card number for printing: every character but the last four becomes an asterisk,
     * whatever masking it came with, e.g. "411111XXXXXX1111" gives "************1111". A number
     * of four characters or fewer is returned as it is; null stays null.
     */
    public static String generateMaskPanForReceipt(String maskedPan) {
        if (maskedPan == null) {
            return null;
        }
        String pan = maskedPan.trim();
        int visible = 4;
        if (pan.length() <= visible) {
            return pan;
        }
        StringBuilder masked = new StringBuilder(pan.length());
        for (int i = 0; i < pan.length() - visible; i++) {
            masked.append('*');
        }
        return masked.append(pan.substring(pan.length() - visible)).toString();
    }
}
