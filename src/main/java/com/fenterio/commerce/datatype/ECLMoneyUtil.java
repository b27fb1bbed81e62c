package com.fenterio.commerce.datatype;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.Locale;

/**
 * Static helpers for ECLMoney, whose amount is a long in minor units of its currency. When both
 * operands are ECLMoney, an invalid lhs or a currency mismatch gives null instead of an exception.
 */
public class ECLMoneyUtil 
{
	/**
	 * Limits multiply and divide results to 50 significant digits with half-up rounding. A
	 * quotient that never ends, such as 100 / 3, is rounded instead of throwing
	 * ArithmeticException.
	 */
	private static final MathContext MATH_CONTEXT = new MathContext(50, RoundingMode.HALF_UP);

	/** ECL Functionality to add two ECLMoneys objects. **/
	public static ECLMoney add(ECLMoney lhs, ECLMoney rhs)
	{
		// A null lhs, or one with UNKNOWN or UNSET currency, gives null. The lhs currency is the
		// one rhs must match.
		if (lhs == null || lhs.getCurrencyCode() == ECLCurrencyCode.UNKNOWN || lhs.getCurrencyCode() == ECLCurrencyCode.UNSET )
		{
			return null;
		}
		// A null rhs counts as zero, and the same lhs instance is returned.
		if (rhs == null )
		{
			return lhs;
		}
		// Currencies are compared as enum constants. A mismatch gives null, never a converted sum.
		if ( lhs.getCurrencyCode() != rhs.getCurrencyCode() )
		{
			return null;
		}
		return new ECLMoney(lhs.getCurrencyCode(), lhs.getAmount() + rhs.getAmount());
	}

	/** ECL Functionality to add an ECLMoney object to a long amount. **/
	public static ECLMoney add(ECLMoney lhs, long rhs)
	{
		// A null lhs gives UNKNOWN currency and amount rhs, e.g. add(null, 250) is (UNKNOWN, 250).
		ECLCurrencyCode cc = ECLCurrencyCode.UNKNOWN;
		long amount = rhs;
		if (lhs != null )
		{
			amount += lhs.getAmount();
			cc = lhs.getCurrencyCode();
		}
		return new ECLMoney(cc, amount);
	}

	/** ECL Functionality to subtract a long amount from an ECLMoney object. **/
	public static ECLMoney subtract(ECLMoney lhs, long rhs)
	{
		// A null lhs gives UNKNOWN currency, e.g. subtract(null, 250) is (UNKNOWN, -250).
		ECLCurrencyCode cc = ECLCurrencyCode.UNKNOWN;
		long amount = 0;
		if (lhs != null )
		{
			amount = lhs.getAmount();
			cc = lhs.getCurrencyCode();
		}
		amount -= rhs;
		// If ECLMoney construction throws, null is returned instead.
		try {
			return new ECLMoney(cc, amount);
		}
		catch(Exception e) {
			return null;
		}
	}

	/** ECL Functionality to subtract an ECLMoney object from another ECLMoney object. **/
	public static ECLMoney subtract(ECLMoney lhs, ECLMoney rhs)
	{
		// Same guards as add: an invalid lhs gives null, and a null rhs returns lhs itself.
		if (lhs == null || lhs.getCurrencyCode() == ECLCurrencyCode.UNKNOWN || lhs.getCurrencyCode() == ECLCurrencyCode.UNSET )
		{
			return null;
		}
		if (rhs == null )
		{
			return lhs;
		}
		if ( lhs.getCurrencyCode() != rhs.getCurrencyCode() )
		{
			return null;
		}
		long amount = lhs.getAmount();
		amount -= rhs.getAmount();
		try {
			return new ECLMoney(lhs.getCurrencyCode(), amount);
		}
		catch(Exception e) {
			return null;
		}
	}

	/** ECL Functionality to subtract a list of ECLMoney objects from one ECLMoney object. **/
	public static ECLMoney subtract( ECLMoney minuendMoney, ECLMoney... subtrahendMonies )
	{
		if (minuendMoney == null || minuendMoney.getCurrencyCode() == ECLCurrencyCode.UNKNOWN || minuendMoney.getCurrencyCode() == ECLCurrencyCode.UNSET )
		{
			return null;
		}
		
		long diff = minuendMoney.getAmount();
		// Null subtrahends are skipped, and the first currency mismatch gives null. With no
		// subtrahends a new ECLMoney equal to the minuend is returned.
		for ( ECLMoney subtrahend : subtrahendMonies )
		{
			if (subtrahend == null)
			{
				continue;
			}
			if ( minuendMoney.getCurrencyCode() != subtrahend.getCurrencyCode() )
			{
				return null;
			}
			diff -= subtrahend.getAmount();
		}
		
		try {
			return new ECLMoney(minuendMoney.getCurrencyCode(), diff);
		}
		catch(Exception e) {
			return null;
		}
	}

	/** ECL Functionality to sum the ECLMoney values from a list of ECLTax objects. **/
	public static ECLMoney getTaxesTotal(Collection<ECLTax> taxes) 
	{
		// A null collection gives null. So does an empty one, or one holding only null taxes or
		// null money; never a zero amount.
		if (taxes == null ) 
		{
			return null;
		}
		
		ECLMoney ret = null;
		for (ECLTax tax : taxes) 
		{
			if (tax == null || tax.getMoney() == null) 
			{
				continue;
			}
			if (ret == null) 
			{
				// The first money is kept by reference; later steps build new objects through add.
				ret = tax.getMoney();
			} 
			else 
			{
				// add gives null here when currencies differ or the first currency is UNKNOWN or
				// UNSET. Either way the whole total becomes null.
				ret = ECLMoneyUtil.add(ret, tax.getMoney());
				if (ret == null) 
				{
					return null; // mixed currencies
				}
			}
		}
		return ret;
	}
	
	/**
	 * Multiply an ECLMoney representation of an non-infinitessimal amount by a BigDecimal multiplier and return the
	 * resulting ECLMoney as a BigDecimal (which ignores rounding to a currency precision for the final result).
	 */
	public static BigDecimal multiplyAsBigDecimal(ECLMoney multiplicandECLMoney, BigDecimal multiplierBigDecimal)
	{
		// First make a BigDecimal representation of the ECLMoney multiplicand...
		BigDecimal multiplicandBigDecimal = BigDecimal.valueOf(multiplicandECLMoney.getAmount());
		// ...and multiply it by multiplier...
		BigDecimal product = multiplierBigDecimal.multiply(multiplicandBigDecimal, MATH_CONTEXT);
		// ...finally, return the product with trailing zeros stripped as needed.
		return stripZeros(product);
	}

	/**
	 * Divide an ECLMoney representation of a non-infinitessimal amount by a BigDecimal divisor and return the
	 * resulting ECLMoney as a BigDecimal (which ignores rounding to a currency precision for the final result).
	 */
	public static BigDecimal divideAsBigDecimal(ECLMoney dividendMoney, BigDecimal divisorBigDecimal)
	{
		// First make a BigDecimal representation of the ECLMoney dividend...
		BigDecimal dividendBigDecimal = BigDecimal.valueOf(dividendMoney.getAmount());
		// ...and divide by divisor...
		BigDecimal quotient = dividendBigDecimal.divide(divisorBigDecimal, MATH_CONTEXT);
		// ...finally, return the quotient with trailing zeros stripped as needed.
		return stripZeros(quotient);
	}

	/**
	 * Mint an ECLMoney object from an ECLCurrencyCode and a BigDecimal amount using half-up rounding to ensure that
	 * fractional parts are preserved to the necessary currency precision.
	 */
	public static ECLMoney mintMoneyFromBigDecimal(ECLCurrencyCode currencyCode, BigDecimal decimalAmount)
	{
		// decimalAmount is in major units, unlike the minor-unit results of multiplyAsBigDecimal
		// and divideAsBigDecimal. Example with 2 digits: 12.345 rounds to 12.35, which becomes
		// 1235 minor units.
		int fractionDigits = currencyCode.getFractionDigits();
		// ...convert the BigDecimal to an amount in the lowest decimal representation of monetary currency units...
		BigDecimal amountAsBigDecimal = decimalAmount.setScale(fractionDigits, RoundingMode.HALF_UP);
		// ...convert the BigDecimal amount back to a long...
		long amountAsLong = amountAsBigDecimal.movePointRight(fractionDigits).longValue();
		// ...create the new ECLMoney object with the just calculated values and return it.
		return new ECLMoney(currencyCode, amountAsLong);
	}

	/**
	 * Return true if the money object amount is non-zero; return false if it is zero or null.
	 */
	public static boolean isNonZero(ECLMoney amount)
	{
		// Null counts as zero.
		return amount != null && amount.getAmount() != 0L;
	}

	/**
	 * Formats an amount with currency symbol, with option to hide decimals
	 * Note that this does not do any long currency conversion, as this is not currently required.
	 * @param eclMoney the amount, the code is required for formatting
	 * @param locale user locale
	 * @param trimFractionDigits if true, hides .00 from the amount
	 * @return the amount decimal value in MinorUnit converted to decimal units
	 */

	public static String formatECLMoneyAsStringCurrency(ECLMoney eclMoney, Locale locale) {
		// Always shows the currency's full fraction digits.
		return formatECLMoneyAsStringCurrency(eclMoney, locale,false);
	}

	/**
	 * Negative amounts are shown in parentheses without a minus sign, e.g. -1250 USD in en_US
	 * gives "($12.50)". The currency code's toString must be an ISO 4217 code, or
	 * Currency.getInstance throws IllegalArgumentException.
	 */
	public static String formatECLMoneyAsStringCurrency(ECLMoney eclMoney, Locale locale, boolean trimFractionDigits) {
		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
		currencyFormatter.setCurrency(Currency.getInstance(eclMoney.getCurrencyCode().toString()));
		if (trimFractionDigits) {
			// With trimming, trailing fraction zeros are dropped: 1200 USD gives "$12" and 1250
			// gives "$12.5".
			currencyFormatter.setMinimumFractionDigits(0);
		} else {
			currencyFormatter.setMinimumFractionDigits(eclMoney.getCurrencyCode().getFractionDigits());
		}
		currencyFormatter.setMaximumFractionDigits(eclMoney.getCurrencyCode().getFractionDigits());
		if (eclMoney.getAmount() >= 0) {
			return currencyFormatter.format(toDecimal(eclMoney));
		} else {
			ECLMoney negativeECLMoneyAsPositive = new ECLMoney(eclMoney.getCurrencyCode(),
					eclMoney.getAmount() * -1L);
			return "(" + currencyFormatter.format(toDecimal(negativeECLMoneyAsPositive)) + ")";
		}
	}

	/**
	 * Convert the internal ECLMoney representations in Minor Units to the displayed decimal amount value.
	 * For example, $1.92 is represented internally by ECLMoney as ECLMoney(ECLCurrencyCode.USD,192). When
	 * a representation of this ECLMoney value to the consumer of the API, the toDecimal method will be used
	 * to produce a the following BigDecimal integer-and-scale representation of the number: 1.92.
	 */
	private static BigDecimal toDecimal(ECLMoney eclMoney) {
		// Exact division by a power of ten, e.g. 192 with 2 digits gives 1.92. Small powers of ten
		// are exact doubles, so the divisor is exact and the division terminates.
		BigDecimal amountBigDecimal = BigDecimal.valueOf(eclMoney.getAmount());
		return amountBigDecimal
				.divide(new BigDecimal(Math.pow(10, eclMoney.getCurrencyCode().getFractionDigits())));
	}

	/**
	 * Strip trailing zeros from a BigDecimal value as needed; also enforce the canonical representation of the
	 * BigDecimal zero value.
	 */
	private static BigDecimal stripZeros(BigDecimal value)
	{
		// Every zero, whatever its scale (0.00, 0E+3), comes back as plain 0 with scale 0.
		BigDecimal zero = new BigDecimal("0");
		if (value.compareTo(zero) == 0) {
			return zero;
		}
		// 999.50 becomes 999.5. 1200 becomes 1.2E+3, with scale -2.
		return value.stripTrailingZeros();
	}

	/**
	* Formats an ECLMoney amount in decimal, hiding the currency symbol
	*
	* Note that this does not do any long currency conversion, as this is not currently required.
	* @param amountMoney the ECLMoney
	* @return the amount in MinorUnit converted to decimal units
	*/
	public static String formatECLMoneyAsStringAmount(ECLMoney amountMoney) {
		Long amount = amountMoney.getAmount();
		Long currencyFactor = getCurrencyFactor(amountMoney.getCurrencyCode());
		return formatLongAmountAsStringAmount(amount, currencyFactor);
	}

	/**
	* Formats an amount in decimal from the amount long and currency factor
	*
	* @param amount the amount long in MinorUnit
	* @param currencyFactor the number that converts the amount long to the decimal units, i.e. 100 for the majority of cases
	* @return the amount in decimal units
	*/
	public static String formatLongAmountAsStringAmount(Long amount, Long currencyFactor) {
		if (currencyFactor != 0) {
			// The fraction is padded to the factor's digit count, e.g. 1205 with factor 100 gives
			// "12.05". A factor of 0 prints the raw amount with no decimal point.
			int fractionDigits = String.valueOf(currencyFactor).length() - 1;
			return BigDecimal.valueOf(amount)
					.divide(BigDecimal.valueOf(currencyFactor), fractionDigits, RoundingMode.HALF_UP).toPlainString();
		}
		return String.format(Locale.US, "%d", amount);
	}

	/**
	* Returns the currency factor, which is used to convert the amount as Minor Units into decimal units
	*
	* @param currencyCode the ECLCurrencyCode
	* @return the currency factor as a long
	*/
	public static long getCurrencyFactor(ECLCurrencyCode currencyCode) {

		// A null currency gives 0, which formatLongAmountAsStringAmount treats as having no
		// fraction.
		if (currencyCode == null) {
			return 0L;
		}

		// 2 fraction digits give 100; 0 give 1.
		return (long) Math.pow(10, currencyCode.getFractionDigits());
	}

	/**
	 * Formats an amount in Minor Units with currency symbol. This method uses Java numeric formatting,
	 * based on the locale and ISO-4217 number of fractional digits for the provided currency.
	 *
	 * @param amountInMinorUnits The amount as long in MinorUnit representation
	 * @param currencyCode the requested currency code (per ISO-4217). E.g. "USD"
	 * @param locale the locale used for formatting
	 * @return the amount in MinorUnit converted to decimal units
	 */
	public static String formatLongAmountAsStringCurrency(long amountInMinorUnits, String currencyCode, Locale locale) {

		// Fraction digits come from java.util.Currency, not ECLCurrencyCode. An unknown code
		// throws IllegalArgumentException.
		Currency currency = Currency.getInstance(currencyCode);
		int fractionDigits = currency.getDefaultFractionDigits();

		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
		currencyFormatter.setCurrency(currency);
		currencyFormatter.setMinimumFractionDigits(fractionDigits);
		currencyFormatter.setMaximumFractionDigits(fractionDigits);

		if (amountInMinorUnits >= 0) {
			BigDecimal amountBigDecimal = BigDecimal.valueOf(amountInMinorUnits);
			return currencyFormatter.format(amountBigDecimal.divide(new BigDecimal(Math.pow(10, fractionDigits))));
		} else {
			// A negative amount is formatted from its magnitude and wrapped in parentheses.
			BigDecimal amountBigDecimal = BigDecimal.valueOf(-amountInMinorUnits);
			return "(" + currencyFormatter.format(amountBigDecimal.divide(new BigDecimal(Math.pow(10, fractionDigits))))
					+ ")";
		}
	}


	/**
	 * Formats an amount decimal to the specific locale, hiding the currency symbol
	 * This uses the default locale format for the currency, unless locale is passed non-null. However
     * the string must be a purely decimal formatted string with no currency symbols, comma separation, etc.
     * It must be a string that passes the new BigDecimal(String) constructor.
	 *
	 * Note that this does not do any long currency conversion, as this is not currently required.
	 * @param amount the amount. Purely decimal string no currency symbols, comma separation, etc.
	 * @param currencyCode the requested currency code (per ISO-4217). E.g. "USD"
	 * @param locale the locale you are requesting the output format for, if null, default to US rules
	 * @return the amount as a string in the requested locale
	 */
	public static String formatStringAmountAsStringCurrency(String amount, String currencyCode, Locale locale) {
		BigDecimal amountValue;
		Currency currency;
		try {
			// A null or unparseable amount, or a null or unknown currency code, returns the input
			// amount unchanged. NumberFormatException is an IllegalArgumentException.
			amountValue = new BigDecimal(amount);
			currency = Currency.getInstance(currencyCode);
		} catch (NullPointerException | IllegalArgumentException e) {
			return amount;
		}

		if (null == locale) {
			// A null locale falls back to en_US.
			locale = new Locale("en", "US");
		}

		NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		format.setCurrency(currency);
		format.setGroupingUsed(false);
		// Grouping is turned off, letters are removed and the result is trimmed, but symbols stay:
		// 1234.5 USD in en_US gives "$1234.50".
		return format.format(amountValue)
				.replaceAll("[A-Za-z]*", "")
				.trim();
	}

	/**
	 * Converts a currency string amount to ECLMoney.
	 * The incoming String should be a plain decimal string accepted by new BigDecimal(String).
	 * @param currencyCode ECL currency code for the amount
	 * @param amountString currency amount string
	 * @return converted ECLMoney; null if the currency code or amount string is missing
	 */
	public static ECLMoney convertStringToMoney(ECLCurrencyCode currencyCode, String amountString) {
		// A null or empty amount string, or a null currency, gives null.
		if (currencyCode == null || amountString == null || amountString.isEmpty()) {
			return null;
		}
		return new ECLMoney(currencyCode, convertStringToAmount(amountString, currencyCode.toString()));
	}

	/**
	 * Converts a decimal amount string to Minor Units of the given ISO-4217 currency (USD precision if the
	 * currency is unknown). Returns 0 if the amount cannot be parsed.
	 */
	public static long convertStringToAmount(String amount, String currencyCode){
		int fractionDigits;
		try {
			// A code that java.util.Currency rejects falls back to USD precision.
			fractionDigits = Currency.getInstance(currencyCode).getDefaultFractionDigits();
		} catch (Exception e) {
			fractionDigits = ECLCurrencyCode.USD.getFractionDigits();
		}
		try {
			BigDecimal amountAsBigDecimal = new BigDecimal(amount);
			// "12.345" with 2 digits gives 1234.5, and longValue truncates it to 1234. There is no
			// half-up rounding here, unlike mintMoneyFromBigDecimal. A null or unparseable amount
			// gives 0.
			amountAsBigDecimal = amountAsBigDecimal.scaleByPowerOfTen(fractionDigits);
			return amountAsBigDecimal.longValue();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Converts a currency string amount to ECLMoney.
	 * The incoming String should be a plain decimal string accepted by new BigDecimal(String).
	 * If the amount is bigger that Integer.MAX_VALUE, it will be truncated to that value.
	 * @param amountString Amount amount string
	 * @param  currencyCode ECL currency code for the amount
	 * @return converted ECLMoney
	 */
	public static ECLMoney convertStringToAmountOrToIntegerMax(String amountString, ECLCurrencyCode currencyCode) {
		if (currencyCode == null || amountString == null || amountString.isEmpty()) {
			return null;
		}
		long amountLong = convertStringToAmount(amountString, currencyCode.toString());
		// Only the upper side is capped: "99999999.99" USD gives 9999999999, which is cut to
		// 2147483647. Negative values pass unchanged.
		if (amountLong > Integer.MAX_VALUE){
			amountLong = Integer.MAX_VALUE;
		}
		return new ECLMoney(currencyCode, amountLong);
	}
}
