/*
 * Builds the printable byte output for one transaction receipt. generate() writes fixed sections
 * in a set order: header control bytes, merchant details, date and time, amounts and totals,
 * transaction type, tender and EMV details, references, EBT balance, DCC consent, signature,
 * disclosure, custom message and copy label. It then returns the printer's accumulated text.
 * Visible text goes to the printer through writeViewableCharacters, while alignment, emphasis,
 * image and feed bytes come from printCommands and go through writeUnviewableCharacters. Alignment
 * is printer state that persists until changed, so centered blocks are followed by an explicit
 * switch back to left. Labels are localized for the receipt's locale, with the key itself as the
 * fallback.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.graphics.Bitmap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default result formatter for generating transaction receipt data.
 */
public class SingleReceiptFormatter extends ReceiptFormatter {
    /**
     * slf4j component logger
     */
    private static final Logger logger = LoggerFactory.getLogger(SingleReceiptFormatter.class);

    /**
     * Fenterio logger for POS event recording
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, SingleReceiptFormatter.class.getName());

    /**
     * Constructor.
     *
     * @param receipt source data for generating a transaction receipt
     */
    SingleReceiptFormatter(ReceiptInfoProvider receipt, FormatProvider formatProvider) {
        // receiptInfo, printer and printCommands are used throughout this class but not declared
        // here; they come from the ReceiptFormatter hierarchy that receives both arguments.
        super(receipt, formatProvider);
    }

    /**
     * Section order is significant because alignment persists between writes. writeHeader leaves
     * the printer centered for the merchant block, and later sections depend on the alignment that
     * earlier ones leave behind. The result is whatever the printer holds after the final feed.
     */
    @Override
    public byte[] generate() throws IOException {
        // write the characters responsible for receipt formatting
        writeHeader();
        // write the merchant information (generated from receipt info)
        writeMerchantInfo();
        // write the date and time
        writeDateAndTime();
        
        // The type is read once and drives both the amount section and the emphasized type label.
        ECLTransactionType transactionType = receiptInfo.getTransactionType();
        // The amount section ends with its own divider only when it writes totals, so this next
        // divider doubles up for most types but stands alone for PRE_AUTH_DELETE.
        writeAmountSection(transactionType);
        writeDivider();

        // write the transaction type with highlight on
        writeTransactionTypeLine(transactionTypeLabel(transactionType), "TransactionType", receiptInfo.isTransactionOffline());
        // writeTransactionTypeLine does not end its line, so the first newline closes the type
        // line and the second leaves a blank gap before tender details.
        writeNewLine();
        writeNewLine();
        writeTenderDetails();
        // The transaction reference label is always printed, even when the identifier is null; in
        // that case only the label and a newline appear.
        writeRightAlignedField("TransRef", receiptInfo.getTransactionIdentifier());
        // The client reference is a fallback shown only when the server identifier is missing. For
        // example, a null identifier with client id "abc" prints a bare TransRef label, then a
        // ClientTransRef line with "abc".
        if(receiptInfo.getTransactionIdentifier() == null && receiptInfo.getClientTransactionIdentifier() != null) {
            writeRightAlignedField("ClientTransRef", receiptInfo.getClientTransactionIdentifier());
        }

        // writeRightAlignedField leaves right alignment active whenever it wrote contents, so left
        // alignment is restored before the following text lines.
        setLeftAlignment();
        writeEbtBalance();
        writeDccConfirmation();
        // This divider separates the tender, balance and DCC consent text from the signature area.
        writeDivider();
        writeSignature();
        writeNewLine();

        setCenterAlignment();
        writeAutoDisclosure();
        writeNewLine();
        writeNewLine();

        String customMessage = receiptInfo.getCustomMessage();
        // A missing or empty message writes nothing, so no extra line is added for it.
        if (!ECLStringUtil.isNullOrEmpty(customMessage, true)) {
            writeText(customMessage);
            writeNewLine();
        }

        writeNewLine();
        writeCopyType();
        setLeftAlignment();
        writeNewLine();
        // The feed bytes come last so that all text precedes any paper advance the printer command
        // set defines.
        writeFeed();
        
        // Every earlier write accumulates in the printer, and this call collects the full result.
        return printer.getReceiptText();
    }

    /**
     * Write contact information about the merchant in the receipt header,
     * taken from {@link ECLAccountInformation} and the address and contact
     * fields of the receipt info. Only written if the merchant name is known.
     *
     * @throws IOException
     */
    protected void writeMerchantInfo() throws IOException {
        // Address, city/state and phone lines appear only together with a known merchant name;
        // without a name none of them print, even if they are set.
        ECLAccountInformation accountInformation = receiptInfo.getAccountInformation();
        if (accountInformation != null && accountInformation.getName() != null) {
            writeText(accountInformation.getName());
            writeNewLine();

            String address = receiptInfo.getAddress();
            if (!ECLStringUtil.isNullOrEmpty(address, true)) {
                writeText(address);
                writeNewLine();
            }

            String cityAndStateInfo = receiptInfo.getCityAndStateInfo();
            if (!ECLStringUtil.isNullOrEmpty(cityAndStateInfo, true)) {
                writeText(cityAndStateInfo);
                writeNewLine();
            }

            String phoneNumber = receiptInfo.getContactPhone();
            if (!ECLStringUtil.isNullOrEmpty(phoneNumber, true)) {
                writeText(phoneNumber);
                writeNewLine();
            }
        } else {
            // There is no merchant name so insert a blank line in the receipt
            writeNewLine();
        }
        // Left alignment is set in both branches so the date and time block that follows is left
        // aligned, regardless of the centered header.
        printer.writeUnviewableCharacters(printCommands.getLeftAlignmentBytes());
    }

    /**
     * Write the auto disclosure information into receipt
     *
     */
    protected void writeAutoDisclosure() throws IOException {
        // The disclosure key is localized like any other label; if no translation exists, the raw
        // key text is printed.
        writeText(localize("ReceiptAutoDisclosure"));
    }

    /**
     * Print the signature image to the printer
     *
     * @param signature ECLSignatureData object
     * @throws IOException
     */
    protected void printSignatureBitmap(ECLSignatureData signature) throws IOException {
        // A null bitmap prints nothing here, but writeSignature still adds its newline and divider
        // after the call.
        Bitmap bitmap = signature.getBitmap();
        if (null != bitmap) { // use supplied bitmap
            // go ahead and print; call the print command to generate all the necessary
            // characters to print the image
            byte[] printImageBytes = printCommands.getPrintImageBytes(bitmap, false);
            printer.writeUnviewableCharacters(printImageBytes);
        }
    }

    /**
     * Print the signature data blob to the printer
     *
     * @param signature ECLSignatureData object
     * @throws IOException
     */
    protected void printSignatureBin2(ECLSignatureData signature) throws IOException {
        // go ahead and print; call the print command to generate all the necessary
        // characters to print the image
        Bitmap bitmap = printCommands.convertSigBin2ToBitmap(signature.getData());
        // The SIG_BIN_2 data is first turned into a bitmap, so both signature formats end in the
        // same image command path.
        byte[] printImageBytes = printCommands.getPrintImageBytes(bitmap, false);
        printer.writeUnviewableCharacters(printImageBytes);
    }

    /**
     * Sets the justification to center
     *
     * @throws IOException
     */
    protected void setCenterAlignment() throws IOException {
        // Center alignment persists until another alignment command is written, so callers switch
        // back to left after centered text.
        printer.writeUnviewableCharacters(printCommands.getCenterAlignmentBytes());
    }

    /**
     * Write the date and time to the receipt
     */
    protected void writeDateAndTime() throws IOException {
        // When the date is null, the whole block is skipped, including the leading newline and
        // trailing divider.
        Date transactionDate = receiptInfo.getTransactionDate();
        if (transactionDate != null) {
            // date and time
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            // The 12-hour pattern with an AM/PM marker turns 14:05:09 into 02:05:09 PM. Both
            // formatters use the JVM default locale and time zone, not receiptInfo.getLocale().
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
            writeNewLine();
            writeLabeledLine(localize("Date"), dateFormat.format(transactionDate));
            writeLabeledLine(localize("Time"), timeFormat.format(transactionDate));
            writeDivider();
        }
    }

    /**
     * Writes the remaining EBT balance under the tender details for EBT cash or food stamp cards;
     * any other card type writes nothing.
     */
    protected void writeEbtBalance() throws IOException {
        // A balance inquiry already shows the balance as its main amount in writeAmountSection, so
        // it is not repeated here.
        if (receiptInfo.getTransactionType() == ECLTransactionType.BALANCE_INQUIRY) {
            return;
        }
        if (receiptInfo.getCardType() == ECLCardType.EBT_CASH_BENEFIT) {
            writeAmountLine(localize("CashBenefitBalance"), formatMoney(receiptInfo.getAccountBalance()), false);
        } else if (receiptInfo.getCardType() == ECLCardType.EBT_FOOD_STAMP) {
            writeAmountLine(localize("FoodStampBalance"), formatMoney(receiptInfo.getAccountBalance()), false);
        }
    }

    /**
     * Writes the command-set-specific feed bytes with no visible text.
     */
    protected void writeFeed() throws IOException {
        printer.writeUnviewableCharacters(printCommands.getFeedBytes());
    }

    /**
     * Write leading characters to format output
     *
     * @throws IOException
     */
    protected void writeHeader() throws IOException {
        // Initial formatting bytes must be the first thing written so they precede all text.
        // Center alignment then applies to the merchant block.
        printer.writeUnviewableCharacters(printCommands.getInitialFormattingBytes());
        printer.writeUnviewableCharacters(printCommands.getCenterAlignmentBytes());
    }

    protected void setLeftAlignment() throws IOException {
        printer.writeUnviewableCharacters(printCommands.getLeftAlignmentBytes());
    }

    /**
     * A null value suppresses the whole line, label included. This is how optional fields such as
     * the EMV tags disappear; for example, a null AID writes nothing at all.
     */
    protected void writeLabeledLine(String label, String contents) throws IOException {
        if (null != contents) {
            writeText(label + " " + contents);
            writeNewLine();
        }
    }

    /**
     * Unlike writeLabeledLine, the label is localized here and is always printed, and a null value
     * still ends the line. Non-null contents switch to right alignment, which stays active after
     * the newline.
     */
    protected void writeRightAlignedField(String label, String contents) throws IOException {
        writeText(localize(label) + " ");
        if (null != contents) {
            printer.writeUnviewableCharacters(printCommands.getRightAlignmentBytes());
            writeText(contents);
        }
        writeNewLine();
    }

    /**
     * Requestor values other than CUSTOMER and MERCHANT write no copy label. No newline is written
     * here, so the caller ends the line.
     */
    protected void writeCopyType() throws IOException {
        if (receiptInfo.getReceiptRequestor() == ECLReceiptRequestor.CUSTOMER) {
            printer.writeViewableCharacters(localize("CustomerCopy"));
        } else if (receiptInfo.getReceiptRequestor() == ECLReceiptRequestor.MERCHANT) {
            printer.writeViewableCharacters(localize("MerchantCopy"));
        }
    }

    /**
     * The printer fills the rest of the current line with the character; the signature line uses
     * this after an "X".
     */
    protected void fillLine(char characterToFill) throws IOException {
        printer.fillLineWithCharacter(characterToFill);
    }

    protected void writeNewLine() throws IOException {
        printer.writeNewLine();
    }

    protected void writeText(String text) throws IOException {
        printer.writeViewableCharacters(text);
    }

    /**
     * Long consent paragraphs use this path so the printer breaks them at word boundaries instead
     * of mid-word.
     */
    protected void writeWrappedText(String text) throws IOException {
        printer.writeViewableCharactersWithWordWrap(text);
    }

    /**
     * The first argument is the already resolved display text, and the second is a localization
     * key for the label. Only the display text is emphasized, and the line is left open for the
     * caller to end.
     */
    protected void writeTransactionTypeLine(String transactionType, String transactionTypeLabel, boolean offline) throws IOException {
        writeText(localize(transactionTypeLabel) + " ");

        // the transaction type itself is written emphasized
        printer.writeUnviewableCharacters(printCommands.getEmphasizedText(true));
        // For an offline sale this produces "Sale (Offline)" when "Offline" has no translation.
        // Emphasis is switched off right after, so later text is normal weight.
        writeText(transactionType +
                (offline ? " (" + localize("Offline") + ")" : ""));
        printer.writeUnviewableCharacters(printCommands.getEmphasizedText(false));
    }

    protected void writeAmountSection(ECLTransactionType transactionType)
        throws IOException {
        // The healthcare heading prints only when hasHealthcareAmounts finds at least one positive
        // amount, so the heading never appears with no lines under it.
        if(hasHealthcareAmounts()) {
            writeHealthcareAmounts();
        }

        ECLItemizableInterface items = receiptInfo.getItemizedList();
        // A null or empty item list writes nothing, not even the spacing newline.
        if (items != null && !items.getItems().isEmpty()) {
            // write itemized list 
            writeItemizedList(items);
            writeNewLine();
        }

        // Only these eight types list subtotal, taxes, tips and fees. Any other type, such as a
        // balance inquiry, goes straight to the totals.
        switch (transactionType) {
        case SALE:
        case TIP_ADJUST:
        case PRE_AUTH:
        case PRE_AUTH_INCREMENT:
        case PRE_AUTH_COMPLETE:
        case LINKED_REFUND:
        case VOID:
        case CASH_ADVANCE:
            writeFeesAndTips(transactionType);
            break;
        }

        // PRE_AUTH_DELETE gets no divider, no total and no DCC details from this method.
        if (transactionType != ECLTransactionType.PRE_AUTH_DELETE) {
            writeDivider();
            // A balance inquiry shows the account balance in place of a total. The label depends
            // on whether the card is EBT food stamp, EBT cash benefit or anything else.
            if (transactionType == ECLTransactionType.BALANCE_INQUIRY) {
                if (receiptInfo.getCardType() == ECLCardType.EBT_FOOD_STAMP) {
                    writeAmountLine(localize("FoodStampBalance"), formatMoney(receiptInfo.getAccountBalance()), true);
                } else if (receiptInfo.getCardType() == ECLCardType.EBT_CASH_BENEFIT) {
                    writeAmountLine(localize("CashBenefitBalance"), formatMoney(receiptInfo.getAccountBalance()), true);
                } else {
                    writeAmountLine(localize("AccountBalance"), formatMoney(receiptInfo.getAccountBalance()), true);
                }
            } else {
                // The second formatMoney argument tells it whether a DCC amount is attached to the
                // receipt. The same flag is passed for the authorized amount and the balance due.
                writeAmountLine(localize("Total"), formatMoney(receiptInfo.getTotal(), receiptInfo.getDccAmount() != null), true);

                // Authorized amount and balance due lines appear only for partial approvals, and
                // each one only when its value is present.
                if (receiptInfo.getTransactionAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
                    if (receiptInfo.getAmountAuthorized() != null) {
                        writeAmountLine(localize("AmountAuthorized"), formatMoney(receiptInfo.getAmountAuthorized(), receiptInfo.getDccAmount() != null), true);
                    }

                    if (receiptInfo.getBalanceDue() != null) {
                        writeAmountLine(localize("BalanceDue"), formatMoney(receiptInfo.getBalanceDue(), receiptInfo.getDccAmount() != null), true);
                    }
                }

                if(receiptInfo.getTenderType() == ECLTenderType.CASH && receiptInfo.getAmountTendered() != null){
                    // Change is the tendered amount minus the total; for example, tendering 20.00
                    // against a 13.50 total prints a change due of 6.50.
                    ECLMoney changeDue = ECLMoneyUtil.subtract(receiptInfo.getAmountTendered(), receiptInfo.getTotal());
                    writeAmountLine(localize("AmountTendered"), formatMoney(receiptInfo.getAmountTendered()), true);
                    writeAmountLine(localize("ChangeDue"), formatMoney(changeDue), true);
                }
            }

            // Write DCC Details
            writeDccDetails();
        }
    }

    /**
     * Get a translated string
     * @param key String to translate
     * @return String value in appropriate language or key passed in if not found
     */
    protected String localize(String key) {
        // A missing translation returns the key itself. For example, an untranslated "TransRef"
        // prints as "TransRef", so a label is never lost.
        String retVal = StringManager.getString(receiptInfo.getLocale(), key);
        return (retVal != null) ? retVal : key;
    }

    /**
     * Write the card tender details
     * @throws IOException
     */
    private void writeTenderDetails() throws IOException {
        // write tender type if not a card transaction
        if (!receiptInfo.isCardTransaction()) {
            // Non-card tenders show only the tender type here; all card-specific lines below are
            // skipped.
            writeLabeledLine(localize("TenderType"), ReceiptEnumLabels.getLabel(receiptInfo.getLocale(), receiptInfo.getTenderType()));
        } else {
            // The masked PAN line disappears entirely if the PAN is null, because writeLabeledLine
            // suppresses null values.
            writeLabeledLine(localize("CardNumber"), receiptInfo.getMaskedPAN());

            // Write the entry method only if it is not unset, unknown
            if (receiptInfo.getCardEntryType() != null && receiptInfo.getCardEntryType() != ECLCardEntryType.UNKNOWN && receiptInfo.getCardEntryType() != ECLCardEntryType.UNSET) {
                // Starts as null and is always assigned by one of the three branches below before
                // it is written.
                String cardEntryTypeString = null;

                // Fallback entries get dedicated wording: a swipe in ICC-fallback-to-swipe mode,
                // or a chip insert in fallback-to-contact mode. Every other entry type uses its
                // enum label.
                if (receiptInfo.getIccMode() == ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE && receiptInfo.getCardEntryType() == ECLCardEntryType.SWIPE) {
                    cardEntryTypeString = localize("ChipCardSwiped");
                } else if (receiptInfo.getIccMode() == ECLTransactionMode.ICC_FALLBACK_TO_EMV_CONTACT && receiptInfo.getCardEntryType() == ECLCardEntryType.EMV_CONTACT) {
                    cardEntryTypeString = localize("ChipCardInsertedAsFallback");
                } else {
                    cardEntryTypeString = ReceiptEnumLabels.getLabel(receiptInfo.getLocale(), receiptInfo.getCardEntryType());
                }
                writeLabeledLine(localize("EntryMethod"), cardEntryTypeString);
            }

            // Null or UNKNOWN card types and schemes are omitted instead of being printed with a
            // placeholder label.
            if (receiptInfo.getCardType() != null && receiptInfo.getCardType() != ECLCardType.UNKNOWN) {
                writeLabeledLine(localize("CardType"), ReceiptEnumLabels.getLabel(receiptInfo.getLocale(), receiptInfo.getCardType()));
            }

            if (receiptInfo.getCardScheme() != null && receiptInfo.getCardScheme() != ECLCardTenderScheme.UNKNOWN) {
                writeLabeledLine(localize("CardScheme"), ReceiptEnumLabels.getLabel(receiptInfo.getLocale(), receiptInfo.getCardScheme()));
            }

            // accountTypeName maps only CHECKING and SAVINGS to the keys "Checking" and "Savings",
            // which are then localized like any other label.
            writeLabeledLine(localize("DebitAccountType"), localize(accountTypeName(receiptInfo.getDebitAccountType())));

            // Authorization mode, application name and approval code each print only when
            // non-null.
            writeLabeledLine(localize("AuthorizationMode"), receiptInfo.getAuthorizationMode());
            writeLabeledLine(localize("Application"), receiptInfo.getIccAppName());
            writeLabeledLine(localize("ApprovalCode"), receiptInfo.getAuthCode());

            // Write the cardholder verification method (CVM)
            writeVerificationMethod();

            // The result message uses the locale-specific enum label, and it is omitted when no
            // authorization result exists.
            if (receiptInfo.getTransactionAuthorizationResult() != null) {
                writeLabeledLine(localize("ResultMessage"), ReceiptEnumLabels.getLabel(receiptInfo.getLocale(), receiptInfo.getTransactionAuthorizationResult()));
            }
        }

        // This newline is written for card and non-card tenders alike, before the optional OCT
        // block.
        writeNewLine();
        // write the OCT recipient information only for OCT transactions
        if (receiptInfo.getTransactionType() == ECLTransactionType.MONEY_TRANSFER_OCT) {
            // Recipient details are printed only for OCT money transfers.
            writeRecipientName();
        }

        writeNewLine();

        // EMV tags come after the tender block. Each tag line appears only when its value is
        // non-null.
        writeEmvTags();
    }

    /**
     * Returns a localization key for the debit account type, or null when the type is null or is
     * neither checking nor savings.
     */
    private String accountTypeName(ECLAccountType accountType) {
        if (null != accountType) {
            switch (accountType) {
            case CHECKING:
                return "Checking";

            case SAVINGS:
                return "Savings";

            default:
                break;
            }
        }
        return null;
    }

    private void writeVerificationMethod() throws IOException {
        // Write the Verification method (CVM) only if it is known
        if (receiptInfo.getIccCardholderVerificationMethodResult() != null && receiptInfo.getIccCardholderVerificationMethodResult() != ECLCardholderVerificationMethod.UNKNOWN) {
            // The label lookup also receives whether signatures are disabled, so the CVM text can
            // differ between signature and no-signature setups.
            String cvmString = ReceiptEnumLabels.getLabel(receiptInfo.getLocale(), receiptInfo.getIccCardholderVerificationMethodResult(), !receiptInfo.isSignatureEnabled());
            writeLabeledLine(localize("VerificationMethod"), cvmString);
        }
    }

    /**
     * Each tag is labeled by its own short key and written through writeLabeledLine, so absent
     * tags leave no line.
     */
    private void writeEmvTags() throws IOException {
        writeLabeledLine(localize("AID"), receiptInfo.getIccApplicationId());
        writeLabeledLine(localize("TVR"), receiptInfo.getIccTerminalVerificationResult());
        writeLabeledLine(localize("IAD"), receiptInfo.getIssuerApplicationData());
        writeLabeledLine(localize("TSI"), receiptInfo.getIccTransactionStatusInfo());
        writeLabeledLine(localize("ARC"), receiptInfo.getAuthorizationResponseCode());
        writeLabeledLine(localize("AC"), receiptInfo.getApplicationCryptogram());
        writeLabeledLine(localize("ATC"), receiptInfo.getApplicationTransactionCounter());
        writeLabeledLine(localize("CSN"), receiptInfo.getIccPanSequenceNumber());
    }

    private void writeDccDetails() throws IOException {
        // The whole DCC block is conditional on a DCC amount; without one, nothing is written,
        // including the dividers.
        ECLDccAmount dccAmount = receiptInfo.getDccAmount();
        if (dccAmount != null) {
            writeDivider();
            writeLabeledLine(localize("TransactionCurrency"), dccAmount.getCardholderCurrency());
            writeText(localize("ConversionRate"));
            writeNewLine();
            // The rate text comes from the receipt's conversion rate and is expanded by
            // formatConversionRate into a one-unit equation when enough currency data exists.
            writeText(formatConversionRate(receiptInfo.getDccConversionRate().toString(), dccAmount));
            writeNewLine();
            writeLabeledLine(localize("DccRateProvider"), receiptInfo.getDccRateProvider());
            // The markup value is printed with a literal percent sign appended.
            writeLabeledLine(localize("ConversionMarkup"), receiptInfo.getDccConversionMarkup().toString() + "%");
            writeDivider();
            // The final line shows the cardholder-currency amount followed by its currency code,
            // for example "12.34 EUR".
            writeAmountLine(localize("TransactionAmount"), dccAmount.getCardholderAmountString() + " " + dccAmount.getCardholderCurrency(), true);
        }
    }

    /**
     * Turns a bare rate into "1 <merchant currency> = <rate> <cardholder currency>". For example,
     * rate "0.9215" with a merchant code printing as USD and cardholder currency EUR gives "1 USD
     * = 0.9215 EUR".
     */
    protected static String formatConversionRate(String conversionRate, ECLDccAmount dccAmount) {
        // Without a base amount or a non-empty cardholder currency, the raw rate is returned
        // unchanged.
        if (dccAmount == null || dccAmount.getBaseAmount() == null ||
                ECLStringUtil.isNullOrEmpty(dccAmount.getCardholderCurrency(), true)) {
            return conversionRate;
        }

        ECLCurrencyCode merchantCurrencyCode = dccAmount.getBaseAmount().getCurrencyCode();
        // An invalid merchant currency code also falls back to the raw rate, so no partial
        // equation is ever printed.
        if (!ECLCurrencyCode.isValidCurrencyCode(merchantCurrencyCode)) {
            return conversionRate;
        }

        return "1 " + merchantCurrencyCode + " = " + conversionRate + " " +
                dccAmount.getCardholderCurrency();
    }

    /**
     * Prints the OCT reference and the recipient's name, centered, then always restores left
     * alignment.
     */
    private void writeRecipientName() throws IOException {
        // OCT Reference Number
        if(null != receiptInfo.getOctRefNumber()) {
            // The right-aligned reference leaves right alignment active, and that is cleared by
            // the left alignment at the end of this method.
            writeRightAlignedField(localize("OctReferenceNumber"), receiptInfo.getOctRefNumber());
            writeNewLine();
        }
        // Names are trimmed first so that surrounding spaces do not end up in the joined name.
        String firstName = receiptInfo.getCardHoldersFirstName() != null ? receiptInfo.getCardHoldersFirstName().trim() : null;
        String lastName = receiptInfo.getCardHoldersLastName() != null ? receiptInfo.getCardHoldersLastName().trim() : null;

        boolean hasFirstName = !ECLStringUtil.isNullOrEmpty(firstName, true);
        boolean hasLastName = !ECLStringUtil.isNullOrEmpty(lastName, true);

        // Write the recipient name only if at least one name is present
        if (hasFirstName || hasLastName) {
            writeNewLine();
            setCenterAlignment();

            StringBuilder name = new StringBuilder();
            if (hasFirstName) {
                name.append(firstName);
            }
            if (hasLastName) {
                // A space separates the names only when both exist: first "Ana" and last "Lee"
                // give "Ana Lee", while a last name alone gives "Lee".
                name.append(hasFirstName ? (" " + lastName) : lastName);
            }
            writeText(name.toString());
            writeNewLine();
        }

        // Left alignment is reset even when no name was written, because the reference field may
        // have left right alignment on.
        setLeftAlignment();
    }

    /**
     * Writes the cardholder's DCC consent text, the merchant attribution and a centered acceptance
     * mark, but only when a DCC amount exists.
     */
    private void writeDccConfirmation() throws IOException {
        if (receiptInfo.getDccAmount() != null) {
            writeNewLine();
            writeWrappedText(localize("DccCardholderConfirmation"));
            writeNewLine();
            writeNewLine();
            ECLAccountInformation accountInformation = receiptInfo.getAccountInformation();
            // The "conducted by" sentence needs a merchant name, matching the condition used for
            // the header.
            if (accountInformation != null && accountInformation.getName() != null) {
                writeWrappedText(localize("DccConductedBy") + " " + accountInformation.getName());
                writeNewLine();
                writeNewLine();
            }
            writeWrappedText(localize("DccAcceptStatement"));
            writeNewLine();
            writeNewLine();
            // Only the "[x]" acceptance line is centered; left alignment is restored before the
            // following newlines.
            setCenterAlignment();
            writeText("[x] " + localize("DccIAccept"));
            setLeftAlignment();
            writeNewLine();
            writeNewLine();
        }
    }

    @SuppressWarnings("deprecation")
    private void writeSignature() throws IOException {
        // With signatures disabled, neither a captured image nor a blank signature line is
        // printed.
        if(!receiptInfo.isSignatureEnabled()) {
            return;
        }

        boolean cvmrSig;
        ECLTransactionType transactionType = receiptInfo.getTransactionType();
        ECLSignatureData signature = receiptInfo.getDigitalSignature();

        // The signature caption needs a captured signature, a signature CVM, an approved result,
        // and a type other than pre-auth completion or deletion.
        cvmrSig = transactionType != ECLTransactionType.PRE_AUTH_COMPLETE  &&
                  transactionType != ECLTransactionType.PRE_AUTH_DELETE    && 
                  signature != null &&
                  receiptInfo.getIccCardholderVerificationMethodResult() == ECLCardholderVerificationMethod.SIGNATURE &&
                  ECLTransactionAuthorizationResult.APPROVED == receiptInfo.getTransactionAuthorizationResult();
        if(cvmrSig) {
            writeNewLine();
            writeText(localize("SignatureLabel"));
            writeNewLine();
        }

        // A captured, non-cancelled signature is printed by its format. A missing or cancelled
        // capture falls through to the blank-line check in isSignatureRequired.
        if (signature != null && !signature.isCancelled()) {
            switch(signature.getFormat()) {
            case SIG_BIN_2:
                printSignatureBin2(signature);
                break;
            case JPG:
                printSignatureBitmap(signature);
                break;
            case RBA_LEGACY_BASE64:
                // Unsupported formats are only logged, but the newline and divider after the
                // switch are still written.
                commerceLogger.error("legacy image type unsupported");
                break;
            default:
                commerceLogger.error("unknown image type unsupported");
                break;
            }
            writeNewLine();
            writeDivider();
            writeNewLine();
        } else {
            writeSignatureLineIfRequired();
        }
    }

    /**
     * Get a translated string describing a tax, based on the ECLTaxType
     */
    private String taxLabel(ECLTaxType taxType) {
        // Only the two IVU tax types get their own labels; every other type prints as a generic
        // tax.
        switch (taxType) {
            case IVU_MUNICIPALITY:
                return localize("MunicipalityTax");
            case IVU_STATE:
                return localize("StateTax");
            default:
                return localize("Tax");
        }
    }

    private String transactionTypeLabel(ECLTransactionType transactionType) {
        String txnTypeString;
        // A forced sale replaces the normal label with its own key, whatever the card type.
        if(ECLTransactionType.SALE.equals(transactionType) && receiptInfo.isForced())
        {
            txnTypeString = localize("SaleForcedLabel");
        }
        else
        {
            // The normal label can vary with card type as well as transaction type; if no label
            // exists, the enum constant's name is used.
            txnTypeString = ReceiptEnumLabels.getLabel(receiptInfo.getLocale(), transactionType, receiptInfo.getCardType());
            if (txnTypeString == null) {
                txnTypeString = transactionType.toString();
            }
        }
        return txnTypeString;
    }

    /**
     * Decides from the signature option, the verification result and the
     * entry type whether a blank signature line is needed.
     */
    @SuppressWarnings("deprecation")
    private boolean isSignatureRequired() {

        // Decides whether a blank line must be printed for a handwritten signature. The signature
        // option is checked first, then the CVM and authorization result, then a cancelled
        // capture, and finally token entry.
        ECLSignatureOption signatureOption = receiptInfo.getSignatureOption();
        if (ECLSignatureOption.isUnset(signatureOption)) {
            return false;
        }
        else {
            switch(signatureOption ) {
                case UNSET:         // No signature line is required.
                case DISABLED:
                    return false;
                // With ENABLED_MSR_ONLY, only swiped or manually entered cards continue to the
                // checks below; every other entry type needs no line.
                case ENABLED_MSR_ONLY:
                    if (receiptInfo.getCardEntryType() != ECLCardEntryType.SWIPE &&
                            receiptInfo.getCardEntryType() != ECLCardEntryType.MANUALLY_ENTERED) {
                        return false;
                    }
                    break;
                // With OPTIONAL, a cancelled device capture that the card reader flagged as
                // CVM-required means no paper line is printed.
                case OPTIONAL:
                    ECLSignatureRequestReason signatureActionOnCardReader= receiptInfo.getSignatureActionOnCardReader();
                    if( signatureActionOnCardReader == ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }

        ECLCardholderVerificationMethod vmr;
        if (null != (vmr = receiptInfo.getIccCardholderVerificationMethodResult())) {
            // An approved transaction whose CVM is signature always gets a line once the option
            // checks have passed.
            if (vmr == ECLCardholderVerificationMethod.SIGNATURE && ECLTransactionAuthorizationResult.APPROVED == receiptInfo.getTransactionAuthorizationResult()) {
                return true;
            }
        }

        // A cancelled signature capture still needs a line to sign on paper
        ECLSignatureData signature = receiptInfo.getDigitalSignature();
        if (signature != null && signature.isCancelled()) {
            return true;
        }
        
        // If none of the earlier rules applied, only token entry still requires a signature line.
        return ECLCardEntryType.TOKEN == receiptInfo.getCardEntryType();
    }

    /**
     * Writes signature line to the output, if the transaction requires one. Will return true if line is written.
     * @return true if signature line written 
     */
    private boolean writeSignatureLineIfRequired() throws IOException {
        // check if signature line necessary
        if (isSignatureRequired()) {
            // print signature line at left alignment
            writeNewLine();
            // The "X" mark sits at the start of a left-aligned line, and the rest of the line is
            // filled with underscores to form the signing space.
            writeText("X");
            fillLine('_');
            return true;
        } else {
            return false;
        }
    }

    private void writeFeesAndTips(ECLTransactionType transactionType)
        throws IOException {
        // Subtotal prints only when present. Taxes follow, one line per entry, each labeled by its
        // type.
        if (receiptInfo.getSubtotal() != null) {
            writeAmountLine(localize("Subtotal"), formatMoney(receiptInfo.getSubtotal()), false);
        }
        for (ECLTax tax : receiptInfo.getTaxes()) {
            writeAmountLine(taxLabel(tax.getType()), formatMoney(tax.getMoney()), false);
        }
        // For sales and tip adjustments, tip and discount lines are written unconditionally. Other
        // types show a tip only when one is present and greater than zero.
        if (transactionType == ECLTransactionType.SALE || transactionType == ECLTransactionType.TIP_ADJUST) {
            writeAmountLine(localize("Tip"), formatMoney(receiptInfo.getGratuity()), false);
            writeAmountLine(localize("Discount"), formatMoney(receiptInfo.getDiscount()), false);
        } else {
            // For other transactions, if a gratuity value (non-zero) is available, print it.
            if (receiptInfo.getGratuity() != null && receiptInfo.getGratuity().getAmount() > 0) {
                writeAmountLine(localize("Tip"), formatMoney(receiptInfo.getGratuity()), false);
            }
        }
        // Service fee is written before the surcharge, and each is skipped when its amount is
        // null.
        writeServiceFee();
        writeSurcharge();
    }

    private void writeSurcharge() throws IOException {
        // Surcharge is displayed if surcharge amount available
        if (receiptInfo.getSurchargeAmount() != null) {
            writeAmountLine(localize("CreditSurcharge"), formatMoney(receiptInfo.getSurchargeAmount()), false);
        }
    }

    private void writeServiceFee() throws IOException {
        // Service fee is displayed if service fee amount available
        ECLMoney serviceFeeAmount = receiptInfo.getServiceFeeAmount();
        if (serviceFeeAmount != null) {
            writeAmountLine(localize("ServiceFee"), formatMoney(serviceFeeAmount), false);
        }
    }

    /**
     * Prints the healthcare heading centered, then one left-aligned line for each healthcare
     * category whose amount is present and greater than zero.
     */
    protected void writeHealthcareAmounts() throws IOException {
        writeNewLine();
        setCenterAlignment();
        writeText(localize("PreAuthorizedHealthcare"));
        setLeftAlignment();
        writeNewLine();
        writeNewLine();

        ECLMoney overTheCounterAmount = receiptInfo.getOverTheCounterAmount();
        // Zero or negative amounts are skipped, so a category with 0.00 leaves no line.
        if(overTheCounterAmount != null && overTheCounterAmount.getAmount() > 0){
            writeAmountLine(localize("OverTheCounterAmount"), formatMoney(overTheCounterAmount), false);
        }

        ECLMoney prescriptionAmount = receiptInfo.getPrescriptionAmount();
        if(prescriptionAmount != null && prescriptionAmount.getAmount() > 0){
            writeAmountLine(localize("PrescriptionAmount"), formatMoney(prescriptionAmount), false);
        }

        ECLMoney clinicAmount = receiptInfo.getClinicAmount();
        if(clinicAmount != null && clinicAmount.getAmount() > 0){
            writeAmountLine(localize("ClinicOtherAmount"), formatMoney(clinicAmount), false);
        }

        ECLMoney dentalAmount = receiptInfo.getDentalAmount();
        if(dentalAmount != null && dentalAmount.getAmount() > 0){
            writeAmountLine(localize("DentalAmount"), formatMoney(dentalAmount), false);
        }

        ECLMoney visionAmount = receiptInfo.getVisionAmount();
        if(visionAmount != null && visionAmount.getAmount() > 0){
            writeAmountLine(localize("VisionAmount"), formatMoney(visionAmount), false);
        }

        ECLMoney transitAmount = receiptInfo.getTransitAmount();
        if(transitAmount != null && transitAmount.getAmount() > 0){
            writeAmountLine(localize("TransitAmount"), formatMoney(transitAmount), false);
        }
    }

    /**
     * Uses the same non-null-and-positive test as writeHealthcareAmounts for all six categories.
     * The two methods must stay in sync, or the heading could print with no lines under it.
     */
    private boolean hasHealthcareAmounts() {
        if((receiptInfo.getOverTheCounterAmount() != null && receiptInfo.getOverTheCounterAmount().getAmount() > 0) ||
           (receiptInfo.getPrescriptionAmount() != null && receiptInfo.getPrescriptionAmount().getAmount() > 0) ||
           (receiptInfo.getClinicAmount() != null && receiptInfo.getClinicAmount().getAmount() > 0) ||
           (receiptInfo.getDentalAmount() != null && receiptInfo.getDentalAmount().getAmount() > 0) ||
           (receiptInfo.getVisionAmount() != null && receiptInfo.getVisionAmount().getAmount() > 0) ||
           (receiptInfo.getTransitAmount() != null && receiptInfo.getTransitAmount().getAmount() > 0)){
            return true;
        } else {
            return false;
        }
    }

}
