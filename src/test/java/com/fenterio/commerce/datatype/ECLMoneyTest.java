/*
 * Checks how ECLMoney turns amounts into minor units, which amounts and currencies it refuses, and
 * what its equality compares.
 */
package com.fenterio.commerce.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ECLMoneyTest {

    @Test
    public void basicUnitAmountIsRoundedToTheMinorUnit() {
        // In double arithmetic 0.29 times 100 is just under 29, so getting 29 shows rounding
        // rather than truncation; with UNKNOWN, 7.4 becomes 7, with no scaling by 100.
        assertEquals(29L, new ECLMoney(ECLCurrencyCode.USD, 0.29d).getAmount());
        assertEquals(1001L, new ECLMoney(ECLCurrencyCode.EUR, 10.01d).getAmount());
        assertEquals(7L, new ECLMoney(ECLCurrencyCode.UNKNOWN, 7.4d).getAmount());
    }

    @Test
    public void invalidAmountsAndCurrenciesAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new ECLMoney(ECLCurrencyCode.USD, -1L));
        assertThrows(IllegalArgumentException.class, () -> new ECLMoney(ECLCurrencyCode.USD, -0.01d));
        assertThrows(IllegalArgumentException.class, () -> new ECLMoney(null, 1.0d));
        assertThrows(IllegalArgumentException.class, () -> new ECLMoney(ECLCurrencyCode.UNSET, 1.0d));
    }

    @Test
    public void equalityComparesAmountAndCurrency() {
        // 100 minor units given as a long equal 1.0 given as a double.
        assertEquals(new ECLMoney(ECLCurrencyCode.USD, 100L), new ECLMoney(ECLCurrencyCode.USD, 1.0d));
        assertEquals(false, new ECLMoney(ECLCurrencyCode.USD, 100L).equals(new ECLMoney(ECLCurrencyCode.CAD, 100L)));
    }
}
