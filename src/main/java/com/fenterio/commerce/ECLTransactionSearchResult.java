/*
 * Holds one transaction record from a search: amounts, card and cardholder details, shipping and
 * chip-card fields, tax entries, surcharge and service-fee data, and links to parent and child
 * records, most paired with an optional availability marker. Instances come from Builder, whose
 * build() first runs updateAttribute() and then copies the builder's state into a new result
 * through the protected builder constructor. updateAttribute() derives the refundable amount and
 * may add the service fee to the authorized amount. The @JsonProperty annotations map the same
 * fields to JSON keys, so a result can also be filled by Jackson without the builder. A builder
 * seeded from an existing result reuses its values and skips the derivation, so rebuilding leaves
 * the amounts as they were. After construction, package-private setters, a few public ones and
 * setTax() change values in place. getCurrencyCode() and getMaskedCardNumber() compute their
 * answers from whatever the fields hold when they are called.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import nornelin.graphics.Bitmap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The class is not final, but its no-argument constructor is private and its other two
 * constructors are protected. Code outside this package and its subclasses therefore gets
 * instances through Builder, or through JSON binding of the annotated fields.
 */
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
public class ECLTransactionSearchResult
{
    public ECLPropertyAvailability localizedTenderTypeAvailability;
    public ECLPropertyAvailability cardFirstSixAvailability;
    public ECLPropertyAvailability settledAvailability;
    public ECLPropertyAvailability amountRefundedAvailability;
    public ECLPropertyAvailability identifierAvailability;
    public ECLPropertyAvailability signatureAvailability;
    public ECLPropertyAvailability invoiceNumberAvailability;
    public ECLPropertyAvailability localizedTypeAvailability;
    public ECLPropertyAvailability amountAuthorizedAvailability;
    public ECLPropertyAvailability cardHoldersLastNameAvailability;
    public ECLPropertyAvailability cardSchemeAvailability;

    @JsonProperty("cardEntryType")
    protected ECLCardEntryType _cardEntryType;

    @JsonProperty("type")
    protected ECLTransactionType _type;

    @JsonProperty("cardHoldersLastName")
    protected String _cardHoldersLastName;

    @JsonProperty("localizedType")
    protected String _localizedType;

    @JsonProperty("localizedResult")
    protected String _localizedResult;

    @JsonProperty("signature")
    protected Bitmap _signature;

    @JsonProperty("signatureString")
    protected String _signatureString;


    @JsonProperty("signatureFormat")
    protected ECLSignatureData.Format _signatureFormat;

    @JsonProperty("expirationDate")
    protected String _expirationDate;
    
    @JsonProperty("batchId")
    protected String _batchId;

    @JsonProperty("manualBatchId")
    protected String _manualBatchId;

    @JsonProperty("processorBatchReference")
    protected String _processorBatchReference;

    public ECLPropertyAvailability cardHoldersFirstNameAvailability;

    @JsonProperty("invoiceNumber")
    protected String _invoiceNumber;

    public ECLPropertyAvailability utcDateTimeAvailability;

    @JsonProperty("maskedCardNumber")
    protected String _maskedCardNumber;

    @JsonProperty("terminalID")
    protected String _terminalID;

    public ECLPropertyAvailability localizedSettledAvailability;

    /**
     * Primitive flags like this one stay false when neither a builder setter nor the JSON supplies
     * them. A false value alone cannot show whether the value was reported; settledAvailability is
     * the separate signal for this one.
     */
    @JsonProperty("settled")
    protected boolean _settled;

    /**
     * The result has no setter for this field. It is either bound from JSON, preset through
     * amountRefundable(...) on the builder, or derived in updateAttribute() from the amount, the
     * surcharge and the refunds.
     */
    @JsonProperty("amountRefundable")
    protected ECLMoney _amountRefundable;

    @JsonProperty("identifier")
    protected  String _identifier;

    public ECLPropertyAvailability amountRefundableAvailability;
    public ECLPropertyAvailability localizedResultAvailability;

    @JsonProperty("authCode")
    protected String _authCode;

    @JsonProperty("authorizationResult")
    protected ECLTransactionAuthorizationResult _authorizationResult;

    @JsonProperty("refundable")
    protected boolean _refundable;

    @JsonProperty("localizedCardEntryType")
    protected String _localizedCardEntryType;

    @JsonProperty("cardHoldersFirstName")
    protected String _cardHoldersFirstName;

    /**
     * At build time this can be raised by the total service fee when a service-fee transaction id
     * is present. After building it can therefore differ from the value that was passed to
     * amountAuthorized(...).
     */
    @JsonProperty("amountAuthorized")
    protected ECLMoney _amountAuthorized;

    public ECLPropertyAvailability maskedCardNumberAvailability;

    @JsonProperty("state")
    protected ECLTransactionState _state;

    public ECLPropertyAvailability noteAvailability;

    @JsonProperty("localizedSettled")
    protected String _localizedSettled;

    @JsonProperty("amountRefunded")
    protected ECLMoney _amountRefunded;

    public ECLPropertyAvailability cardLastFourAvailability;
    public ECLPropertyAvailability amountAvailability;
    public ECLPropertyAvailability voidableAvailability;

    @JsonProperty("voidable")
    protected boolean _voidable;

    @JsonProperty("tipAdjustable")
    protected boolean _tipAdjustable;

    @JsonProperty("machineReference")
    protected String _machineReference;

    public ECLPropertyAvailability  stateAvailability;
    public ECLPropertyAvailability machineReferenceAvailability ;

    @JsonProperty("localizedTenderType")
    protected String _localizedTenderType;

    /**
     * Holds full child records of this same type, while _childTransactionIds holds only
     * identifiers. The two lists are set independently, and nothing in this class keeps them
     * consistent with each other.
     */
    @JsonProperty("childTransactions")
    protected List<ECLTransactionSearchResult> _childTransactions;

    @JsonProperty("childTransactionIds")
    protected List<String> _childTransactionIds;

    @JsonProperty("tenderType")
    protected ECLTenderType _tenderType;

    @JsonProperty("cardType")
    protected ECLCardType _cardType;

    public ECLPropertyAvailability expirationDateAvailability;

    @JsonProperty("cardFirstSix")
    protected String _cardFirstSix;

    public ECLPropertyAvailability parentTransactionsAvailability;

    @JsonProperty("merchantTransactionReference")
    protected String _merchantTransactionReference;

    @JsonProperty("clientTransactionIdentifier")
    protected String _clientTransactionIdentifier;

    @JsonProperty("note")
    protected String _note;

    public ECLPropertyAvailability userIDAvailability;
    public ECLPropertyAvailability localizedCardEntryTypeAvailability;
    public ECLPropertyAvailability refundableAvailability;

    @JsonProperty("localizedState")
    protected String _localizedState;

    @JsonProperty("cardLastFour")
    protected String _cardLastFour;

    public ECLPropertyAvailability tenderTypeAvailability;
    public ECLPropertyAvailability cardEntryTypeAvailability;

    /**
     * Date is mutable and is passed by reference between builder, result and copies. Changing the
     * Date object through one holder changes it for all of them.
     */
    @JsonProperty("utcDateTime")
    protected Date _utcDateTime;

    public ECLPropertyAvailability childTransactionsAvailability;

    @JsonProperty("cardScheme")
    protected ECLCardTenderScheme _cardScheme;

    public ECLPropertyAvailability localizedStateAvailability;
    public ECLPropertyAvailability localizedCardSchemeAvailability;

    @JsonProperty("userID")
    protected String _userID;

    public ECLPropertyAvailability terminalIDAvailability;
    public ECLPropertyAvailability typeAvailability;

    @JsonProperty("localizedCardScheme")
    protected String _localizedCardScheme;

    public ECLPropertyAvailability resultAvailability;
    public ECLPropertyAvailability authCodeAvailability;

    /**
     * Another search result, held by reference rather than as a nested copy. Both copy paths carry
     * the same reference, and setParentTransaction() can replace it after building.
     */
    @JsonProperty("parentTransaction")
    protected ECLTransactionSearchResult _parentTransaction;

    /**
     * This is the starting point of the refundable-amount derivation. getCurrencyCode() consults
     * it second, after the authorized amount.
     */
    @JsonProperty("amount")
    protected ECLMoney _amount;

    public ECLPropertyAvailability balanceDueAvailability;

    @JsonProperty("balanceDue")
    protected ECLMoney _balanceDue;

    public ECLPropertyAvailability amountRequestedAvailability;

    @JsonProperty("amountRequested")
    protected ECLMoney _amountRequested;

    public ECLPropertyAvailability shipToCompanyAvailability;

    @JsonProperty("shipToCompany")
    protected String _shipToCompany;

    public ECLPropertyAvailability departureDateAvailability;

    @JsonProperty("departureDate")
    protected String _departureDate;

    public ECLPropertyAvailability completionDateAvailability;

    @JsonProperty("completionDate")
    protected String _completionDate;

    public ECLPropertyAvailability shipToAddressLine1Availability;

    @JsonProperty("shipToAddressLine1")
    protected String _shipToAddressLine1;

    public ECLPropertyAvailability shipToAddressLine2Availability;

    @JsonProperty("shipToAddressLine2")
    protected String _shipToAddressLine2;

    public ECLPropertyAvailability iccAppNameAvailability;

    @JsonProperty("iccAppName")
    protected String _iccAppName;

    public ECLPropertyAvailability iccApplicationIdAvailability;

    @JsonProperty("iccApplicationId")
    protected String _iccApplicationId;

    @JsonProperty("iccIad")
    protected String _iccIad;

    public ECLPropertyAvailability iccTerminalVerificationResultAvailability;

    @JsonProperty("iccTerminalVerificationResult")
    protected String _iccTerminalVerificationResult;

    public ECLPropertyAvailability iccTransactionStatusInfoAvailability;

    @JsonProperty("iccTransactionStatusInfo")
    protected String _iccTransactionStatusInfo;

    public ECLPropertyAvailability iccCardholderVerificationMethodResultAvailability;

    @JsonProperty("iccCardholderVerificationMethodResult")
    protected ECLCardholderVerificationMethod _iccCardholderVerificationMethodResult;

    public ECLPropertyAvailability shipToAddressLine3Availability;

    @JsonProperty("shipToAddressLine3")
    protected String _shipToAddressLine3;

    public ECLPropertyAvailability shipToFirstNameAvailability;

    @JsonProperty("shipToFirstName")
    protected String _shipToFirstName;

    public ECLPropertyAvailability shipToLastNameAvailability;

    @JsonProperty("shipToLastName")
    protected String _shipToLastName;

    public ECLPropertyAvailability shipToCityAvailability;

    @JsonProperty("shipToCity")
    protected String _shipToCity;

    public ECLPropertyAvailability shipToCountryAvailability;

    @JsonProperty("shipToCountry")
    protected String _shipToCountry;

    public ECLPropertyAvailability shipToStateAvailability;

    @JsonProperty("shipToState")
    protected String _shipToState;

    public ECLPropertyAvailability shipToZipAvailability;

    @JsonProperty("shipToZip")
    protected String _shipToZip;

    public ECLPropertyAvailability cardholderAddressAvailability;

    @JsonProperty("cardholderAddress")
    protected String _cardholderAddress;

    public ECLPropertyAvailability cardholderAddressLine2Availability;

    @JsonProperty("cardholderAddressLine2")
    protected String _cardholderAddressLine2;

    public ECLPropertyAvailability cardholderAddressLine3Availability;

    @JsonProperty("cardholderAddressLine3")
    protected String _cardholderAddressLine3;

    public ECLPropertyAvailability cardholderCompanyAvailability;

    @JsonProperty("cardholderCompany")
    protected String _cardholderCompany;

    public ECLPropertyAvailability cardholderCityAvailability;

    @JsonProperty("cardholderCity")
    protected String _cardholderCity;

    public ECLPropertyAvailability cardholderCountryAvailability;

    @JsonProperty("cardholderCountry")
    protected String _cardholderCountry;

    public ECLPropertyAvailability cardholderStateAvailability;

    @JsonProperty("cardholderState")
    protected String _cardholderState;

    public ECLPropertyAvailability cardholderZipAvailability;

    @JsonProperty("cardholderZip")
    protected String _cardholderZip;

    public ECLPropertyAvailability transactionDescriptionAvailability;

    @JsonProperty("transactionDescription")
    protected String _transactionDescription;

    public ECLPropertyAvailability gratuityAvailability;

    @JsonProperty("gratuity")
    protected ECLMoney _gratuity;

    public ECLPropertyAvailability taxAvailability;

    /**
     * The declared type is HashMap, but the instance is a LinkedHashMap, so iteration follows the
     * order in which each tax type was first inserted. The key is the tax type, so at most one tax
     * per type is held, and a later entry of the same type replaces the earlier one in place.
     */
    @JsonProperty("taxes")
    protected HashMap<ECLTaxType, ECLTax> _taxes = new LinkedHashMap<>();

    public ECLPropertyAvailability cardShortDescriptionAvailability;

    @JsonProperty("cardShortDescription")
    protected String _cardShortDescription;

    public ECLPropertyAvailability avsResponseAvailability;

    @JsonProperty("avsResponse")
    protected String _avsResponse;

    /**
     * When the refundable amount is derived, the total surcharge is subtracted from the amount.
     * The refunded surcharge is also taken out of the refunded amount, so surcharge is excluded on
     * both sides of the calculation.
     */
    @JsonProperty("totalSurchargeAmount")
    protected ECLMoney _totalSurchargeAmount;

    @JsonProperty("refundedSurchargeAmount")
    protected ECLMoney _refundedSurchargeAmount;

    @JsonProperty("surchargeAmountToRefund")
    protected ECLMoney _surchargeAmountToRefund;

    @JsonProperty("signatureOption")
    protected ECLSignatureOption _signatureOption;

    @JsonProperty("octRefNumber")
    protected String _octRefNumber;

    @JsonProperty("transactionLaneNumber")
    protected String _transactionLaneNumber;

    /**
     * This is the fee that updateAttribute() adds onto the authorized amount, but only when
     * _serviceFeeTransactionId is non-empty. getCurrencyCode() also falls back to it when every
     * other money field it checks earlier is null.
     */
    @JsonProperty("totalServiceFeeAmount")
    protected ECLMoney _totalServiceFeeAmount;

    @JsonProperty("refundedServiceFeeAmount")
    protected ECLMoney _refundedServiceFeeAmount;

    /**
     * A non-empty value here is the only trigger for adding the service fee to the authorized
     * amount at build time. resetServiceFeeTransaction() clears it together with the other
     * service-fee fields.
     */
    @JsonProperty("serviceFeeTransactionId")
    protected String _serviceFeeTransactionId;

    @JsonProperty("serviceFeeTransactionApprovalCode")
    protected String _serviceFeeTransactionApprovalCode;

    @JsonProperty("serviceFeeTransactionDate")
    protected Date _serviceFeeTransactionDate;

    @JsonProperty("originalAuthorizationResponseData")
    protected String _originalAuthorizationResponseData;

    @JsonProperty("ps2000Data")
    protected String _ps2000Data;

    @JsonProperty("overTheCounterAmount")
    protected ECLMoney _overTheCounterAmount;

    @JsonProperty("prescriptionAmount")
    protected ECLMoney _prescriptionAmount;

    @JsonProperty("clinicAmount")
    protected ECLMoney _clinicAmount;

    @JsonProperty("dentalAmount")
    protected ECLMoney _dentalAmount;

    @JsonProperty("visionAmount")
    protected ECLMoney _visionAmount;

    @JsonProperty("transitAmount")
    protected ECLMoney _transitAmount;

    public ECLPropertyAvailability transactionLanguageAvailability;
    @JsonProperty("transactionLanguage")
    protected String _transactionLanguage;

    /**
     * The dynamic-currency-conversion values are stored as given, with no derivation. None of them
     * feed getCurrencyCode(), which looks only at ECLMoney fields.
     */
    public ECLPropertyAvailability dccAmountAvailability;
    @JsonProperty("dccAmount")
    protected ECLDccAmount _dccAmount;
    public ECLPropertyAvailability dccConversionRateAvailability;
    @JsonProperty("dccConversionRate")
    protected BigDecimal _dccConversionRate;
    public ECLPropertyAvailability dccMarkupPercentAvailability;
    @JsonProperty("dccMarkupPercent")
    protected BigDecimal _dccMarkupPercent;
    public ECLPropertyAvailability dccRateProviderAvailability;
    @JsonProperty("dccRateProvider")
    protected String _dccRateProvider;
    public ECLPropertyAvailability deferredAuthIndicatorAvailability;
    @JsonProperty("deferredAuthIndicator")
    protected ECLTriState _deferredAuthIndicator;

    @JsonProperty("purchaserReference")
    protected String _purchaserReference;

    /**
     * Every field keeps its default (null, false, or the empty tax map). Because the constructor
     * is private, outside code cannot create a bare instance directly.
     */
    private ECLTransactionSearchResult()
    {
    }

    /**
     * T is the concrete builder type, so every setter declared here returns that subclass through
     * self(). A chain such as new Builder().amount(a).note(n) therefore stays typed as Builder.
     * Builder fields mirror the result's fields, except that taxes are a plain collection and
     * availability markers are absent.
     */
    public static abstract class GenericBuilder<T extends GenericBuilder <T>> {
        protected ECLCardEntryType _cardEntryType;
        protected ECLTransactionType _type;
        protected String _cardHoldersLastName;
        protected String _localizedType;
        protected String _localizedResult;
        protected Bitmap _signature;
        protected String _signatureString;
        protected ECLSignatureData.Format _signatureFormat;
        protected String _expirationDate;
        protected String _invoiceNumber;
        protected String _maskedCardNumber;
        protected String _terminalID;
        protected boolean _settled;
        protected ECLMoney _amountRefundable;
        protected String _identifier;
        protected String _authCode;
        protected ECLTransactionAuthorizationResult _authorizationResult;
        protected String _transactionLanguage;
        protected boolean _refundable;
        protected String _localizedCardEntryType;
        protected String _cardHoldersFirstName;
        protected ECLMoney _amountAuthorized;
        protected ECLTransactionState _state;
        protected String _localizedSettled;
        protected ECLMoney _amountRefunded;
        protected boolean _voidable;
        protected boolean _tipAdjustable;
        protected String _machineReference;
        protected String _localizedTenderType;
        protected List<ECLTransactionSearchResult> _childTransactions;
        protected List<String> _childTransactionIds;
        protected ECLTenderType _tenderType;
        protected ECLCardType _cardType;
        protected String _cardFirstSix;
        protected String _merchantTransactionReference;
        protected String _clientTransactionIdentifier;
        protected String _note;
        protected String _localizedState;
        protected String _cardLastFour;
        protected Date _utcDateTime;
        protected ECLCardTenderScheme _cardScheme;
        protected String _userID;
        protected String _localizedCardScheme;
        protected ECLTransactionSearchResult _parentTransaction;
        protected ECLMoney _amount;
        protected ECLMoney _balanceDue;
        protected ECLMoney _amountRequested;
        protected String _shipToCompany;
        protected String _departureDate;
        protected String _completionDate;
        protected String _shipToAddressLine1;
        protected String _shipToAddressLine2;
        protected String _iccAppName;
        protected String _iccIad;
        protected String _iccApplicationId;
        protected String _iccTerminalVerificationResult;
        protected String _iccTransactionStatusInfo;
        protected ECLCardholderVerificationMethod _iccCardholderVerificationMethodResult;
        protected String _shipToAddressLine3;
        protected String _shipToFirstName;
        protected String _shipToLastName;
        protected String _shipToCity;
        protected String _shipToCountry;
        protected String _shipToState;
        protected String _shipToZip;
        protected String _cardholderAddress;
        protected String _cardholderAddressLine2;
        protected String _cardholderAddressLine3;
        protected String _cardholderCompany;
        protected String _cardholderCity;
        protected String _cardholderCountry;
        protected String _cardholderState;
        protected String _cardholderZip;
        protected String _transactionDescription;
        protected ECLMoney _gratuity;
        // Set once the amounts are derived, so the service fee is added to the authorized amount
        // only once.
        private boolean _amountsDerived;

        /**
         * Leaves every field null or false, with taxes as an empty list and _amountsDerived false.
         * The first build() from this builder therefore derives the refundable amount.
         */
        public GenericBuilder() {}

        /**
         * Seeds a builder from an existing result. Values are taken as references, not duplicated.
         * The availability fields are not builder state, so a result built from here has them null
         * until they are set again. The copied amounts were derived when the result was built, so
         * updateAttribute() returns early and no recomputation or service-fee addition happens on
         * rebuild.
         */
        public GenericBuilder(final ECLTransactionSearchResult copy) {
            _amountsDerived = true;
            _cardEntryType = copy._cardEntryType;
            _type = copy._type;
            _cardHoldersLastName = copy._cardHoldersLastName;
            _localizedType = copy._localizedType;
            _localizedResult = copy._localizedResult;
            _signature = copy._signature;
            _signatureString = copy._signatureString;
            _signatureFormat = copy._signatureFormat;
            _invoiceNumber = copy._invoiceNumber;
            _maskedCardNumber = copy._maskedCardNumber;
            _terminalID = copy._terminalID;
            _settled = copy._settled;
            _amountRefundable = copy._amountRefundable;
            _identifier = copy._identifier;
            _authCode = copy._authCode;
            _authorizationResult = copy._authorizationResult;
            _refundable = copy._refundable;
            _localizedCardEntryType = copy._localizedCardEntryType;
            _cardHoldersFirstName = copy._cardHoldersFirstName;
            _amountAuthorized = copy._amountAuthorized;
            _state = copy._state;
            _localizedSettled = copy._localizedSettled;
            _voidable = copy._voidable;
            _tipAdjustable = copy._tipAdjustable;
            _machineReference = copy._machineReference;
            _localizedTenderType = copy._localizedTenderType;
            _childTransactions = copy._childTransactions;
            _childTransactionIds = copy._childTransactionIds;
            _tenderType = copy._tenderType;
            _cardType = copy._cardType;
            _cardFirstSix = copy._cardFirstSix;
            _merchantTransactionReference = copy._merchantTransactionReference;
            _clientTransactionIdentifier = copy._clientTransactionIdentifier;
            _note = copy._note;
            _localizedState = copy._localizedState;
            _cardLastFour = copy._cardLastFour;
            _utcDateTime = copy._utcDateTime;
            _cardScheme = copy._cardScheme;
            _userID = copy._userID;
            _localizedCardScheme = copy._localizedCardScheme;
            _parentTransaction = copy._parentTransaction;
            _amount = copy._amount;
            _amountRequested = copy._amountRequested;
            _expirationDate = copy._expirationDate;
            _balanceDue = copy._balanceDue;
            _shipToCompany = copy._shipToCompany;
            _departureDate = copy._departureDate;
            _completionDate = copy._completionDate;
            _shipToAddressLine1 = copy._shipToAddressLine1;
            _shipToAddressLine2 = copy._shipToAddressLine2;
            _shipToAddressLine3 = copy._shipToAddressLine3;
            _iccAppName = copy._iccAppName;
            _iccIad = copy._iccIad;
            _iccApplicationId = copy._iccApplicationId;
            _iccTerminalVerificationResult = copy._iccTerminalVerificationResult;
            _iccTransactionStatusInfo = copy._iccTransactionStatusInfo;
            _iccCardholderVerificationMethodResult = copy._iccCardholderVerificationMethodResult;
            _shipToFirstName = copy._shipToFirstName;
            _shipToLastName = copy._shipToLastName;
            _shipToCity = copy._shipToCity;
            _shipToState = copy._shipToState;
            _shipToZip = copy._shipToZip;
            _shipToCountry = copy._shipToCountry;
            _batchId =  copy._batchId;
            _manualBatchId  =   copy._manualBatchId;
            _processorBatchReference =  copy._processorBatchReference;
            _cardholderAddress = copy._cardholderAddress;
            _cardholderAddressLine2 = copy._cardholderAddressLine2;
            _cardholderAddressLine3 = copy._cardholderAddressLine3;
            _cardholderCompany = copy._cardholderCompany;
            _cardholderCity = copy._cardholderCity;
            _cardholderState = copy._cardholderState;
            _cardholderZip = copy._cardholderZip;
            _cardholderCountry = copy._cardholderCountry;
            _transactionDescription = copy._transactionDescription;
            _gratuity = copy._gratuity;

            // This is the live values view of the source result's tax map, not a snapshot.
            // setTax() calls on the source before this builder is built change the taxes that get
            // copied. Because the builder constructor re-keys the entries by type, the result
            // rebuilt from it gets a new map in the same order.
            _taxes = copy._taxes.values();
            _cardShortDescription = copy._cardShortDescription;
            _avsResponse = copy._avsResponse;
            _totalSurchargeAmount = copy._totalSurchargeAmount;
            _refundedSurchargeAmount = copy._refundedSurchargeAmount;
            _amountRefunded = copy._amountRefunded;
            _surchargeAmountToRefund = copy._surchargeAmountToRefund;
            _signatureOption = copy._signatureOption;
            _octRefNumber = copy._octRefNumber;
            _transactionLaneNumber = copy._transactionLaneNumber;
            _totalServiceFeeAmount = copy._totalServiceFeeAmount;
            _refundedServiceFeeAmount = copy._refundedServiceFeeAmount;
            _serviceFeeTransactionId = copy._serviceFeeTransactionId;
            _serviceFeeTransactionApprovalCode = copy._serviceFeeTransactionApprovalCode;
            _serviceFeeTransactionDate = copy._serviceFeeTransactionDate;
            _originalAuthorizationResponseData = copy._originalAuthorizationResponseData;
            _ps2000Data = copy._ps2000Data;

            _dccAmount = copy._dccAmount;
            _dccConversionRate = copy._dccConversionRate;
            _dccMarkupPercent = copy._dccMarkupPercent;
            _dccRateProvider = copy._dccRateProvider;

            _overTheCounterAmount = copy._overTheCounterAmount;
            _prescriptionAmount = copy._prescriptionAmount;
            _clinicAmount = copy._clinicAmount;
            _dentalAmount = copy._dentalAmount;
            _visionAmount = copy._visionAmount;
            _transitAmount = copy._transitAmount;
            _transactionLanguage = copy._transactionLanguage;
            _deferredAuthIndicator = copy._deferredAuthIndicator;
            _purchaserReference = copy._purchaserReference;
        }

        /**
         * Subclasses return this. The setters depend on it to hand back the concrete builder type
         * for chaining.
         */
        public abstract T self();
        /**
         * An implementation must call updateAttribute() before constructing the result. The
         * constructor copies _amountRefundable and _amountAuthorized as they stand, so skipping
         * the call leaves refundable null unless it was preset, and the service fee is not added.
         */
        public abstract ECLTransactionSearchResult build();

        /**
         * The setters from here on store the given reference and return self(). They accept null
         * and do no validation, and a later call for the same field overwrites the earlier value.
         */
        public T cardEntryType(final ECLCardEntryType cardEntryType) {
            _cardEntryType = cardEntryType;
            return self();
        }
        public T type(final ECLTransactionType type) {
            _type = type;
            return self();
        }
        public T cardHoldersLastName(final String cardHoldersLastName) {
            _cardHoldersLastName = cardHoldersLastName;
            return self();
        }
        public T localizedType(final String localizedType) {
            _localizedType = localizedType;
            return self();
        }
        public T localizedResult(final String localizedResult) {
            _localizedResult = localizedResult;
            return self();
        }
        public T signature(final Bitmap signature) {
            _signature = signature;
            return self();
        }
        public T signatureString(final String signatureString) {
            _signatureString = signatureString;
            return self();
        }
        public T signatureFormat(final ECLSignatureData.Format signatureFormat) {
            _signatureFormat = signatureFormat;
            return self();
        }
        public T expirationDate(final String expirationDate) {
            _expirationDate = expirationDate;
            return self();
        }
        public T invoiceNumber(final String invoiceNumber) {
            _invoiceNumber = invoiceNumber;
            return self();
        }
        public T maskedCardNumber(final String maskedCardNumber) {
            _maskedCardNumber = maskedCardNumber;
            return self();
        }
        public T terminalID(final String terminalID) {
            _terminalID = terminalID;
            return self();
        }
        public T settled(final boolean settled) {
            _settled = settled;
            return self();
        }
        /**
         * On a fresh builder, a non-null value here replaces the derived figure, and null leaves
         * derivation to build(). On a builder seeded from a result, passing null does not bring
         * derivation back, because _amountsDerived is already set.
         */
        public T amountRefundable(final ECLMoney amountRefundable) {
            _amountRefundable = amountRefundable;
            return self();
        }
        public T identifier(final String identifier) {
            _identifier = identifier;
            return self();
        }
        public T authCode(final String authCode) {
            _authCode = authCode;
            return self();
        }
        public T authorizationResult(final ECLTransactionAuthorizationResult authorizationResult) {
            _authorizationResult = authorizationResult;
            return self();
        }

        public T transactionLanguage(final String transactionLanguage) {
            _transactionLanguage = transactionLanguage;
            return self();
        }

        public T refundable(final boolean refundable) {
            _refundable = refundable;
            return self();
        }
        public T localizedCardEntryType(final String localizedCardEntryType) {
            _localizedCardEntryType = localizedCardEntryType;
            return self();
        }
        public T cardHoldersFirstName(final String cardHoldersFirstName) {
            _cardHoldersFirstName = cardHoldersFirstName;
            return self();
        }
        /**
         * The value set here is what the result reports, unless a service-fee transaction id and
         * fee are present. In that case build() adds the fee, so authorized 10.50 with a 0.35 fee
         * is reported as 10.85.
         */
        public T amountAuthorized(final ECLMoney amountAuthorized) {
            _amountAuthorized = amountAuthorized;
            return self();
        }
        public T state(final ECLTransactionState state) {
            _state = state;
            return self();
        }
        public T localizedSettled(final String localizedSettled) {
            _localizedSettled = localizedSettled;
            return self();
        }
        public T amountRefunded(final ECLMoney amountRefunded) {
            _amountRefunded = amountRefunded;
            return self();
        }
        public T voidable(final boolean voidable) {
            _voidable = voidable;
            return self();
        }
        public T tipAdjustable(final boolean tipAdjustable) {
            _tipAdjustable = tipAdjustable;
            return self();
        }
        public T machineReference(final String machineReference) {
            _machineReference = machineReference;
            return self();
        }
        public T localizedTenderType(final String localizedTenderType) {
            _localizedTenderType = localizedTenderType;
            return self();
        }
        /**
         * The list itself is stored, not copied. Adding to or removing from it after build() is
         * visible through getChildTransactions() on every result built from this builder.
         */
        public T childTransactions(final List<ECLTransactionSearchResult> childTransactions) {
            _childTransactions = childTransactions;
            return self();
        }
        public T childTransactionIds(final List<String> childTransactionIds) {
            _childTransactionIds = childTransactionIds;
            return self();
        }
        public T tenderType(final ECLTenderType tenderType) {
            _tenderType = tenderType;
            return self();
        }
        public T cardType(final ECLCardType cardType) {
            _cardType = cardType;
            return self();
        }
        public T cardFirstSix(final String cardFirstSix) {
            _cardFirstSix = cardFirstSix;
            return self();
        }
        public T merchantTransactionReference(final String merchantTransactionReference) {
            _merchantTransactionReference = merchantTransactionReference;
            return self();
        }
        public T clientTransactionIdentifier(final String clientTransactionIdentifier)
        {
            _clientTransactionIdentifier = clientTransactionIdentifier;
            return self();
        }
        public T note(final String note) {
            _note = note;
            return self();
        }
        public T localizedState(final String localizedState) {
            _localizedState = localizedState;
            return self();
        }
        public T cardLastFour(final String cardLastFour) {
            _cardLastFour = cardLastFour;
            return self();
        }
        public T utcDateTime(final Date utcDateTime) {
            _utcDateTime = utcDateTime;
            return self();
        }
        public T cardScheme(final ECLCardTenderScheme cardScheme) {
            _cardScheme = cardScheme;
            return self();
        }
        public T userID(final String userID) {
            _userID = userID;
            return self();
        }
        public T localizedCardScheme(final String localizedCardScheme) {
            _localizedCardScheme = localizedCardScheme;
            return self();
        }
        public T parentTransaction(final ECLTransactionSearchResult parentTransaction) {
            _parentTransaction = parentTransaction;
            return self();
        }
        /**
         * This is the base of the derivation. Without it, build() derives no refundable amount and
         * adds no service fee, whatever the surcharge, refund and fee fields hold.
         */
        public T amount(final ECLMoney amount) {
            _amount = amount;
            return self();
        }
        public T balanceDue(final ECLMoney balanceDue) {
            _balanceDue = balanceDue;
            return self();
        }
        public T amountRequested(final ECLMoney amountRequested) {
            _amountRequested = amountRequested;
            return self();
        }
        public T shipToCompany(final String shipToCompany) {
            _shipToCompany = shipToCompany;
            return self();
        }
        public T departureDate(final String departureDate) {
            _departureDate = departureDate;
            return self();
        }
        public T completionDate(final String completionDate) {
            _completionDate = completionDate;
            return self();
        }
        public T shipToAddressLine1(final String shipToAddressLine1) {
            _shipToAddressLine1 = shipToAddressLine1;
            return self();
        }
        public T shipToAddressLine2(final String shipToAddressLine2) {
            _shipToAddressLine2 = shipToAddressLine2;
            return self();
        }
        public T iccAppName(final String iccAppName) {
            _iccAppName = iccAppName;
            return self();
        }

        @SupportedSince(Version = "5.1.0")
        public T iccIad(final String iccIad) {
            _iccIad = iccIad;
            return self();
        }

        public T iccApplicationId(final String iccApplicationId) {
            _iccApplicationId = iccApplicationId;
            return self();
        }
        public T iccTerminalVerificationResult(final String iccTerminalVerificationResult) {
            _iccTerminalVerificationResult = iccTerminalVerificationResult;
            return self();
        }
        public T iccTransactionStatusInfo(final String iccTransactionStatusInfo) {
            _iccTransactionStatusInfo = iccTransactionStatusInfo;
            return self();
        }
        public T iccCardholderVerificationMethodResult(final ECLCardholderVerificationMethod iccCardholderVerificationMethodResult) {
            _iccCardholderVerificationMethodResult = iccCardholderVerificationMethodResult;
            return self();
        }
        public T shipToAddressLine3(final String shipToAddressLine3) {
            _shipToAddressLine3 = shipToAddressLine3;
            return self();
        }
        public T shipToFirstName(final String shipToFirstName) {
            _shipToFirstName = shipToFirstName;
            return self();
        }
        public T shipToLastName(final String shipToLastName) {
            _shipToLastName = shipToLastName;
            return self();
        }
        public T shipToCity(final String shipToCity) {
            _shipToCity = shipToCity;
            return self();
        }
        public T shipToCountry(final String shipToCountry) {
            _shipToCountry = shipToCountry;
            return self();
        }
        public T shipToState(final String shipToState) {
            _shipToState = shipToState;
            return self();
        }
        public T shipToZip(final String shipToZip) {
            _shipToZip = shipToZip;
            return self();
        }
        public T cardholderAddress(final String cardholderAddress) {
            _cardholderAddress = cardholderAddress;
            return self();
        }
        public T cardholderAddressLine2(final String cardholderAddressLine2) {
            _cardholderAddressLine2 = cardholderAddressLine2;
            return self();
        }
        public T cardholderAddressLine3(final String cardholderAddressLine3) {
            _cardholderAddressLine3 = cardholderAddressLine3;
            return self();
        }
        public T cardholderCompany(final String cardholderCompany) {
            _cardholderCompany = cardholderCompany;
            return self();
        }
        public T cardholderCity(final String cardholderCity) {
            _cardholderCity = cardholderCity;
            return self();
        }
        public T cardholderCountry(final String cardholderCountry) {
            _cardholderCountry = cardholderCountry;
            return self();
        }
        public T cardholderState(final String cardholderState) {
            _cardholderState = cardholderState;
            return self();
        }
        public T cardholderZip(final String cardholderZip) {
            _cardholderZip = cardholderZip;
            return self();
        }
        public T transactionDescription(final String transactionDescription) {
            _transactionDescription = transactionDescription;
            return self();
        }
        public T gratuity(final ECLMoney gratuity) {
            _gratuity = gratuity;
            return self();
        }

        /**
         * Starts as an empty list, so a builder that never calls taxes(...) produces a result with
         * an empty tax map rather than a null one.
         */
        protected Collection<ECLTax> _taxes = new ArrayList<>();
        protected String _cardShortDescription;
        protected String _avsResponse;
        protected ECLMoney _totalSurchargeAmount;
        protected ECLMoney _refundedSurchargeAmount;
        protected ECLMoney _surchargeAmountToRefund;
        protected ECLMoney _totalServiceFeeAmount;
        protected ECLMoney _refundedServiceFeeAmount;
        protected ECLSignatureOption _signatureOption;
        protected String _octRefNumber;
        protected String _transactionLaneNumber;
        protected String _serviceFeeTransactionId;
        protected String _serviceFeeTransactionApprovalCode;
        protected Date _serviceFeeTransactionDate;
        protected String _originalAuthorizationResponseData;
        protected String _ps2000Data;
        protected ECLMoney _overTheCounterAmount;
        protected ECLMoney _prescriptionAmount;
        protected ECLMoney _clinicAmount;
        protected ECLMoney _dentalAmount;
        protected ECLMoney _visionAmount;
        protected ECLMoney _transitAmount;

        protected ECLDccAmount _dccAmount;
        protected BigDecimal _dccConversionRate;
        protected BigDecimal _dccMarkupPercent;
        protected String _dccRateProvider;
        protected ECLTriState _deferredAuthIndicator;
        protected String _batchId;
        protected String _manualBatchId;
        protected String _processorBatchReference;
        protected String _purchaserReference;

        /**
         * Replaces the whole collection rather than appending to it. Passing null makes the
         * result's tax map empty. If two entries share a type, the later one in iteration order is
         * kept.
         */
        public T taxes(final Collection<ECLTax> taxes) {
            _taxes = taxes;
            return self();
        }
        public T cardShortDescription(final String cardShortDescription) {
            _cardShortDescription = cardShortDescription;
            return self();
        }
        public T avsResponse(final String avsResponse) {
            _avsResponse = avsResponse;
            return self();
        }
        /**
         * Feeds derivation only through subtraction from the amount. With amount 20.00 and total
         * surcharge 1.00, the figure reaches 19.00 before refunds are considered.
         */
        public T totalSurchargeAmount(final ECLMoney totalSurchargeAmount) {
            _totalSurchargeAmount = totalSurchargeAmount;
            return self();
        }
        /**
         * Only matters when amountRefunded is also set. With no refunded amount, this value is
         * ignored by the derivation.
         */
        public T refundedSurchargeAmount(final ECLMoney refundedSurchargeAmount) {
            _refundedSurchargeAmount = refundedSurchargeAmount;
            return self();
        }
        public T surchargeAmountToRefund(final ECLMoney surchargeAmountToRefund) {
            _surchargeAmountToRefund = surchargeAmountToRefund;
            return self();
        }
        /**
         * Stored as is unless serviceFeeTransactionId is non-empty. In that case build() adds it
         * onto the authorized amount on the derivation path.
         */
        public T totalServiceFeeAmount(final ECLMoney totalServiceFeeAmount)
        {
            _totalServiceFeeAmount = totalServiceFeeAmount;
            return self();
        }
        public T refundedServiceFeeAmount(final ECLMoney refundedServiceFeeAmount)
        {
            _refundedServiceFeeAmount = refundedServiceFeeAmount;
            return self();
        }
        public T signatureOption(final ECLSignatureOption signatureOption) {
            _signatureOption = signatureOption;
            return self();
        }
        public T octRefNumber(final String octRefNumber) {
            _octRefNumber = octRefNumber;
            return self();
        }
        public T transactionLaneNumber(final String transactionLaneNumber) {
            _transactionLaneNumber = transactionLaneNumber;
            return self();
        }

        /**
         * The presence of this id, not of a fee amount, decides whether build() adds the service
         * fee to the authorized amount. Setting an id without a fee still enters that step.
         */
        public T serviceFeeTransactionId(final String serviceFeeTransactionId) {
            _serviceFeeTransactionId = serviceFeeTransactionId;
            return self();
        }
        public T serviceFeeTransactionApprovalCode(final String serviceFeeTransactionApprovalCode) {
            _serviceFeeTransactionApprovalCode = serviceFeeTransactionApprovalCode;
            return self();
        }
        public T serviceFeeTransactionDate(final Date serviceFeeTransactionDate) {
            _serviceFeeTransactionDate = serviceFeeTransactionDate;
            return self();
        }

        public T originalAuthorizationResponseData(final String originalAuthorizationResponseData) {
            _originalAuthorizationResponseData = originalAuthorizationResponseData;
            return self();
        }
        public T ps2000Data(final String ps2000Data)
        {
            _ps2000Data = ps2000Data;
            return self();
        }

        public T overTheCounterAmount(final ECLMoney overTheCounterAmount) {
            _overTheCounterAmount = overTheCounterAmount;
            return self();
        }
        public T prescriptionAmount(final ECLMoney prescriptionAmount) {
            _prescriptionAmount = prescriptionAmount;
            return self();
        }
        public T clinicAmount(final ECLMoney clinicAmount) {
            _clinicAmount = clinicAmount;
            return self();
        }
        public T dentalAmount(final ECLMoney dentalAmount) {
            _dentalAmount = dentalAmount;
            return self();
        }
        public T visionAmount(final ECLMoney visionAmount) {
            _visionAmount = visionAmount;
            return self();
        }
        public T transitAmount(final ECLMoney transitAmount) {
            _transitAmount = transitAmount;
            return self();
        }

        public T dccAmount(final ECLDccAmount dccAmount) {
            _dccAmount = dccAmount;
            return self();
        }

        public T dccConversionRate(final BigDecimal dccConversionRate) {
            _dccConversionRate = dccConversionRate;
            return self();
        }

        public T dccMarkupPercent(final BigDecimal dccMarkupPercent) {
            _dccMarkupPercent = dccMarkupPercent;
            return self();
        }

        public T dccRateProvider(final String dccRateProvider) {
            _dccRateProvider = dccRateProvider;
            return self();
        }
        public T deferredAuthIndicator(final ECLTriState deferredAuthIndicator) {
            _deferredAuthIndicator = deferredAuthIndicator;
            return self();
        }

        /**
         * These three batch values and the purchaser reference pass through all three paths
         * unchanged: the seeding constructor, the builder constructor and the copy constructor.
         */
        public T batchId(final String batchId) {
            _batchId = batchId;
            return self();
        }
        public T manualBatchId(final String manualBatchId) {
            _manualBatchId = manualBatchId;
            return self();
        }
        public T processorBatchReference(final String processorBatchReference) {
            _processorBatchReference = processorBatchReference;
            return self();
        }

        public T purchaserReference(final String purchaserReference) {
            _purchaserReference = purchaserReference;
            return self();
        }

        /**
         * Derives the refundable amount once, at build time. A value already on the builder wins
         * and the whole method is skipped, including the service-fee step below. Such a value
         * comes from amountRefundable(...); a builder made from a result skips it as well. Worked
         * example: amount 10.50, totalSurchargeAmount 0.50, amountRefunded 3.20 of
         * which refundedSurchargeAmount is 0.20. That gives 10.50 - 0.50 = 10.00 refundable before
         * refunds, 3.20 - 0.20 = 3.00 refunded, and 10.00 - 3.00 = 7.00 refundable. When the
         * derivation has run once, a second build() from the same builder returns early here and
         * does not add the service fee to the authorized amount a second time.
         */
        protected void updateAttribute() {
            // The early return makes derivation happen at most once per builder. It also gives a
            // caller-supplied refundable amount priority over anything computed here.
            if (_amountRefundable != null || _amountsDerived) {
                return;
            }
            // This is set before any arithmetic. If a subtraction below throws out of build(), a
            // later build() on the same builder will not retry the derivation or add the fee.
            _amountsDerived = true;
            // The refundable figure starts as the full amount. With no amount it stays null, and
            // nothing further changes on the builder.
            _amountRefundable = _amount;
            if (_amountRefundable != null) {
                if (_totalSurchargeAmount != null) {
                    try {
                        _amountRefundable = ECLMoneyUtil.subtract(_amountRefundable, _totalSurchargeAmount);
                    } catch (IllegalArgumentException e) {
                        // If subtract rejects the surcharge step, there is no refundable amount.
                        // The guard that follows then skips the refund step, but the service-fee
                        // step still runs.
                        _amountRefundable = null;
                    }
                }

                if (_amountRefundable != null) {
                    // Only the part of the refunds that was not surcharge comes off the refundable
                    // figure. Refunded 3.20 with no refunded surcharge stays 3.20, so 10.00
                    // refundable before refunds becomes 6.80. With 0.20 of refunded surcharge, it
                    // becomes 7.00.
                    ECLMoney refundedOriginalAmount = _amountRefunded;
                    if (refundedOriginalAmount != null && _refundedSurchargeAmount != null) {
                        // This subtraction is not inside a try block. An IllegalArgumentException
                        // from it propagates out of updateAttribute() and build(), and leaves
                        // _amountsDerived already true.
                        refundedOriginalAmount = ECLMoneyUtil.subtract(refundedOriginalAmount, _refundedSurchargeAmount);
                    }

                    try {
                        _amountRefundable = ECLMoneyUtil.subtract(_amountRefundable, refundedOriginalAmount);
                    } catch (IllegalArgumentException e) {
                        // A rejected refund subtraction leaves the refundable amount null instead
                        // of partly derived.
                        _amountRefundable = null;
                    }
                }
                // Runs only on the derivation path: the refundable amount was not preset and an
                // amount exists. It runs even when the subtractions above ended in null. Worked
                // example: authorized 10.50 with a 0.35 service fee becomes 10.85.
                if(!ECLStringUtil.isNullOrEmpty(_serviceFeeTransactionId,true))
                {
                    _amountAuthorized = ECLMoneyUtil.add(_amountAuthorized,_totalServiceFeeAmount);
                }
            }
        }
    }

    /**
     * The concrete, final builder. Its copy constructor inherits the seeding behaviour, so
     * rebuilding an existing result keeps its derived amounts.
     */
    public final static class Builder extends GenericBuilder<Builder> {

        public Builder() {}
        public Builder(final ECLTransactionSearchResult copy) {
            super(copy);
        }
        public Builder self() {
            return this;
        }
        /**
         * Each call returns a new result, but the results share the builder's object references:
         * money values, lists, dates and tax entries. Only the tax map itself is new per result.
         */
        public ECLTransactionSearchResult build() {
            updateAttribute();
            // this is a GenericBuilder and not a search result, so overload resolution picks the
            // builder constructor rather than the copy constructor.
            return new ECLTransactionSearchResult(this);
        }
    }

    /**
     * The copy shares references with its source, including the tax map. setTax() on either object
     * shows up in both. Availability markers are not copied, so they are null on the copy.
     */
    protected ECLTransactionSearchResult(final ECLTransactionSearchResult copy) {
        this._cardEntryType = copy._cardEntryType;
        this._type = copy._type;
        this._cardHoldersLastName = copy._cardHoldersLastName;
        this._localizedType = copy._localizedType;
        this._localizedResult = copy._localizedResult;
        this._signature = copy._signature;
        this._signatureString = copy._signatureString;
        this._signatureFormat = copy._signatureFormat;
        this._invoiceNumber = copy._invoiceNumber;
        this._maskedCardNumber = copy._maskedCardNumber;
        this._terminalID = copy._terminalID;
        this._settled = copy._settled;
        this._amountRefundable = copy._amountRefundable;
        this._identifier = copy._identifier;
        this._authCode = copy._authCode;
        this._authorizationResult = copy._authorizationResult;
        this._refundable = copy._refundable;
        this._localizedCardEntryType = copy._localizedCardEntryType;
        this._cardHoldersFirstName = copy._cardHoldersFirstName;
        this._amountAuthorized = copy._amountAuthorized;
        this._state = copy._state;
        this._localizedSettled = copy._localizedSettled;
        this._voidable = copy._voidable;
        this._tipAdjustable = copy._tipAdjustable;
        this._machineReference = copy._machineReference;
        this._localizedTenderType = copy._localizedTenderType;
        this._childTransactions = copy._childTransactions;
        this._childTransactionIds = copy._childTransactionIds;
        this._amountRequested = copy._amountRequested;
        this._tenderType = copy._tenderType;
        this._cardType = copy._cardType;
        this._cardFirstSix = copy._cardFirstSix;
        this._merchantTransactionReference = copy._merchantTransactionReference;
        this._clientTransactionIdentifier = copy._clientTransactionIdentifier;
        this._note = copy._note;
        this._localizedState = copy._localizedState;
        this._cardLastFour = copy._cardLastFour;
        this._utcDateTime = copy._utcDateTime;
        this._cardScheme = copy._cardScheme;
        this._userID = copy._userID;
        this._localizedCardScheme = copy._localizedCardScheme;
        this._parentTransaction = copy._parentTransaction;
        this._amount = copy._amount;
        this._expirationDate = copy._expirationDate;
        this._batchId = copy._batchId;
        this._manualBatchId  =   copy._manualBatchId;
        this._processorBatchReference =  copy._processorBatchReference;
        this._balanceDue = copy._balanceDue;
        this._shipToCompany = copy._shipToCompany;
        this._departureDate = copy._departureDate;
        this._completionDate = copy._completionDate;
        this._shipToAddressLine1 = copy._shipToAddressLine1;
        this._shipToAddressLine2 = copy._shipToAddressLine2;
        this._shipToAddressLine3 = copy._shipToAddressLine3;
        this._iccAppName = copy._iccAppName;
        this._iccIad = copy._iccIad;
        this._iccApplicationId = copy._iccApplicationId;
        this._iccTerminalVerificationResult = copy._iccTerminalVerificationResult;
        this._iccTransactionStatusInfo = copy._iccTransactionStatusInfo;
        this._iccCardholderVerificationMethodResult = copy._iccCardholderVerificationMethodResult;
        this._shipToFirstName = copy._shipToFirstName;
        this._shipToLastName = copy._shipToLastName;
        this._shipToCity = copy._shipToCity;
        this._shipToState = copy._shipToState;
        this._shipToZip = copy._shipToZip;
        this._shipToCountry = copy._shipToCountry;
        this._cardholderAddress = copy._cardholderAddress;
        this._cardholderAddressLine2 = copy._cardholderAddressLine2;
        this._cardholderAddressLine3 = copy._cardholderAddressLine3;
        this._cardholderCompany = copy._cardholderCompany;
        this._cardholderCity = copy._cardholderCity;
        this._cardholderState = copy._cardholderState;
        this._cardholderZip = copy._cardholderZip;
        this._cardholderCountry = copy._cardholderCountry;
        this._transactionDescription = copy._transactionDescription;
        this._gratuity = copy._gratuity;
        this._transactionLanguage = copy._transactionLanguage;
        this._taxes = copy._taxes;
        this._cardShortDescription = copy._cardShortDescription;
        this._avsResponse = copy._avsResponse;
        this._totalSurchargeAmount = copy._totalSurchargeAmount;
        this._refundedSurchargeAmount = copy._refundedSurchargeAmount;
        this._amountRefunded = copy._amountRefunded;
        this._surchargeAmountToRefund = copy._surchargeAmountToRefund;
        this._signatureOption = copy._signatureOption;
        this._octRefNumber = copy._octRefNumber;
        this._transactionLaneNumber = copy._transactionLaneNumber;
        this._totalServiceFeeAmount = copy._totalServiceFeeAmount;
        this._refundedServiceFeeAmount = copy._refundedServiceFeeAmount;
        this._serviceFeeTransactionId = copy._serviceFeeTransactionId;
        this._serviceFeeTransactionApprovalCode = copy._serviceFeeTransactionApprovalCode;
        this._serviceFeeTransactionDate = copy._serviceFeeTransactionDate;
        this._originalAuthorizationResponseData = copy._originalAuthorizationResponseData;
        this._ps2000Data = copy._ps2000Data;

        this._dccAmount = copy._dccAmount;
        this._dccConversionRate = copy._dccConversionRate;
        this._dccMarkupPercent = copy._dccMarkupPercent;
        this._dccRateProvider = copy._dccRateProvider;

        this._overTheCounterAmount = copy._overTheCounterAmount;
        this._prescriptionAmount = copy._prescriptionAmount;
        this._clinicAmount = copy._clinicAmount;
        this._dentalAmount = copy._dentalAmount;
        this._visionAmount = copy._visionAmount;
        this._transitAmount = copy._transitAmount;
        this._deferredAuthIndicator = copy._deferredAuthIndicator;
        this._purchaserReference = copy._purchaserReference;
    }

    /**
     * Takes the raw builder type and copies its fields as they stand. It does not run
     * updateAttribute() itself; that is left to build(). Constructing from a builder without
     * build() therefore skips derivation.
     */
    protected ECLTransactionSearchResult(final GenericBuilder builder) {
        _cardEntryType = builder._cardEntryType;
        _type = builder._type;
        _cardHoldersLastName = builder._cardHoldersLastName;
        _localizedType = builder._localizedType;
        _localizedResult = builder._localizedResult;
        _signature = builder._signature;
        _signatureString = builder._signatureString;
        _signatureFormat = builder._signatureFormat;
        _invoiceNumber = builder._invoiceNumber;
        _maskedCardNumber = builder._maskedCardNumber;
        _terminalID = builder._terminalID;
        _settled = builder._settled;
        _amountRefundable = builder._amountRefundable;
        _identifier = builder._identifier;
        _authCode = builder._authCode;
        _authorizationResult = builder._authorizationResult;
        _refundable = builder._refundable;
        _localizedCardEntryType = builder._localizedCardEntryType;
        _cardHoldersFirstName = builder._cardHoldersFirstName;
        _amountAuthorized = builder._amountAuthorized;
        _state = builder._state;
        _localizedSettled = builder._localizedSettled;
        _amountRequested = builder._amountRequested;
        _voidable = builder._voidable;
        _tipAdjustable = builder._tipAdjustable;
        _machineReference = builder._machineReference;
        _localizedTenderType = builder._localizedTenderType;
        _childTransactions = builder._childTransactions;
        _childTransactionIds = builder._childTransactionIds;
        _tenderType = builder._tenderType;
        _cardType = builder._cardType;
        _cardFirstSix = builder._cardFirstSix;
        _merchantTransactionReference = builder._merchantTransactionReference;
        _clientTransactionIdentifier = builder._clientTransactionIdentifier;
        _note = builder._note;
        _localizedState = builder._localizedState;
        _cardLastFour = builder._cardLastFour;
        _utcDateTime = builder._utcDateTime;
        _cardScheme = builder._cardScheme;
        _userID = builder._userID;
        _localizedCardScheme = builder._localizedCardScheme;
        _parentTransaction = builder._parentTransaction;
        _amount = builder._amount;
        _expirationDate = builder._expirationDate;
        _batchId = builder._batchId;
        _manualBatchId  =   builder._manualBatchId;
        _processorBatchReference =  builder._processorBatchReference;
        _balanceDue = builder._balanceDue;
        _shipToCompany = builder._shipToCompany;
        _departureDate = builder._departureDate;
        _completionDate = builder._completionDate;
        _shipToAddressLine1 = builder._shipToAddressLine1;
        _shipToAddressLine2 = builder._shipToAddressLine2;
        _shipToAddressLine3 = builder._shipToAddressLine3;
        _iccAppName = builder._iccAppName;
        _iccIad = builder._iccIad;
        _iccApplicationId = builder._iccApplicationId;
        _iccTerminalVerificationResult = builder._iccTerminalVerificationResult;
        _iccTransactionStatusInfo = builder._iccTransactionStatusInfo;
        _iccCardholderVerificationMethodResult = builder._iccCardholderVerificationMethodResult;
        _shipToFirstName = builder._shipToFirstName;
        _shipToLastName = builder._shipToLastName;
        _shipToCity = builder._shipToCity;
        _shipToState = builder._shipToState;
        _shipToZip = builder._shipToZip;
        _shipToCountry = builder._shipToCountry;
        _cardholderAddress = builder._cardholderAddress;
        _cardholderAddressLine2 = builder._cardholderAddressLine2;
        _cardholderAddressLine3 = builder._cardholderAddressLine3;
        _cardholderCompany = builder._cardholderCompany;
        _cardholderCity = builder._cardholderCity;
        _cardholderState = builder._cardholderState;
        _cardholderZip = builder._cardholderZip;
        _cardholderCountry = builder._cardholderCountry;
        _transactionDescription = builder._transactionDescription;
        _gratuity = builder._gratuity;
        _transactionLanguage = builder._transactionLanguage;

        // Re-keys the builder's collection by tax type into this result's own LinkedHashMap.
        // getType() is called on each element, so elements must be non-null.
        if (builder._taxes != null) {
            Iterator<ECLTax> itr = builder._taxes.iterator();
            while (itr.hasNext()) {
                ECLTax tax = itr.next();
                // A second tax of the same type overwrites the first one's value but keeps the
                // position where that type first appeared in the map.
                _taxes.put(tax.getType(), tax);
            }
        }
        _cardShortDescription = builder._cardShortDescription;
        _avsResponse = builder._avsResponse;
        _totalSurchargeAmount = builder._totalSurchargeAmount;
        _refundedSurchargeAmount = builder._refundedSurchargeAmount;
        _amountRefunded = builder._amountRefunded;
        _surchargeAmountToRefund = builder._surchargeAmountToRefund;
        _signatureOption = builder._signatureOption;
        _octRefNumber = builder._octRefNumber;
        _transactionLaneNumber = builder._transactionLaneNumber;
        _totalServiceFeeAmount = builder._totalServiceFeeAmount;
        _refundedServiceFeeAmount = builder._refundedServiceFeeAmount;
        _serviceFeeTransactionId = builder._serviceFeeTransactionId;
        _serviceFeeTransactionApprovalCode = builder._serviceFeeTransactionApprovalCode;
        _serviceFeeTransactionDate = builder._serviceFeeTransactionDate;
        _originalAuthorizationResponseData = builder._originalAuthorizationResponseData;
        _ps2000Data = builder._ps2000Data;

        _dccAmount = builder._dccAmount;
        _dccConversionRate = builder._dccConversionRate;
        _dccMarkupPercent = builder._dccMarkupPercent;
        _dccRateProvider = builder._dccRateProvider;

        _overTheCounterAmount = builder._overTheCounterAmount;
        _prescriptionAmount = builder._prescriptionAmount;
        _clinicAmount = builder._clinicAmount;
        _dentalAmount = builder._dentalAmount;
        _visionAmount = builder._visionAmount;
        _transitAmount = builder._transitAmount;
        _deferredAuthIndicator = builder._deferredAuthIndicator;
        _purchaserReference = builder._purchaserReference;
    }

    public ECLPropertyAvailability getShipToCompanyAvailability() {
        return shipToCompanyAvailability;
    }

    public String getShipToCompany() {
        return _shipToCompany;
    }

    public ECLPropertyAvailability getDepartureDateAvailability() {
        return departureDateAvailability;
    }

    public String getDepartureDate() {
        return _departureDate;
    }

    public ECLPropertyAvailability getCompletionDateAvailability() {
        return completionDateAvailability;
    }

    public String getCompletionDate() {
        return _completionDate;
    }

    public ECLPropertyAvailability getShipToAddressLine1Availability() {
        return shipToAddressLine1Availability;
    }

    public String getShipToAddressLine1() {
        return _shipToAddressLine1;
    }

    public ECLPropertyAvailability getShipToAddressLine2Availability() {
        return shipToAddressLine2Availability;
    }

    public String getShipToAddressLine2() {
        return _shipToAddressLine2;
    }

    public ECLPropertyAvailability getShipToAddressLine3Availability() {
        return shipToAddressLine3Availability;
    }

    public String getShipToAddressLine3() {
        return _shipToAddressLine3;
    }

    public ECLPropertyAvailability getShipToFirstNameAvailability() {
        return shipToFirstNameAvailability;
    }

    public String getShipToFirstName() {
        return _shipToFirstName;
    }

    public ECLPropertyAvailability getShipToLastNameAvailability() {
        return shipToLastNameAvailability;
    }

    public String getShipToLastName() {
        return _shipToLastName;
    }

    public ECLPropertyAvailability getShipToCityAvailability() {
        return shipToCityAvailability;
    }

    public String getShipToCity() {
        return _shipToCity;
    }

    public ECLPropertyAvailability getShipToCountryAvailability() {
        return shipToCountryAvailability;
    }

    public String getShipToCountry() {
        return _shipToCountry;
    }

    public ECLPropertyAvailability getShipToStateAvailability() {
        return shipToStateAvailability;
    }

    public String getShipToState() {
        return _shipToState;
    }

    public ECLPropertyAvailability getShipToZipAvailability() {
        return shipToZipAvailability;
    }

    public String getShipToZip() {
        return _shipToZip;
    }

    public ECLPropertyAvailability getCardholderAddressAvailability() {
        return cardholderAddressAvailability;
    }

    public String getCardholderAddress() {
        return _cardholderAddress;
    }

    public ECLPropertyAvailability getCardholderAddressLine2Availability() {
        return cardholderAddressLine2Availability;
    }

    public String getCardholderAddressLine2() {
        return _cardholderAddressLine2;
    }

    public ECLPropertyAvailability getCardholderAddressLine3Availability() {
        return cardholderAddressLine3Availability;
    }

    public String getCardholderAddressLine3() {
        return _cardholderAddressLine3;
    }

    public ECLPropertyAvailability getCardholderCompanyAvailability() {
        return cardholderCompanyAvailability;
    }

    public String getCardholderCompany() {
        return _cardholderCompany;
    }

    public ECLPropertyAvailability getCardholderCityAvailability() {
        return cardholderCityAvailability;
    }

    public String getCardholderCity() {
        return _cardholderCity;
    }

    public ECLPropertyAvailability getCardholderCountryAvailability() {
        return cardholderCountryAvailability;
    }

    public String getCardholderCountry() {
        return _cardholderCountry;
    }

    public ECLPropertyAvailability getCardholderStateAvailability() {
        return cardholderStateAvailability;
    }

    public String getCardholderState() {
        return _cardholderState;
    }

    public ECLPropertyAvailability getCardholderZipAvailability() {
        return cardholderZipAvailability;
    }

    public String getCardholderZip() {
        return _cardholderZip;
    }

    public ECLPropertyAvailability getTransactionDescriptionAvailability() {
        return transactionDescriptionAvailability;
    }

    public String getTransactionDescription() {
        return _transactionDescription;
    }

    public ECLPropertyAvailability getGratuityAvailability() {
        return gratuityAvailability;
    }

    public ECLMoney getGratuity() {
        return _gratuity;
    }

    /**
     * Public, unlike most setters here. Changing gratuity after building touches no other amount.
     * getCurrencyCode() reaches gratuity only when every money field ahead of it is null.
     */
    public void setGratuity(ECLMoney gratuityAmount) {
        this._gratuity = gratuityAmount;
    }

    public ECLPropertyAvailability getTaxAvailability() {
        return taxAvailability;
    }

    public String getTransactionLanguage(){
        return _transactionLanguage;
    }

    @Deprecated
    public ECLMoney getSalesTax() {

        // Reads only the general sales-tax entry. Other tax types are ignored, and null is
        // returned when that type was never set.
        ECLTax saleTax = _taxes.get(ECLTaxType.SALE_GENERAL);
        return  saleTax != null ? saleTax.getMoney() : null;

    }

    public ECLMoney getTotalTax() {
        // Sums the map's current values, so taxes added or replaced through setTax() after
        // building are counted. Because there is one entry per type, a replaced tax counts only
        // once.
        return ECLMoneyUtil.getTaxesTotal(_taxes.values());
    }

    /**
     * Read-only view over the live map: later setTax() calls show up in it, and removal through it
     * is rejected. The JSON carries the map field instead.
     */
    @JsonIgnore
    public Collection<ECLTax> getTaxes() {
        return Collections.unmodifiableMap(_taxes).values();
    }
    /**
     * A null tax type is ignored and nothing is stored. Otherwise the money is wrapped in a new
     * tax entry, replacing any earlier entry of the same type in its original position.
     */
    public void setTax(final ECLTaxType taxType, final ECLMoney tax) {

        if (taxType != null) {
            _taxes.put(taxType, new ECLTax(taxType, tax));
        }
    }

    /**
     * A null type returns null without touching the map, the same result as asking for a type that
     * was never set.
     */
    public ECLTax getTax(final ECLTaxType taxType) {
        if (taxType != null) {
            return _taxes.get(taxType);
        }
        return null;
    }

    public ECLPropertyAvailability getCardShortDescriptionAvailability() {
        return cardShortDescriptionAvailability;
    }

    /**
     * Public, while the other availability setters in this class are package-private.
     */
    public void setCardShortDescriptionAvailability(ECLPropertyAvailability _cardShortDescriptionAvailability) {
        this.cardShortDescriptionAvailability = _cardShortDescriptionAvailability;
    }


    public String getCardShortDescription() {
        return _cardShortDescription;
    }

    public void setCardShortDescription(String _cardShortDescription) {
        this._cardShortDescription = _cardShortDescription;
    }

    public String getAVSResponse()
    {
        return _avsResponse;
    }

    /**
     * Package-private, so only code in this package can change the address-verification response
     * after building. Note that the getter is spelled getAVSResponse().
     */
    @SuppressWarnings("WeakerAccess")
    void setAvsResponse(String resp)
    {
        _avsResponse = resp;
    }


    public ECLPropertyAvailability getLocalizedTenderTypeAvailability() {
        return localizedTenderTypeAvailability;
    }
    void setLocalizedTenderTypeAvailability(ECLPropertyAvailability value) {
        this.localizedTenderTypeAvailability = value;
    }

    public ECLPropertyAvailability getCardFirstSixAvailability() {
        return cardFirstSixAvailability;
    }
    void setCardFirstSixAvailability(ECLPropertyAvailability value) {
        this.cardFirstSixAvailability = value;
    }

    public ECLPropertyAvailability getSettledAvailability() {
        return settledAvailability;
    }
    void setSettledAvailability(ECLPropertyAvailability value) {
        this.settledAvailability = value;
    }

    public ECLPropertyAvailability getAmountRefundedAvailability() {
        return amountRefundedAvailability;
    }
    void setAmountRefundedAvailability(ECLPropertyAvailability value) {
        this.amountRefundedAvailability = value;
    }

    public ECLPropertyAvailability getIdentifierAvailability() {
        return identifierAvailability;
    }
    void setIdentifierAvailability(ECLPropertyAvailability value) {
        this.identifierAvailability = value;
    }

    public ECLCardEntryType getCardEntryType() {
        return _cardEntryType;
    }
    void setCardEntryType(ECLCardEntryType value) {
        this._cardEntryType = value;
    }

    public ECLTransactionType getType() {
        return _type;
    }
    void setType(ECLTransactionType value) {
        this._type = value;
    }

    public String getCardHoldersLastName() {
        return _cardHoldersLastName;
    }
    void setCardHoldersLastName(String value) {
        this._cardHoldersLastName = value;
    }

    public ECLPropertyAvailability getSignatureAvailability() {
        return signatureAvailability;
    }
    void setSignatureAvailability(ECLPropertyAvailability value) {
        this.signatureAvailability = value;
    }

    public ECLPropertyAvailability getInvoiceNumberAvailability() {
        return invoiceNumberAvailability;
    }
    void setInvoiceNumberAvailability(ECLPropertyAvailability value) {
        this.invoiceNumberAvailability = value;
    }

    public ECLPropertyAvailability getLocalizedTypeAvailability() {
        return localizedTypeAvailability;
    }
    void setLocalizedTypeAvailability(ECLPropertyAvailability value) {
        this.localizedTypeAvailability = value;
    }

    public String getLocalizedType() {
        return _localizedType;
    }
    void setLocalizedType(String value) {
        this._localizedType = value;
    }

    public String getLocalizedResult() {
        return _localizedResult;
    }
    void setLocalizedResult(String value) {
        this._localizedResult = value;
    }

    public Bitmap getSignature() {
        return _signature;
    }
    void setSignature(Bitmap value) {
        this._signature = value;
    }

    public String getSignatureString() {
        return _signatureString;
    }

    public ECLPropertyAvailability getAmountAuthorizedAvailability() {
        return amountAuthorizedAvailability;
    }

    public ECLSignatureData.Format getSignatureFormat() {
        return _signatureFormat;
    }
    @SuppressWarnings("WeakerAccess")
    void setSignatureFormat(ECLSignatureData.Format fmt) {
        _signatureFormat = fmt;
    }

    void setAmountAuthorizedAvailability(ECLPropertyAvailability value) {
        this.amountAuthorizedAvailability = value;
    }

    public ECLPropertyAvailability getCardHoldersLastNameAvailability() {
        return cardHoldersLastNameAvailability;
    }
    void setCardHoldersLastNameAvailability(ECLPropertyAvailability value) {
        this.cardHoldersLastNameAvailability = value;
    }

    public ECLPropertyAvailability getCardSchemeAvailability() {
        return cardSchemeAvailability;
    }
    void setCardSchemeAvailability(ECLPropertyAvailability value) {
        this.cardSchemeAvailability = value;
    }

    public String getExpirationDate() {
        return _expirationDate;
    }
    void setExpirationDate(String value) {
        this._expirationDate = value;
    }

    public ECLPropertyAvailability getCardHoldersFirstNameAvailability() {
        return cardHoldersFirstNameAvailability;
    }
    void setCardHoldersFirstNameAvailability(ECLPropertyAvailability value) {
        this.cardHoldersFirstNameAvailability = value;
    }

    public String getInvoiceNumber() {
        return _invoiceNumber;
    }
    void setInvoiceNumber(String value) {
        this._invoiceNumber = value;
    }

    public ECLPropertyAvailability getUtcDateTimeAvailability() {
        return utcDateTimeAvailability;
    }
    void setUtcDateTimeAvailability(ECLPropertyAvailability value) {
        this.utcDateTimeAvailability = value;
    }

    /**
     * Prefers a stored non-empty masked number. Otherwise it joins first six and last four:
     * "123456" and "7890" give "123456 - 7890". If either part is null or empty, and no masked
     * number is stored, the result is null.
     */
    public String getMaskedCardNumber() {
        if (_maskedCardNumber != null && !_maskedCardNumber.isEmpty()) {
            return _maskedCardNumber;
        } else if (_cardFirstSix != null && !_cardFirstSix.isEmpty() && _cardLastFour != null && !_cardLastFour.isEmpty()) {
            return String.format("%s - %s", _cardFirstSix, _cardLastFour);
        }
        return null;
    }
    void setMaskedCardNumber(String value) {
        this._maskedCardNumber = value;
    }

    public String getTerminalID() {
        return _terminalID;
    }
    void setTerminalID(String value) {
        this._terminalID = value;
    }

    public ECLPropertyAvailability getLocalizedSettledAvailability() {
        return localizedSettledAvailability;
    }
    void setLocalizedSettledAvailability(ECLPropertyAvailability value) {
        this.localizedSettledAvailability = value;
    }

    public boolean isSettled() {
        return _settled;
    }
    void setSettled(boolean value) {
        this._settled = value;
    }

    /**
     * Returns whichever value was bound from JSON, preset on the builder, or derived at build. A
     * null here can mean no amount, a rejected subtraction, or a JSON payload without the key.
     */
    public ECLMoney getAmountRefundable() {
        return _amountRefundable;
    }

    public String getIdentifier() {
        return _identifier;
    }
    void setIdentifier(String value) {
        this._identifier = value;
    }

    public ECLPropertyAvailability getAmountRefundableAvailability() {
        return amountRefundableAvailability;
    }
    void setAmountRefundableAvailability(ECLPropertyAvailability value) {
        this.amountRefundableAvailability = value;
    }

    public ECLPropertyAvailability getLocalizedResultAvailability() {
        return localizedResultAvailability;
    }
    void setLocalizedResultAvailability(ECLPropertyAvailability value) {
        this.localizedResultAvailability = value;
    }

    public String getAuthCode() {
        return _authCode;
    }
    void setAuthCode(String value) {
        this._authCode = value;
    }

    public ECLTransactionAuthorizationResult getAuthorizationResult() {
        return _authorizationResult;
    }
    void setAuthorizationResult(final ECLTransactionAuthorizationResult authorizationResult) {
        _authorizationResult = authorizationResult;
    }

    public boolean isRefundable() {
        return _refundable;
    }
    void setRefundable(boolean value) {
        this._refundable = value;
    }

    public String getLocalizedCardEntryType() {
        return _localizedCardEntryType;
    }

    void setLocalizedCardEntryType(String value) {
        this._localizedCardEntryType = value;
    }

    public String getCardHoldersFirstName() {
        return _cardHoldersFirstName;
    }
    void setCardHoldersFirstName(String value) {
        this._cardHoldersFirstName = value;
    }

    /**
     * May already include the service fee added at build time. Callers that need the authorized
     * amount without the fee must subtract getTotalServiceFeeAmount() themselves, when a
     * service-fee transaction id is present.
     */
    public ECLMoney getAmountAuthorized() {
        return _amountAuthorized;
    }
    void setAmountAuthorized(ECLMoney value) {
        this._amountAuthorized = value;
    }

    public ECLPropertyAvailability getMaskedCardNumberAvailability() {
        return maskedCardNumberAvailability;
    }
    void setMaskedCardNumberAvailability(ECLPropertyAvailability value) {
        this.maskedCardNumberAvailability = value;
    }

    public ECLTransactionState getState() {
        return _state;
    }
    void setState(ECLTransactionState value) {
        this._state = value;
    }

    public ECLPropertyAvailability getNoteAvailability() {
        return noteAvailability;
    }
    void setNoteAvailability(ECLPropertyAvailability value) {
        this.noteAvailability = value;
    }

    public String getLocalizedSettled() {
        return _localizedSettled;
    }
    void setLocalizedSettled(String value) {
        this._localizedSettled = value;
    }

    public ECLMoney getAmountRefunded() {
        return _amountRefunded;
    }
    void setAmountRefunded(ECLMoney value) {
        this._amountRefunded = value;
    }

    public ECLPropertyAvailability getCardLastFourAvailability() {
        return cardLastFourAvailability;
    }
    void setCardLastFourAvailability(ECLPropertyAvailability value) {
        this.cardLastFourAvailability = value;
    }

    public ECLPropertyAvailability getAmountAvailability() {
        return amountAvailability;
    }
    void setAmountAvailability(ECLPropertyAvailability value) {
        this.amountAvailability = value;
    }

    public ECLPropertyAvailability getVoidableAvailability() {
        return voidableAvailability;
    }
    void setVoidableAvailability(ECLPropertyAvailability value) {
        this.voidableAvailability = value;
    }

    public boolean isVoidable() {
        return _voidable;
    }
    void setVoidable(boolean value) {
        this._voidable = value;
    }

    public boolean isTipAdjustable() {
        return _tipAdjustable;
    }
    void setTipAdjustable(boolean value) {
        this._tipAdjustable = value;
    }

    public String getMachineReference() {
        return _machineReference;
    }
    void setMachineReference(String value) {
        this._machineReference = value;
    }

    public ECLPropertyAvailability getStateAvailability() {
        return stateAvailability;
    }
    void setStateAvailability(ECLPropertyAvailability value) {
        this.stateAvailability = value;
    }

    public ECLPropertyAvailability getMachineReferenceAvailability() {
        return machineReferenceAvailability;
    }
    void setMachineReferenceAvailability(ECLPropertyAvailability value) {
        this.machineReferenceAvailability = value;
    }

    public String getLocalizedTenderType() {
        return _localizedTenderType;
    }
    void setLocalizedTenderType(String value) {
        this._localizedTenderType = value;
    }

    /**
     * Returns the stored list itself, which may be null. Changes made through it are also visible
     * through the builder that supplied the list and through any copies.
     */
    public List<ECLTransactionSearchResult> getChildTransactions() {
        return _childTransactions;
    }
    /**
     * Public, so child records can be attached after building. The list of child identifiers is
     * not updated to match.
     */
    public void  setChildTransactions(List<ECLTransactionSearchResult> value) { this._childTransactions = value; }

    public ECLCardType getCardType() {
        return _cardType;
    }
    void setCardType(ECLCardType value) {
        this._cardType = value;
    }

    public ECLTenderType getTenderType() {
        return _tenderType;
    }
    void setTenderType(ECLTenderType value) {
        this._tenderType = value;
    }

    public ECLPropertyAvailability getExpirationDateAvailability() {
        return expirationDateAvailability;
    }
    void setExpirationDateAvailability(ECLPropertyAvailability value) {
        this.expirationDateAvailability = value;
    }

    /**
     * Also used by getMaskedCardNumber() as the first half of its fallback when no masked number
     * is stored.
     */
    public String getCardFirstSix() {
        return _cardFirstSix;
    }
    void setCardFirstSix(String value) {
        this._cardFirstSix = value;
    }

    public ECLPropertyAvailability getParentTransactionsAvailability() {
        return parentTransactionsAvailability;
    }
    void setParentTransactionsAvailability(ECLPropertyAvailability value) {
        this.parentTransactionsAvailability = value;
    }

    public String getMerchantTransactionReference() {
        return _merchantTransactionReference;
    }

    @SupportedSince(Version = "6.7.0")
    public String getClientTransactionIdentifier()
    {
        return _clientTransactionIdentifier;
    }

    public String getNote() {
        return _note;
    }
    void setNote(String value) {
        this._note = value;
    }

    public ECLPropertyAvailability getUserIDAvailability() {
        return userIDAvailability;
    }
    void setUserIDAvailability(ECLPropertyAvailability value) {
        this.userIDAvailability = value;
    }

    public ECLPropertyAvailability getLocalizedCardEntryTypeAvailability() {
        return localizedCardEntryTypeAvailability;
    }
    void setLocalizedCardEntryTypeAvailability(ECLPropertyAvailability value) {
        this.localizedCardEntryTypeAvailability = value;
    }

    public ECLPropertyAvailability getRefundableAvailability() {
        return refundableAvailability;
    }
    void setRefundableAvailability(ECLPropertyAvailability value) {
        this.refundableAvailability = value;
    }

    public String getLocalizedState() {
        return _localizedState;
    }
    void setLocalizedState(String value) {
        this._localizedState = value;
    }

    /**
     * Also used by getMaskedCardNumber() as the second half of its fallback.
     */
    public String getCardLastFour() {
        return _cardLastFour;
    }

    public ECLPropertyAvailability getTenderTypeAvailability() {
        return tenderTypeAvailability;
    }
    void setTenderTypeAvailability(ECLPropertyAvailability value) {
        this.tenderTypeAvailability = value;
    }

    public ECLPropertyAvailability getCardEntryTypeAvailability() {
        return cardEntryTypeAvailability;
    }

    public Date getUtcDateTime() {
        return _utcDateTime;
    }

    public ECLPropertyAvailability getChildTransactionsAvailability() {
        return childTransactionsAvailability;
    }
    void setChildTransactionsAvailability(ECLPropertyAvailability value) {
        this.childTransactionsAvailability = value;
    }
    public ECLCardTenderScheme getCardScheme() {
        return _cardScheme;
    }

    public ECLPropertyAvailability getLocalizedStateAvailability() {
        return localizedStateAvailability;
    }
    void setLocalizedStateAvailability(ECLPropertyAvailability value) {
        this.localizedStateAvailability = value;
    }

    public ECLPropertyAvailability getLocalizedCardSchemeAvailability() {
        return localizedCardSchemeAvailability;
    }

    public String getUserID() {
        return _userID;
    }

    public ECLPropertyAvailability getTerminalIDAvailability() {
        return terminalIDAvailability;
    }

    public ECLPropertyAvailability getTypeAvailability() {
        return typeAvailability;
    }

    public String getLocalizedCardScheme() {
        return _localizedCardScheme;
    }

    public ECLPropertyAvailability getResultAvailability() {
        return resultAvailability;
    }

    public ECLPropertyAvailability getAuthCodeAvailability() {
        return authCodeAvailability;
    }

    public ECLTransactionSearchResult getParentTransaction() {
        return _parentTransaction;
    }

    /**
     * Public, so a parent can be linked after both records are built. Only the reference is
     * stored.
     */
    public void setParentTransaction(ECLTransactionSearchResult value) {
        this._parentTransaction = value;
    }

    public ECLMoney getAmount() {
        return _amount;
    }

    void setAmount(ECLMoney value) {
        this._amount = value;
    }

    public ECLPropertyAvailability getBalanceDueAvailability() {
        return balanceDueAvailability;
    }
    public ECLMoney getBalanceDue() {
        return _balanceDue;
    }
    /**
     * Public. The new balance also becomes the source for getCurrencyCode() when the authorized,
     * base, refundable, refunded and requested amounts are all null.
     */
    public void setBalanceDue(ECLMoney balanceDue) {
        _balanceDue = balanceDue;
    }

    public ECLPropertyAvailability getAmountRequestedAvailability() {
        return amountRequestedAvailability;
    }
    public ECLMoney getAmountRequested() {
        return _amountRequested;
    }

    public ECLPropertyAvailability getIccApplicationIdAvailability() {
        return iccApplicationIdAvailability;
    }
    public String getIccApplicationId() {
        return _iccApplicationId;
    }

    @SupportedSince(Version = "5.1.0")
    public String getIccIad() {
        return _iccIad;
    }

    public ECLPropertyAvailability getIccTerminalVerificationResultAvailability() {
        return iccTerminalVerificationResultAvailability;
    }
    public String getIccTerminalVerificationResult() {
        return _iccTerminalVerificationResult;
    }

    public ECLPropertyAvailability getIccTransactionStatusInfoAvailability() {
        return iccTransactionStatusInfoAvailability;
    }
    public String getIccTransactionStatusInfo() {
        return _iccTransactionStatusInfo;
    }

    public ECLPropertyAvailability getIccAppNameAvailability() {
        return iccAppNameAvailability;
    }
    public String getIccAppName() {
        return _iccAppName;
    }

    public ECLPropertyAvailability getIccCardholderVerificationMethodResultAvailability() {
        return iccCardholderVerificationMethodResultAvailability;
    }
    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        return _iccCardholderVerificationMethodResult;
    }

    public String getAttribute(final String attributeName) {
        return null;
    }

    public ECLMoney getTotalSurchargeAmount() {
        return _totalSurchargeAmount;
    }

    public ECLMoney getRefundedSurchargeAmount() {
        return _refundedSurchargeAmount;
    }
    public ECLMoney getSurchargeAmountToRefund() {
        return _surchargeAmountToRefund;
    }

    public ECLSignatureOption getSignatureOption() { return _signatureOption; }

    public String getOctRefNumber() { return _octRefNumber; }

    public String getTransactionLaneNumber() { return _transactionLaneNumber; }
    /**
     * Reports the fee total as stored. It is not taken back out of getAmountAuthorized(), which
     * may already include it.
     */
    public ECLMoney getTotalServiceFeeAmount()
    {
        return _totalServiceFeeAmount;
    }
    public ECLMoney getRefundedServiceFeeAmount()
    {
        return _refundedServiceFeeAmount;
    }
    public String getServiceFeeTransactionId()
    {
        return _serviceFeeTransactionId;
    }

    public String getServiceFeeTransactionApprovalCode()
    {
        return _serviceFeeTransactionApprovalCode;
    }

    public Date getServiceFeeTransactionDate()
    {
        return _serviceFeeTransactionDate;
    }
    public String getOriginalAuthorizationResponseData() { return _originalAuthorizationResponseData; }

    public String getPs2000Data()
    {
        return _ps2000Data;
    }

    public ECLPropertyAvailability getDccAmountAvailability() { return dccAmountAvailability; }
    public ECLDccAmount getDccAmount() { return _dccAmount; }
    public ECLPropertyAvailability getDccConversionRateAvailability() { return dccConversionRateAvailability; }
    public BigDecimal getDccConversionRate() { return _dccConversionRate; }

    public ECLPropertyAvailability getDccMarkupPercentAvailability() { return dccMarkupPercentAvailability; }
    public BigDecimal getDccMarkupPercent() { return _dccMarkupPercent; }
    public ECLPropertyAvailability getDccRateProviderAvailability()
    {
        return dccRateProviderAvailability;
    }

    public ECLPropertyAvailability getDeferredAuthIndicatorAvailability() { return deferredAuthIndicatorAvailability; }

    public ECLTriState getDeferredAuthIndicator() {
        return _deferredAuthIndicator;
    }

    public String getDccRateProvider() { return _dccRateProvider; }

    
    public ECLMoney getOverTheCounterAmount() {
        return _overTheCounterAmount;
    }

    
    public ECLMoney getPrescriptionAmount() {
        return _prescriptionAmount;
    }

    
    public ECLMoney getClinicAmount() {
        return _clinicAmount;
    }

    
    public ECLMoney getDentalAmount() {
        return _dentalAmount;
    }

    
    public ECLMoney getVisionAmount() {
        return _visionAmount;
    }

    
    public ECLMoney getTransitAmount() {
        return _transitAmount;
    }

    /**
     * Returns the stored list, which may be null. It is independent of getChildTransactions().
     */
    public List<String> getChildTransactionIds() { return _childTransactionIds; }

    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add )
    public String getBatchId(){
        return _batchId;
    }
    
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add )
    public String getManualBatchId(){
        return _manualBatchId;
    }
    
    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add )
    public String getProcessorBatchReference(){
        return _processorBatchReference;
    }

    @CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Add )
    public String getPurchaserReference(){
        return _purchaserReference;
    }

    /**
     * Returns the currency of the first non-null money field, in order: authorized amount, base
     * amount, refundable, refunded, requested, balance due, gratuity, surcharges, then service
     * fees. For example, a result with only balanceDue and gratuity set reports balanceDue's code,
     * because balanceDue is checked first.
     */
    public ECLCurrencyCode getCurrencyCode()
    {
        // UNSET is returned when every money field checked below is null. Tax entries and the
        // conversion amount are never consulted.
        ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;
        if (_amountAuthorized != null) {
            currencyCode = _amountAuthorized.getCurrencyCode();
        }
        else if (_amount != null)
        {
            currencyCode = _amount.getCurrencyCode();
        }
        else if (_amountRefundable != null)
        {
            currencyCode = _amountRefundable.getCurrencyCode();
        }
        else if (_amountRefunded != null)
        {
            currencyCode = _amountRefunded.getCurrencyCode();
        }
        else if (_amountRequested != null)
        {
            currencyCode = _amountRequested.getCurrencyCode();
        }
        else if (_balanceDue != null)
        {
            currencyCode = _balanceDue.getCurrencyCode();
        }
        else if (_amountRequested != null)
        {
            currencyCode = _amountRequested.getCurrencyCode();
        }
        else if (_gratuity != null)
        {
            currencyCode = _gratuity.getCurrencyCode();
        }
        else if (_totalSurchargeAmount != null)
        {
            currencyCode = _totalSurchargeAmount.getCurrencyCode();
        }
        else if (_refundedSurchargeAmount != null)
        {
            currencyCode = _refundedSurchargeAmount.getCurrencyCode();
        }
        else if (_surchargeAmountToRefund != null)
        {
            currencyCode = _surchargeAmountToRefund.getCurrencyCode();
        }
        else if (_totalServiceFeeAmount != null)
        {
            currencyCode = _totalServiceFeeAmount.getCurrencyCode();
        }
        else if (_refundedServiceFeeAmount != null)
        {
            currencyCode = _refundedServiceFeeAmount.getCurrencyCode();
        }

        return currencyCode;
    }

    /**
     * Clears the five service-fee fields in place. The authorized amount keeps any fee that
     * build() already added to it. A result rebuilt through Builder(copy) does not add the fee
     * again, because seeding marks the amounts as derived.
     */
    public void resetServiceFeeTransaction() {
        _totalServiceFeeAmount = null;
        _serviceFeeTransactionId = null;
        _serviceFeeTransactionApprovalCode = null;
        _serviceFeeTransactionDate = null;
        _refundedServiceFeeAmount = null;
    }
}
