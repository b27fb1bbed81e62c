package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The configuration of a CSDK instance. It can be used to override the
 * default gateway settings.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.5.0")
public class ECLTerminalConfiguration {

    /**
     * Code defaults start at UNSET rather than null, but the setters and the four-argument
     * constructor store whatever they receive, null included.
     */
    @JsonProperty("countryCode")
    private ECLCountryCode countryCode = ECLCountryCode.UNSET;

    @JsonProperty("currencyCode")
    private ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;

    /**
     * The JSON name differs from the field name: remoteLanguage is written as
     * terminalLanguageInformation. Renaming the field keeps the JSON key; changing the annotation
     * changes the key that is read and written.
     */
    @JsonProperty("terminalLanguageInformation")
    private ECLLanguageInformation remoteLanguage = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

    @JsonProperty("overriddenLanguageInformation")
    private ECLLanguageInformation overriddenLanguage = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);


    /**
     * Both debit preference sets start null; getDebitNetworkChoice treats a null set as giving no
     * choice for any brand.
     */
    @JsonProperty("terminalDebitNetworkPreferences")
    private ECLDebitNetworkPreferences remoteDebitNetworkPreferences;

    @JsonProperty("overriddenDebitNetworkPreferences")
    private ECLDebitNetworkPreferences overriddenDebitNetworkPreferences;

    @JsonProperty("pinlessDebitPreference")
    private ECLPinlessDebitPreference pinlessDebitPreference;

    @JsonProperty("surchargePreference")
    private ECLSurchargePreference surchargePreference;
    @JsonProperty("serviceFeePreference")
    private ECLServiceFeePreference serviceFeePreference;


    /**
     * The terminal option defaults to DISABLED while the override starts null; getSignatureOption
     * checks each one through ECLSignatureOption.isUnset before using it.
     */
    @JsonProperty("terminalSignatureOption")
    private ECLSignatureOption terminalSignatureOption = ECLSignatureOption.DISABLED;

    @JsonProperty("overriddenSignatureOption")
    private ECLSignatureOption overriddenSignatureOption;

    @JsonProperty("terminalDeviceConfiguration")
    private ECLTerminalDeviceConfiguration terminalDeviceConfiguration = new ECLTerminalDeviceConfiguration(null, null);

    @JsonProperty("terminalCardholderInputMode")
    private ECLTerminalCardholderInputMode terminalCardholderInputMode = ECLTerminalCardholderInputMode.UNSET;



    /**
     * The JSON names carry an "is" prefix that the field names lack, so the annotation, not the
     * field name, fixes the key.
     */
    @JsonProperty("isIvuEnabled")
    private boolean ivuEnabled;

    /**
     * The OCT settings are tri-state and start UNKNOWN, which keeps "not yet decided" separate
     * from enabled or disabled.
     */
    @JsonProperty("isOctDisbursementEnabled")
    private ECLTriState octDisbursementEnabled = ECLTriState.UNKNOWN;

    @JsonProperty("isOctFundingEnabled")
    private ECLTriState octFundingEnabled = ECLTriState.UNKNOWN;

    @JsonProperty("isLevel3Support")
    private boolean level3Support;

    @JsonProperty("isDccEnabled")
    private boolean dccEnabled;

    /**
     * Both hashes stay null until set and are stored exactly as given; nothing here computes or
     * checks them.
     */
    @JsonProperty("allCredentialsHash")
    private String allCredentialsHash ;

    @JsonProperty("accountCredentialsHash")
    private String accountCredentialsHash ;

    /**
     * Postal code is required by default in both manual-key cases, and a configuration read from
     * JSON that lacks these keys keeps true.
     */
    @JsonProperty("isRequirePostalCodeForManualKeyCardPresentTransaction")
    private boolean requirePostalCodeForManualKeyCardPresentTransaction = true;
    @JsonProperty("isRequirePostalCodeForManualKeyCardNotPresentTransaction")
    private boolean requirePostalCodeForManualKeyCardNotPresentTransaction = true;

    /**
     * Leaves every field at its declared default; Jackson uses this constructor before it fills
     * the annotated fields.
     */
    public ECLTerminalConfiguration() {
    }

    /**
     * Sets only the gateway-provided values; the overrides keep their defaults. Arguments are
     * stored as given, so a null country code replaces the UNSET default and a null language is
     * skipped later by getLanguage.
     */
    public ECLTerminalConfiguration( ECLLanguageInformation defaultLanguageInformation, ECLCountryCode countryCode, ECLCurrencyCode currencyCode, ECLDebitNetworkPreferences debitNetworkPreferences) {

        this.remoteLanguage = defaultLanguageInformation ;
        this.countryCode = countryCode ;
        this.currencyCode = currencyCode ;
        this.remoteDebitNetworkPreferences = debitNetworkPreferences ;
        this.ivuEnabled = false ;
        this.terminalDeviceConfiguration = new ECLTerminalDeviceConfiguration(null, null) ;
        this.terminalCardholderInputMode = ECLTerminalCardholderInputMode.UNSET ;

	}

    /**
     * Sets the country code on the instance.
     *
     * @param countryCode The country code.
     */
    public void setCountryCode(ECLCountryCode countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Retrieves the current country code.
     *
     * @return The country code.
     */
    public ECLCountryCode getCountryCode() {
        return this.countryCode;
    }

    /**
     * The currency code to use for financial transactions.
     *
     * @param currencyCode The currency code.
     */
    public void setCurrencyCode(ECLCurrencyCode currencyCode) {
        this.currencyCode = currencyCode;
    }

    public ECLCurrencyCode getCurrencyCode() {
        return this.currencyCode;
    }

    public ECLSurchargePreference getSurchargePreference() {
        return surchargePreference;
    }

    public void setSurchargePreference(ECLSurchargePreference surchargePreference) {
        this.surchargePreference = surchargePreference;
    }

    public ECLServiceFeePreference getServiceFeePreference() {
        return this.serviceFeePreference;
    }

    public void setServiceFeePreference(ECLServiceFeePreference serviceFeePreference) {
        this.serviceFeePreference = serviceFeePreference;
    }

    public void setIvuEnabled(boolean enabled) {
        this.ivuEnabled = enabled;
    }

    public boolean isIvuEnabled() {
        return ivuEnabled ;
    }

    /**
     * Sets device configuration information.
     * @param terminalDeviceConfiguration The configuration
     */
    public void setTerminalDeviceConfiguration( ECLTerminalDeviceConfiguration terminalDeviceConfiguration) {
        // Stored as given; a null here replaces the default configuration built from two nulls,
        // and getTerminalDeviceConfiguration then returns null.
        this.terminalDeviceConfiguration = terminalDeviceConfiguration ;
    }

    /**
     * Gets the device configuration
     * @return The device configuration
     */
    public ECLTerminalDeviceConfiguration getTerminalDeviceConfiguration() {
        return this.terminalDeviceConfiguration ;
    }


    /**
     * Sets the cardholder input mode of the terminal.
     * @param terminalCardholderInputMode The cardholder input mode.
     */
    public void setTerminalCardholderInputMode( ECLTerminalCardholderInputMode terminalCardholderInputMode) {
        this.terminalCardholderInputMode = terminalCardholderInputMode ;
    }
    /**
     * Gets the cardholder input mode of the terminal
     * @return The cardholder input mode.
     */
    public ECLTerminalCardholderInputMode  getTerminalCardholderInputMode() {
        return this.terminalCardholderInputMode ;
    }

    /**
     * Overrides the default language returned by the gateway.
     *
     * @param language The new language to use. If null, then the current
     *                 override is removed.
     */
    @JsonIgnore
    public void overrideDefaultLanguage(ECLLanguageInformation language) {
        // Null stores an UNSET marker instead of null, so getLanguage falls through to the gateway
        // language.
        if( language == null ) {
            this.overriddenLanguage = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        } else {
            this.overriddenLanguage = language;
        }
    }

    /**
     * Gets the language in use. If no override is set, then the
     * gateway language is returned. If that's not set, then
     * "unset" is returned.
     *
     * @return The language in use.
     */
    @JsonIgnore
    public ECLLanguageInformation getLanguage() {
        // Computed, so JsonIgnore keeps it out of JSON. Precedence is override, then gateway, then
        // UNSET, and both UNSET and UNKNOWN count as no language. Example: an override of UNKNOWN
        // with a real gateway code returns the gateway value.
        if( this.overriddenLanguage != null && this.overriddenLanguage.getLanguageCode() != ECLLanguageCode.UNSET && this.overriddenLanguage.getLanguageCode() != ECLLanguageCode.UNKNOWN ) {
            return this.overriddenLanguage;
        }
        if( this.remoteLanguage != null && this.remoteLanguage.getLanguageCode() != ECLLanguageCode.UNSET && this.remoteLanguage.getLanguageCode() != ECLLanguageCode.UNKNOWN ) {
            return this.remoteLanguage;
        }
        // A new instance on each call, so changes to the result do not reach either stored
        // language.
        return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
    }

    /**
     * The language returned by the gateway during initialization.
     *
     * @return The gateway-provided language.
     */
    @JsonIgnore
    public ECLLanguageInformation getRemoteLanguage() {
        return remoteLanguage;
    }

    /**
     * The current override for language. It is set via a call to
     * {@link #overrideDefaultLanguage(ECLLanguageInformation)}.
     *
     * @return The current language override.
     */
    @JsonIgnore
    public ECLLanguageInformation getOverriddenLanguageInformation() {
        return overriddenLanguage;
    }

    /**
     * Overrides the default debit network preferences returned by the gateway,
     *
     * @param debitNetworkPreferences The new debit network preferences to use. Can be null
     *                                which removes any existing preferences.
     */
    public void overrideDebitNetworkPreferences( ECLDebitNetworkPreferences debitNetworkPreferences) {
        // Null is stored as it is, unlike in overrideDefaultLanguage; getDebitNetworkChoice then
        // uses the gateway preferences alone.
        this.overriddenDebitNetworkPreferences = debitNetworkPreferences ;
    }

    /**
     * The debit network preferences returned by the gateway.
     */
    @JsonIgnore
    public ECLDebitNetworkPreferences getRemoteDebitNetworkPreferences() {
        return remoteDebitNetworkPreferences;
    }

    /**
     * The debit network preferences via {@link #overrideDebitNetworkPreferences}.
     */
    public ECLDebitNetworkPreferences getOverriddenDebitNetworkPreferences() {
        return this.overriddenDebitNetworkPreferences ;
    }

    /**
     * The debit network preferences in use, per card brand, with overridden
     * choices taking precedence over the gateway ones.
     */
    @JsonIgnore
    public ECLDebitNetworkPreferences getDebitNetworkPreferences() {
        // Builds a new set on each call. Only these five brands are resolved, and any other brand
        // keeps whatever a new ECLDebitNetworkPreferences holds, so a brand added elsewhere needs
        // its own line here.
        ECLDebitNetworkPreferences retPreferences = new ECLDebitNetworkPreferences() ;

        ECLDebitNetworkChoice visaChoice = this.getDebitNetworkChoice( ECLCardBrand.VISA) ;
        retPreferences.setPreference( ECLCardBrand.VISA, visaChoice);

        ECLDebitNetworkChoice masterCardChoice = this.getDebitNetworkChoice( ECLCardBrand.MASTERCARD) ;
        retPreferences.setPreference( ECLCardBrand.MASTERCARD, masterCardChoice);

        ECLDebitNetworkChoice discoverChoice = this.getDebitNetworkChoice( ECLCardBrand.DISCOVER) ;
        retPreferences.setPreference( ECLCardBrand.DISCOVER, discoverChoice);

        ECLDebitNetworkChoice amexChoice = this.getDebitNetworkChoice( ECLCardBrand.AMERICAN_EXPRESS) ;
        retPreferences.setPreference( ECLCardBrand.AMERICAN_EXPRESS, amexChoice);

        ECLDebitNetworkChoice cupChoice = this.getDebitNetworkChoice( ECLCardBrand.CUP) ;
        retPreferences.setPreference( ECLCardBrand.CUP, cupChoice);

        return retPreferences;
    }

    /**
     * For each brand, an override choice other than UNSET wins; otherwise the gateway choice is
     * used, and UNSET comes back when neither set gives one. Example: override VISA UNSET with
     * gateway VISA set returns the gateway's choice.
     */
    private ECLDebitNetworkChoice getDebitNetworkChoice( ECLCardBrand brand) {

        ECLDebitNetworkChoice choice = ECLDebitNetworkChoice.UNSET ;

        if( this.overriddenDebitNetworkPreferences != null ) {
            choice = this.overriddenDebitNetworkPreferences.getPreference( brand) ;
            if( choice == ECLDebitNetworkChoice.UNSET && this.remoteDebitNetworkPreferences != null ) {
                choice = this.remoteDebitNetworkPreferences.getPreference( brand);
            }
        } else if( this.remoteDebitNetworkPreferences != null ) {
            choice = this.remoteDebitNetworkPreferences.getPreference( brand);
        }
        return choice ;
    }

    /**
     * The pinless debit preference.
     */
    public ECLPinlessDebitPreference getPinlessDebitPreference() {
        return pinlessDebitPreference;
    }

    /**
     * The pinless debit preference
     *
     * @param pinlessDebitPreference The pinless debit preference.
     */
    public void setPinlessDebitPreference(ECLPinlessDebitPreference pinlessDebitPreference) {
        this.pinlessDebitPreference = pinlessDebitPreference;
    }

    /**
     * The signature option in use. If no override is set, then the
     * terminal signature option is returned. If that's not set, then
     * disabled is returned.
     * @return The signature option in use.
     */
    @JsonIgnore
    public ECLSignatureOption getSignatureOption() {
        // Override first, then the terminal option, then DISABLED as the last resort; JsonIgnore
        // keeps this computed value out of JSON.
        if(!ECLSignatureOption.isUnset(this.overriddenSignatureOption)) {
            return this.overriddenSignatureOption;
        }

        if(!ECLSignatureOption.isUnset(this.terminalSignatureOption)) {
            return this.terminalSignatureOption;
        }

        return ECLSignatureOption.DISABLED;
    }

    /**
     * The terminal signature option configured at the gateway
     */
    public ECLSignatureOption getTerminalSignatureOption() {
        return terminalSignatureOption;
    }

    /**
     * The signature option returned by the gateway on a refresh.
     * @param terminalSignatureOption The terminal signature option.
     */
    public void setTerminalSignatureOption(ECLSignatureOption terminalSignatureOption) {
        this.terminalSignatureOption = terminalSignatureOption;
    }


    /**
     * The overridden signature option by the app integrator.
     * @return the signature option
     */
    public ECLSignatureOption getOverriddenSignatureOption() {
        return overriddenSignatureOption;
    }

    /**
     * Indicates whether or not DCC is enabled.
     *
     * @return dccIsEnabled true if dcc is enabled
     */
    public boolean isDccEnabled() {
        return dccEnabled;
    }

    /**
     * The signature option to apply to the CSDK, overriding whatever the terminal says.
     * @param overriddenSignatureOption The signature option.
     */
    public void overrideSignatureOption(ECLSignatureOption overriddenSignatureOption) {
        // Stored as given; an unset option makes getSignatureOption fall back to the terminal
        // option.
        this.overriddenSignatureOption = overriddenSignatureOption;
    }

    /**
     * Forces the CSDK to enable level 3 fields on card tenders.
     */
    @JsonIgnore
    public void enableLevel3Support() {
        // Apart from deserialization, nothing in this class sets the flag back to false.
        level3Support = true;
    }

    @JsonIgnore
    public boolean isLevel3Support() {
        return level3Support;
    }

    /**
     * Indicates what level of OCT Disbursement choice has been set.
     *
     * @return The sets level of OCT Disbursement choice.
     */
    public ECLTriState isOctDisbursementEnabled() {
        // Returns a tri-state despite the "is" prefix; it stays UNKNOWN until a setter or JSON
        // gives it a value.
        return this.octDisbursementEnabled;
    }

    /**
     * Enables or disables the OCT-Disbursement process.
     */
    public void setIsOctDisbursementEnabled( ECLTriState enabledChoice) {
        this.octDisbursementEnabled = enabledChoice;
    }

    /**
     * Indicates what level of OCT Fund choice has been set.
     *
     * @return The level of set OCT Fund choice.
     */
    public ECLTriState isOctFundingEnabled() {
        return this.octFundingEnabled;
    }

    /**
     * Enables or disables the OCT-Fund process.
     */
    public void setIsOctFundingEnabled( ECLTriState enabledChoice) {
        this.octFundingEnabled = enabledChoice;
    }

	/**
     * Enables or disables DCC.
     *
     * @param isDccEnabled
     *            True enables DCC.
     */
	public void setDccEnabled(boolean isDccEnabled) {
	    // A plain flag that is false by default; no other field in this class depends on it.
	    this.dccEnabled = isDccEnabled;
	}

    /**
     * Indicates whether or not the postal code field is required for a manually
     * entered card present transaction.
     * @param requirePostalCodeForManualKeyCardPresentTransaction {@link boolean}
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
	public void setRequirePostalCodeForManualKeyCardPresentTransaction(boolean requirePostalCodeForManualKeyCardPresentTransaction) {
        this.requirePostalCodeForManualKeyCardPresentTransaction = requirePostalCodeForManualKeyCardPresentTransaction;
    }

    /**
     * Indicates whether or not the postal code field is required for a manually
     * entered card present transaction.
     * @return True if postal code is required.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public boolean isRequirePostalCodeForManualKeyCardPresentTransaction() {
        return requirePostalCodeForManualKeyCardPresentTransaction;
    }

    /**
     * Indicates whether or not the postal code field is required for a manually
     * entered card not present transaction.
     * @param requirePostalCodeForManualKeyCardNotPresentTransaction {@link boolean}
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public void setRequirePostalCodeForManualKeyCardNotPresentTransaction(boolean requirePostalCodeForManualKeyCardNotPresentTransaction) {
        this.requirePostalCodeForManualKeyCardNotPresentTransaction = requirePostalCodeForManualKeyCardNotPresentTransaction;
    }

    /**
     * Indicates whether or not the postal code field is required for a manually
     * entered card not present transaction.
     * @return True if postal code is required.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public boolean isRequirePostalCodeForManualKeyCardNotPresentTransaction() {
        return requirePostalCodeForManualKeyCardNotPresentTransaction;
    }

    /**
     * The hashed account credentials.
     * @return The hashed account credentials.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getAccountCredentialsHash() {
        return this.accountCredentialsHash;
    }

    /**
     * For internal use only.
     * @param hashedCredentials {@link String}
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setAccountCredentialsHash( String hashedCredentials) {
        // No hashing happens here; the string is stored and returned unchanged.
        this.accountCredentialsHash = hashedCredentials;
    }

    /**
     * The hash of all credentials.
     *
     * @return The hashed credentials.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getAllCredentialsHash() {
        return this.allCredentialsHash;
    }

    /**
     * For internal use only.
     * @param hashedCredentials {@link String}
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setAllCredentialsHash(String hashedCredentials) {
        this.allCredentialsHash = hashedCredentials;
    }
}
