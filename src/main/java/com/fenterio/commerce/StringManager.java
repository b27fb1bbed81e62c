package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringManager implements ECLCommerceStringInterface {
    private static final Logger logger = LoggerFactory.getLogger(StringManager.class);
    private static final CommerceLogger commerceLogger = 
        CommerceLogger.getLogger(logger, StringManager.class.getName());

    private static final String BUNDLE_NAME = "strings";

    /**
     * initialize appends to this list without clearing it, so repeated calls add duplicate
     * bundles. findBundle takes the first match, so duplicates don't change lookups.
     */
    private static final List<Utf8ResourceBundle> utf8Bundles = new ArrayList<>();

    private static final Locale US_LOCALE = new Locale("en", "US");
    private static final Locale CA_LOCALE = new Locale("en", "CA");
    private static final Locale FR_CA_LOCALE = new Locale("fr", "CA");
    /**
     * This order is the load order in initialize. A failure on one locale leaves the locales after
     * it unloaded.
     */
    private static final List<Locale> supportedLocales = Arrays.asList(US_LOCALE, CA_LOCALE, FR_CA_LOCALE);
    private static final Locale defaultLocale = US_LOCALE;

    /**
     * Initializes the StringManager. Loads the string tables.
     *
     * @return An ECCError if errors were encountered.
     *         Null value returned on success.
     */
    public static ECCError initialize() {
        // ECCError to use if the string tables were not being found. Returned by this method.
        ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLStringTablesNotFound);
        // Stops at the first locale that fails and returns the error. Bundles already added stay
        // in the list, so lookups for those locales still work.
        for (Locale locale: supportedLocales) {
            try {
                ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_NAME, locale, new UTF8Control());
                Utf8ResourceBundle urb = new Utf8ResourceBundle(locale, rb);
                utf8Bundles.add(urb);
            } catch (Exception e) {
                commerceLogger.error("Problem loading string tables for: {}", locale.getDisplayName());
                commerceLogger.debug("exception: {}", e);
                return error;
            }
        }
        commerceLogger.debug("loaded string tables successfully");
        return null;
    }

    /**
     * Gets a string or default value for a given key.
     *
     * @param stringKey The key that locates the string.
     * @param defaultValue The default value when looking the string fails.
     * @param languageInformation The language and country to use when looking up the string.
     *                            If null, the default locale will be used.
     *
     * @return A string, or default value.
     */
    public static String retrieveString(String stringKey, String defaultValue, ECLLanguageInformation languageInformation) {
        // The locale comes from ECLCommerceStringManager, not from this class's own
        // getLocaleForECLLanguageInformation.
        Locale locale = ECLCommerceStringManager.getLocaleForECLLanguageInformation(languageInformation);
        String retValue = getString(locale, stringKey);

        // A missing key, a missing bundle, or a null or empty table value all return defaultValue.
        return !ECLStringUtil.isNullOrEmpty(retValue, false) ? retValue : defaultValue;
    }

    private static Utf8ResourceBundle findBundle(Locale locale) {
        if (locale == null) return null;
        for (Utf8ResourceBundle resourceBundle: utf8Bundles) {
            // Only language and country are compared, and any variant on the requested locale is
            // ignored.
            if (locale.getLanguage().equals(resourceBundle.getLocale().getLanguage())
                    && locale.getCountry().equals(resourceBundle.getLocale().getCountry()))
                return resourceBundle;
        }
        return null;
    }

    @Override
    public String retrieveString(Locale locale, String key) {
        return getString(locale, key);
    }

    /**
     * Gets a string loaded in from a key.
     *
     * @param locale The locale to use when looking up the string.
     *                            If null or the locale is not supported, the default locale will be used.
     * @param key The key that locates the string.
     *
     * @return Value of the string for the given key. Returns null if key is not found.
     */
    public static String getString(Locale locale, String key) {
        // contains uses Locale.equals, so only exact en-US, en-CA and fr-CA pass. For example,
        // Locale("fr", "FR") falls back to the default locale instead of French.
        if (locale == null || !supportedLocales.contains(locale)) {
            locale = ECLCommerceStringManager.getDefaultLocale();
        }

        if (key == null || key.trim().isEmpty())
            return null;

        try {
            // If initialize never loaded this locale, findBundle returns null. The resulting
            // exception, like a missing key, is caught and yields null.
            Utf8ResourceBundle resourceBundle = findBundle(locale);
            String value = resourceBundle.getString(key);
            return value;

        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(String key, ECLLanguageInformation languageInformation) {
        return getString(getLocaleForECLLanguageInformation(languageInformation), key);
    }

    public static Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * ENGLISH with CA gives en-CA, and FRENCH with CA gives fr-CA. Every other pair, including
     * FRENCH with any other country, gives en-US. A null info or a null code also gives en-US.
     */
    public static Locale getLocaleForECLLanguageInformation(ECLLanguageInformation info) {
        if (info == null || info.getLanguageCode() == null || info.getCountryCode() == null) {
            return getDefaultLocale();
        }

        ECLLanguageCode language = info.getLanguageCode();
        ECLCountryCode country = info.getCountryCode();

        switch (language) {
            case ENGLISH:
                switch (country) {
                    case CA:
                        return CA_LOCALE;
                    default:
                        // Fall through to default
                }
                break;
            case FRENCH:
                switch (country) {
                    case CA:
                        return FR_CA_LOCALE;
                    default:
                        // Fall through to default
                }
                break;
            default:
                // Fall through to default
                break;
        }

        // Default
        return getDefaultLocale();
    }
}
