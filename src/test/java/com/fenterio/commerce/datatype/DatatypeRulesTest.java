/*
 * Checks value rules of the datatype layer, one area per test. The areas are address and port
 * checks, the order in which connection criteria report errors, string and hex helpers, PIN length
 * parsing, language and locale fallback, money and currency text, surcharge percentages, card
 * presence for a fallback entry mode, and percent signs in the global log recorder. Each test
 * builds its values directly and needs no account or reader; only the log test touches shared
 * state, the recorder singleton.
 */
package com.fenterio.commerce.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.ECLCardReaderPinLengthCapability;
import com.fenterio.commerce.ECLCommerceStringManager;
import com.fenterio.commerce.datatype.logging.ECLCommerceGlobalLoggerRecorder;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DatatypeRulesTest {

    @Test
    public void inetAddressNeedsAProperHostAndAnUnprivilegedPort() {
        assertTrue(new ECLInetAddress("192.168.1.10", 12000, null).isValid());
        assertTrue(new ECLInetAddress("pos.example.com", 443, null).isValid());
        // Spaces, an empty string, a slash, a port suffix and null each make the host invalid; the
        // host is passed as the assertion message so a failure names its case.
        for (String host : new String[]{"bad host", "", "a/b", "host:99", null}) {
            assertFalse(host, new ECLInetAddress(host, 12000, null).isValid());
        }
        // hasValidPort is judged apart from the host, since this host fails isValid; it accepts 80
        // as well as 1024 and 65535.
        for (int port : new int[]{80, 1024, 65535}) {
            assertTrue(new ECLInetAddress("bad host", port, null).hasValidPort());
        }
        // Even with a good host, isValid fails for 1023, for 65536 and for 0.
        for (int port : new int[]{1023, 65536, 0}) {
            assertFalse(new ECLInetAddress("10.0.0.1", port, null).isValid());
        }
        IllegalArgumentException range = assertThrows(IllegalArgumentException.class, () -> ECLConnectionParameter.INET_PORT.validate(100));
        assertEquals("Value for INET_PORT must be in the range [1024, 65535]", range.getMessage());
        // The boxed type counts as well as the value: 12000 is inside the range, yet as a Long it
        // is refused.
        assertThrows(IllegalArgumentException.class, () -> ECLConnectionParameter.INET_PORT.validate(12000L));

        // An IP address alone is enough for static settings. Without one they fail even when a
        // mask is given, and one malformed DNS entry fails settings whose other fields are well
        // formed.
        assertTrue(new ECLInetStaticSettings("10.0.0.2", null, null, null, null).isValid());
        assertFalse(new ECLInetStaticSettings(null, "255.0.0.0", null, null, null).isValid());
        assertFalse(new ECLInetStaticSettings("10.0.0.2", "255.0.0.0", "10.0.0.1", "8.8.8.8", "bad dns").isValid());
        // Equal settings make one entry of a hash set.
        assertEquals(1, new HashSet<>(List.of(new ECLInetStaticSettings("10.0.0.2", null, null, null, null),
                new ECLInetStaticSettings("10.0.0.2", null, null, null, null))).size());
    }

    @Test
    public void connectionCriteriaReportTheFirstStageThatFails() {
        EnumSet<ECLDeviceProviderType> rba = EnumSet.of(ECLDeviceProviderType.INGENICO_RBA_UPP);
        EnumSet<ECLDeviceType> readers = EnumSet.of(ECLDeviceType.CARD_READER);
        ECLInetAddress server = new ECLInetAddress("10.0.0.1", 12000, null, true);

        // Each case makes the earlier stages pass and breaks one more: first empty connection
        // types, then device types the provider cannot serve, then connection types the provider
        // cannot use.
        assertEquals(ECLConnectionCriteriaValidationError.EmptyConnectionTypes, new ECLConnectionCriteria.Builder()
                .setEnabledConnectionTypes(EnumSet.noneOf(ECLConnectionType.class)).build().validate());
        assertEquals(ECLConnectionCriteriaValidationError.InvalidDeviceTypesForProviderTypes, new ECLConnectionCriteria.Builder()
                .setEnabledDeviceProviderTypes(rba).setEnabledDeviceTypes(EnumSet.of(ECLDeviceType.PRINTER)).build().validate());
        assertEquals(ECLConnectionCriteriaValidationError.InvalidConnectionTypesForProviderTypes, new ECLConnectionCriteria.Builder()
                .setEnabledDeviceProviderTypes(rba).setEnabledDeviceTypes(readers)
                .setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.AUDIO)).build().validate());
        // ipOnly is built several times, so each later check starts from provider, device and IP
        // settings that already pass.
        ECLConnectionCriteria.Builder ipOnly = new ECLConnectionCriteria.Builder().setEnabledDeviceProviderTypes(rba)
                .setEnabledDeviceTypes(readers).setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.IP));
        // Port 1000 is below 1024, so the address fails and validation stops at
        // InvalidInetAddress.
        assertEquals(ECLConnectionCriteriaValidationError.InvalidInetAddress,
                ipOnly.setInetAddress(new ECLInetAddress("10.0.0.1", 1000, null)).build().validate());
        // With the address built with the extra true argument, every stage passes and validate
        // returns null instead of an error.
        assertNull(ipOnly.setInetAddress(server).build().validate());
        // Adding USB beside IP, after that address was set, fails only at the server-mode stage.
        assertEquals(ECLConnectionCriteriaValidationError.InvalidConnectionTypesForServerMode, ipOnly
                .setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.IP, ECLConnectionType.USB)).build().validate());
    }

    @Test
    public void stringUtilTreatsBlankAsEmptyDecodesHexAndFindsFileDates() {
        // The flag decides whether whitespace counts as empty: true trims first, while false keeps
        // two spaces as content.
        assertTrue(ECLStringUtil.isNullOrEmpty("  ", true));
        assertFalse(ECLStringUtil.isNullOrEmpty("  ", false));
        // Five hex digits give two characters, so a trailing odd digit is dropped; a non-hex digit
        // throws NumberFormatException instead of being skipped.
        assertEquals("AB", ECLStringUtil.convertToAsciiFromHex("41424"));
        assertThrows(NumberFormatException.class, () -> ECLStringUtil.convertToAsciiFromHex("4G"));
        // An eight-digit date after an underscore is returned as written, while a four-digit year
        // alone gives the empty string.
        assertEquals("20240131", ECLStringUtil.getDateYYYYMMDD("v12_CERT_20240131.pem"));
        assertEquals("", ECLStringUtil.getDateYYYYMMDD("CERT_2024.pem"));
    }

    @Test
    public void pinLengthCapabilityComesFromTheConfiguredMaximum() {
        // The text is trimmed and read as a number, so " 04 " maps to PIN_LENGTH_4. The values 3
        // and 13 fall outside the accepted ones, and text or null give NONE rather than an
        // exception.
        assertEquals(ECLCardReaderPinLengthCapability.PIN_LENGTH_12, ECLCardReaderPinLengthCapability.getPinLengthCapability("12"));
        assertEquals(ECLCardReaderPinLengthCapability.PIN_LENGTH_4, ECLCardReaderPinLengthCapability.getPinLengthCapability(" 04 "));
        for (String value : new String[]{"3", "13", "abc", null}) {
            assertEquals(ECLCardReaderPinLengthCapability.NONE, ECLCardReaderPinLengthCapability.getPinLengthCapability(value));
        }
    }

    @Test
    public void languageFallsBackToASupportedPairAndItsLocale() {
        ECLLanguageInformation englishCanada = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.CA);
        // A pair that is already supported is returned as the same instance, not a copy.
        assertSame(englishCanada, ECLLanguageUtils.getFallbackLanguage(englishCanada));
        // French keeps its language but moves to CA, and an unset language in CA becomes English
        // in CA.
        ECLLanguageInformation frenchUs = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.FRENCH, ECLCountryCode.US);
        assertEquals(ECLLanguageCode.FRENCH, frenchUs.getLanguageCode());
        assertEquals(ECLCountryCode.CA, frenchUs.getCountryCode());
        ECLLanguageInformation unsetCanada = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, ECLCountryCode.CA);
        assertEquals(ECLLanguageCode.ENGLISH, unsetCanada.getLanguageCode());
        assertEquals(ECLCountryCode.CA, unsetCanada.getCountryCode());
        // UNKNOWN counts as having no language value, even with a country set.
        assertFalse(ECLLanguageUtils.hasLanguageValue(new ECLLanguageInformation(ECLLanguageCode.UNKNOWN, ECLCountryCode.US)));

        // French maps to Locale.CANADA_FRENCH whatever the country, and an unknown language
        // follows the country, so CA gives Locale.CANADA. An unset country and a null argument
        // both give Locale.US.
        assertEquals(Locale.CANADA_FRENCH, ECLCommerceStringManager.getLocaleForECLLanguageInformation(
                new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.US)));
        assertEquals(Locale.CANADA, ECLCommerceStringManager.getLocaleForECLLanguageInformation(
                new ECLLanguageInformation(ECLLanguageCode.UNKNOWN, ECLCountryCode.CA)));
        assertEquals(Locale.US, ECLCommerceStringManager.getLocaleForECLLanguageInformation(
                new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.UNSET)));
        assertEquals(Locale.US, ECLCommerceStringManager.getLocaleForECLLanguageInformation(null));
    }

    @Test
    public void moneyTextKeepsSignFractionDigitsAndDecimalComma() {
        // The divisor sets the number of fraction digits: 100 gives two, 1 gives none and no
        // decimal point, and 1000 gives three, keeping the inner zero of 1.005. The sign stays in
        // front.
        assertEquals("-12.05", ECLMoneyUtil.formatLongAmountAsStringAmount(-1205L, 100L));
        assertEquals("1205", ECLMoneyUtil.formatLongAmountAsStringAmount(1205L, 1L));
        assertEquals("1.005", ECLMoneyUtil.formatLongAmountAsStringAmount(1005L, 1000L));
        // USD in the US locale has no grouping separator and is padded to two decimals; in the
        // German locale the decimal mark is a comma.
        assertEquals("$1234.50", ECLMoneyUtil.formatStringAmountAsStringCurrency("1234.5", "USD", Locale.US));
        assertTrue(ECLMoneyUtil.formatStringAmountAsStringCurrency("1234.5", "EUR", Locale.GERMANY).startsWith("1234,50"));
        // PLN's symbol is a two-character string, with the second character written as a Unicode
        // escape.
        assertEquals("z\u0142", ECLCurrencyCode.PLN.getSymbol());
    }

    @Test
    public void surchargePercentKeepsItsDecimalAndAChipFallbackIsCardPresent() {
        // A double percent comes back as plain 0.1, not the long binary expansion that new
        // BigDecimal(0.1) would hold; the string form keeps 2.1 as given.
        assertEquals("0.1", new ECLSurchargePreference.Builder().allowCreditSurcharge(true)
                .creditSurchargePercent(0.1).build().getCreditSurchargePercent().toPlainString());
        assertEquals("2.1", new ECLSurchargePreference.Builder().allowCreditSurcharge(true)
                .creditSurchargePercent("2.1").build().getCreditSurchargePercent().toPlainString());
        // A contactless read that fell back to chip still counts as card present.
        assertEquals(ECLTriState.YES,
                ECLPosEntryModeUtil.determineCardPresenceFromEntryMode(ECLPosEntryMode.EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP));
    }

    @Test
    public void recordedLogKeepsAPercentSignOfAFormattedMessage() {
        // INSTANCE is shared, so stop runs in finally to leave no recording running for later
        // tests even if the assertion fails.
        ECLCommerceGlobalLoggerRecorder recorder = ECLCommerceGlobalLoggerRecorder.INSTANCE;
        recorder.start();
        try {
            // The placeholder is filled with x, not Sale, and 10% passes through unchanged instead
            // of being treated as a format specifier.
            recorder.info("discount 10% on {}", "Sale", "x");
            assertTrue(recorder.getLogStatements().contains("discount 10% on x"));
        } finally {
            recorder.stop();
        }
    }
}
