/*
 * Defines the read-only view of a receipt from which the receipt text is built: merchant contact
 * lines, amounts, card and chip data, signature, tax, settlement totals, currency conversion and
 * locale. The receipt processor works only with receipts that implement this view. It passes them
 * to the commerce factory to get a formatter, and it reads the transaction identifier to name
 * saved receipt files. A receipt that lacks this view yields no formatter and cannot be written to
 * a file. Amounts come back as the library's money type, while the card and chip fields come back
 * mostly as plain strings.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * The interface holds getters and flag queries only, so building a receipt never changes the
 * transaction data behind it.
 */
public interface ReceiptInfoProvider {

    String getAddress();

    String getCityAndStateInfo();

    String getContactPhone();

    /**
     * The file writer places this value inside the file name; a null identifier gives the file
     * name "TransactionReceiptnull.txt", because string concatenation prints a null as "null".
     */
    String getTransactionIdentifier();
    
    String getClientTransactionIdentifier();

    ECLMoney getAmountAuthorized();

    ECLMoney getAmountTendered();

    String getRefundTransactionIdentifier();

    ECLItemizableInterface getItemizedList();

    Date getTransactionDate();

    ECLTransactionType getTransactionType();

    String getMaskedPAN();

    ECLCardTenderScheme getCardScheme();

    String getAuthCode();

    ECLMoney getSubtotal();

    ECLMoney getTotal();
    
    ECLMoney getTotalTendered();

    ECLMoney getDiscount();

    ECLMoney getGratuity();

    Collection<ECLTax> getTaxes();
    
    ECLMoney getTaxAmount();
    
    ECLMoney getSurchargeAmount();

    ECLMoney getNet();

    ECLMoney getBalanceDue();
    
    ECLMoney getAccountBalance();

    /**
     * Settlement counts come back as String while their amounts come back as money, so a caller
     * must parse a count before adding or comparing it.
     */
    String getSettleTransactionCount();

    ECLMoney getSettleTransactionAmount();

    String getSettleGiftCardCount();

    ECLMoney getSettleGiftCardAmount();

    /**
     * The flags from here down to isScheduledForSettlement each answer one yes-or-no question
     * about the transaction, such as whether it was forced, taxed inclusively, paid by card,
     * processed offline or queued for settlement.
     */
    boolean isForced();

    boolean isTaxInclusive();
    
    boolean isCardTransaction();

    boolean isTransactionOffline();

    boolean isScheduledForSettlement();

    ECLTenderType getTenderType();
    
    ECLCardType getCardType();
    
    ECLCardEntryType getCardEntryType();

    String getCustomMessage();

    ECLAccountInformation getAccountInformation();

    String getIccCardType();

    String getIccAppName();

    ECLTransactionMode getIccMode();

    String getIccApplicationId();

    String getIccTerminalVerificationResult();

    String getIccTransactionStatusInfo();

    ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult();

    String getIccPanSequenceNumber();

    ECLSignatureData getDigitalSignature();

    ECLTransactionAuthorizationResult getTransactionAuthorizationResult();

    Locale getLocale();

    ECLReceiptRequestor getReceiptRequestor();

    ECLSignatureOption getSignatureOption();

    ECLSignatureRequestReason getSignatureActionOnCardReader();
	
    boolean isSignatureEnabled();
    
    String getIssuerApplicationData();

    String getApplicationCryptogram();

    String getApplicationTransactionCounter();

    String getOctRefNumber();

    ECLMoney getServiceFeeAmount();

    String getCardHoldersFirstName();

    String getCardHoldersLastName();

    String getAuthorizationMode();
    
    String getAuthorizationResponseCode();

    ECLCurrencyCode getCurrencyCode();
    
    ECLMoney getOverTheCounterAmount();
    
    ECLMoney getPrescriptionAmount();
    
    ECLMoney getClinicAmount();
    
    ECLMoney getDentalAmount();
    
    ECLMoney getVisionAmount();
    
    ECLMoney getTransitAmount();
    
    ECLAccountType getDebitAccountType();

    ECLDccAmount getDccAmount();
    
    /**
     * Conversion rate and markup are BigDecimal, so decimal values are kept exactly and are not
     * rounded as binary floating point would round them.
     */
    BigDecimal getDccConversionRate();
    
    String getDccRateProvider();
    
    BigDecimal getDccConversionMarkup();
}
