/*
 * Gathers the printable details of one processed transaction from three objects fixed at
 * construction: the transaction, its tender and the outcome. Private helpers narrow the outcome to
 * its card, EMV or settle variant, and the transaction to its currency variant, returning null on
 * a mismatch so each getter needs one null check. The money getters build on each other:
 * getSubtotal takes apart the authorized amount using the extra-charge, gratuity and tax getters,
 * getTotal picks between requested, authorized and transaction amounts, and isSignatureEnabled
 * feeds getTotal and chip details into ReceiptUtil. The only state besides the three references is
 * a fallback date taken at construction, so every call sees the same values.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * Receipt for a transaction processed in this session, built from the transaction, its tender and
 * the outcome. Card details come from a card outcome and chip details from an EMV outcome; with
 * another outcome they are null. Amounts the transaction does not carry are null.
 */
public class TransactionReceipt extends CommerceReceipt implements ReceiptInfoProvider {

    /**
     * Final and not null-checked in the constructor; getters call methods on transaction and
     * outcome directly, so both must be non-null, while tender is only ever tested with instanceof
     * or an explicit null check.
     */
    protected final ECLTransactionInterface transaction;
    protected final ECLTenderInterface tender;
    protected final ECLTransactionOutcome outcome;
    /**
     * Stands in for the transaction date when the outcome carries none.
     */
    private final Date creationDate = new Date();

    /**
     * Package-private; keeps the three references as given, so later changes to those objects show
     * through the getters.
     */
    TransactionReceipt(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        this.transaction = transaction;
        this.tender = tender;
        this.outcome = outcome;
    }

    public ECLReceiptType getType() {
        return ECLReceiptType.TRANSACTION;
    }

    /**
     * The transaction decides whether it can have a receipt (an OCT funding cannot).
     */
    public ECLCommerceError validate() {
        return transaction.checkReceiptSupport();
    }

    /**
     * Returns null instead of throwing, which lets each card getter return null for cash, settle
     * or other outcomes.
     */
    private ECLCardTransactionOutcome cardOutcome() {
        return outcome instanceof ECLCardTransactionOutcome ? (ECLCardTransactionOutcome) outcome : null;
    }

    /**
     * Checked independently of cardOutcome, so the chip getters depend only on the outcome being
     * an EMV outcome.
     */
    private ECLEmvCardTransactionOutcome emvOutcome() {
        return outcome instanceof ECLEmvCardTransactionOutcome ? (ECLEmvCardTransactionOutcome) outcome : null;
    }

    private ECLSettleTransactionOutcome settleOutcome() {
        return outcome instanceof ECLSettleTransactionOutcome ? (ECLSettleTransactionOutcome) outcome : null;
    }

    /**
     * Shared by the subtotal, discount, gratuity, tax, net, tax-inclusive and healthcare getters;
     * those values come only from transactions of this interface.
     */
    private ECLCurrencyTransactionInterface currencyTransaction() {
        return transaction instanceof ECLCurrencyTransactionInterface ? (ECLCurrencyTransactionInterface) transaction : null;
    }

    /**
     * Null both for non-currency transactions and for currency transactions without a healthcare
     * amount, so the six healthcare getters below return null alike.
     */
    private ECLHealthcareAmount healthcareAmount() {
        ECLCurrencyTransactionInterface currencyTransaction = currencyTransaction();
        return currencyTransaction != null ? currencyTransaction.getHealthcareAmount() : null;
    }

    /**
     * The amount the transaction asked for, for the transaction types that carry one.
     */
    private ECLMoney transactionAmount() {
        // Checks run in order and the first match wins; any other transaction type gives null,
        // which getTotal treats as having no amount of its own.
        if (transaction instanceof ECLCurrencyTransactionInterface) {
            return ((ECLCurrencyTransactionInterface) transaction).getTotal();
        } else if (transaction instanceof RefundTransaction) {
            return ((RefundTransaction) transaction).getAmount();
        } else if (transaction instanceof VoidTransaction) {
            return ((VoidTransaction) transaction).getAmount();
        } else if (transaction instanceof PreAuthCompletionTransaction) {
            return ((PreAuthCompletionTransaction) transaction).getAmount();
        } else if (transaction instanceof OctMoneyTransferTransaction) {
            return ((OctMoneyTransferTransaction) transaction).getAmount();
        }
        return null;
    }

    /**
     * The extra charge applied to the transaction when it is of the given kind and was accepted;
     * a surcharge the gateway declined or did not apply is not charged.
     */
    private ECLMoney acceptedExtraCharge(boolean serviceFee) {
        // Only Transaction instances carry extra-charge info and a decision; any other transaction
        // type shows no surcharge or service fee.
        if (!(transaction instanceof Transaction)) {
            return null;
        }
        Transaction theTransaction = (Transaction) transaction;
        ECLExtraChargeInfo extraChargeInfo = theTransaction.getExtraChargeInfo();
        // Without info, or with any decision other than ACCEPT, neither kind is charged, whatever
        // the outcome reports.
        if (extraChargeInfo == null || theTransaction.getExtraChargeDecision() != ECLExtraChargeDecision.ACCEPT) {
            return null;
        }
        ECLExtraChargeType type = extraChargeInfo.getType();
        // The service-fee path does not look at the outcome's surcharge status; any type
        // isServiceFeeType accepts returns the amount.
        if (serviceFee) {
            return ECLExtraChargeType.isServiceFeeType(type) ? extraChargeInfo.getAmount() : null;
        }
        // The surcharge path counts only CREDIT_SURCHARGE; a service-fee type asked for as a
        // surcharge yields null rather than being counted twice.
        if (type != ECLExtraChargeType.CREDIT_SURCHARGE) {
            return null;
        }
        // Only DECLINED and NOT_APPLIED suppress the amount; any other status, null included,
        // keeps the accepted surcharge on the receipt.
        ECLSurchargeStatus surchargeStatus = outcome.getSurchargeStatus();
        if (surchargeStatus == ECLSurchargeStatus.DECLINED || surchargeStatus == ECLSurchargeStatus.NOT_APPLIED) {
            return null;
        }
        return extraChargeInfo.getAmount();
    }

    public String getTransactionIdentifier() {
        return outcome.getTransactionId();
    }

    public String getClientTransactionIdentifier() {
        return transaction.getClientTransactionIdentifier();
    }

    /**
     * For a refund, the identifier of the transaction it refunds.
     */
    public String getRefundTransactionIdentifier() {
        // Other transaction types get null even when the outcome carries an original transaction
        // ID.
        return ECLTransactionType.isRefund(transaction.getType()) ? outcome.getOriginalTransactionId() : null;
    }

    public ECLItemizableInterface getItemizedList() {
        return transaction instanceof ECLItemizableInterface ? (ECLItemizableInterface) transaction : null;
    }

    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
        return outcome.getAuthorizationResult();
    }

    public Date getTransactionDate() {
        // The fallback is the moment this receipt was built and is final, so repeated calls print
        // the same time.
        return outcome.getDateTime() != null ? outcome.getDateTime() : creationDate;
    }

    public ECLTransactionType getTransactionType() {
        return transaction.getType();
    }

    public ECLMoney getAmountAuthorized() {
        return outcome.getAmountAuthorized();
    }

    /**
     * The cash handed over for a cash tender; for other tenders, the amount authorized.
     */
    public ECLMoney getAmountTendered() {
        // May exceed the total: 20.00 handed over for a 15.00 sale returns 20.00, leaving change
        // to be shown elsewhere.
        if (tender instanceof CashTender) {
            return ((CashTender) tender).getAmountTendered();
        }
        return outcome.getAmountAuthorized();
    }

    public String getMaskedPAN() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? CommerceReceipt.generateMaskPanForReceipt(cardOutcome.getMaskPan()) : null;
    }

    public ECLCardTenderScheme getCardScheme() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getCardScheme() : null;
    }

    /**
     * The outcome's approval code, or the voice authorization code of an approved voice
     * referral.
     */
    public String getAuthCode() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        // The outcome's approval code wins; the voice referral code is used only when the outcome
        // has none.
        if (cardOutcome != null && cardOutcome.getAuthCode() != null) {
            return cardOutcome.getAuthCode();
        }
        if (tender instanceof CardTender && ((CardTender) tender).isVoiceReferralApproval()) {
            return ((CardTender) tender).getVoiceReferralAuthorizationCode();
        }
        return null;
    }

    /**
     * The transaction's subtotal. Transactions without one get the authorized amount less the
     * surcharge, service fee, gratuity and taxes.
     */
    public ECLMoney getSubtotal() {
        // A currency transaction's own subtotal is returned as-is, even when null, with no
        // derivation.
        ECLCurrencyTransactionInterface currencyTransaction = currencyTransaction();
        if (currencyTransaction != null) {
            return currencyTransaction.getSubtotal();
        }
        // With every amount present: authorized 26.50 less surcharge 1.00, service fee 0.50 and
        // gratuity 3.00 gives 22.00, and the loop below takes off a 2.00 tax to reach 20.00.
        ECLMoney subtotal = ECLMoneyUtil.subtract(outcome.getAmountAuthorized(), getSurchargeAmount(), getServiceFeeAmount(), getGratuity());
        for (ECLTax tax : getTaxes()) {
            subtotal = ECLMoneyUtil.subtract(subtotal, tax.getMoney());
        }
        return subtotal;
    }

    /**
     * On a partial approval the total shows the amount originally requested. Otherwise it is the
     * authorized amount, or the transaction's own amount when nothing was authorized.
     */
    public ECLMoney getTotal() {
        // On a partial approval the authorized amount is below what was asked: requested 50.00,
        // authorized 30.00 prints a total of 50.00.
        if (outcome.getAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
            ECLCardTransactionOutcome cardOutcome = cardOutcome();
            if (cardOutcome != null && cardOutcome.getAmountRequested() != null) {
                return cardOutcome.getAmountRequested();
            }
            // Without a requested amount on a card outcome, the transaction's own amount is
            // preferred and the authorized amount is the last resort.
            return transactionAmount() != null ? transactionAmount() : outcome.getAmountAuthorized();
        }
        // Outside partial approvals the order flips: a decline with no authorized amount still
        // shows the transaction's amount.
        return outcome.getAmountAuthorized() != null ? outcome.getAmountAuthorized() : transactionAmount();
    }

    public ECLMoney getTotalTendered() {
        // Unlike getAmountTendered, this ignores cash handed over and always reports the
        // authorized amount.
        return outcome.getAmountAuthorized();
    }

    public ECLMoney getBalanceDue() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getBalanceDue() : null;
    }

    public ECLMoney getAccountBalance() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getAccountBalance() : null;
    }

    /**
     * The transaction's discount, or a zero amount when it has none.
     */
    public ECLMoney getDiscount() {
        ECLCurrencyTransactionInterface currencyTransaction = currencyTransaction();
        if (currencyTransaction != null && currencyTransaction.getDiscount() != null) {
            return currencyTransaction.getDiscount();
        }
        // The zero amount takes getCurrencyCode, so it matches the currency of the other amounts
        // on the receipt.
        return new ECLMoney(getCurrencyCode(), 0L);
    }

    public ECLMoney getGratuity() {
        ECLCurrencyTransactionInterface currencyTransaction = currencyTransaction();
        if (currencyTransaction != null) {
            // A currency transaction returns its total gratuity even when null, without trying the
            // other transaction types.
            return currencyTransaction.getTotalGratuity();
        } else if (transaction instanceof PreAuthCompletionTransaction) {
            return ((PreAuthCompletionTransaction) transaction).getGratuityAmount();
        } else if (transaction instanceof TipAdjustTransaction) {
            return ((TipAdjustTransaction) transaction).getTipAmount();
        }
        return null;
    }

    /**
     * Never null, so the formatter can list the taxes directly.
     */
    public Collection<ECLTax> getTaxes() {
        ECLCurrencyTransactionInterface currencyTransaction = currencyTransaction();
        // A currency transaction with null taxes falls through to the other branches and finally
        // to the empty list.
        if (currencyTransaction != null && currencyTransaction.getTaxes() != null) {
            return currencyTransaction.getTaxes();
        } else if (transaction instanceof PreAuthCompletionTransaction) {
            return ((PreAuthCompletionTransaction) transaction).getTaxes();
        }
        return Collections.emptyList();
    }

    public ECLMoney getTaxAmount() {
        // Summed over the same collection getSubtotal walks, so the tax line and the subtotal
        // derivation agree.
        return ECLMoneyUtil.getTaxesTotal(getTaxes());
    }

    public ECLMoney getSurchargeAmount() {
        return acceptedExtraCharge(false);
    }

    public ECLMoney getServiceFeeAmount() {
        return acceptedExtraCharge(true);
    }

    public boolean isTaxInclusive() {
        ECLCurrencyTransactionInterface currencyTransaction = currencyTransaction();
        // Non-currency transactions are always reported as tax-exclusive.
        return currencyTransaction != null && currencyTransaction.getIsTaxInclusive();
    }

    /**
     * The subtotal less the discount, before taxes, gratuity and extra charges.
     */
    public ECLMoney getNet() {
        ECLCurrencyTransactionInterface currencyTransaction = currencyTransaction();
        if (currencyTransaction == null) {
            return null;
        }
        // Unlike getSubtotal, there is no derived value for other transaction types; they get
        // null.
        return ECLMoneyUtil.subtract(currencyTransaction.getSubtotal(), currencyTransaction.getDiscount());
    }

    public boolean isCardTransaction() {
        // A null tender counts as not a card transaction.
        return tender != null && tender.isCard();
    }

    public boolean isTransactionOffline() {
        ECLTransactionAuthorizationResult result = outcome.getAuthorizationResult();
        // Only these two results count as offline; offline and online variants of other results
        // are not distinguished here.
        return result == ECLTransactionAuthorizationResult.APPROVED_OFFLINE || result == ECLTransactionAuthorizationResult.DECLINED_OFFLINE;
    }

    /**
     * A forced sale, or a sale approved through a voice referral.
     */
    public boolean isForced() {
        ECLTransactionType type = transaction.getType();
        if (type == ECLTransactionType.FORCED_SALE) {
            return true;
        }
        // A voice referral approval makes only a SALE forced; other types with such a tender are
        // not.
        return type == ECLTransactionType.SALE && tender instanceof CardTender && ((CardTender) tender).isVoiceReferralApproval();
    }

    public boolean isScheduledForSettlement() {
        ECLSettleTransactionOutcome settleOutcome = settleOutcome();
        // Any outcome that is not a settle outcome reports false.
        return settleOutcome != null && settleOutcome.isScheduledForSettlement();
    }

    public String getSettleTransactionCount() {
        ECLSettleTransactionOutcome settleOutcome = settleOutcome();
        return settleOutcome != null ? settleOutcome.getSettleTransactionCount() : null;
    }

    public ECLMoney getSettleTransactionAmount() {
        ECLSettleTransactionOutcome settleOutcome = settleOutcome();
        return settleOutcome != null ? settleOutcome.getSettleTransactionAmount() : null;
    }

    public String getSettleGiftCardCount() {
        ECLSettleTransactionOutcome settleOutcome = settleOutcome();
        return settleOutcome != null ? settleOutcome.getSettleGiftCardCount() : null;
    }

    public ECLMoney getSettleGiftCardAmount() {
        ECLSettleTransactionOutcome settleOutcome = settleOutcome();
        return settleOutcome != null ? settleOutcome.getSettleGiftCardAmount() : null;
    }

    public ECLTenderType getTenderType() {
        return tender != null ? tender.getType() : null;
    }

    public ECLCardType getCardType() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getCardType() : null;
    }

    public ECLCardEntryType getCardEntryType() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getCardEntryType() : null;
    }

    public String getIccCardType() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccCardType() : null;
    }

    public String getIccAppName() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccAppName() : null;
    }

    /**
     * ICC mode for chip transactions; for a swipe it is set only after a chip fallback.
     */
    public ECLTransactionMode getIccMode() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getIccMode() : null;
    }

    public String getIccApplicationId() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccAid() : null;
    }

    public String getIccTerminalVerificationResult() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccTvr() : null;
    }

    public String getIccTransactionStatusInfo() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccTsi() : null;
    }

    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccCvmr() : null;
    }

    /**
     * The card sequence number.
     */
    public String getIccPanSequenceNumber() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccCsn() : null;
    }

    public ECLSignatureData getDigitalSignature() {
        // Read through ECLCardTenderInterface, while the voice referral and signature option
        // checks use the CardTender class, so a tender may supply one without the other.
        return tender instanceof ECLCardTenderInterface ? ((ECLCardTenderInterface) tender).getDigitalSignature() : null;
    }

    /**
     * Returns the inherited field.
     */
    public ECLAccountInformation getAccountInformation() {
        return accountInformation;
    }

    /**
     * The option the outcome reports, or else the one set on the card tender.
     */
    public ECLSignatureOption getSignatureOption() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        // The outcome's option overrides the tender's; the tender is read only when the outcome is
        // not a card outcome or reports no option.
        if (cardOutcome != null && cardOutcome.getSignatureOption() != null) {
            return cardOutcome.getSignatureOption();
        }
        return tender instanceof CardTender ? ((CardTender) tender).getSignatureOption() : null;
    }

    public ECLSignatureRequestReason getSignatureActionOnCardReader() {
        return outcome.getSignatureActionOnCardReader();
    }

    /**
     * Decided as for a historical receipt: a captured signature wins over the signature option,
     * and an enabling option still needs a transaction that supports a signature.
     */
    public boolean isSignatureEnabled() {
        // A captured signature returns true before the option, chip data or amount are looked at.
        if (getDigitalSignature() != null) {
            return true;
        }
        ECLSignatureOption signatureOption = getSignatureOption();
        // An unset option disables the signature even on a card that would otherwise support one.
        if (ECLSignatureOption.isUnset(signatureOption)) {
            return false;
        }

        boolean signatureEnabled;
        switch (signatureOption) {
            case ENABLED_ALL:
                signatureEnabled = true;
                break;
            case ENABLED_MSR_ONLY:
                // MSR only: enabled only when no ICC application ID is recorded.
                signatureEnabled = (getIccApplicationId() == null) || (getIccApplicationId().length() == 0);
                break;
            default:
                // OPTIONAL needs a captured signature, and there is none here.
                signatureEnabled = false;
                break;
        }

        if (signatureEnabled) {
            // Uses getTotal, so on a partial approval the requested amount, not the authorized
            // one, decides whether a signature is supported.
            signatureEnabled = ReceiptUtil.transactionSupportsSignature(getTotal(), getIccApplicationId(), getCardEntryType());
        }
        return signatureEnabled;
    }

    public String getIssuerApplicationData() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIssuerApplicationData() : null;
    }

    public String getApplicationCryptogram() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccAc() : null;
    }

    public String getApplicationTransactionCounter() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccAtc() : null;
    }

    public String getOctRefNumber() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        // The outcome's reference number wins; an OCT money transfer's own number is the fallback.
        if (cardOutcome != null && cardOutcome.getOctRefNumber() != null) {
            return cardOutcome.getOctRefNumber();
        }
        return transaction instanceof OctMoneyTransferTransaction ? ((OctMoneyTransferTransaction) transaction).getOctRefNumber() : null;
    }

    public String getCardHoldersFirstName() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getCardHoldersFirstName() : null;
    }

    public String getCardHoldersLastName() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getCardHoldersLastName() : null;
    }

    /**
     * @return null; the outcome does not report an authorization mode
     */
    public String getAuthorizationMode() {
        return null;
    }

    /**
     * The authorization response code (ARC) of a chip transaction.
     */
    public String getAuthorizationResponseCode() {
        ECLEmvCardTransactionOutcome emvOutcome = emvOutcome();
        return emvOutcome != null ? emvOutcome.getIccArc() : null;
    }

    /**
     * The outcome's currency, or the transaction's when the outcome has no known one.
     */
    public ECLCurrencyCode getCurrencyCode() {
        ECLCurrencyCode currencyCode = outcome.getCurrencyCode();
        // A valid outcome currency is kept even when the transaction's differs; if the transaction
        // has none, the outcome's value is returned unchanged, invalid or not.
        if (!ECLCurrencyCode.isValidCurrencyCode(currencyCode) && transaction.getCurrencyCode() != null) {
            currencyCode = transaction.getCurrencyCode();
        }
        return currencyCode;
    }

    public ECLMoney getOverTheCounterAmount() {
        // Healthcare amounts exist only on currency transactions; all other types print none.
        ECLHealthcareAmount healthcareAmount = healthcareAmount();
        return healthcareAmount != null ? healthcareAmount.getOverTheCounterAmount() : null;
    }

    public ECLMoney getPrescriptionAmount() {
        ECLHealthcareAmount healthcareAmount = healthcareAmount();
        return healthcareAmount != null ? healthcareAmount.getPrescriptionAmount() : null;
    }

    public ECLMoney getClinicAmount() {
        ECLHealthcareAmount healthcareAmount = healthcareAmount();
        return healthcareAmount != null ? healthcareAmount.getClinicAmount() : null;
    }

    public ECLMoney getDentalAmount() {
        ECLHealthcareAmount healthcareAmount = healthcareAmount();
        return healthcareAmount != null ? healthcareAmount.getDentalAmount() : null;
    }

    public ECLMoney getVisionAmount() {
        ECLHealthcareAmount healthcareAmount = healthcareAmount();
        return healthcareAmount != null ? healthcareAmount.getVisionAmount() : null;
    }

    public ECLMoney getTransitAmount() {
        ECLHealthcareAmount healthcareAmount = healthcareAmount();
        return healthcareAmount != null ? healthcareAmount.getTransitAmount() : null;
    }

    /**
     * Null for non-card outcomes, and whatever the card outcome reports otherwise.
     */
    public ECLAccountType getDebitAccountType() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getDebitAccountType() : null;
    }

    /**
     * The DCC amount, rate, provider and markup all come from the card outcome, so a non-card
     * outcome shows no conversion at all.
     */
    public ECLDccAmount getDccAmount() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getDccAmount() : null;
    }

    public BigDecimal getDccConversionRate() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getDccConversionRate() : null;
    }

    public String getDccRateProvider() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getDccRateProvider() : null;
    }

    public BigDecimal getDccConversionMarkup() {
        ECLCardTransactionOutcome cardOutcome = cardOutcome();
        return cardOutcome != null ? cardOutcome.getDccMarkupPercent() : null;
    }
}
