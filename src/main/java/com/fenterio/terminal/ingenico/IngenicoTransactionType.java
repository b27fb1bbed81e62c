/*
 * Pairs each transaction type with a two-digit indicator code and an EMV transaction type, and
 * classifies each type through its EMV type.
 */
package com.fenterio.terminal.ingenico;

/**
 * Each transaction type is assigned a transaction indicator code and the matching EMV transaction type.
 * @hide
 */
public enum IngenicoTransactionType {

    SALE("01", IngenicoEmvTransactionType.PURCHASE),
    VOID("02", IngenicoEmvTransactionType.UNKNOWN),
    RETURN("03",IngenicoEmvTransactionType.REFUND),
    VOID_RETURN("04",IngenicoEmvTransactionType.UNKNOWN),
    /**
     * Codes are not unique. MONEY_TRANSFER_OCT shares "03" and REFUND with RETURN, and
     * CASH_ADVANCE shares "01" and PURCHASE with SALE, so a code cannot identify a single
     * constant.
     */
    MONEY_TRANSFER_OCT("03", IngenicoEmvTransactionType.REFUND),
    BALANCE_INQUIRY("05", IngenicoEmvTransactionType.UNKNOWN),
    CASH_ADVANCE("01", IngenicoEmvTransactionType.PURCHASE)
    ;

    private final String code;

    private final IngenicoEmvTransactionType emvTransactionType;

    IngenicoTransactionType(String id, IngenicoEmvTransactionType emvTransactionType) {
        this.code = id;
        this.emvTransactionType = emvTransactionType;
    }

    public IngenicoEmvTransactionType getEmvTransactionType() {
        return emvTransactionType;
    }

    public String getId() {
        return code;
    }

    /**
     * True for SALE and CASH_ADVANCE, while isRefund is true for RETURN and MONEY_TRANSFER_OCT;
     * VOID, VOID_RETURN and BALANCE_INQUIRY pass neither check.
     */
    public boolean isPurchase() {
        return getEmvTransactionType() == IngenicoEmvTransactionType.PURCHASE;
    }

    public boolean isRefund() {
        return getEmvTransactionType() == IngenicoEmvTransactionType.REFUND;
    }

    public boolean isBalanceInquiry() { return this == BALANCE_INQUIRY; }

    /**
     * An identity check is needed because CASH_ADVANCE and SALE share both their code and their
     * EMV type.
     */
    public boolean isCashAdvance() {
        return this == CASH_ADVANCE;
    }
}
