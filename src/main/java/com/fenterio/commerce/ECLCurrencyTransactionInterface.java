package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Collection;
import java.util.List;

/**
 * The interface that indicates that an implementing {@link ECLTransaction} class has monetary value, or an "amount" or
 * "total".
 */
@SupportedSince(Version = "2.4.0")
public interface ECLCurrencyTransactionInterface extends ECLTransactionInterface {

    /**
     * Indicates the transaction amount.
     * <p>
     * Unless {@link #getIsTaxInclusive()} is set, the {@link #getTotal()} is
     * the sum of {@link #getSubtotal()}, {@link #getTax()} and
     * {@link #getTotalGratuity()}, minus the {@link #getDiscount()}.
     */
    public ECLMoney getTotal();

    /**
     * Indicates the transaction amount, without gratuity.
     * <p>
     * If no gratuity amount has been specified, this is the same as {@link #getTotal()}.
     */
    public ECLMoney getTotalWithoutGratuity();

    /**
     * @return the collection of ECLTax objects to be applied to the transaction.
     */
    public Collection<ECLTax> getTaxes();

    /**
     * If multiple taxes have been specified, this will be the aggregate amount of all the taxes specified, or 0 if no
     * tax amounts have been specified.
     *
     * @return the aggregate tax amount in the object.
     */
    public ECLMoney getTax();

    /**
     * @param tax the aggregate tax amount to be applied to the transaction.
     */
    @Deprecated
    public void setTax(ECLMoney tax);

    /**
     * @param tax     the aggregate tax amount to be applied to the transaction.  If more than one tax amount is being
     *                set, these auxillary amounts can be specified in the optional parameter of the method call.
     * @param taxType the optional {@link ECLTaxType} that the tax is associated with.  This is useful for 3rd party
     *                processing systems where part of the ability to properly tax the transaction comes in the form of
     *                specific tax line-items.
     */

    public void setTax(ECLMoney tax, ECLTaxType taxType);

    /**
     * @return the subtotal amount.
     */
    public ECLMoney getSubtotal();

    /**
     * @return the discount amount.
     */
    public ECLMoney getDiscount();

    /**
     * @param discount the discount amount.
     */

    public void setDiscount(ECLMoney discount);

    /**
     * @return a non-processed message (or note) associated with the transaction.
     */
    public String getNote();

    /**
     * @param note a message (or note) associated with the transaction.
     */
    public void setNote(String note);

    /**
     * Specifies if monetary amounts related to the transaction (subtotal, taxes, amount, total) are tax-inclusive. The
     * default setting is false.
     *
     * @return if the monetary amounts in the transaction are tax inclusive.
     */
    public boolean getIsTaxInclusive();

    /**
     * Indicates whether the amounts in the transaction are tax-inclusive.
     *
     * @param isTaxInclusive true to indicate that the fields {@link #setTax}, {@link #getSubtotal},
     *                       {@link #getTotal} and {@link #setDiscount}
     *                       in this transaction must be tax inclusive. This means that the monetary amounts must
     *                       include any associated taxes. The default setting is false.
     */
    public void setIsTaxInclusive(boolean isTaxInclusive);

    /**
     * Indicates the total gratuity amount, including any amount indicated by the card reader (if {@link #isGratuityRequested()}
     * is true) and any amount set by the developer via {@link #setAppGratuity(ECLMoney)} (if {@link #isGratuityAmountSpecified()} is true).
     * <p>
     * If {@link #isGratuityRequested()} is false and {@link #isGratuityAmountSpecified()} is false, the total gratuity amount is zero.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public ECLMoney getTotalGratuity();

    /**
     * Indicates the gratuity amount indicated by the card reader (i.e. gratuity specified by receipt enabled button clicked by cardholder), whether
     * specified before {@link ECLSpi#acceptTransaction(ECLTransaction)}, during {@link ECLSpi#acceptTransaction(ECLTransaction)},
     * via {@link #getGratuityQuickValues()} or via {@link ECLSpi#gratuityPrompt(ECLSpiForGratuityPromptCallback)}.
     * <p>
     * This amount will only be set by a card reader when {@link #isGratuityRequested()} is true at the end of a transaction.
     * <p>
     * Note that this value will not be set until the transaction is complete.  If a card reader enabled receipt is
     * displayed, it will report the gratuity that will be added to the transaction.  However, at this time the
     * {@link ECLTransaction} instance passed during {@link ECLSpi#onTransactionResult(ECLTransactionResult)} will not
     * contain this information.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public ECLMoney getCardReaderGratuity();

    /**
     * Indicates the gratuity amount added to the transaction via {@link #setAppGratuity(ECLMoney)} before {@link ECLSpi#acceptTransaction(ECLTransaction)}
     * or during {@link ECLSpi#gratuityPrompt(ECLSpiForGratuityPromptCallback)}.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public ECLMoney getAppGratuity();

    /**
     * Sets the gratuity amount the developer wishes to explicitly add to the transaction.
     * <p>
     * Gratuity amount set by the developer before the transaction (via {@link #setAppGratuity(ECLMoney)}) or during
     * the transaction (via {@link ECLSpi#gratuityPrompt(ECLSpiForGratuityPromptCallback)})
     * will be added to the total amount of the transaction. This can be done even if the card reader is not asked for gratuity.
     *
     * @param gratuityAmount Gratuity amount to be added to an {@link ECLTransaction} object that is in the process
     *                       of being constructed by the developer. This setting will affect the return values of
     *                       {@link #getAppGratuity()} and {@link #getTotalGratuity()} if there is no gratuity value
     *                       supplied by the card reader.
     */
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add)
    public void setAppGratuity(ECLMoney gratuityAmount);

    /**
     * Indicates whether or not the developer wishes to receive a gratuity value
     * from the terminal card reader.  Setting this value to true will signal
     * that either no tip amount is to be specified, or that the provided tip
     * amount is modifiable at the device level.
     *
     * This value is defaulted to false.
     *
     * @return true if a gratuity should be requested from the card reader.
     */
    public boolean isGratuityRequested();


    /**
     * Set the developer's preference to retrieve any tip specified from the user on the terminal card reader.
     *
     * @param isGratuityRequested set to true if you'd like to display a gratuity prompt at the end of a transaction on devices
     *                            that support it.
     */
    public void setGratuityRequested(boolean isGratuityRequested);

    /**
     * Indicates whether a gratuity amount has been explicitly specified by the user,
     * either through supplying gratuity amount using {@link #setAppGratuity(ECLMoney)}
     * during {@link ECLSpi#gratuityPrompt(ECLSpiForGratuityPromptCallback)} call or
     * when the transaction is submitted or by supplying a tip amount via {@link #setGratuityRequested(boolean)}
     *
     * @return true if a tip amount has been specified by the developer
     */
    public boolean isGratuityAmountSpecified();

    /**
     * Sets whether or not gratuity amount entry is allowed at the terminal card reader.
     *
     * @param gratuityCustomAmountEntryAllowed true if gratuity amount entry is allowed at the terminal card reader
     *                                         regardless of provided gratuity quick values via {@link #setGratuityQuickValues(List)}
     */
    public void setGratuityCustomAmountEntryAllowed(boolean gratuityCustomAmountEntryAllowed);

    /**
     * Indicates whether gratuity amount entry is allowed at the terminal card reader.
     *
     * @return true if gratuity entry is allowed at the terminal card reader
     */
    public boolean isGratuityCustomAmountEntryAllowed();

    /**
     * Sets a list of gratuity quick values to be displayed by the terminal card reader.
     *
     * @param gratuityQuickValues list of ECLGratuityQuickValue objects.
     */
    public void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues);

    /**
     * Returns the list of gratuity quick values to be displayed by the terminal card reader.
     *
     * @return list of ECLGratuityQuickValue objects
     */
    public List<ECLGratuityQuickValue> getGratuityQuickValues();

    /**
     * A String identifier, unlike the ECLMoney amounts above. This interface sets no format or
     * null rule for it.
     */
    public String getOriginalTransactionIdentifier();
    /**
     * The healthcare amount is its own object and is not one of the terms in the getTotal sum
     * described above.
     */
    public ECLHealthcareAmount getHealthcareAmount();
    public void setHealthcareAmount(ECLHealthcareAmount healthcareAmount);

    /**
     * Added in 5.1.0. The getter uses the "get" prefix for a boolean, like getIsTaxInclusive, so
     * bean-style property names follow that prefix.
     */
    @SupportedSince(Version = "5.1.0")
    public boolean getSkipAmountOnCardEntryPrompt();

    @SupportedSince(Version = "5.1.0")
    public void setSkipAmountOnCardEntryPrompt(boolean skipAmountOnCardEntryPrompt);

    /**
     * A plain boolean, so there is no undefined state here, unlike the tri-state partial approval
     * setting below. No SupportedSince version is given for this pair.
     */
    public boolean getTransactionBypassCreditSurcharge();
    public void setTransactionBypassCreditSurcharge(boolean transactionBypassCreditSurcharge);

    /**
     * Indicates whether a sale can be partially approved or not.
     *
     * @return {@link ECLTriState#TRUE} if the sale can be partially approved, {@link ECLTriState#FALSE} if it cannot.
     * If set to {@link ECLTriState#UNDEFINED}, this behavior will depend on the default host processor assigned to the merchant.
     *
     * Only for sales with cash back.
     */
    @SupportedSince(Version = "6.6.0")
    public ECLTriState isPartialApprovalAllowed();

    /**
     * Sets whether a sale can be partially approved or not.
     *
     * @param partialApprovalAllowed {@link ECLTriState#TRUE} if the sale can be partially approved, {@link ECLTriState#FALSE} if it cannot.
     * If set to {@link ECLTriState#UNDEFINED}, this behavior will depend on the default host processor assigned to the merchant.
     *
     * Only for sales with cash back.
     */
    @SupportedSince(Version = "6.6.0")
    public void setIsPartialApprovalAllowed(ECLTriState partialApprovalAllowed);

}
