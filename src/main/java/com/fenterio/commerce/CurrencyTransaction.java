package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionLevel3Info;
import com.fenterio.commerce.datatype.ECLTransactionLineItem;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Slightly higher abstraction than Transaction, Subtotal is now a monetary amount.
 */
public class CurrencyTransaction extends Transaction implements ECLCurrencyTransactionInterface, ECLItemizableInterface {

    /**
     * Final, and null only when built through the JSON creator. A null subtotal makes
     * getTotalWithoutGratuity, getTotal and getCurrencyCode return null.
     */
    @JsonProperty("subtotal")
    private final ECLMoney subtotal;
    /**
     * While false, isDiscountRequired reports true for types that are not pre-auth based. The
     * public constructors and setDiscount set it true, so a null discount then means "no
     * discount".
     */
    @JsonProperty("discountSet")
    private boolean discountSet;
    @JsonProperty("discount")
    private ECLMoney discount;
    /**
     * LinkedHashMap holds one entry per tax type, in the order each type was first set. Setting a
     * type again replaces its amount but keeps its position.
     */
    @JsonProperty("taxes")
    private final HashMap<ECLTaxType, ECLTax> taxes = new LinkedHashMap<ECLTaxType, ECLTax>();

    @JsonProperty("note")
    private String note;

    @JsonProperty("originalTransactionIdentifier")
    private String originalTransactionIdentifier;
    @JsonProperty("isTaxInclusive")
    private boolean taxInclusive;

    @JsonProperty("isPartialApprovalAllowed")
    private ECLTriState partialApprovalAllowed;

    /**
     * Guards items. editable is read inside the same block, so add, remove and clear see a
     * consistent locked state.
     */
    protected final Object lock = new Object();
    @JsonProperty("items")
    protected final List<ECLTransactionLineItem> items = new ArrayList<ECLTransactionLineItem>();

    @JsonProperty("isGratuityRequested")
    private boolean gratuityRequested  = false;
    @JsonProperty("isGratuityCustomAmountEntryAllowed")
    private boolean gratuityCustomAmountEntryAllowed  = false;
    /**
     * Final and never null. setGratuityQuickValues refills it in place rather than replacing it.
     */
    @JsonProperty("gratuityQuickValues")
    final private List<ECLGratuityQuickValue> gratuityQuickValues = new ArrayList<ECLGratuityQuickValue>(); // can not be null
    @JsonProperty("appGratuity")
    private ECLMoney appGratuity;
    /**
     * Set by setAppGratuity even when the amount is null, which stops isGratuityRequired from
     * reporting true.
     */
    @JsonProperty("gratuitySet")
    private boolean gratuitySet;
    @JsonProperty("cardReaderGratuity")
    private ECLMoney cardReaderGratuity;

    @JsonProperty("healthcareAmount")
    private ECLHealthcareAmount healthcareAmount;

    @JsonProperty("skipAmountOnCardEntryPrompt")
    private boolean skipAmountOnCardEntryPrompt  = false;

    @JsonProperty("isIvuEnabled")
    private final boolean ivuEnabled;

    /**
     * Starts false in the JSON creator and goes false after reset(). While it is false, addItem,
     * removeItem and clearItems return false without changing items.
     */
    private volatile boolean editable;

    @JsonProperty("level3TransactionInfo")
    final protected ECLTransactionLevel3Info level3TransactionInfo;


    /**
     * Used by Jackson. Final fields get placeholder values here, and editable stays false, so
     * items on such an instance cannot be changed through addItem, removeItem or clearItems.
     */
    @JsonCreator
    protected CurrencyTransaction(@JsonProperty("type") ECLTransactionType typeParam) {
        super(typeParam);
        level3TransactionInfo = null;
        ivuEnabled = false;
        subtotal = null;
    }

    public CurrencyTransaction(ECLMoney subtotal_, ECLTransactionType typeParam, ECLTerminalConfiguration currentTerminalConfiguration, ECLTransactionLevel3Info level3Info) {
        super(typeParam);
        this.subtotal = subtotal_;
        // true means a discount is not required; setDiscount may still supply one later.
        discountSet = true; // no discount initially provided
        // A null configuration counts as IVU disabled, so setTax rejects IVU_STATE and
        // IVU_MUNICIPALITY.
        ivuEnabled = (currentTerminalConfiguration != null) && currentTerminalConfiguration.isIvuEnabled();
        editable = true;
        level3TransactionInfo = level3Info;
    }

    public CurrencyTransaction(ECLMoney subtotal_, ECLTransactionType typeParam, ECLTerminalConfiguration currentTerminalConfiguration) {
        this(subtotal_, typeParam, currentTerminalConfiguration, null);
    }

    public CurrencyTransaction(ECLMoney subtotal_, ECLTransactionType typeParam) {
        this(subtotal_, typeParam, null);
    }

    @Override
    public ECLMoney getSubtotal() {
        return subtotal;
    }

    @Override
    public ECLMoney getDiscount() {
        return discount;
    }

    @Override
    public void setDiscount(ECLMoney newDiscount) {
        // Pre-auth based types ignore the call and leave both discount and discountSet unchanged.
        if (!ECLTransactionType.isPreAuthBased(getType())) {
            discountSet = true; // allowing null discount
            discount = newDiscount;
        }
    }

    @Override
    @JsonIgnore
    public Collection<ECLTax> getTaxes() {
        // Read-only view over the live map, so later setTax calls show through it.
        return Collections.unmodifiableMap(taxes).values();
    }

    @Override
    public ECLMoney getTax() {
        // Sums every tax type stored in the map.
        return ECLMoneyUtil.getTaxesTotal(taxes.values());
    }

    @Deprecated
    public void setTax(ECLMoney newTax) {
        // Stores the amount as SALE_GENERAL.
        setTax(newTax, ECLTaxType.SALE_GENERAL);
    }

    @JsonIgnore
    public void setTaxes(Collection<ECLTax> taxesParam) {
        // A null collection is ignored. Each entry goes through setTax, so an entry that throws
        // leaves the earlier entries already stored.
        if (taxesParam != null) {
            for (ECLTax tax : taxesParam) {
                setTax(tax.getMoney(), tax.getType());
            }
        }
    }

    @Override
    public void setTax(ECLMoney newTax, ECLTaxType type) {
        // A null type is ignored without error.
        if (type != null) {
            switch (type) {
                // intentional fall-through
                case IVU_MUNICIPALITY:
                case IVU_STATE:
                    // IVU types need a non-null amount, IVU enabled at construction, and support
                    // from the commerce factory. Other types accept any amount, including null.
                    if (newTax == null) {
                        throw new IllegalArgumentException(type.toString() + " tax must be not null");
                    }
                    if (!ivuEnabled || !ECLCommerceExtension.Instance.getCommerceFactory().isTaxTypeSupported(type)) {
                        throw new IllegalArgumentException(type.toString() + " is not supported");
                    }
                    break;
                case SALE_GENERAL:
                default:
                    // ignore
                    ;
            }
            // Replaces any tax already stored for this type.
            taxes.put(type, new ECLTax(type, newTax));
        }
    }

    @Override
    public ECLMoney getTotal() {
        // Example with exclusive tax: subtotal 10.00 - discount 1.00 + tax 0.80 = 9.80, plus
        // gratuity 2.00 gives 11.80.
        if (isGratuityAmountSpecified()) {
            return ECLMoneyUtil.add(getTotalWithoutGratuity(), getTotalGratuity().getAmount());
        }
        return getTotalWithoutGratuity();
    }

    @Override
    public ECLMoney getTotalWithoutGratuity() {
        ECLMoney total;
        // Without a subtotal there is no total. Otherwise the subtotal is copied, so the
        // arithmetic below builds new values from it.
        if (getSubtotal() == null) {
            return null;
        }

        // start from the subtotal
        total = new ECLMoney(getSubtotal().getCurrencyCode(), getSubtotal().getAmount());

        // trust discountSet flag - sometimes discount is allowed to be null
        if ((discountSet) && (null != discount)) {
            total = ECLMoneyUtil.subtract(total,  getDiscount());
        }
        // With inclusive tax, the tax is already part of the subtotal. Subtotal 10.00 with tax
        // 0.80 and no discount stays 10.00.
        if (!taxInclusive) {
            // add tax
            total = ECLMoneyUtil.add(total,  getTax());
        }
        return total;
    }

    @Override
    public boolean isTaxRequired() {
        // Always false for this class.
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isGratuityRequired() {
        // Never required for pre-auth based types. Otherwise required until setAppGratuity has
        // been called.
        return (!ECLTransactionType.isPreAuthBased(getType())) && (!gratuitySet);
    }

    @Override
    @JsonIgnore
    public boolean isDiscountRequired() {
        return (!ECLTransactionType.isPreAuthBased(getType())) && (!discountSet);
    }


    /**
     * Note to be stored with the transaction
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * Set note to be stored with the transaction
     * @param note
     */
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    /**
     * The default for isTaxInclusive is false
     * @return true if tax is included in the Subtotal
     */
    public boolean getIsTaxInclusive() {
        return taxInclusive;
    }

    /**
     * when set to true, tax is included in the Subtotal
     * @param taxInclusive
     */
    public void setIsTaxInclusive(boolean taxInclusive) {
        this.taxInclusive = taxInclusive;
    }

    /**
     * Add TransactionLineItem to the transaction - will not add duplicate entry (single item object cannot be added more than once)
     * @param item
     * @return true if item list changed, false if the item is already included or the transaction can no longer be edited
     */
    public boolean addItem(ECLTransactionLineItem item) {
        synchronized (lock) {
            // Duplicates are detected with contains, so an item equal to one already in the list
            // is refused.
            if (!editable || items.contains(item)) {
                return false;
            }
            items.add(item);
            return true;
        }
    }

    /**
     * Removes item from this transaction.
     * @param item
     * @return true if item list has changed, false in case there was no such item
     */
    public boolean removeItem(ECLTransactionLineItem item) {
        synchronized (lock) {
            if (!editable) {
                return false;
            }
            return items.remove(item);
        }
    }

    /**
     * Removes all items from this transaction.
     * @return true if item list has changed, false otherwise or in case this object has been reset (already processed)
     */
    public boolean clearItems() {
        synchronized (lock) {
            if (!editable) {
                return false;
            }
            items.clear();
            return true;
        }
    }

    @Override
    public List<ECLTransactionLineItem> getItems() {
        synchronized (lock) {
            // Unmodifiable copy of the list, taken under the lock. Later additions and removals
            // do not show through it.
            return Collections.unmodifiableList(new ArrayList<ECLTransactionLineItem>(items));
        }
    }

    public ECLMoney getAppGratuity() {
        return appGratuity;
    }

    public ECLMoney getCardReaderGratuity() { return cardReaderGratuity; }

    void setCardReaderGratuity(ECLMoney gratuityOnCardReader) {
        cardReaderGratuity = gratuityOnCardReader;
    }

    @Override
    public ECLMoney getTotalGratuity() {
        // With no app gratuity, only the card reader amount counts. If both are null, the result
        // is null and isGratuityAmountSpecified is false.
        if (null == appGratuity) {
            return cardReaderGratuity;
        }
        return ECLMoneyUtil.add(appGratuity, cardReaderGratuity);
    }

    @Override
    public void setAppGratuity(ECLMoney gratuityAmount) {
        // Marks gratuity as supplied even for a null amount.
        gratuitySet = true;
        appGratuity = gratuityAmount;
    }

    @JsonProperty("isGratuityRequested")
    public boolean isGratuityRequested() { return gratuityRequested; }

    @JsonProperty("isGratuityRequested")
    public void setGratuityRequested(boolean isGratuityRequested) { gratuityRequested = isGratuityRequested; }

    @Override
    public boolean isGratuityAmountSpecified() {
        // True when either an app gratuity or a card reader gratuity is present.
        return null != getTotalGratuity();
    }

    /**
     * Allows user to enter any amount as gratuity. Defaults to false.
     * @param isCustomAmountEntryAllowed
     */
    public void setGratuityCustomAmountEntryAllowed(boolean isCustomAmountEntryAllowed) {
        gratuityCustomAmountEntryAllowed = isCustomAmountEntryAllowed;
    }

    public boolean isGratuityCustomAmountEntryAllowed() { return gratuityCustomAmountEntryAllowed; }

    /**
     * Set quick values offered to the user for gratuity selection; replaces any previous values.
     * @param gratuityQuickValues
     */
    public void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues) {
        // Clears first and then copies the entries in, so later changes to the caller's list do
        // not reach this one.
        this.gratuityQuickValues.clear();
        this.gratuityQuickValues.addAll(gratuityQuickValues);
    }

    public List<ECLGratuityQuickValue> getGratuityQuickValues() {
        // Returns the internal list itself, not a copy.
        return gratuityQuickValues;
    }

    /**
     * @return the original transaction's identifier
     */
    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    /**
     * @param transactionIdentifier the original transaction's identifier
     */
    public void setOriginalTransactionIdentifier(String transactionIdentifier) {
        originalTransactionIdentifier = transactionIdentifier;
    }

    @Override
    public ECLHealthcareAmount getHealthcareAmount() {
        return healthcareAmount;
    }

    /**
     * Set healthcare amount.
     * @param healthcareAmount the healthcare amount of this transaction
     */
    public void setHealthcareAmount(ECLHealthcareAmount healthcareAmount) {
        this.healthcareAmount = healthcareAmount;
    }

    public boolean getSkipAmountOnCardEntryPrompt() { return skipAmountOnCardEntryPrompt; }

    /**
     * Set to true to skip the amount on the card entry prompt.
     * @param skipAmountOnCardEntryPrompt
     */
    public void setSkipAmountOnCardEntryPrompt(boolean skipAmountOnCardEntryPrompt) {
        this.skipAmountOnCardEntryPrompt = skipAmountOnCardEntryPrompt;
    }

    @Override
    public ECLCurrencyCode getCurrencyCode() {
        // null when there is no subtotal.
        return subtotal != null ? subtotal.getCurrencyCode() : null;
    }

    /**
     * Get service fee override for this transaction
     * @return true if the service fee setting configured on the account is bypassed
     */
    public boolean getTransactionBypassCreditSurcharge() { return getBypassCreditSurcharge(); }

    /**
     * For FeesSurcharge assessment, set the override to service fee settings for this transaction
     * @param override True means no fees should be taken for this transaction, even if 'service fee' account setting is live
     */
    public void setTransactionBypassCreditSurcharge(boolean override) { setBypassCreditSurcharge(override); }

    /**
     * Returns whether caller wants a partial approval allowed.
     * @return the partial approval flag
     */
    @JsonProperty("isPartialApprovalAllowed")
    public ECLTriState isPartialApprovalAllowed() { return partialApprovalAllowed; }

    /**
     * Sets whether caller wants a partial approval allowed.
     * @param partialApprovalAllowed
     */
    @Override
    @JsonProperty("setIsPartialApprovalAllowed")
    public void setIsPartialApprovalAllowed(ECLTriState partialApprovalAllowed) { this.partialApprovalAllowed = partialApprovalAllowed; }

    /**
     * Client should set the flag to a non-unknown value (YES or NO)
     * @return true if the flag is not set or unknown (unspecified).
     */
    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        boolean partialApprovalRequired = false;
        // A null value and UNKNOWN both count as not yet specified.
        if (partialApprovalAllowed == null || partialApprovalAllowed == ECLTriState.UNKNOWN) {
            partialApprovalRequired = true;
        }
        return partialApprovalRequired;
    }

    /**
     * Locks the item list against further changes.
     */
    @Override
    void reset() {
        // One-way: nothing shown sets editable back to true.
        editable = false;
    }

    @Override
    public void updateCardReaderTransactionDetails(CardTender cardTender, ECLCardReaderTransactionDetails details, ECLAccountInterface account) {

        if (account != null) {
            ECLTerminalConfiguration tc = account.getTerminalConfiguration();
            if (tc != null) {
                // set whether to skip the amount prompt
                ECLServiceFeePreference serviceFeePreference = tc.getServiceFeePreference();

                // The skip flag is copied only when the terminal allows a service fee. Otherwise
                // details keep their current value.
                if (serviceFeePreference != null && serviceFeePreference.isServiceFeeAllowed()) {
                    details.setSkipAmountOnCardEntryPrompt(this.skipAmountOnCardEntryPrompt);
                }

                // refine the AVS requirement by whether the card is present
                if (details.getRequireAvsForManualKeyTransaction()) {
                    // This can only narrow the requirement, because it runs only when details
                    // already require AVS. Card present YES uses the card-present setting; any
                    // other value uses the card-not-present setting.
                    details.setRequireAvsForManualKeyTransaction(cardTender.getCardPresent() == ECLTriState.YES ?
                            tc.isRequirePostalCodeForManualKeyCardPresentTransaction() :
                            tc.isRequirePostalCodeForManualKeyCardNotPresentTransaction());
                }
            }
        }

    }
}
