package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.util.Locale;

/**
 * A simple callback for clients to choose into how currency
 * amounts are sent to the Ingenico RBA.
 */
public class StandardCurrencyFormatter extends CurrencyFormatter {
    /**
     * Formats every currency, with no filtering by code.
     */
    @Override
    public String formatAmount(String amount, String currencyCode, Locale locale) {
        return ECLMoneyUtil.formatStringAmountAsStringCurrency(amount, currencyCode, locale);
    }
}
