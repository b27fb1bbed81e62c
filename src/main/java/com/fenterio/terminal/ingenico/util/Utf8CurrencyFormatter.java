/*
 * Formats amounts for dollar codes and a few other codes, passing the rest through unchanged. It
 * remembers when a non-dollar code was formatted so that configure can switch the wrapper to
 * UTF-8, which works only if formatAmount runs first.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A simple callback for clients to choose into how currency
 * amounts are sent to the Ingenico RBA.
 */
public class Utf8CurrencyFormatter extends CurrencyFormatter {
    private static final Set<String> OTHER_CURRENCY_CODES = new HashSet<>(
            Arrays.asList("EUR", "GBP", "JPY", "CNY"));

    /**
     * Set by formatAmount and never cleared, so once true it stays true for this instance.
     */
    private boolean utf8Required = false;

    @Override
    public String formatAmount(String amount, String currencyCode, Locale locale) {
        if (isDollarCurrency(currencyCode)) {
            return ECLMoneyUtil.formatStringAmountAsStringCurrency(amount, currencyCode, locale);
        } else if (OTHER_CURRENCY_CODES.contains(currencyCode)) {
            utf8Required = true;
            return ECLMoneyUtil.formatStringAmountAsStringCurrency(amount, currencyCode, locale);
        }
        // Null or unlisted codes reach here and get the amount back as given.
        return amount;
    }

    @Override
    public void configure(IngenicoConfigurationHelper configurationHelper, IngenicoRbaWrapper theWrapper) {
        // Only turns UTF-8 on; a false flag changes nothing.
        if (utf8Required) { configurationHelper.setUseUtf8Encoding(theWrapper, true); }
    }
}
