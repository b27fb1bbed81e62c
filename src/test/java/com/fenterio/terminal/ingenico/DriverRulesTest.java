/*
 * Checks the card terminal driver's helpers and a few of its flows without a device. It covers hex
 * and TLV decoding, EMV capability and cardholder verification codecs, money and locale
 * formatting, reader configuration and device model rules, and the error and thread handling of
 * the response processor and the file sharing server. Terminal replies come from a
 * java.lang.reflect.Proxy installed as the implementation of RbaOperationRouter.INSTANCE, a shared
 * router that each such test resets to null in a finally block. Listener callbacks are captured
 * with CardReaderJobsTest.Calls, whose args map is keyed by callback name.
 */
package com.fenterio.terminal.ingenico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.fenterio.commerce.CardReaderJobsTest;
import com.fenterio.commerce.ECLCardReaderConfiguration;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalSecurityCapabilityType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.gratuity.CustomValueEntryStep;
import com.fenterio.terminal.ingenico.gratuity.ValueVerificationState;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowCustomValueEntryListener;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowValueVerificationListener;
import com.fenterio.terminal.ingenico.tms.IngenicoPclFileSharingServer;
import com.fenterio.terminal.ingenico.tms.IngenicoPclFileSharingServerListener;
import com.fenterio.terminal.ingenico.util.EmvCapabilityCodec;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.MoneyLocaleFormatter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DriverRulesTest {

    @Test
    public void hexConversionsKeepEveryBitAndRejectMalformedText() {
        // Output is upper case, while input may mix cases.
        assertEquals("FF0A", HexDataUtil.byteArrayToHexString(new byte[]{(byte) 0xFF, 0x0A}));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xB1}, HexDataUtil.hexStringToByteArray("0aB1"));
        // Odd length or a non-hex digit gives null rather than an exception.
        assertNull(HexDataUtil.hexStringToByteArray("ABC"));
        assertNull(HexDataUtil.hexStringToByteArray("0G"));
        // The width is a minimum: 5 is padded to eight bits, while 81 with width 4 still yields
        // all eight of its bits.
        assertEquals("00000101", HexDataUtil.hexStringToBinaryString("5", 8));
        assertEquals("10000001", HexDataUtil.hexStringToBinaryString("81", 4));
    }

    @Test
    public void tlvDataDecodesLanguagePanLabelAccountAndFirstAc() {
        IngenicoTlvData tlv = new IngenicoTlvData();
        // The language tag holds two two-letter codes and yields ENGLISH, the second of them; with
        // 5F28 set, the country comes out as CA.
        tlv.putEmvTagValue("5f2d", hex("zhen"));
        tlv.putEmvTagValue("5F28", "0124");
        tlv.putEmvTagValue("50", hex("VISA CREDIT"));
        // The 9F27 value is padded with spaces yet is still read as declined; once it is replaced
        // by 40 below, it is not.
        tlv.putEmvTagValue("9F27", " 00 ");
        // The masked PAN is taken from the digits between the leading ';' and the '='.
        tlv.putNonEmvTagValue("ff1f", hex(";4761739001010010=2512"));
        // An account-type value of 1 maps to SAVINGS.
        tlv.putNonEmvTagValue(IngenicoNonEmvTag.ACCOUNT_TYPE_INTERAC.getTagId(), hex("1"));

        ECLLanguageInformation language = tlv.getTransactionLanguage();
        assertEquals(ECLLanguageCode.ENGLISH, language.getLanguageCode());
        assertEquals(ECLCountryCode.CA, language.getCountryCode());
        assertEquals("4761739001010010", tlv.getMaskedPan());
        assertEquals("VISA CREDIT", tlv.getApplicationLabel());
        assertEquals(ECLAccountType.SAVINGS, tlv.getInteracCardAccountTypeForCommerce());
        assertTrue(tlv.isFirstGenAcDeclined());
        tlv.putEmvTagValue("9F27", "40");
        assertFalse(tlv.isFirstGenAcDeclined());

        IngenicoTlvData update = new IngenicoTlvData();
        // Tag ids are matched without regard to case: the update stores 9f27 in lower case, and
        // merged reads it back as 9F27.
        update.putEmvTagValue("9f27", "80");
        update.putNonEmvTagValue("FF1F", "00");
        // mergeTlvData lets the update's values win and keeps tags that only the first object
        // holds; the final check on tlv shows that the first object is left unchanged.
        IngenicoTlvData merged = new IngenicoTlvDataFactory().mergeTlvData(tlv, update);
        assertEquals("80", merged.getEmvTagValue("9F27"));
        assertEquals("0124", merged.getEmvTagValue("5F28"));
        assertEquals("00", merged.getNonEmvTagValue("FF1F"));
        assertEquals("40", tlv.getEmvTagValue("9F27"));
    }

    @Test
    public void terminalCapabilitiesDecodeBitByBitAndEncodeBack() {
        // Surrounding spaces are trimmed and lower-case digits accepted. Each set bit of the three
        // bytes turns on one enum member, and formatting gives back the same hex in upper case.
        IngenicoEmvTerminalCapabilities capabilities = EmvCapabilityCodec.parseTerminalCapabilities(" 60a8c8 ");
        assertEquals(EnumSet.of(EmvTerminalCardInputCapabilityType.MSR, EmvTerminalCardInputCapabilityType.CHIP),
                capabilities.getCardInputCapabilities());
        assertEquals(EnumSet.of(EmvTerminalCvmCapabilityType.PLAINTEXT_PIN_VERIFICATION_BY_ICC,
                EmvTerminalCvmCapabilityType.SIGNATURE_VERIFICATION, EmvTerminalCvmCapabilityType.NO_CVM_REQUIRED),
                capabilities.getCvmCapabilities());
        assertEquals(EnumSet.of(EmvTerminalSecurityCapabilityType.SDA, EmvTerminalSecurityCapabilityType.DDA,
                EmvTerminalSecurityCapabilityType.CDA), capabilities.getSecurityCapabilities());
        assertEquals("60A8C8", EmvCapabilityCodec.formatTerminalCapabilities(capabilities));
        // Exactly three bytes are required: two bytes and four bytes both give null.
        assertNull(EmvCapabilityCodec.parseTerminalCapabilities("60A8"));
        assertNull(EmvCapabilityCodec.parseTerminalCapabilities("60A8C8FF"));
    }

    @Test
    public void cardholderVerificationResultsAndListDecodeFromTheirBytes() {
        CardholderValidationOutcome pinThenNext = EmvCapabilityCodec.parseCvmResults("410302");
        assertEquals(CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC, pinThenNext.getMethod());
        assertEquals(CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, pinThenNext.getRule());
        assertEquals(CardholderValidationFailureAction.APPLY_NEXT_METHOD, pinThenNext.getFailureAction());
        assertEquals(CardholderValidationResult.RESULT_SUCCESSFUL, pinThenNext.getResult());

        CardholderValidationOutcome signature = EmvCapabilityCodec.parseCvmResults("1E0300");
        assertEquals(CardholderValidationMethod.SIGNATURE, signature.getMethod());
        assertEquals(CardholderValidationFailureAction.FAIL_CVM, signature.getFailureAction());
        // A signature method is reported as pending, so isSuccessful is false for it.
        assertTrue(signature.isSignaturePending());
        assertFalse(signature.isSuccessful());
        // A result of 000001 counts as failed, while four hex digits are too short and give null.
        assertTrue(EmvCapabilityCodec.parseCvmResults("000001").isFailed());
        assertNull(EmvCapabilityCodec.parseCvmResults("4103"));

        // Seven bytes yield three list entries, while a single byte yields an empty list rather
        // than null.
        assertEquals(3, EmvCapabilityCodec.parseCvmList("42031E035F0401").size());
        assertTrue(EmvCapabilityCodec.parseCvmList("1E").isEmpty());
    }

    @Test
    public void moneyShowsAPlainDollarSignWithoutGroupingInTheResolvedLocale() {
        // The dollar sign is plain for either dollar currency in either locale, so CAD in the US
        // and USD in Canada both print $1234.56. There is no grouping separator, and EUR keeps its
        // own sign.
        assertEquals("$1234.56", MoneyLocaleFormatter.formatCurrencyAmount(new ECLMoney(ECLCurrencyCode.CAD, 123456L), Locale.US));
        assertEquals("$1234.56", MoneyLocaleFormatter.formatCurrencyAmount(new ECLMoney(ECLCurrencyCode.USD, 123456L), Locale.CANADA));
        assertEquals("€1234.56", MoneyLocaleFormatter.formatCurrencyAmount(new ECLMoney(ECLCurrencyCode.EUR, 123456L), Locale.US));
        // Percentages carry one fraction digit, so 8.125 prints as 8.1%.
        assertEquals("8.1%", MoneyLocaleFormatter.formatPercentage(new BigDecimal("8.125")));

        IngenicoTerminalConfiguration server = new IngenicoTerminalConfiguration();
        IngenicoTerminalConfiguration device = new IngenicoTerminalConfiguration();
        device.setCountryCode(ECLCountryCode.CA);
        // The device's country is used when the server sets none; once the server has a country it
        // wins, and with no configurations at all the locale is US.
        assertEquals(Locale.CANADA, MoneyLocaleFormatter.resolveLocale(server, device));
        server.setCountryCode(ECLCountryCode.US);
        assertEquals(Locale.US, MoneyLocaleFormatter.resolveLocale(server, device));
        assertEquals(Locale.US, MoneyLocaleFormatter.resolveLocale(null, null));
    }

    @Test
    public void tlvDictionaryIsTranslatedNativelyIntoTagLengthValue() throws Exception {
        // The translator class is reached by name through reflection, and its static initialize is
        // called before translateToString.
        Class<?> translator = Class.forName("com.fenterio.commerce.TlvDictionaryTranslator");
        Method initialize = translator.getMethod("initialize");
        Method translate = translator.getMethod("translateToString", Map.class);
        initialize.setAccessible(true);
        translate.setAccessible(true);
        initialize.invoke(null);

        // A LinkedHashMap keeps insertion order, which the expected string follows tag by tag.
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("9F02", "000000001250");
        // A null value drops the tag entirely, so 5F2A does not appear in the output.
        tags.put("5F2A", null);
        // A 130-byte value needs the long length form: 81 says one length byte follows and 82 is
        // 130 in hex. The six-byte 9F02 value takes the short form 06.
        tags.put("50", "41".repeat(130));
        assertEquals("9F0206000000001250" + "508182" + "41".repeat(130), translate.invoke(null, tags));
    }

    @Test
    public void paddedKeyIdsAndBase64InputFromTheTerminalAreRead() {
        CardReaderJobsTest.Calls heard = new CardReaderJobsTest.Calls();
        try {
            // The key id arrives padded with a leading space and is still accepted, so the
            // verification listener gets its available callback.
            terminalAnswers(Map.of(PARAMETER_ID.P24_RES_EXIT_TYPE, "0", PARAMETER_ID.P24_RES_KEYID, " Y"));
            ValueVerificationState verification = new ValueVerificationState();
            verification.start(null, heard.as(GratuityFlowValueVerificationListener.class));
            verification.handleMessage(MESSAGE_ID.M24_FORM_ENTRY);
            assertTrue(heard.args.containsKey("onGratuityValueVerificationAvailable"));

            // The input data is base-64 text that the step turns into an amount. The base amount
            // is set before the message is handled, and the reported custom value is 350 minor
            // units.
            terminalAnswers(Map.of(PARAMETER_ID.P21_RES_EXIT_TYPE, "8", PARAMETER_ID.P21_RES_INPUT_DATA, "MzUw"));
            CustomValueEntryStep entry = new CustomValueEntryStep();
            entry.start(null, heard.as(GratuityFlowCustomValueEntryListener.class));
            entry.setBaseAmount(new ECLMoney(ECLCurrencyCode.USD, 2000L));
            entry.handleMessage(MESSAGE_ID.M21_NUMERIC_INPUT);
            assertEquals(350L, ((IngenicoGratuityCustomValueEntryResponse) heard.args.get("onGratuityCustomValueEntryAvailable")[0])
                    .getCustomGratuityValue().getAmount());
        } finally {
            // The router is shared, so clearing it keeps these proxy answers away from other
            // tests.
            RbaOperationRouter.INSTANCE.setImplementation(null);
        }
    }

    @Test
    public void commaDecimalLocalesKeepTheirDecimalMark() {
        // The German locale keeps its comma decimal mark in currency text.
        assertTrue(MoneyLocaleFormatter.formatCurrencyAmount(new ECLMoney(ECLCurrencyCode.EUR, 123456L), Locale.GERMANY).contains("234,56"));
        // Locale.setDefault changes the whole JVM, so the saved default is restored in finally;
        // formatPercentage follows that default and gives 8,1 for France.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            assertTrue(MoneyLocaleFormatter.formatPercentage(new BigDecimal("8.125")).startsWith("8,1"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void responseProcessorKeepsWorkingAfterAFailingCommand() throws Exception {
        ResponseProcessor processor = new ResponseProcessor();
        CountDownLatch done = new CountDownLatch(1);
        // The first command throws, yet the second still runs and releases the latch, so the
        // processor keeps taking commands after one fails. The two-second wait keeps a stuck
        // processor from hanging the test.
        processor.addCommand(() -> { throw new IllegalStateException("failing command"); });
        processor.addCommand(done::countDown);
        assertTrue(done.await(2, TimeUnit.SECONDS));
        processor.stop();
    }

    @Test
    public void configurationWithoutConnectionTypeIsInvalidAndUppVersionsCompareNumerically() {
        // A configuration built from four nulls, with no connection type, is refused with
        // ECLCardReaderConfigurationUpdateInvalid.
        assertEquals(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid,
                CardReaderConfigUtil.validateConfiguration(new ECLCardReaderConfiguration(null, null, null, null)).getCode());
        IngenicoDeviceInformation newer = new IngenicoDeviceInformation();
        // Version parts are compared as numbers: 10.01 outranks 7.9 and gets the V2 model, an
        // order that comparing the strings would reverse. The part of the raw model after the
        // hyphen is dropped.
        newer.setAppVersion("10.01.00-0001");
        new IngenicoDeviceInformationFactory().applyDeviceModel(newer, "lk2500-x");
        assertEquals("lk2500V2", newer.getDeviceModel());
        IngenicoDeviceInformation older = new IngenicoDeviceInformation();
        older.setAppVersion("7.9.00-0001");
        new IngenicoDeviceInformationFactory().applyDeviceModel(older, "lk2500-x");
        assertEquals("lk2500", older.getDeviceModel());
    }

    @Test
    public void axiumPinlessRewriteAndCancelReportTheirFailures() throws Exception {
        // The limit value is malformed, so building the rewritten EmvConfig.json stream fails and
        // returns null.
        InputStream limits = new ByteArrayInputStream("\"DF8126\": \"00 0X\",".getBytes(StandardCharsets.UTF_8));
        assertNull(new DeviceOperationForAxiumDevice().createFileStreamForPinlessDebitCvmLimits("EmvConfig.json", limits,
                new ECLMoney(ECLCurrencyCode.USD, 5000L), true, null, CommerceLogger.getLogger(DriverRulesTest.class)));

        // The terminal cannot be set offline, so the card read is not cancelled.
        RbaOperationRouter.INSTANCE.setImplementation((RbaOperationInterface) Proxy.newProxyInstance(RbaOperationInterface.class.getClassLoader(),
                new Class<?>[]{RbaOperationInterface.class}, (proxy, method, args) -> method.getReturnType() != ERROR_ID.class ? null
                        : method.getName().equals("processMessageWithParameters") ? ERROR_ID.RESULT_ERROR : ERROR_ID.RESULT_SUCCESS));
        // The proxy returns null from methods that do not return ERROR_ID, RESULT_ERROR from
        // processMessageWithParameters and RESULT_SUCCESS from every other ERROR_ID method.
        try {
            CardReaderJobsTest.Calls cancel = new CardReaderJobsTest.Calls();
            new DeviceOperationForAxiumDevice().cancelRetrieveCardData(cancel.as(ECLGeneralOperationListener.class),
                    new IngenicoRbaWrapper(null, null, false, null, null, null));
            // The failure reaches the listener as completed, with false as its first argument.
            assertEquals(false, cancel.args.get("completed")[0]);
        } finally {
            RbaOperationRouter.INSTANCE.setImplementation(null);
        }
    }

    @Test
    public void fileSharingServerEndsItsThreadsWhenStopped() throws Exception {
        // Threads that were alive before the server existed are left out, so only threads added
        // afterwards are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        IngenicoPclFileSharingServer server = new IngenicoPclFileSharingServer(0, 60000);
        server.shareFile("ipp320", ECLCountryCode.US, "EMVCLESS.XML", new CardReaderJobsTest.Calls().as(IngenicoPclFileSharingServerListener.class));
        assertTrue(server.isRunning());
        server.stopServer();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads named pool- come from the default Executors thread factory, and each one
            // added since the snapshot must end within two seconds of stopServer.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    /**
     * Installs a proxy that answers getStringParam by looking up its first argument in answers and
     * returns null from every other method, so a parameter not listed reads as null.
     */
    private static void terminalAnswers(Map<PARAMETER_ID, String> answers) {
        RbaOperationRouter.INSTANCE.setImplementation((RbaOperationInterface) Proxy.newProxyInstance(RbaOperationInterface.class.getClassLoader(),
                new Class<?>[]{RbaOperationInterface.class}, (proxy, method, args) -> method.getName().equals("getStringParam") ? answers.get(args[0]) : null));
    }

    /**
     * Encodes text as ASCII hex, the form in which the TLV tag values above are stored.
     */
    private static String hex(String text) {
        return HexDataUtil.byteArrayToHexString(text.getBytes(StandardCharsets.US_ASCII));
    }
}
