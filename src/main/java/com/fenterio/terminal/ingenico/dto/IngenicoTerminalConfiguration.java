/*
 * Holds a terminal's language, country and currency settings, a debit network choice for each of
 * five card brands, EMV key date, firmware version, capabilities baseline, cardholder input mode,
 * reader reboot time, clock offset, PIN encryption method and surcharge, service-fee and
 * pinless-debit preferences. Most values start as UNSET or null and are filled by the
 * field-by-field constructor or by setters. The copy constructor clones another instance, giving
 * it its own supported-language list while object fields still point at the same objects.
 * Surcharge and service-fee preferences are final, so only a constructor can choose them.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.terminal.ingenico.PinEncryptionMethod;

import java.util.ArrayList;
import java.util.List;

public class IngenicoTerminalConfiguration {

	/**
	 * Starts at 1 while the list starts empty; count and list change together only through
	 * setSupportedLanguages, and nothing here keeps the count equal to the list size.
	 */
	private int supportedLanguagesCount = 1;
	private ECLLanguageCode defaultLanguageCode = ECLLanguageCode.UNSET;
	private ECLLanguageCode currentLanguageCode = ECLLanguageCode.UNSET;
	private ECLCountryCode countryCode = ECLCountryCode.UNSET;
	private ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;
	private List<ECLLanguageCode> supportedLanguages = new ArrayList<>();

	/**
	 * Five separate per-brand fields, read and written by brand through getDebitNetworkPreference
	 * and setDebitNetworkPreference; any other brand has no field here.
	 */
	private ECLDebitNetworkChoice visaDebitNetworkPreference = ECLDebitNetworkChoice.UNSET;
	private ECLDebitNetworkChoice mastercardDebitNetworkPreference = ECLDebitNetworkChoice.UNSET;
	private ECLDebitNetworkChoice discoverDebitNetworkPreference = ECLDebitNetworkChoice.UNSET;
	private ECLDebitNetworkChoice amexDebitNetworkPreference = ECLDebitNetworkChoice.UNSET;
	private ECLDebitNetworkChoice cupDebitNetworkPreference = ECLDebitNetworkChoice.UNSET;

	private String emvKeyDate;
	private String ingenicoFirmwareVersion;
	private IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline = null;
	private ECLTerminalCardholderInputMode terminalCardholderInputMode = ECLTerminalCardholderInputMode.UNSET;

	private String cardReaderDailyRebootTime;
	/**
	 * Defaults to 0 until setTimeDiffMillis or the copy constructor sets it.
	 */
	private long timeDiffMillis;
	private PinEncryptionMethod pinEncryptionMethod;
	/**
	 * Final, so both preferences are fixed at construction and have no setters.
	 */
	private final ECLSurchargePreference surchargePreference;
	private final ECLServiceFeePreference serviceFeePreference;
	private ECLPinlessDebitPreference pinlessDebitPreference;

	public IngenicoTerminalConfiguration() {
		// Final fields must be assigned in every constructor; this one leaves both preferences
		// null.
		this.surchargePreference = null;
		this.serviceFeePreference = null;
	}

	/**
	 * A null source yields an instance with all defaults and null surcharge and service-fee
	 * preferences.
	 */
	public IngenicoTerminalConfiguration(IngenicoTerminalConfiguration configuration) {
		if (configuration != null) {
			this.defaultLanguageCode = configuration.getDefaultLanguageCode();
			this.currentLanguageCode = configuration.getCurrentLanguageCode();
			this.countryCode = configuration.getCountryCode();
			this.currencyCode = configuration.getCurrencyCode();
			this.supportedLanguagesCount = configuration.getSupportedLanguagesCount();
			// Copies the list, so later changes to either instance's list do not reach the other;
			// the source's list must not be null, because the ArrayList copy constructor throws on
			// null.
			this.supportedLanguages = new ArrayList<>(configuration.getSupportedLanguages());
			// The five brand fields are read directly rather than through
			// getDebitNetworkPreference, so no brand mapping is involved in the copy.
			visaDebitNetworkPreference = configuration.visaDebitNetworkPreference;
			mastercardDebitNetworkPreference = configuration.mastercardDebitNetworkPreference;
			discoverDebitNetworkPreference = configuration.discoverDebitNetworkPreference;
			amexDebitNetworkPreference = configuration.amexDebitNetworkPreference;
			cupDebitNetworkPreference = configuration.cupDebitNetworkPreference;
			this.emvKeyDate = configuration.emvKeyDate;
			this.cardReaderDailyRebootTime = configuration.cardReaderDailyRebootTime;
			this.timeDiffMillis = configuration.timeDiffMillis;
			this.pinEncryptionMethod = configuration.pinEncryptionMethod;
			// Only the reference is copied, so both instances share one capabilities object.
			this.terminalCapabilitiesBaseline = configuration.getTerminalCapabilitiesBaseline();
			this.terminalCardholderInputMode = configuration.getTerminalCardholderInputMode();
			this.pinlessDebitPreference = configuration.pinlessDebitPreference;
			this.ingenicoFirmwareVersion = configuration.ingenicoFirmwareVersion;
		}
		// Assigned outside the null check because a final field must be set exactly once on every
		// path, including a null source.
		this.surchargePreference = configuration == null ? null : configuration.surchargePreference;
		this.serviceFeePreference = configuration == null ? null : configuration.serviceFeePreference;
	}

	public IngenicoTerminalConfiguration(ECLLanguageCode defaultLanguageCode, ECLLanguageCode currentLanguageCode,
			ECLCountryCode countryCode, ECLCurrencyCode currencyCode, ECLDebitNetworkPreferences debitNetworkPreferences) {
		// Passes null for the four extra settings, so surcharge, service-fee and pinless-debit
		// preferences end up null and the input mode stays UNSET.
		this(defaultLanguageCode, currentLanguageCode, countryCode, currencyCode, debitNetworkPreferences, null, null,
				null, null);
	}

	public IngenicoTerminalConfiguration(ECLLanguageCode defaultLanguageCode, ECLLanguageCode currentLanguageCode,
			ECLCountryCode countryCode, ECLCurrencyCode currencyCode,
			ECLDebitNetworkPreferences debitNetworkPreferences, ECLSurchargePreference surchargePreference,
			ECLServiceFeePreference serviceFeePreference, ECLTerminalCardholderInputMode terminalCardholderInputMode,
			ECLPinlessDebitPreference pinlessDebitPreference) {
		// Each null argument keeps its UNSET default; for example, passing a null countryCode
		// leaves ECLCountryCode.UNSET.
		if (defaultLanguageCode != null) {
			this.defaultLanguageCode = defaultLanguageCode;
		}
		if (currentLanguageCode != null) {
			this.currentLanguageCode = currentLanguageCode;
		}
		if (countryCode != null) {
			this.countryCode = countryCode;
		}
		if (currencyCode != null) {
			this.currencyCode = currencyCode;
		}
		// With null preferences all five brands stay UNSET; otherwise each brand takes whatever
		// getPreference returns for it.
		if (debitNetworkPreferences != null) {
			visaDebitNetworkPreference = debitNetworkPreferences.getPreference(ECLCardBrand.VISA);
			mastercardDebitNetworkPreference = debitNetworkPreferences.getPreference(ECLCardBrand.MASTERCARD);
			discoverDebitNetworkPreference = debitNetworkPreferences.getPreference(ECLCardBrand.DISCOVER);
			amexDebitNetworkPreference = debitNetworkPreferences.getPreference(ECLCardBrand.AMERICAN_EXPRESS);
			cupDebitNetworkPreference = debitNetworkPreferences.getPreference(ECLCardBrand.CUP);
		}
		// Unlike the fields above, these are stored as given, so a null argument stays null.
		this.surchargePreference = surchargePreference;
		this.serviceFeePreference = serviceFeePreference;
		if (terminalCardholderInputMode != null) {
			this.terminalCardholderInputMode = terminalCardholderInputMode;
		}
		this.pinlessDebitPreference = pinlessDebitPreference;
	}

	/**
	 * Returns the default language code
	 * 
	 * @return the default language code
	 */
	public ECLLanguageCode getDefaultLanguageCode() {
		return defaultLanguageCode;
	}

	/**
	 * Returns the current language code
	 * 
	 * @return the current language code
	 */
	public ECLLanguageCode getCurrentLanguageCode() {
		return currentLanguageCode;
	}

	/**
	 * Returns the country code
	 * 
	 * @return the country code
	 */
	public ECLCountryCode getCountryCode() {
		return countryCode;
	}

	/**
	 * Returns the currency code
	 * 
	 * @return the currency code
	 */
	public ECLCurrencyCode getCurrencyCode() {
		return currencyCode;
	}

	public String getCardReaderDailyRebootTime() {
		return cardReaderDailyRebootTime;
	}

	/**
	 * Returns the time difference in milliseconds
	 * 
	 * @return the time difference in milliseconds
	 */
	public long getTimeDiffMillis() {
		return timeDiffMillis;
	}

	/**
	 * Returns the number of supported languages
	 * 
	 * @return the number of supported languages
	 */
	public int getSupportedLanguagesCount() {
		// Returns the stored count, not the list's size; the two can differ.
		return supportedLanguagesCount;
	}

	/**
	 * Returns a list containing the supported languages
	 * 
	 * @return a list containing the supported languages
	 */
	public List<ECLLanguageCode> getSupportedLanguages() {
		// Returns the live list, so changes a caller makes to it change this configuration.
		return supportedLanguages;
	}

	public ECLServiceFeePreference getServiceFeePreference() {
		return serviceFeePreference;
	}

	public ECLSurchargePreference getSurchargePreference() {
		return surchargePreference;
	}

	public ECLPinlessDebitPreference getPinlessDebitPreference() {
		return pinlessDebitPreference;
	}

	/**
	 * Stores null as given, unlike the currency and country setters, which turn null into UNSET.
	 */
	public void setCurrentLanguageCode(ECLLanguageCode languageCode) {
		currentLanguageCode = languageCode;
	}

	public void setDefaultLanguageCode(ECLLanguageCode languageCode) {
		defaultLanguageCode = languageCode;
	}

	public void setCurrencyCode(ECLCurrencyCode currencyCode) {
		// Maps null to UNSET, so after this call getCurrencyCode never returns null.
		this.currencyCode = (currencyCode != null ? currencyCode : ECLCurrencyCode.UNSET);
	}

	public void setCountryCode(ECLCountryCode countryCode) {
		this.countryCode = (countryCode != null ? countryCode : ECLCountryCode.UNSET);
	}

	public void setCardReaderDailyRebootTime(String cardReaderDailyRebootTime) {
		this.cardReaderDailyRebootTime = cardReaderDailyRebootTime;
	}

	public void setTimeDiffMillis(long timeDiffMillis) {
		this.timeDiffMillis = timeDiffMillis;
	}

	/**
	 * Keeps the caller's list reference without copying and takes the count as given, without
	 * checking it against the list size.
	 */
	public void setSupportedLanguages(List<ECLLanguageCode> languages, int count) {
		supportedLanguages = languages;
		supportedLanguagesCount = count;
	}

	/**
	 * A null brand, or any brand outside VISA, MASTERCARD, DISCOVER, AMERICAN_EXPRESS and CUP,
	 * yields UNSET rather than null.
	 */
	public ECLDebitNetworkChoice getDebitNetworkPreference(ECLCardBrand brand) {
		if (brand == null) {
			return ECLDebitNetworkChoice.UNSET;
		}
		switch (brand) {
		case VISA:
			return visaDebitNetworkPreference;
		case MASTERCARD:
			return mastercardDebitNetworkPreference;
		case DISCOVER:
			return discoverDebitNetworkPreference;
		case AMERICAN_EXPRESS:
			return amexDebitNetworkPreference;
		case CUP:
			return cupDebitNetworkPreference;
		default:
			return ECLDebitNetworkChoice.UNSET;
		}
	}

	/**
	 * A null brand is ignored and a null choice is stored as UNSET; a brand outside the five is
	 * dropped, so reading it back returns UNSET.
	 */
	public void setDebitNetworkPreference(ECLCardBrand brand, ECLDebitNetworkChoice choice) {
		if (brand == null) {
			return;
		}
		if (choice == null) {
			choice = ECLDebitNetworkChoice.UNSET;
		}
		switch (brand) {
		case VISA:
			visaDebitNetworkPreference = choice;
			break;
		case MASTERCARD:
			mastercardDebitNetworkPreference = choice;
			break;
		case DISCOVER:
			discoverDebitNetworkPreference = choice;
			break;
		case AMERICAN_EXPRESS:
			amexDebitNetworkPreference = choice;
			break;
		case CUP:
			cupDebitNetworkPreference = choice;
			break;
		default:
			break;
		}
	}

	public void setEmvKeyDate(String emvKeyDate) {
		this.emvKeyDate = emvKeyDate;
	}

	public String getEmvKeyDate() {
		return emvKeyDate;
	}

	public void setIngenicoFirmwareVersion(String ingenicoFirmwareVersion) {
		this.ingenicoFirmwareVersion = ingenicoFirmwareVersion;
	}

	public String getIngenicoFirmwareVersion() {
		return this.ingenicoFirmwareVersion;
	}

	public void setTerminalCapabilitiesBaseline(IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline) {
		this.terminalCapabilitiesBaseline = terminalCapabilitiesBaseline;
	}

	public IngenicoEmvTerminalCapabilities getTerminalCapabilitiesBaseline() {
		return terminalCapabilitiesBaseline;
	}

	public void setTerminalCardholderInputMode(ECLTerminalCardholderInputMode terminalCardholderInputMode) {
		// Maps null to UNSET, as the field-by-field constructor does by keeping the default.
		this.terminalCardholderInputMode = (terminalCardholderInputMode != null ? terminalCardholderInputMode
				: ECLTerminalCardholderInputMode.UNSET);
	}

	public ECLTerminalCardholderInputMode getTerminalCardholderInputMode() {
		return terminalCardholderInputMode;
	}

	public PinEncryptionMethod getPinEncryptionMethod() {
		return pinEncryptionMethod;
	}

	public void setPinEncryptionMethod(PinEncryptionMethod pinEncryptionMethod) {
		this.pinEncryptionMethod = pinEncryptionMethod;
	}

}
