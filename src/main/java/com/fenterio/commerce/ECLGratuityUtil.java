package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides helpful utility functions for handling Gratuity transactions
 */
public final class ECLGratuityUtil {

    private static final List<ECLGratuityQuickValue> quickValueDefaults = new ArrayList<ECLGratuityQuickValue>();

    static {
        // Whole percent values, not fractions: 15.00 means 15%.
        quickValueDefaults.add(new ECLGratuityQuickValue(new BigDecimal("15.00")));
        quickValueDefaults.add(new ECLGratuityQuickValue(new BigDecimal("18.00")));
        quickValueDefaults.add(new ECLGratuityQuickValue(new BigDecimal("20.00")));
    }

    /**
     * Returns an ordered list of the default Gratuity Quick Values (as Percentage for the Base Amount:
     * 15%, 18%, 20%).
     *
     * @return The default quick values as percentages
     */
    public static List<ECLGratuityQuickValue> getQuickValueDefaultsAsPercentages() {
        return quickValueDefaults;
    }

    /**
     * Returns the absolute amount of a Gratuity Value, which can be either stated in monetary amount or a percentage.
     *
     * @param quickValue
     *            The Gratuity Value to be converted.
     * @param baseAmount
     *            The Amount on which the Gratuity may be applied. Only needed if a Gratuity quick-value as percentage
     *            shall be converted into an absolute amount.
     * @return The Gratuity's absolute amount value.
     */
    public static ECLMoney getQuickValueAmount(ECLGratuityQuickValue quickValue, ECLMoney baseAmount) {
        // A monetary value is returned as-is, and baseAmount is not used here.
        if (quickValue.getValueType() == ECLGratuityQuickValue.ECLGratuityQuickValueType.MONETARY_AMOUNT)
            return (ECLMoney)quickValue.getValue();
        else {
            // The percent is turned into a fraction, e.g. 18.00 becomes 0.1800. The product is
            // shifted two places, so 450 becomes 4.50.
            BigDecimal amountAsDecimalMinorUnits =
                ECLMoneyUtil.multiplyAsBigDecimal(
                    baseAmount,
                    ((BigDecimal)quickValue.getValue()).scaleByPowerOfTen(-2));
            BigDecimal amountAsDecimal = amountAsDecimalMinorUnits.movePointLeft(2);
            return ECLMoneyUtil.mintMoneyFromBigDecimal(baseAmount.getCurrencyCode(), amountAsDecimal);
        }
    }

    /**
     * Returns the percentage value of a Gratuity Value, which can be either stated in monetary amount or a percentage.
     *
     * @param quickValue
     *            The Gratuity-Value to be converted.
     * @param baseAmount
     *            The Amount on which the Gratuity may be applied. Only needed if a Gratuity quick-value as monetary
     *            amount shall be converted into a percentage value.
     * @return The Gratuity's percentage value (with one decimal place).
     */
    public static BigDecimal getQuickValuePercentage(ECLGratuityQuickValue quickValue, ECLMoney baseAmount) {
        // A stored percentage is returned unrounded; only computed values get one decimal place.
        if (quickValue.getValueType() == ECLGratuityQuickValue.ECLGratuityQuickValueType.PERCENTAGE)
            return (BigDecimal)quickValue.getValue();
        else {
            ECLMoney quickValueAmount = (ECLMoney)quickValue.getValue();
            // Amount times 100 divided by base, HALF_UP to one decimal: 450 on 2500 gives 18.0. A
            // zero base throws ArithmeticException.
            BigDecimal dividend = (new BigDecimal(quickValueAmount.getAmount())).scaleByPowerOfTen(2);
            BigDecimal divisor = new BigDecimal(baseAmount.getAmount());
            return dividend.divide(divisor, 1, RoundingMode.HALF_UP);
        }
    }

    /**
     * Utility to calculate a Gratuity's percentage value based on a transaction amount and the Gratuity Amount. Notice
     * that a Gratuity is always specified based on the Base Amount only.
     *
     * @param transactionAmount
     *            The initial Transaction Amount on which the Gratuity needs to be added.
     * @param gratuityAmount
     *            The Gratuity Amount specified for the Gratuity.
     * @return The percentage of the Gratuity Amount (with one decimal place).
     */
    public static BigDecimal getPercentageBasedOnAmount(ECLMoney transactionAmount, ECLMoney gratuityAmount) {
        // Same arithmetic: 333 on 2000 is 16.65, which rounds to 16.7. A zero transaction amount
        // throws ArithmeticException.
        BigDecimal dividend = (new BigDecimal(gratuityAmount.getAmount())).scaleByPowerOfTen(2);
        BigDecimal divisor = new BigDecimal(transactionAmount.getAmount());
        return dividend.divide(divisor, 1, RoundingMode.HALF_UP);
    }

}
