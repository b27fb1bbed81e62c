package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.util.Locale;

/**
 * A simple callback for clients to choose into how currency
 * amounts are sent to the Ingenico RBA.
 */
public class FilteredCurrencyFormatter extends CurrencyFormatter {
    /**
     * Only dollar currencies are formatted. Any other code, including null, gets the amount back
     * unchanged.
     */
    @Override
    public String formatAmount(String amount, String currencyCode, Locale locale) {
        if (isDollarCurrency(currencyCode)) {
            return ECLMoneyUtil.formatStringAmountAsStringCurrency(amount, currencyCode, locale);
        }
        return amount;
    }
}
