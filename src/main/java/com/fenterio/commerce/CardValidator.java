/*
 * Checks card numbers and security codes by length, and checks card numbers with the Luhn checksum
 * as well. A card number passes only with 13 to 19 digits whose Luhn sum is a multiple of 10. A
 * security code passes on a length of 3 or 4 alone.
 */
package com.fenterio.commerce;

public class CardValidator {
    private static final int maxCardNumberLength = 19;
    private static final int minCardNumberLength = 13;
    private static final int maxSecurityCodeLength = 4;

    private static final int minSecurityCodeLength = 3;

    /**
     * Only the upper bound is tested: 19 gives false, 20 gives true.
     */
    public static boolean exceededMaximumLengthForCardNumber(int length) {
        return length > maxCardNumberLength;
    }

    public static boolean validCardNumber(ECCSensitiveDataInterface numbersForCard) {
        int length = numbersForCard.getLength();
        if (length < minCardNumberLength || length > maxCardNumberLength) {
            return false;
        }

        // Example: 4111111111111111 gives eight undoubled ones, seven doubled ones (14) and the
        // leading 4 doubled to 8, a sum of 30, which is valid.
        int luhnValue = calculateLuhnSum(numbersForCard);
        return luhnValue % 10 == 0;
    }

    public static boolean exceededMaximumLengthForSecurityCode(int length) {
        return length > maxSecurityCodeLength;
    }

    public static boolean validSecurityCode(ECCSensitiveDataInterface numbersForSecurityCode) {
        // The characters themselves are not inspected, only their count.
        int length = numbersForSecurityCode.getLength();
        return ((length >= minSecurityCodeLength) && (length <= maxSecurityCodeLength));
    }

    private static int calculateLuhnSum(ECCSensitiveDataInterface cardNumbers) {
        int i = 1;
        int luhnSum = 0;
        {
            // The cast requires the concrete ECCSensitiveData; any other implementation throws
            // ClassCastException.
            ECCSensitiveData cardNumbersOfRealType = (ECCSensitiveData) cardNumbers;
            ECCSensitiveData.Reader reader = cardNumbersOfRealType.getReader();
            // Luhn checksum: every second digit from the right is doubled
            {
                // Walks from the last character to the first, while i counts positions from the
                // right starting at 1, so even i marks the doubled digits.
                for (int index = reader.getLength(); index > 0; --index) {
                    // Characters are assumed to be ASCII digits.
                    int currentDigit = reader.characterAt(index - 1) - '0';
                    if (i % 2 == 0) {
                        currentDigit *= 2;
                        // Subtracting 9 equals summing the two digits: 7 doubles to 14, which
                        // becomes 5, that is 1 + 4.
                        if (currentDigit >= 10) {
                            currentDigit -= 9;
                        }
                    }
                    luhnSum += currentDigit;
                    ++i;
                }
            }
        }
        return luhnSum;
    }
}
