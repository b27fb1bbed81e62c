package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLTransactionLineItem;

import java.io.IOException;
import java.util.Locale;

/**
 * Base of the receipt formatters. A formatter reads the receipt data from receiptInfo and writes
 * it through printer, a text writer obtained from the format provider, using the provider's
 * command bytes (printCommands) for alignment, emphasis and feed.
 */
public abstract class ReceiptFormatter {

    protected final ReceiptInfoProvider receiptInfo;
    protected final FormatProvider printCommands;
    protected final ReceiptTextInterface printer;

    protected ReceiptFormatter(ReceiptInfoProvider receiptInfo, FormatProvider formatProvider) {
        this.receiptInfo = receiptInfo;
        this.printCommands = formatProvider;
        // One writer per formatter, so the text of one receipt never mixes with another.
        this.printer = formatProvider.getReceiptTextInterface();
    }

    /**
     * Writes the whole receipt and returns its bytes.
     */
    public abstract byte[] generate() throws IOException;

    protected String formatMoney(ECLMoney money) {
        return formatMoney(money, false);
    }

    /**
     * Formats an amount for the receipt locale, e.g. "$12.50". With useCurrencyCode, used for the
     * amounts of a currency-converted (DCC) transaction, the amount is followed by its ISO
     * currency code instead, e.g. "12.50 USD", as the converted amount is. A missing amount gives
     * an empty string, and an amount without a known currency is shown as a plain number.
     */
    protected String formatMoney(ECLMoney money, boolean useCurrencyCode) {
        if (money == null) {
            return "";
        }
        if (!ECLCurrencyCode.isValidCurrencyCode(money.getCurrencyCode())) {
            return ECLMoneyUtil.formatECLMoneyAsStringAmount(money);
        }
        if (useCurrencyCode) {
            return ECLMoneyUtil.formatECLMoneyAsStringAmount(money) + " " + money.getCurrencyCode();
        }
        Locale locale = receiptInfo.getLocale() != null ? receiptInfo.getLocale() : ECLCommerceStringManager.getDefaultLocale();
        return ECLMoneyUtil.formatECLMoneyAsStringCurrency(money, locale);
    }

    /**
     * A full line of dashes on a line of its own.
     */
    protected void writeDivider() throws IOException {
        printer.writeNewLineIfCharactersOnLine();
        printer.fillLineWithCharacter('-');
        printer.writeNewLine();
    }

    /**
     * Writes the label at the left edge and the amount at the right edge of one line. When both
     * do not fit, the amount goes right-aligned on the next line. An empty amount leaves the
     * label alone on its line.
     */
    protected void writeAmountLine(String label, String amount, boolean emphasized) throws IOException {
        String labelText = label != null ? label : "";
        String amountText = amount != null ? amount : "";
        int width = printCommands.getWidthInCharacters();

        printer.writeNewLineIfCharactersOnLine();
        if (emphasized) {
            printer.writeUnviewableCharacters(printCommands.getEmphasizedText(true));
        }
        printer.writeViewableCharacters(labelText);
        if (!amountText.isEmpty()) {
            int padding = width - labelText.length() - amountText.length();
            if (padding < 1) {
                printer.writeNewLine();
                padding = width - amountText.length();
            }
            printer.writeSpaces(padding);
            printer.writeViewableCharacters(amountText);
        }
        if (emphasized) {
            printer.writeUnviewableCharacters(printCommands.getEmphasizedText(false));
        }
        printer.writeNewLine();
    }

    /**
     * One amount line per item: its description and its amount.
     */
    protected void writeItemizedList(ECLItemizableInterface itemizedList) throws IOException {
        if (itemizedList == null || itemizedList.getItems() == null) {
            return;
        }
        for (ECLTransactionLineItem item : itemizedList.getItems()) {
            writeAmountLine(item.getDescription(), formatMoney(item.getAmount()), false);
        }
    }
}
