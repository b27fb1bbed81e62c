/*
 * Exercises receipts, printers and check readers on the account built by JobTestSupport. The first
 * test drives a simulated swipe sale until card data reaches the tender, builds an approved
 * outcome itself, then renders a merchant copy as text and saves a customer copy into a temporary
 * folder. The second selects the simulated printer and prints a receipt, formatted text and a
 * bitmap, then checks that a status refresh fails. The third shows that the check reader search
 * and selection disagree. Each listener records callback names into a Recorder that the test
 * awaits, and keeps payloads in volatile fields so that values written by a callback are visible
 * to the test thread.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import nornelin.graphics.Bitmap;
import nornelin.graphics.Color;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Receipts, printers and check readers, reached as the example reaches them: factory, ECLCommerce,
 * the None account, then its receipt processor and device collections.
 */
public class ReceiptJobsTest {

    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards, so the receipt
     * file saved in the first test never outlives it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void receiptOfTheSimulatedSaleAsTextAndFile() throws Exception {
        ECLAccountInterface account = JobTestSupport.createAccount();
        ECLCardReaderInterface cardReader = JobTestSupport.connectSimulatedCardReader(account);
        // The subtotal of 12.50 USD is what the receipt text is later expected to show as
        // "$12.50".
        ECLCurrencyTransactionInterface sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 12.50));
        ECLTenderInterface tender = account.getTransactionProcessor().createCardTender();
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
        account.getTransactionProcessor().processTransaction(sale, tender, listener);
        // The None account's processor stops at the host leg, once the swipe is on the tender; the
        // outcome is the caller's.
        JobTestSupport.await("card data on the tender", () -> ((CardTender) tender).getMagStripeCardData() != null);
        // The reader is released once the swipe data is on the tender, because the rest of the
        // test only needs that data and the account.
        cardReader.disconnect();
        // The masked PAN comes from the swiped card data, and the merchant copy is later checked
        // for "************2221".
        ECLTransactionOutcome outcome = approvedOutcome(sale, ((CardTender) tender).getMagStripeCardData().getMaskedPan());

        ECLReceiptProcessorInterface processor = account.getReceiptProcessor();
        ECLReceiptInterface merchantCopy = processor.createReceiptForCurrentTransaction(sale, tender, outcome, null, ECLReceiptRequestor.MERCHANT, null);
        ReceiptText text = new ReceiptText();
        processor.generateReceiptText(merchantCopy, text);
        // The test expects the success name back from await, which is given both the success and
        // the failure names for TEXT output.
        assertEquals("receiptDidSucceed TEXT", text.recorder.await("receiptDidSucceed TEXT", "receiptDidFail TEXT"));
        assertTrue(text.contents, text.contents.contains("MERCHANT COPY"));
        assertTrue(text.contents, text.contents.contains("************2221") && text.contents.contains("$12.50"));

        // This overload takes no requestor, and the file written from it is expected to read
        // "CUSTOMER COPY" rather than the merchant heading.
        ECLReceiptInterface customerCopy = processor.createReceiptForCurrentTransaction(sale, tender, outcome, null);
        ReceiptText saved = new ReceiptText();
        processor.saveReceiptToFile(customerCopy, saved, folder.getRoot());
        assertEquals("receiptDidSucceed FILE", saved.recorder.await("receiptDidSucceed FILE", "receiptDidFail FILE"));
        // The file name joins "TransactionReceipt", the transaction id "T-1001" set in
        // approvedOutcome, and ".txt", giving TransactionReceiptT-1001.txt in the temporary root.
        String file = new String(Files.readAllBytes(new File(folder.getRoot(), "TransactionReceiptT-1001.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(file, file.contains("CUSTOMER COPY"));
    }

    @Test
    public void printerPrintsReceiptTextAndImageAndReportsStatus() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        PrinterStatus status = new PrinterStatus();
        account.getPrinters().addStatusListener(status);
        // The search must list the simulated printer by name before it can be selected under that
        // name.
        assertTrue(JobTestSupport.findDevices(account.getPrinters()).contains("SimulatedPrinter"));
        ECLPrinterInterface printer = account.getPrinters().selectDevice("SimulatedPrinter", EnumSet.of(ECLConnectionType.USB));

        ECLCurrencyTransactionInterface sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 12.50));
        ECLTenderInterface tender = account.getTransactionProcessor().createCardTender();
        // No card reader is connected and no transaction is processed here, so the outcome is
        // built directly with a full sixteen-digit number as the masked PAN.
        ECLReceiptInterface receipt = account.getReceiptProcessor().createReceiptForCurrentTransaction(sale, tender, approvedOutcome(sale, "4159280000002221"), null);
        ReceiptText printed = new ReceiptText();
        account.getReceiptProcessor().printReceipt(receipt, printer, printed);
        assertEquals("receiptDidSucceed PRINTER", printed.recorder.await("receiptDidSucceed PRINTER", "receiptDidFail PRINTER"));

        PrintResult text = new PrintResult();
        // The string carries the printer's inline tags for centring, bold and left or right
        // alignment, with a newline between its two lines.
        printer.printFormattedText("<center><b>Thank you</b>\n<left>Total<right>$12.50", text);
        assertEquals("printDidSucceed", text.recorder.await("printDidSucceed", "printDidFail"));
        PrintResult image = new PrintResult();
        // A 16 by 4 image whose getRGB gives black for columns 0 to 7 and white for columns 8 to
        // 15.
        printer.printImage(new TestBitmap(16, 4), image);
        assertEquals("printDidSucceed", image.recorder.await("printDidSucceed", "printDidFail"));

        // Printer status is not supported: the refresh always fails, and the failure reaches the listener.
        printer.refreshStatus();
        assertEquals("refreshStatusDidFail", status.recorder.await("refreshStatusDidFail", "refreshStatusDidComplete"));
        // The listener receives ECCError values, so the first entry is cast to ECLCommerceError to
        // read its code.
        assertEquals(ECLCommerceError.Codes.ECLTransactionUnimplemented, ((ECLCommerceError) status.errors.get(0)).getCode());
    }

    @Test
    public void checkReaderSearchFindsTheSimulatedReaderButNoneIsProvided() {
        ECLAccountInterface account = JobTestSupport.createAccount();
        assertTrue(JobTestSupport.findDevices(account.getCheckReaders()).contains("SimulatedCheckReader"));
        // The search reports the simulated check reader, yet selecting it by the same name and
        // connection type yields null.
        assertNull(account.getCheckReaders().selectDevice("SimulatedCheckReader", EnumSet.of(ECLConnectionType.USB)));
    }

    /**
     * Builds the approved card outcome that receipts need, with the amount authorized taken from
     * the sale total and the fixed id "T-1001" that names the saved receipt file.
     */
    static ECLTransactionOutcome approvedOutcome(ECLCurrencyTransactionInterface sale, String maskedPan) {
        return new ECLCardTransactionOutcome.Builder()
                .transactionId("T-1001")
                .authorizationResult(ECLTransactionAuthorizationResult.APPROVED)
                .amountAuthorized(sale.getTotal())
                .maskPan(maskedPan)
                .cardEntryType(ECLCardEntryType.SWIPE)
                .cardType(ECLCardType.CREDIT)
                .authCode("A1B2C3")
                .build();
    }

    /**
     * Receipt listener that supplies layout settings and captures the rendered text through
     * notifyReceiptContents, recording success or failure by output type, for example
     * "receiptDidSucceed FILE".
     */
    static class ReceiptText implements ECLReceiptContentListener {
        final JobTestSupport.Recorder recorder = new JobTestSupport.Recorder();
        volatile String contents;
        volatile ECCError error;

        /**
         * Empty alignment byte sequences, so nothing extra is inserted for left, right or centre
         * alignment in the captured text.
         */
        public byte[] getLeftAlignmentBytes() { return new byte[0]; }
        public byte[] getRightAlignmentBytes() { return new byte[0]; }
        public byte[] getCenterAlignmentBytes() { return new byte[0]; }
        /**
         * Receipt lines are laid out at most 40 characters wide for this listener.
         */
        public int getNumberOfCharactersPerLine() { return 40; }
        public void notifyReceiptContents(ECLReceiptInterface receipt, String receiptContents) { contents = receiptContents; }
        public void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType) { recorder.record("receiptDidSucceed " + outputType); }
        /**
         * The error is stored before the failure name is recorded.
         */
        public void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError receiptError) { error = receiptError; recorder.record("receiptDidFail " + outputType); }
    }

    /**
     * Printer job listener for a single print call, recording "printDidSucceed" or "printDidFail"
     * and keeping the error given on failure.
     */
    static class PrintResult implements ECLPrinterListener {
        final JobTestSupport.Recorder recorder = new JobTestSupport.Recorder();
        volatile ECCError error;

        public void printDidSucceed(ECLPrinterInterface printer) { recorder.record("printDidSucceed"); }
        public void printDidFail(ECLPrinterInterface printer, ECCError printError) { error = printError; recorder.record("printDidFail"); }
    }

    /**
     * Status listener registered on the printer collection; only the two refresh callbacks are
     * recorded, and every other notification is ignored.
     */
    static class PrinterStatus implements ECLPrinterStatusListener {
        final JobTestSupport.Recorder recorder = new JobTestSupport.Recorder();
        volatile List<ECCError> errors;

        public void deviceConnectionStateChanged(ECLDeviceInterface device, ECLDeviceConnectionState connectionState) { }
        public void devicePowerStateChanged(ECLDeviceInterface device, ECLDevicePowerState powerState) { }
        /**
         * The error list is kept before the name is recorded, and the second test reads its first
         * entry.
         */
        public void refreshStatusDidFail(ECLDeviceInterface device, List<ECCError> statusErrors) { errors = statusErrors; recorder.record("refreshStatusDidFail"); }
        public void refreshStatusDidComplete() { recorder.record("refreshStatusDidComplete"); }
        public void printerCoverOpen(ECLPrinterInterface printer) { }
        public void printerOverTemp(ECLPrinterInterface printer) { }
        public void printerUnrecoverableError(ECLPrinterInterface printer, ECCError error) { }
        public void printerPaperSizeError(ECLPrinterInterface printer, ECCError error) { }
        public void printerCutterError(ECLPrinterInterface printer, ECCError error) { }
        public void printerMechanicalError(ECLPrinterInterface printer, ECCError error) { }
    }

    /**
     * The image a POS application hands in: black pixels in the left half.
     */
    static class TestBitmap extends Bitmap {
        /**
         * Size is fixed at construction; initialize and scaleImage do not change it, and the other
         * image operations do nothing.
         */
        private final int width;
        private final int height;

        TestBitmap(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void initialize(int width, int height, Config config) { }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public void convertToBlackAndWhite() { }
        public void trimWhiteSpaceAroundEdges() { }
        /**
         * Always reports that compression did not happen and writes nothing to the stream.
         */
        public boolean compress(CompressFormat format, int quality, OutputStream stream) { return false; }
        public void fillWithColor(int x, int y, int width, int height, Color color) { }
        public void overlayWithText(String text, Color textColor) { }
        /**
         * Pixels left of width / 2 are opaque black and the rest opaque white; with an odd width
         * of 5, columns 0 and 1 are black and columns 2 to 4 are white.
         */
        public int getRGB(int x, int y) { return x < width / 2 ? 0xff000000 : 0xffffffff; }
        public void scaleImage(int width, int height, boolean preserveAspectRatio) { }
    }
}
