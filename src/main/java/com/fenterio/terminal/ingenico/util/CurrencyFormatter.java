package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A simple callback for clients to choose into how currency
 * amounts are formatted before sending to the Ingenico RBA.
 */
public abstract class CurrencyFormatter {
    /**
     * Codes must match exactly and in upper case. A null code is simply not contained.
     */
    private static final Set<String> DOLLAR_CURRENCY_CODES = new HashSet<>(
            Arrays.asList("USD", "CAD", "AUD", "NZD"));

    public abstract String formatAmount(String amount, String currencyCode, Locale locale);

    /**
     * Hook that lets a formatter adjust the terminal configuration after it has formatted amounts.
     */
    public void configure(IngenicoConfigurationHelper configurationHelper, IngenicoRbaWrapper theWrapper) {
        // do nothing by default
    }

    protected boolean isDollarCurrency(String currencyCode) {
        return DOLLAR_CURRENCY_CODES.contains(currencyCode);
    }
}
