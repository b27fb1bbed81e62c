/*
 * Holds the settings and running state a card reader transaction starts from: a fixed type, total,
 * origin and reverse flag, plus changeable options for entry modes, card types, cashback,
 * gratuity, DCC, signature, AVS and references to an original transaction. The constructor sets up
 * the entry-mode and card-type sets. Most setters and getters read or replace one field with no
 * checks against other fields; the cashback methods are the exception and keep the flag and the
 * limit in step. Manually keyed card bytes sit in a nested holder that copies them on creation and
 * can zero them in place. A static value guarded by the class lock gives every instance one shared
 * trace audit number sequence.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class ECLCardReaderTransactionDetails {

    /**
     * Holds copies of manually keyed card bytes. The getters return those copies themselves, not
     * new ones, so a later clear() zeroes the same arrays a caller may still hold.
     */
    public static class ManualCardData {
        private byte[] pan;
        private byte[] expirationDate;
        private byte[] cvv;

        private ManualCardData(byte[] pan, byte[] expirationDate, byte[] cvv) {
            // Copies are made only when both PAN and expiry are present. If either is null, every
            // field stays null, even a supplied CVV, so callers must check getPan() for null.
            if (pan != null && expirationDate != null) {
                this.pan = Arrays.copyOf(pan, pan.length);
                this.expirationDate = Arrays.copyOf(expirationDate, expirationDate.length);
                // CVV is optional: a null CVV leaves that field null while PAN and expiry are
                // still kept.
                if (cvv != null) {
                    this.cvv = Arrays.copyOf(cvv, cvv.length);
                }
            }
        }

        public byte[] getPan() {
            return pan;
        }

        public byte[] getExpirationDate() {
            return expirationDate;
        }

        public byte[] getCvv() {
            return cvv;
        }

        /**
         * Overwrites each present array with zeros in place. The references stay set, so
         * afterwards the getters return zero-filled arrays of the original length, not null.
         */
        void clear() {
            if (pan != null) {
                Arrays.fill(pan, (byte)0);
            }
            if (expirationDate != null) {
                Arrays.fill(expirationDate, (byte)0);
            }
            if (cvv != null) {
                Arrays.fill(cvv, (byte)0);
            }
        }
    }
    
    private final ECLCardReaderTransactionOrigin origin;
    private final ECLTransactionType transactionType;
    private final ECLMoney total;
    private ECLTenderType tenderType;
    private ECLMoney gratuity;
    private EnumSet<ECLCardType> allowedCards;
    private EnumSet<ECLCardEntryType> cardEntryTypes;

    private ECLMoney cashbackLimit;
    private boolean dccSupported;
    private boolean cashbackSupported;
    private boolean gratuitySupported;
    private boolean gratuityCustomAmountAllowed;
    /**
     * One final list is reused for the object's whole life: setGratuityQuickValues refills it, and
     * the getter hands it out directly, so a caller's edits show up here.
     */
    private final List<ECLGratuityQuickValue> gratuityQuickValues = new ArrayList<ECLGratuityQuickValue>();
    private ECLLanguageInformation transactionLanguage;
    /**
     * This field and the ones after it start as UNSET or DISABLED rather than null, so their
     * getters return non-null values unless a caller sets null.
     */
    private ECLCardEntryType cardEntryType = ECLCardEntryType.UNSET;
    private ECLEmvApplicationProviderRid applicationProviderRid = ECLEmvApplicationProviderRid.UNSET;
    private boolean nonEmvCreditSignatureRequired;
    private ECLSignatureOption signatureOption = ECLSignatureOption.DISABLED;
    private ECLTerminalCardholderInputMode terminalCardholderInputMode = ECLTerminalCardholderInputMode.UNSET;
    /**
     * Shared by every instance and read or written only under the class lock in
     * generateSystemTraceAuditNumber. It holds the last number handed out, or 0 before the first
     * call.
     */
    private static long lastTraceAuditNumber = 0;
    private String systemTraceAuditNumber = null;
    private String originalTransactionAid;
    private ECLTriState cardPresent;
    private ECLExtraChargeInfo extraChargeInfo;
    private String bypassCreditSurcharge;
    private boolean bypassDcc;
    private ECLDccDecision dccDecision;
    private ECLTerminalConfiguration serverTerminalConfiguration;
    private String avsZipCode;
    /**
     * Worked out once from the transaction type, which is itself final, so the value cannot drift
     * from the type.
     */
    private final boolean reverseAllowed;
    private String merchantTransactionReference;
    private String originalTransactionId;
    private String originalTransactionMaskedPan;
    private boolean skipAmountOnCardEntryPrompt;
    private ECLTimeZone timeZone;
    private boolean requireAvsForManualKeyTransaction;
    private ManualCardData manualCardData;
    
    public ECLCardReaderTransactionDetails(ECLTransactionType type,
                                           ECLMoney total,
                                           ECLCardReaderTransactionOrigin origin) {
        //set the default card entry types and allowed card types
        cardEntryTypes = EnumSet.of(ECLCardEntryType.EMV_CONTACT,
                                    ECLCardEntryType.EMV_PROXIMITY,
                                    ECLCardEntryType.SWIPE,
                                    ECLCardEntryType.MSD_PROXIMITY,
                                    ECLCardEntryType.MOBILE);
        
        // Only credit and debit are allowed until setAllowedPaymentTypes replaces the set.
        allowedCards = EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);
        
        this.transactionType = type;
        this.total = total;
        this.bypassCreditSurcharge = null;
        // Computed from the type here, so isReverseAllowed needs no later lookup.
        this.reverseAllowed = ECLTransactionType.isReverseAllowed(type);
        this.origin = origin;
    }
    
    public ManualCardData getManualCardData() {
        return manualCardData;
    }
    
    /**
     * Replaces any earlier holder without zeroing it, so call clearManualCardData first if the old
     * bytes must be wiped.
     */
    public void setManualCardData(byte[] pan, byte[] expirationDate, byte[] cvv) {
        manualCardData = new ManualCardData(pan, expirationDate, cvv);
    }
    
    /**
     * Zeroes the arrays but keeps the holder, so getManualCardData still returns a non-null object
     * afterwards. Does nothing when no card data was ever set.
     */
    public void clearManualCardData() {
        if (manualCardData != null) {
            manualCardData.clear();
        }
    }
    
    /**
     * Builds a holder under the same copy rules but does not attach it to this or any transaction.
     */
    public static ManualCardData createManualCardData(byte[] pan, byte[] expirationDate, byte[] cvv) {
        return new ManualCardData(pan, expirationDate, cvv);
    }
    
    public ECLCardReaderTransactionOrigin getOrigin() {
        return origin;
    }
    
    /**
     * Set the ECLTerminalConfiguration values of the server.
     */
    public void setServerTerminalConfiguration(ECLTerminalConfiguration serverTerminalConfiguration) {
        this.serverTerminalConfiguration = serverTerminalConfiguration;
    }
    
    /**
     * Retrieve the ECLTerminalConfiguration values of the server.
     */
    public ECLTerminalConfiguration getServerTerminalConfiguration() {
        return this.serverTerminalConfiguration;
    }
    
    public void setIsNonEmvCreditSignatureRequired(boolean required) {
        nonEmvCreditSignatureRequired = required;
    }
    
    public boolean isNonEmvCreditSignatureRequired() {
        return nonEmvCreditSignatureRequired;
    }
    
    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }
    
    public void setSignatureOption(ECLSignatureOption signatureOption) {
        this.signatureOption = signatureOption;
    }
    
    /**
     * Adds to the current set, which after clearCardEntryTypes is the new empty one.
     */
    public void addCardEntryType(ECLCardEntryType mode) {
        cardEntryTypes.add(mode);
    }

    public void addCardEntryTypes(EnumSet<ECLCardEntryType> modes)
    {
        cardEntryTypes.addAll(modes);
    }

    public void removeCardEntryType(ECLCardEntryType cardEntryType) {
        cardEntryTypes.remove(cardEntryType);
    }
    
    /**
     * Check if entry type is one of the allowed entry types
     */
    public boolean doesSupportEntryMode(ECLCardEntryType mode) {
        return cardEntryTypes.contains(mode);
    }
    
    /**
     * Check if entry type is the only allowed entry type.
     */
    public boolean doesSupportEntryModeOnly(ECLCardEntryType mode) {
    	// True only when the set is exactly {mode}. For example, with the five default modes and
    	// mode SWIPE this returns false, but after clearCardEntryTypes and addCardEntryType(SWIPE)
    	// it returns true.
    	return (cardEntryTypes.contains(mode) && cardEntryTypes.size() == 1);
    }
    
    public EnumSet<ECLCardEntryType> getCardEntryTypes() {
        // Returns a copy, so entry modes change only through the add, remove and clear methods.
        return EnumSet.copyOf(cardEntryTypes);
    }
    
    public ECLTriState getCardPresent() {
        return cardPresent;
    }
    
    public ECLTransactionType getType() {
        return transactionType;
    }

    public ECLMoney getTotal() {
        return total;
    }
    
    public boolean isDccSupported() {
        return dccSupported;
    }
    
    public boolean isCashbackSupported() {
        return cashbackSupported;
    }
    
    public boolean isGratuitySupported() {
        return gratuitySupported;
    }
    
    public boolean isGratuityCustomAmountAllowed() {
        return gratuityCustomAmountAllowed;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<ECLGratuityQuickValue> getGratuityQuickValues() {
        return gratuityQuickValues;
    }
    
    public ECLMoney getCashbackLimit() {
        return cashbackLimit;
    }
    
    public void setDccSupported(boolean dccSupported) {
        this.dccSupported = dccSupported;
    }
    
    public void setCardPresent(ECLTriState cardPresent) {
        this.cardPresent = cardPresent;
    }

    public void setCashbackSupported(ECLMoney cashbackLimit) {
        // A null limit or an amount of 0 turns cashback off and sets the limit to null. Any other
        // amount, negative included, turns it on with that limit. For example, an amount of 500
        // gives isCashbackSupported true and getCashbackLimit returns that same object.
        if (cashbackLimit == null || cashbackLimit.getAmount() == 0) {
            cashbackNotSupported();
        }
        else {
            this.cashbackSupported = true;
            this.cashbackLimit = cashbackLimit;
        }
    }
    
    public void cashbackNotSupported() {
        this.cashbackSupported = false;
        this.cashbackLimit = null;
    }
    
    public void setGratuitySupported(boolean gratuitySupported) {
        this.gratuitySupported = gratuitySupported;
    }
    
    public void setGratuityCustomAmountAllowed(boolean gratuityCustomAmountAllowed) {
        this.gratuityCustomAmountAllowed = gratuityCustomAmountAllowed;
    }
    
    public void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues) {
        // Clears before copying the new elements in, so only the new values remain. A null
        // argument makes addAll throw after the old values are already gone.
        this.gratuityQuickValues.clear();
        this.gratuityQuickValues.addAll(gratuityQuickValues);
    }

    public EnumSet<ECLCardType> getAllowedCards()
    {
        // Returns the live set, so a caller's changes affect this transaction.
        return allowedCards;
    }
    
    public void setAllowedPaymentTypes(EnumSet<ECLCardType> allowedCards)
    {
        // Stores the given set itself rather than a copy.
        this.allowedCards = allowedCards;
    }
    
    public String getOriginalTransactionAid() {
        return originalTransactionAid;
    }
    
    public void setOriginalTransactionAid(String originalTransactionAid) {
        this.originalTransactionAid = originalTransactionAid;
    }
    
    public void clearCardEntryTypes() {
    	// Leaves no entry modes at all, so doesSupportEntryMode is false for every mode until one
    	// is added again.
    	cardEntryTypes = EnumSet.noneOf(ECLCardEntryType.class);
    }
    
    public void setTerminalCardholderInputMode(ECLTerminalCardholderInputMode terminalCardholderInputMode) {
        this.terminalCardholderInputMode = terminalCardholderInputMode;
    }
    
    public ECLTerminalCardholderInputMode getTerminalCardholderInputMode() {
        return terminalCardholderInputMode;
    }

    public ECLLanguageInformation getTransactionLanguage() {
        return transactionLanguage;
    }

    public void setTransactionLanguage(ECLLanguageInformation transactionLanguage) {
        this.transactionLanguage = transactionLanguage;
    }
    
    public String getSystemTraceAuditNumber() {
        return systemTraceAuditNumber;
    }
    
    public void setSystemTraceAuditNumber(String systemTraceAuditNumber) {
        this.systemTraceAuditNumber = systemTraceAuditNumber;
    }

    public void setCardEntryType(ECLCardEntryType cardEntryType) {
        this.cardEntryType = cardEntryType;
    }

    public ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    public void setApplicationProviderRid(ECLEmvApplicationProviderRid applicationProviderRid) {
        this.applicationProviderRid = applicationProviderRid;
    }

    public ECLEmvApplicationProviderRid getApplicationProviderRid() {
        return applicationProviderRid;
    }
    
    public ECLExtraChargeInfo getExtraChargeInfo() {
        return extraChargeInfo;
    }
    
    public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo) {
        this.extraChargeInfo = extraChargeInfo;
    }

    /**
     * Generates a six digit trace audit number from the current time,
     * waiting until it differs from the previously generated one.
     */
    public String generateSystemTraceAuditNumber() {
        long newSystemTraceAuditNumberCounter;

        // The class lock makes the read, compare and write of the shared static value one step
        // across all instances and threads.
        synchronized (ECLCardReaderTransactionDetails.class) {
        do {
            // Takes characters 5 to 10 of the millisecond count as a decimal string and drops the
            // last two digits, so the value changes only every 100 ms; the loop spins until it
            // differs from the last one. For example, "1234500789012" gives "007890", which parses
            // to 7890.
            newSystemTraceAuditNumberCounter = Long.valueOf(Long.toString(System.currentTimeMillis()).substring(5, 11));
        } while (lastTraceAuditNumber == newSystemTraceAuditNumberCounter);

        // Stored so that the next call from any instance waits for a different value. Only the
        // immediately previous value is compared.
        lastTraceAuditNumber = newSystemTraceAuditNumberCounter;
        }
        
        // The %06d format restores the leading zeros lost when parsing, turning 7890 back into
        // "007890". The result also overwrites any value set earlier through
        // setSystemTraceAuditNumber.
        systemTraceAuditNumber = String.format("%06d", newSystemTraceAuditNumberCounter);

        return (systemTraceAuditNumber);
    }

    public String getBypassCreditSurcharge() {
        return bypassCreditSurcharge;
    }

    public void setBypassCreditSurcharge(String bypassCreditSurcharge) {
        this.bypassCreditSurcharge = bypassCreditSurcharge;
    }

    public boolean isBypassDcc() {
        return bypassDcc;
    }

    public void setBypassDcc(boolean bypassDcc) {
        this.bypassDcc = bypassDcc;
    }
    
    public ECLDccDecision getDccDecision() {
        return dccDecision;
    }

    public void setDccDecision(ECLDccDecision dccDecision) {
        this.dccDecision = dccDecision;
    }
    
    public String getAvsZipCode() {
        return avsZipCode;
    }
    
    public void setAvsZipCode(String avsZipCode) {
        this.avsZipCode = avsZipCode;
    }

    /**
     * Can this transaction support a reverse? Determined by the transaction type.
     */
    public boolean isReverseAllowed() {
        return this.reverseAllowed;
    }
    
    public void setMerchantTransactionReference(String merchantTransactionReference) {
        this.merchantTransactionReference = merchantTransactionReference;
    }
    
    public String getMerchantTransactionReference() {
        return merchantTransactionReference;
    }

    public void setTenderType(ECLTenderType tenderType) {
        this.tenderType = tenderType;
    }

    public ECLTenderType getTenderType() {
        return tenderType;
    }
    
    public void setGratuity(ECLMoney gratuity) {
        this.gratuity = gratuity;
    }

    public ECLMoney getGratuity() {
        return gratuity;
    }
    
    public void setOriginalTransactionId(String originalTransactionId) {
        this.originalTransactionId = originalTransactionId;
    }
    
    public String getOriginalTransactionId() {
        return originalTransactionId;
    }

    public void setOriginalTransactionMaskedPan(String originalTransactionMaskedPan) {
        this.originalTransactionMaskedPan = originalTransactionMaskedPan;
    }

    public String getOriginalTransactionMaskedPan() {
        return originalTransactionMaskedPan;
    }

    /**
     * Returns true if an application should skip prompting the user to
     * enter or confirm a transaction amount on the card reader
     *
     * @return boolean
     */
    public boolean getSkipAmountOnCardEntryPrompt() {
        return skipAmountOnCardEntryPrompt;
    }

    /**
     * Sets whether or not an application should skip prompting the user to
     * enter or confirm a transaction amount on the card reader.
     *
     * @param skipAmountOnCardEntryPrompt
     */
    public void setSkipAmountOnCardEntryPrompt(boolean skipAmountOnCardEntryPrompt) {
        this.skipAmountOnCardEntryPrompt = skipAmountOnCardEntryPrompt;
    }

    @SupportedSince(Version = "5.3.0")
    public void setTimeZone(ECLTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @SupportedSince(Version = "5.3.0")
    public ECLTimeZone getTimeZone() {
        return timeZone;
    }

    @SupportedSince(Version = "6.1.0")
    public boolean getRequireAvsForManualKeyTransaction() {
        return requireAvsForManualKeyTransaction;
    }

    @SupportedSince(Version = "6.1.0")
    public void setRequireAvsForManualKeyTransaction(boolean requireAvsForManualKeyTransaction) {
        this.requireAvsForManualKeyTransaction = requireAvsForManualKeyTransaction;
    }
}
