package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import org.junit.Test;

/**
 * The rules receipts and printing rest on: line wrapping and alignment, the print markup, what the
 * receipt processor refuses, and the language a receipt is written in.
 */
public class ReceiptRulesTest {

    @Test
    public void textWriterWrapsPadsRightAlignedTextAndFillsLines() throws Exception {
        byte[] left = {1};
        byte[] right = {2};
        ReceiptTextWriter writer = new ReceiptTextWriter(new ByteArrayOutputStream(), 10, left, right, StandardCharsets.UTF_8);
        writer.writeViewableCharacters("abcdefghijkl\n");
        writer.writeViewableCharactersWithWordWrap("one two three\n");
        writer.writeViewableCharacters("Total");
        writer.writeUnviewableCharacters(right);
        writer.writeViewableCharacters("5\n");
        writer.writeViewableCharacters("a");
        writer.writeUnviewableCharacters(right);
        writer.writeViewableCharacters("b");
        writer.writeUnviewableCharacters(left);
        writer.writeViewableCharacters("c\n");
        writer.fillLineWithCharacter('-');
        writer.writeViewableCharacters("x");
        assertEquals("abcdefghij\nkl\none two\nthree\nTotal\u0002    5\na\u0002b\u0001c\n----------\nx",
                new String(writer.getReceiptText(), StandardCharsets.UTF_8));
    }

    @Test
    public void formattedTextIsRenderedAndBadMarkupRefused() throws Exception {
        ReceiptToTextFormatProvider plain = new ReceiptToTextFormatProvider(new ReceiptJobsTest.ReceiptText() {
            public byte[] getLeftAlignmentBytes() { return new byte[] {1}; }
            public byte[] getRightAlignmentBytes() { return new byte[] {2}; }
            public byte[] getCenterAlignmentBytes() { return new byte[] {3}; }
        });
        assertEquals("\u0003Thanks a<b\n\u0001Total\u0002" + spaces(29) + "$12.50\n",
                new String(FormattedTextRenderer.render("<center>Thanks <b>a<<b</b>\n<left>Total<right>$12.50", plain), StandardCharsets.UTF_8));
        for (String bad : new String[] {"<i>x", "<b x", "x</b>", "<b>x", "<big><big>x</big></big>"}) {
            try {
                FormattedTextRenderer.render(bad, plain);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }

        ECLPrinterInterface printer = JobTestSupport.createAccount().getPrinters().selectDevice("SimulatedPrinter", EnumSet.of(ECLConnectionType.USB));
        ReceiptJobsTest.PrintResult result = new ReceiptJobsTest.PrintResult();
        printer.printFormattedText("<b>unclosed", result);
        assertEquals("printDidFail", result.recorder.await("printDidSucceed", "printDidFail"));
        assertEquals(ECLCommerceError.Codes.ECLPrinterBadFormatting, ((ECLCommerceError) result.error).getCode());
    }

    @Test
    public void receiptProcessorRefusesUnsupportedOutputsAndInvalidReceipts() throws Exception {
        ECLAccountInterface account = JobTestSupport.createAccount();
        ECLReceiptProcessorInterface processor = account.getReceiptProcessor();
        ECLCurrencyTransactionInterface sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 12.50));
        ECLTenderInterface tender = account.getTransactionProcessor().createCardTender();
        ECLTransactionOutcome outcome = ReceiptJobsTest.approvedOutcome(sale, "4159280000002221");
        assertNull(processor.createReceiptForCurrentTransaction(sale, tender, null, null));
        ECLReceiptInterface receipt = processor.createReceiptForCurrentTransaction(sale, tender, outcome, null);

        ReceiptJobsTest.ReceiptText email = new ReceiptJobsTest.ReceiptText();
        processor.emailReceipt(receipt, "buyer@example.com", email);
        assertEquals("receiptDidFail EMAIL", email.recorder.await("receiptDidSucceed EMAIL", "receiptDidFail EMAIL"));
        assertEquals(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType, ((ECLCommerceError) email.error).getCode());
        ReceiptJobsTest.ReceiptText sms = new ReceiptJobsTest.ReceiptText();
        processor.smsReceipt(receipt, "5551234567", sms);
        assertEquals("receiptDidFail SMS", sms.recorder.await("receiptDidSucceed SMS", "receiptDidFail SMS"));
        assertEquals(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType, ((ECLCommerceError) sms.error).getCode());

        ReceiptJobsTest.ReceiptText noPrinter = new ReceiptJobsTest.ReceiptText();
        processor.printReceipt(receipt, null, noPrinter);
        assertEquals("receiptDidFail PRINTER", noPrinter.recorder.await("receiptDidSucceed PRINTER", "receiptDidFail PRINTER"));
        assertEquals(ECLCommerceError.Codes.ECLTransactionReceiptNotSent, ((ECLCommerceError) noPrinter.error).getCode());

        ECLReceiptInterface octReceipt = processor.createReceiptForCurrentTransaction(new OctFundingTransaction(), tender, outcome, null);
        ReceiptJobsTest.ReceiptText oct = new ReceiptJobsTest.ReceiptText();
        processor.generateReceiptText(octReceipt, oct);
        assertEquals("receiptDidFail TEXT", oct.recorder.await("receiptDidSucceed TEXT", "receiptDidFail TEXT"));
        assertEquals(ECLCommerceError.Codes.ECLTransactionReceiptNotSupportedForOctFunding, ((ECLCommerceError) oct.error).getCode());
    }

    @Test
    public void customerCopyFollowsTheTransactionLanguageAndMerchantCopyTheAccount() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        ECLReceiptProcessorInterface processor = account.getReceiptProcessor();
        ECLCurrencyTransactionInterface sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 12.50));
        ((Transaction) sale).setLanguageInformation(new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.UNSET));
        ECLTenderInterface tender = account.getTransactionProcessor().createCardTender();
        ECLTransactionOutcome outcome = ReceiptJobsTest.approvedOutcome(sale, "4159280000002221");

        String customer = text(processor, processor.createReceiptForCurrentTransaction(sale, tender, outcome, null));
        assertTrue(customer, customer.contains("12,50") && customer.contains("CUSTOMER COPY"));
        String merchant = text(processor, processor.createReceiptForCurrentTransaction(sale, tender, outcome, null, ECLReceiptRequestor.MERCHANT, null));
        assertTrue(merchant, merchant.contains("$12.50") && merchant.contains("MERCHANT COPY"));
    }

    @Test
    public void dccReceiptOfAnAccountWithoutAccountInformationIsWritten() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        ECLReceiptProcessorInterface processor = account.getReceiptProcessor();
        ECLCurrencyTransactionInterface sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 12.50));
        ECLTransactionOutcome outcome = new ECLCardTransactionOutcome.Builder()
                .authorizationResult(ECLTransactionAuthorizationResult.APPROVED).amountAuthorized(sale.getTotal())
                .dccAmount(new ECLDccAmount(sale.getTotal(), "11.50", "EUR")).dccConversionRate(new BigDecimal("0.92"))
                .dccRateProvider("Bank").dccMarkupPercent(new BigDecimal("3.5")).build();
        String receipt = text(processor, processor.createReceiptForCurrentTransaction(sale, account.getTransactionProcessor().createCardTender(), outcome, null));
        assertTrue(receipt, receipt.contains("11.50 EUR") && !receipt.contains("null"));
    }

    private static String text(ECLReceiptProcessorInterface processor, ECLReceiptInterface receipt) {
        ReceiptJobsTest.ReceiptText text = new ReceiptJobsTest.ReceiptText();
        processor.generateReceiptText(receipt, text);
        assertEquals("receiptDidSucceed TEXT", text.recorder.await("receiptDidSucceed TEXT", "receiptDidFail TEXT"));
        return text.contents;
    }

    private static String spaces(int count) {
        return new String(new char[count]).replace('\0', ' ');
    }
}
