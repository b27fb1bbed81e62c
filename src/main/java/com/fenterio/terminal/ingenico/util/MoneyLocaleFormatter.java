package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helper class for formatting {@link ECLMoney} for display to the cardholder.
 */
public final class MoneyLocaleFormatter {

    /**
     * The helper is fetched once when the class loads, and every formatMoney call reads its
     * configurations.
     */
    private static final IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelper.getInstance();

    /**
     * Formats a capture commerce object ECLMoney based on the merchant locale, country, region.
     *
     * @param amount ECLMoney amount
     * @return formatted string
     */
    public static String formatMoney(ECLMoney amount) {
        // A null amount gives an empty string, but formatCurrencyAmount gives null for a missing
        // currency code.
        if (amount == null) {
            return "";
        } else {
            // The locale is resolved again on every call, so configuration changes take effect on
            // the next format.
            Locale locale = resolveLocale(configHelper.getServerTerminalConfiguration(), configHelper.getTerminalConfiguration());
            return formatCurrencyAmount(amount, locale);
        }
    }

    /**
     * Formats a capture commerce object ECLMoney based on the locale paramater.
     *
     * @param amount ECLMoney amount
     * @param locale Locale for the currency being formatted
     * @return formatted string
     */
    public static String formatCurrencyAmount(ECLMoney amount, Locale locale) {

        // The amount itself must not be null here. Only formatMoney guards against a null amount.
        if (amount.getCurrencyCode() == null) {
            return null;
        }

        // Format the currency amount to string based on locale
        String formattedAmount = ECLMoneyUtil.formatECLMoneyAsStringCurrency(amount, locale);

        // Replace CAD/USD currency designations with a plain "$" and strip grouping separators
        formattedAmount = formattedAmount.replace("CAD", "$");
        // Both Canadian forms, "CAD" and "CA$", become "$". Because of that, CAD and USD amounts
        // look the same to the cardholder.
        formattedAmount = formattedAmount.replace("CA$", "$");
        formattedAmount = formattedAmount.replace("USD", "$");
        formattedAmount = formattedAmount.replace("US$", "$");
        // Only ',' is removed, and only when it is not the locale's decimal separator. Other grouping
        // characters the locale may use stay in the string.
        if (DecimalFormatSymbols.getInstance(locale).getDecimalSeparator() != ',') {
            formattedAmount = formattedAmount.replace(",", "");
        }
        return formattedAmount;
    }

    /**
     * Formats a percentage value to a locale formatted string. The value is divided by 100 and rounded to four decimal places using
     * HALF_UP rounding, then shown with at most one fraction digit. A null value is formatted as zero.
     *
     * @param percentage value to format
     * @return locale formatted string representative of the percentage value
     */
    public static String formatPercentage(BigDecimal percentage) {

        // This formatter uses the JVM default locale, not the locale from resolveLocale.
        NumberFormat percentageFormatter = NumberFormat.getPercentInstance();
        percentageFormatter.setMinimumFractionDigits(0);
        // Example: 8.125 is divided to 0.0813 (HALF_UP at four places) and shown as "8.1%". A
        // value of 8 is shown as "8%".
        percentageFormatter.setMaximumFractionDigits(1);

        // Format the tax rate percentage
        // The formatter expects a value of 0.08 (8%) for instance
        String percentageStr = percentage != null ? String.format("%s", percentageFormatter.format(percentage.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP))) :
                String.format("%s", percentageFormatter.format(new BigDecimal(0).divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP)));

        // Remove any grouping comma in the amount
        if (percentageStr != null && DecimalFormatSymbols.getInstance().getDecimalSeparator() != ',') {
            // Commas are stripped here just as in formatCurrencyAmount.
            percentageStr = percentageStr.replace(",", "");
        }

        return percentageStr;

    }

    /**
     * Resolves the locale to use based on the provided terminal configurations.  The server terminal configuration takes precedence over the device
     * terminal configuration if server provides a valid country code.  Once a country code has been resolved then the ECLLanguageUtils static functions
     * are used to resolve the language to be used.
     *
     * @param terminalConfigurationFromServer - TerminalConfiguration received from server
     * @param terminalConfigurationFromDevice - TerminalConfiguration received from the device.
     * @return - the locale to be used.
     */
    public static Locale resolveLocale(
            IngenicoTerminalConfiguration terminalConfigurationFromServer,
            IngenicoTerminalConfiguration terminalConfigurationFromDevice) {
        // This stays null until a country is accepted from the server configuration.
        ECLLanguageInformation languageInformation = null;
        if (terminalConfigurationFromServer != null) {
            ECLCountryCode countryCodeFromServer = terminalConfigurationFromServer.getCountryCode();
            // UNSET from the server counts as absent, so the device country is used instead.
            if (countryCodeFromServer != null && countryCodeFromServer != ECLCountryCode.UNSET) {
                languageInformation = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, countryCodeFromServer);
            }
        }
        if (languageInformation == null) {
            // If the device configuration is also null, UNSET is passed and the fallback language
            // alone decides the locale.
            languageInformation = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET,
                    terminalConfigurationFromDevice != null ? terminalConfigurationFromDevice.getCountryCode() : ECLCountryCode.UNSET);
        }
        // The language comes from the code's value, but the country comes from the enum constant
        // name.
        String language = languageInformation.getLanguageCode().getValue();
        String country = languageInformation.getCountryCode().name();
        return new Locale(language, country);
    }
}
