package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Adds a layer of polymorphism to {@link ECLTender}. It's
 * implemented by {@link ECLCashTender}, {@link ECLCardTender},
 * {@link ECLEmvTender}, {@link ECLMagneticStripeTender} and
 * {@link ECLManualCardEntryTender}. The Core Commerce SDK mostly
 * performs operations on implementers of this interface rather
 * than the concrete classes.
 */
@SupportedSince( Version = "2.4.0" )
public interface ECLTenderInterface {

    /**
     * Indicates if the tender is a card. True if the tender
     * represents a credit card, debit card, EBT card, ...
     *
     * @return True if a card, otherwise false.
     */
    boolean isCard();


    /**
     * Indicates if the tender is a credit card.
     *
     * @return true if a credit card, otherwise false.
     */
    boolean isCreditCard();

    /**
     * Indicates if the tender is a tokenized card (i.e. the actual
     * card information has been tokenized by the gateway and it's
     * tokenized id is known).
     *
     * @return true if card is tokenized, otherwise false.
     */
    boolean isTokenizedCard();

    /**
     * Indicates if the tender is a debit card.
     *
     * @return true if a debit card, otherwise false.
     */
    boolean isDebitCard();

    /**
     * Indicates if the tender is an EBT food stamp (i.e. SNAP card).
     *
     * @return true if an EBT card using its food stamps, otherwise false.
     */
    boolean isEbtFoodStamp();

    /**
     * Indicates if the tender is an EBT cash benefit (FSA) card.
     *
     * @return true if an EBT card using its cash benefits, otherwise false.
     */
    boolean isEbtCashBenefit();

    /**
     * Indicates if the tender was manually entered. Magnetic stripe, EMV,
     * and contactless transactions all return false to this.
     *
     * @return true if the tender was manually entered, otherwise false.
     */
    boolean isManualCardEntry();

    /**
     * Indicates if the tender has mag stripe data.
     *
     * @return true if the tender has mag stripe data, otherwise false.
     */
    boolean hasMagStripeData();

    /**
     * Indicates if the tender has EMV data.
     *
     * @return true if the tender has EMV data, otherwise false.
     */
    boolean hasEmvData();

    /**
     * Indicates if the tender has a particular AVS field.
     *
     * @param field The field in question.
     * @return true if the field has data, otherwise false.
     */
    boolean hasAvsData(ECLAVSField field);

    /**
     * Validates an instance of this class.
     *
     * @param transactionType The type of the transaction that contains this instance.
     * @return Any validation errors.
     */
    ECLValidationErrors validate(ECLTransactionType transactionType);

    /**
     * The {@link ECLTenderType} for this instance
     *
     * @return The {@link ECLTenderType} for this instance
     */
    ECLTenderType getType() ;

    /**
     * Populates an ECLAVSField. Implementers of this interface are
     * required to set their own members to constants in
     * the com.fenterio.commerce.datatype.ECLAVSField class. An example ...
     *     if (field == ECLAVSField.CVV) {
     *         _cvv = "123";
     *     }
     *     and so on for other ECLAVSField cases...
     *
     * @param field The field to populate.
     * @param value The value for the field.
     */
    void setAVSField(ECLAVSField field, String value);
}
