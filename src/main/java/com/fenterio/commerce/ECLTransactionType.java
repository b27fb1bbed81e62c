package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Identifies the different supported transaction types.
 *
 * The following table shows the responses from each method based on the value of ECLTransactionType passed in as a parameter.
 *
 * +--------------------------------------------------------------------------------------------------+
 * | ECLTransactionType               | shouldPerformExtraChargeLookup | isSale | isSaleOrPreAuth | isRefund |
 * |==================================|================================|========|=================|==========|
 * | unknown                          | false                          | false  | false           | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | sale                             | true                           | true   | true            | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | refund                           | false                          | false  | false           | true     |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | linkedRefund                     | false                          | false  | false           | true     |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | standaloneRefund                 | false                          | false  | false           | true     |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | void                             | false                          | false  | false           | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | preAuth                          | true                           | false  | true            | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | preAuthIncrement                 | true                           | false  | true            | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | preAuthComplete                  | false                          | false  | false           | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | forcedSale                       | true                           | true   | true            | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | moneyTransferOCT                 | false                          | false  | false           | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | tipAdjust                        | false                          | false  | false           | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | balanceInquiry                   | false                          | false  | false           | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | cashAdvance                      | true                           | false  | false           | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * | manualSettlement                 | false                          | false  | false           | false    |
 * |----------------------------------|--------------------------------|--------|-----------------|----------|
 * +--------------------------------------------------------------------------------------------------|
 * +---------------------------------------------------------------------------------------------------------+
 * | ECLTransactionType               | isMoneyTransfer | isReverseAllowed | isPreAuthUpdate | isPreAuthBased |
 * |==================================|=================|==================|=================|================|
 * | unknown                          | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | sale                             | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | refund                           | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | linkedRefund                     | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | standaloneRefund                 | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | void                             | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | preAuth                          | false           | true             | false           | true           |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | preAuthIncrement                 | false           | true             | true            | true           |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | preAuthComplete                  | false           | true             | true            | true           |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | forcedSale                       | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | moneyTransferOCT                 | true            | false            | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | tipAdjust                        | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | balanceInquiry                   | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | cashAdvance                      | false           | true             | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * | manualSettlement                 | false           | false            | false           | false          |
 * |----------------------------------|-----------------|------------------|-----------------|----------------|
 * +---------------------------------------------------------------------------------------------------------+
 */
@SupportedSince(Version = "2.4.0")
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
public enum ECLTransactionType {
    /**
     * Not used.
     */
    UNKNOWN,

    /**
     * Sale.
     */
    SALE,

    /**
     * Sale Level 3
     */
    SALE_LEVEL3,

    /**
     * Linked refund.
     */
    LINKED_REFUND,

    /**
     * Standalone refund.
     */
    STANDALONE_REFUND,

    /**
     * Refund: Credit transaction - linked or standalone refund.
     */
    REFUND,
    /**
     * Void the transaction.
     */
    VOID,
    /**
     * Pre-authorize the transaction.
     */
    PRE_AUTH,
    /**
     * Pre-authorize the transaction at level 3.
     */
    PRE_AUTH_LEVEL3,
    /**
     * Increment the pre-authorization.
     */
    PRE_AUTH_INCREMENT,
    /**
     * Complete the pre-authorization.
     */
    PRE_AUTH_COMPLETE,
    /**
     * Delete the pre-authorization.
     */
    PRE_AUTH_DELETE,
    /**
     * Request forced to be sent to the issuer as an online approval.
     * Not unique enough to warrant a Transaction class type.
     */
    FORCED_SALE,
    /**
     * Credit card push money transfer including OCT.
     * Used only with a credit card push transaction, some gateways don't
     * use this identifier when doing round quasi send and they use instead ECLTransactionTypeRefund.
     */
    MONEY_TRANSFER_OCT,

    /**
     * Same as moneyTransferOCT.
     * Used only with a credit card push transaction, some gateways don't
     * use this identifier when doing round quasi send and they use instead ECLTransactionTypeRefund.
     * 
     */
    OCT_FUNDING,

    /**
     * Adjust the recharge amount with a tip. This can be a separate from the
     * original recharge or the recharge combined with the tip.
     */
    TIP_ADJUST,

    /**
     * Balance inquiry is not an instance of an operation.
     * Not unique enough to warrant a Transaction class type.
     */
    BALANCE_INQUIRY,

    /**
     * Cash Advance.
     */
    @SupportedSince(Version = "5.2.0")
    CASH_ADVANCE,

    /**
     * Manual settlement.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    MANUAL_SETTLEMENT;

    /**
     * Returns: true if the transaction type is ECLTransactionTypes.refund, otherwise false.
     *
     * @param type The type to verify.
     * @return true if the transaction type is ECLTransactionTypes.refund, otherwise false.
     */
    public static boolean isRefund(ECLTransactionType type) {
        // All three refund constants count as refunds, so callers don't need to know whether a
        // refund was linked or standalone. The checks use plain == comparisons, so a null type
        // gives false instead of throwing.
        return (type == REFUND) || (type == LINKED_REFUND) || (type == STANDALONE_REFUND);
    }

    /**
     * Returns: true if the transaction type is ECLTransactionTypes.sale, otherwise false.
     *
     * @param type The type to verify.
     * @return true if the transaction type is ECLTransactionTypes.sale, otherwise false.
     */
    public static boolean isSale(ECLTransactionType type) {
        // FORCED_SALE and SALE_LEVEL3 count as sales alongside SALE. isSaleOrPreAuth and
        // shouldPerformExtraChargeLookup both build on this method. Adding another sale variant
        // here widens all three results at once.
        return (type == SALE) || (type == FORCED_SALE) || (type == SALE_LEVEL3);
    }

    /**
     * Returns: true if the transaction type is ECLTransactionTypes.sale or
     * ECLTransactionTypePreAuth, otherwise false.
     *
     * @param type The type to verify.
     * @return true if the transaction type is ECLTransactionTypes.sale or
     * ECLTransactionTypePreAuth, otherwise false.
     */
    public static boolean isSaleOrPreAuth(ECLTransactionType type) {
        // PRE_AUTH, PRE_AUTH_LEVEL3 and PRE_AUTH_INCREMENT count, but PRE_AUTH_COMPLETE and
        // PRE_AUTH_DELETE do not. An increment therefore gets the extra charge lookup, while
        // completing or deleting a pre-auth does not. This list is kept separate from
        // isPreAuthBased, so changing that method does not change this one.
        return isSale(type) || (type == ECLTransactionType.PRE_AUTH) ||
            (type == ECLTransactionType.PRE_AUTH_LEVEL3) || (type == ECLTransactionType.PRE_AUTH_INCREMENT);
    }

    /**
     * Returns: true if an extra charge lookup should be performed, otherwise false.
     *
     * @param type The type to verify.
     * @return true if the type should perform the check.
     */
    public static boolean shouldPerformExtraChargeLookup(ECLTransactionType type) {
        // CASH_ADVANCE is the only type added beyond sales and pre-auths. The result is true for
        // exactly seven types: SALE, FORCED_SALE, SALE_LEVEL3, PRE_AUTH, PRE_AUTH_LEVEL3,
        // PRE_AUTH_INCREMENT and CASH_ADVANCE. It is false for refunds, voids, tip adjusts and all
        // the others.
        return isSaleOrPreAuth(type) || (type == ECLTransactionType.CASH_ADVANCE);
    }

    /**
     * Returns: true if the transaction type is ECLTransactionTypes.moneyTransferOCT, otherwise false.
     *
     * @param type The type to verify.
     * @return true if the transaction type is ECLTransactionTypes.moneyTransferOCT, otherwise false.
     */
    public static boolean isMoneyTransfer(ECLTransactionType type) {
        // Only MONEY_TRANSFER_OCT matches. OCT_FUNDING, although it is described as the same
        // thing, returns false here.
        return (type == MONEY_TRANSFER_OCT);
    }

    /**
     * Returns: true if the transaction type is not ECLTransactionType.MONEY_TRANSFER_OCT
     * and not ECLTransactionType.MANUAL_SETTLEMENT.
     *
     * @param type The type to verify.
     * @return true if the transaction type is neither ECLTransactionType.MONEY_TRANSFER_OCT nor ECLTransactionType.MANUAL_SETTLEMENT, otherwise false.
     */
    public static boolean isReverseAllowed(ECLTransactionType type) {
        // This is an exclusion list, so it gives true for every type except the two named. That
        // includes UNKNOWN, OCT_FUNDING and a null argument. Any constant added to the enum is
        // allowed to reverse unless it is also added here.
        return (type != MONEY_TRANSFER_OCT && type != MANUAL_SETTLEMENT);
    }

    /**
     * Returns: true if this type is pre-auth specific, otherwise false.
     *
     * @param type The type to verify.
     * @return true if the transaction type is ECLTransactionType.PRE_AUTH, ECLTransactionType.PRE_AUTH_LEVEL3,
     *   ECLTransactionType.PRE_AUTH_INCREMENT, ECLTransactionType.PRE_AUTH_COMPLETE,
     *   or ECLTransactionType.PRE_AUTH_DELETE, otherwise false.
     */
    public static boolean isPreAuthBased(ECLTransactionType type) {
        // This method delegates to isPreAuthUpdate. Adding a type there also makes it pre-auth
        // based. PRE_AUTH and PRE_AUTH_LEVEL3 are pre-auth based but are not updates.
        return (type == PRE_AUTH) || (type == PRE_AUTH_LEVEL3) || isPreAuthUpdate(type);
    }

    /**
     * Returns: true if this type is a pre auth update, otherwise false.
     *
     * @param type The type to verify.
     * @return true if the transaction type is ECLTransactionType.PRE_AUTH_INCREMENT,
     *   ECLTransactionType.PRE_AUTH_COMPLETE,
     *   or ECLTransactionType.PRE_AUTH_DELETE, otherwise false.
     */
    public static boolean isPreAuthUpdate(ECLTransactionType type) {
        // There are exactly three update types, and all of them fall inside isPreAuthBased. Of the
        // three, only PRE_AUTH_INCREMENT is also counted by isSaleOrPreAuth.
        return (type == PRE_AUTH_INCREMENT || type == PRE_AUTH_COMPLETE || type == PRE_AUTH_DELETE);
    }
}
