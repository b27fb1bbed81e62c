/*
 * Presents a stored transaction search result as a receipt, so a past transaction can be formatted
 * like a live one. Most getters pass a single field of the held search result straight through.
 * Values the search result is not consulted for come back as null, false or a zero amount. A few
 * values are derived from several fields: the masked card number, the subtotal, the total, the
 * summed tax and whether a signature line applies. Nothing here changes the search result, so the
 * getters can be called in any order.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

public class HistoricalReceipt extends CommerceReceipt implements ReceiptInfoProvider {

    /**
     * Source of every transaction value this receipt reports; set once by the constructor and read
     * again on each getter call.
     */
    protected ECLTransactionSearchResult searchResult;

    /**
     * Package-private, so only code in this package can build a historical receipt from a search
     * result.
     */
    HistoricalReceipt(ECLTransactionSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public ECLTransactionSearchResult getSearchResult() {
        return searchResult;
    }

    public ECLReceiptType getType() {
        return ECLReceiptType.HISTORICAL;
    }

    public ECLCommerceError validate() {
        // A historical receipt runs no checks and always reports null here.
        return null;
    }

    public String getRefundTransactionIdentifier() {
        return null;
    }

    public String getTransactionIdentifier() {
        return searchResult.getIdentifier();
    }

    public String getClientTransactionIdentifier() {
        return searchResult.getClientTransactionIdentifier();
    }

    public ECLItemizableInterface getItemizedList() {
        return null;
    }

    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
        return searchResult.getAuthorizationResult();
    }

    public Date getTransactionDate() {
        return searchResult.getUtcDateTime();
    }

    public ECLTransactionType getTransactionType() {
        return searchResult.getType();
    }

    public ECLMoney getAmountAuthorized() {
        return searchResult.getAmountAuthorized();
    }

    public ECLMoney getAmountTendered() {
        // Returns the search result's plain amount, while getTotalTendered returns the authorized
        // amount; the two differ when less was authorized than asked for.
        return searchResult.getAmount();
    }

    public String getMaskedPAN() {
        // Without a masked card number, construct the masked pan from the last four.
        if (searchResult.getMaskedCardNumber() != null) {
            // A full masked card number is preferred and reformatted by the shared receipt helper;
            // the last four digits are only the fallback.
            return CommerceReceipt.generateMaskPanForReceipt(searchResult.getMaskedCardNumber());
        } else if (searchResult.getCardLastFour() != null) {
            // Twelve asterisks are prefixed to the last four, so a last four of 1234 prints as
            // twelve asterisks followed by 1234; with neither field present the method returns
            // null.
            return String.format("************%s", searchResult.getCardLastFour());
        }
        return null;
    }

    public ECLCardTenderScheme getCardScheme() {
        return searchResult.getCardScheme();
    }

    public String getAuthCode() {
        return searchResult.getAuthCode();
    }

    /*
     * Return the "effective" subtotal:
     * take the deductions off the authorized amount.
     */
    public ECLMoney getSubtotal() {
        // Get initial value from all "non-tax" elements.
        ECLMoney subtotal = ECLMoneyUtil.subtract(searchResult.getAmountAuthorized(), getSurchargeAmount(), getServiceFeeAmount(), getGratuity());

        // now subtract all taxes from total
        Collection<ECLTax> taxes = getTaxes();

        // Each tax's money is taken off in turn: authorized 10.00 less surcharge 0.50, service fee
        // 0.25 and gratuity 1.00 leaves 8.25, and a single 0.80 tax brings the subtotal to 7.45.
        if (taxes != null) {
            for (ECLTax tax : taxes) {
                subtotal = ECLMoneyUtil.subtract(subtotal, tax.getMoney());
            }
        }

        // With no tax collection, the subtotal is the authorized amount less the non-tax charges
        // only.
        return subtotal;
    }

    public ECLMoney getTotal() {
        // On a partial approval the receipt shows what was asked for: requested 50.00 with 30.00
        // authorized gives a total of 50.00. Any other result, or a missing requested amount,
        // falls back to the authorized amount.
        if ((searchResult.getAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) && (searchResult.getAmountRequested() != null)) {
            return searchResult.getAmountRequested();
        } else {
            return searchResult.getAmountAuthorized();
        }
    }

    public ECLMoney getTotalTendered() {
        // Always the authorized amount, so in the partial approval example it reports 30.00
        // against a total of 50.00.
        return searchResult.getAmountAuthorized();
    }

    public ECLMoney getBalanceDue() {
        return null;
    }

    public ECLMoney getAccountBalance() {
        return null;
    }

    public ECLMoney getDiscount() {
        // A new zero amount with an unknown currency is built on every call, so callers never
        // share the instance; getNet does the same.
        return new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L);
    }

    public ECLMoney getGratuity() {
        return searchResult.getGratuity();
    }

    public Collection<ECLTax> getTaxes() {
        return searchResult.getTaxes();
    }

    /*
     * Get the total of all tax elements from the tax interface.
     */
    public ECLMoney getTaxAmount() {
        // Stays null when there is no tax collection or it is empty, so callers must tell "no
        // taxes" apart from a zero sum.
        ECLMoney ret = null;

        // Sum all of the taxes
        Collection<ECLTax> taxes = getTaxes();

        if (taxes != null) {
            for (ECLTax tax : taxes) {
                // The first tax seeds the sum directly, so its currency carries through instead of
                // starting from a separate zero value.
                ret = (ret == null) ? tax.getMoney() : ECLMoneyUtil.add(ret, tax.getMoney());
            }
        }

        return ret;
    }

    public ECLMoney getSurchargeAmount() {
        // Unlike the other getters, this returns null rather than failing when no search result is
        // held.
        return searchResult != null ? searchResult.getTotalSurchargeAmount() : null;
    }

    public boolean isTaxInclusive() {
        return false;
    }

    public ECLMoney getNet() {
        return new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L);
    }

    public boolean isCardTransaction() {
        // A card transaction is recognized only by a non-empty last four; an empty string counts
        // as no card.
        return ((searchResult.getCardLastFour() != null) && (searchResult.getCardLastFour().length() > 0));
    }

    public boolean isTransactionOffline() {
        return false;
    }

    public boolean isForced() {
        return false;
    }

    public ECLTenderType getTenderType() {
        return searchResult.getTenderType();
    }

    public ECLCardType getCardType() {
        return searchResult.getCardType();
    }

    public ECLCardEntryType getCardEntryType() {
        return searchResult.getCardEntryType();
    }

    public String getIccCardType() {
        // These ICC fields are answered with null without consulting the search result, unlike the
        // ICC app name, application id and verification getters below.
        return null;
    }

    public ECLTransactionMode getIccMode() {
        return null;
    }

    public String getIccAppName() {
        return searchResult.getIccAppName();
    }

    public String getIccApplicationId() {
        return searchResult.getIccApplicationId();
    }

    public String getIccTerminalVerificationResult() {
        return searchResult.getIccTerminalVerificationResult();
    }

    public String getIccTransactionStatusInfo() {
        return searchResult.getIccTransactionStatusInfo();
    }

    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        return searchResult.getIccCardholderVerificationMethodResult();
    }

    public String getIccPanSequenceNumber() {
        return null;
    }

    public ECLSignatureData getDigitalSignature() {
        if (null != searchResult.getSignature()) {
            // Wraps the raw stored signature in a new signature object on each call; no signature
            // yields null.
            return new ECLSignatureData(searchResult.getSignature());
        } else {
            return null;
        }
    }

    public ECLAccountInformation getAccountInformation() {
        // Returns the accountInformation field inherited from CommerceReceipt; nothing in this
        // class assigns it.
        return accountInformation;
    }

    public ECLSignatureOption getSignatureOption() {
        return searchResult.getSignatureOption();
    }

    public ECLSignatureRequestReason getSignatureActionOnCardReader() {
        return null;
    }

    public boolean isSignatureEnabled() {
        boolean signatureEnabled = false;

        // The order of checks matters: a stored signature makes the answer true before the
        // signature option is looked at, and an unset option then short-circuits to false.
        if (searchResult == null) {
            return false;
        } else if (searchResult.getSignature() != null) {
            // if we have a signature, return true
            return true;
        } else if (ECLSignatureOption.isUnset(searchResult.getSignatureOption())) {
            // without the signature option, and with no signature, return false
            return false;
        }

        // Only ENABLED_ALL and, on card-swipe style transactions, ENABLED_MSR_ONLY can switch
        // signatureEnabled on; every other option leaves it false.
        switch (searchResult.getSignatureOption()) {
            case ENABLED_ALL:
                signatureEnabled = true;
                break;
            case OPTIONAL:
                signatureEnabled = (searchResult.getSignature() != null);
                break;
            case ENABLED_MSR_ONLY:
                // Treated as a non-chip transaction when no ICC application id was recorded,
                // whether it is null or an empty string.
                signatureEnabled = ((searchResult.getIccApplicationId() == null) || (searchResult.getIccApplicationId().length() == 0));
                break;
            default:
                // signatureEnabled already initialized to false
                break;
        }

        if (signatureEnabled) {
            // A positive option answer is still checked against the total, application id and
            // entry type, so the shared rule can turn it back to false; getTotal is used, so a
            // partial approval is judged on the requested amount.
            signatureEnabled = ReceiptUtil.transactionSupportsSignature(getTotal(), searchResult.getIccApplicationId(), getCardEntryType());
        }
        return signatureEnabled;
    }

    public String getIssuerApplicationData() {
        return searchResult.getIccIad();
    }

    public String getApplicationCryptogram() {
        return null;
    }

    public String getApplicationTransactionCounter() {
        return null;
    }

    public String getOctRefNumber() {
        return searchResult.getOctRefNumber();
    }

    public ECLMoney getServiceFeeAmount() {
        return searchResult.getTotalServiceFeeAmount();
    }

    public String getCardHoldersFirstName() {
        return searchResult.getCardHoldersFirstName();
    }

    public String getCardHoldersLastName() {
        return searchResult.getCardHoldersLastName();
    }

    /**
     * @return The authorization mode, or null
     */
    public String getAuthorizationMode() {
        return null;
    }

    /**
     * @return The authorization response code, or null
     */
    public String getAuthorizationResponseCode() {
        return null;
    }

    public ECLCurrencyCode getCurrencyCode() {
        return searchResult.getCurrencyCode();
    }

    public boolean isScheduledForSettlement() {
        return false;
    }

    public String getSettleTransactionCount() {
        return null;
    }

    public ECLMoney getSettleTransactionAmount() {
        return null;
    }

    public String getSettleGiftCardCount() {
        return null;
    }

    public ECLMoney getSettleGiftCardAmount() {
        return null;
    }

    public ECLMoney getOverTheCounterAmount() {
        return searchResult.getOverTheCounterAmount();
    }

    public ECLMoney getPrescriptionAmount() {
        return searchResult.getPrescriptionAmount();
    }

    public ECLMoney getClinicAmount() {
        return searchResult.getClinicAmount();
    }

    public ECLMoney getDentalAmount() {
        return searchResult.getDentalAmount();
    }

    public ECLMoney getVisionAmount() {
        return searchResult.getVisionAmount();
    }

    public ECLMoney getTransitAmount() {
        return searchResult.getTransitAmount();
    }

    public ECLAccountType getDebitAccountType() {
        return null;
    }

    public ECLDccAmount getDccAmount() {
        return searchResult.getDccAmount();
    }

    public BigDecimal getDccConversionRate() {
        return searchResult.getDccConversionRate();
    }

    public String getDccRateProvider() {
        return searchResult.getDccRateProvider();
    }

    public BigDecimal getDccConversionMarkup() {
        // Reads the markup percent field of the search result, reported under the conversion
        // markup name the receipt interface uses.
        return searchResult.getDccMarkupPercent();
    }
}
