/*
 * Collects the data read during a card transaction: EMV tag values, non-EMV tag values, and
 * encryption and PIN-block fields. From these it derives the transaction language, the Interac
 * account type, the application label, the AID, the leading PAN digits of track 2 and a declined
 * check on the first-generation AC. Tags are upper-cased when stored, so lookups through the
 * getters ignore case; EMV values are upper-cased too, while non-EMV values keep their case. The
 * derived getters read the maps directly and return UNSET, null or false when a tag is absent, so
 * callers fill the maps first and query afterwards.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPinEntryEncryptionMethod;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IngenicoTlvData {

    //FIELDS

    private static final String FIRST_GEN_AC_TAG = "9F27";
    /**
     * Compared with the whole trimmed tag value, so only exactly "00" counts as declined.
     */
    private static final String DECLINED_VALUE = "00";

    /**
     * Keys written through putEmvTagValue are upper-case, which the derived getters rely on when
     * they look up literals such as "5F2D" directly.
     */
    private final Map<String, String> emvTags = new HashMap<>();
    private final Map<String, String> nonEmvTags = new HashMap<>();
    private String encryptionKsn;
    private String trackAllEncrypted;
    private String encryptedPinBlockKsn;
    private String encryptedPinBlock;
    private IngenicoPinEntryEncryptionMethod pinEncryptionMethod;
    private String emvKeyDate;

    //METHODS THAT PROVIDE ACCESS TO THIS DATA

    public void putEmvTagValue(String tag, String value) {
        // A null value is still stored under the tag, so containsKey reports the tag present while
        // its value is null.
        if (value != null) {
            emvTags.put(tag.toUpperCase(), value.toUpperCase());
        }
        else {
            emvTags.put(tag.toUpperCase(), null);
        }
    }

    public Set<String> getEmvTags() {
        // Returns the map's own key set view, not a copy, so it reflects later puts and removals.
        return this.emvTags.keySet();
    }

    public Map<String, String> getEmvTagsMap() {
        // A read-only view: it shows later changes to the map but cannot be used to modify it.
        return Collections.unmodifiableMap(emvTags);
    }

    public String getEmvTagValue(String tag) {
        return this.emvTags.get(tag.toUpperCase());
    }

    public void removeEmvTagValue(String tag) {
        // The tag is used as given, not upper-cased, so it must already be upper-case to match a
        // stored key.
        this.emvTags.remove(tag);
    }

    public void putNonEmvTagValue(String tag, String value) {
        // Only the tag is upper-cased; the value keeps its case, unlike EMV values.
        this.nonEmvTags.put(tag.toUpperCase(), value);
    }

    public Set<String> getNonEmvTags() {
        return this.nonEmvTags.keySet();
    }

    public String getNonEmvTagValue(String tag) {
        return this.nonEmvTags.get(tag.toUpperCase());
    }

    public String getNonEmvTagHexValueAsString(String tag) {
        // The stored value is taken as a hex string and decoded to ASCII text before it is
        // returned.
        String value = getNonEmvTagValue(tag.toUpperCase());

        return ECLStringUtil.convertToAsciiFromHex(value);
    }

    public String getEmvTagHexValueAsString(String tag) {
        String value = getEmvTagValue(tag.toUpperCase());

        return ECLStringUtil.convertToAsciiFromHex(value);
    }

    public String getEncryptionKsn() {
        return encryptionKsn;
    }

    public void setEncryptionKsn(String encryptionKsn) {
        this.encryptionKsn = encryptionKsn;
    }

    public String getTrackAllEncrypted() {
        return trackAllEncrypted;
    }

    public void setTrackAllEncrypted(String trackAllEncrypted) {
        this.trackAllEncrypted = trackAllEncrypted;
    }

    public String getEncryptedPinBlockKsn() {
        return this.encryptedPinBlockKsn;
    }

    public void setEncryptedPinBlockKsn(String encryptedPinBlockKsn) {
        this.encryptedPinBlockKsn = encryptedPinBlockKsn;
    }

    public String getEncryptedPinBlock() {
        return this.encryptedPinBlock;
    }

    public void setEncryptedPinBlock(String encryptedPinBlock) {
        this.encryptedPinBlock = encryptedPinBlock;
    }

    public IngenicoPinEntryEncryptionMethod getPinEncryptionMethod() {
        return this.pinEncryptionMethod;
    }

    public void setPinEncryptionMethod(IngenicoPinEntryEncryptionMethod pinEncryptionMethod) {
        this.pinEncryptionMethod = pinEncryptionMethod;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    public ECLLanguageInformation getTransactionLanguage() {
        // The language is read only when tag "5F2D" is present; the country tag "5F28" is examined
        // only inside this branch, so a country with no language tag yields UNSET for both.
        if (emvTags.containsKey("5F2D")) {
            ECLLanguageCode language = ECLLanguageCode.UNSET;
            ECLCountryCode code = ECLCountryCode.UNSET;

            //Language
            String rawLanguageCodeHex = null;
            String rawLanguageCodeAscii = null;
            rawLanguageCodeHex = emvTags.get("5F2D");
            if (StringUtil.isNotBlank(rawLanguageCodeHex)) {
                // The hex value is decoded to bytes and read as UTF-8 text; a present but blank
                // value leaves the language UNSET and the raw text null.
                rawLanguageCodeAscii = new String(HexDataUtil.hexStringToByteArray(rawLanguageCodeHex), StringUtil.utf8Charset);
                language = parseLanguageCode(rawLanguageCodeAscii);
            }

            //Country (only try this if the language tag exists)
            if (!emvTags.containsKey("5F28")) {
                return new ECLLanguageInformation(language, ECLCountryCode.UNSET, rawLanguageCodeAscii, null);
            }

            String rawCountryCodeHex = null;
            rawCountryCodeHex = emvTags.get("5F28");
            if (StringUtil.isNotBlank(rawCountryCodeHex)) {
                // The country value is passed to the lookup still in hex form, not decoded, and is
                // also kept as the raw country text.
                ECLCountryCode countryCode = ECLCountryCode.getCountryCodeFromIsoNumericCode(rawCountryCodeHex);
                return new ECLLanguageInformation(language, countryCode, rawLanguageCodeAscii, rawCountryCodeHex);
            }
            // Reached when the country tag exists but its value is blank or null; the country is
            // reported as UNSET with no raw text.
            return new ECLLanguageInformation(language, ECLCountryCode.UNSET, rawLanguageCodeAscii, null);
        }

        return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET, null, null);
    }

    // Parse the language code and return the enum value of that language
    private ECLLanguageCode parseLanguageCode(String rawLanguageCodeAscii) {
        ECLLanguageCode language = ECLLanguageCode.UNSET;

        // Reads the text two characters at a time and stops at the first pair that maps to a
        // language other than UNSET or UNKNOWN; a trailing odd character is never checked.
        // Example: for "xxen", "xx" is tried first and, if unrecognised, "en" next. Empty or
        // one-character text returns UNSET; if every pair fails, the last pair's result is
        // returned.
        for (int i = 0; (i + 1) < rawLanguageCodeAscii.length() && (language == ECLLanguageCode.UNSET || language == ECLLanguageCode.UNKNOWN); i += 2) {
            language = ECLLanguageCode.getLanguageCodeFromString(rawLanguageCodeAscii.substring(i, i + 2));
        }

        return language;
    }

    public IngenicoAccountType getInteracCardAccountType() {
        IngenicoAccountType accountType = IngenicoAccountType.UNSET;

        // The tag's hex value is decoded to ASCII before the id lookup; a missing or blank tag
        // leaves the result UNSET.
        if (nonEmvTags.containsKey(IngenicoNonEmvTag.ACCOUNT_TYPE_INTERAC.getTagId())) {
            String accountTypeAscii = getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ACCOUNT_TYPE_INTERAC.getTagId());

            if (StringUtil.isNotBlank(accountTypeAscii)) {
                accountType = IngenicoAccountType.getAccountTypeById(accountTypeAscii);
            }
        }

        return accountType;
    }

    public ECLAccountType getInteracCardAccountTypeForCommerce() {
        IngenicoAccountType ingenicoAccountType = getInteracCardAccountType();

        // Each Ingenico account type maps to the commerce type of the same name; any other value
        // falls through to UNSET.
        switch (ingenicoAccountType) {
            case UNSET:
                return ECLAccountType.UNSET;
            case UNKNOWN:
                return ECLAccountType.UNKNOWN;
            case CHECKING:
                return ECLAccountType.CHECKING;
            case SAVINGS:
                return ECLAccountType.SAVINGS;
            default:
                return ECLAccountType.UNSET;
        }
    }

    public String getApplicationLabel() {
        //50=application label
        return emvTags.containsKey("50") ? getEmvTagHexValueAsString("50") : null;
    }

    public String getApplicationAid() {
        //4F=DF Name (aka AID)
        return emvTags.containsKey("4F") ? getEmvTagValue("4F") : null;
    }

    public String getMaskedPan() {
        // Works on the decoded track 2 text: after skipping one leading non-digit character, it
        // returns the run of digits up to the first non-digit. Example: ";1234567890=99" yields
        // "1234567890", stopping at '='.
        if (!nonEmvTags.containsKey(IngenicoNonEmvTag.ENCRYPTED_TRACK_2_DATA.getTagId())) {
            return null;
        }
        //track 2 data, translated to ascii
        String track2Data = getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ENCRYPTED_TRACK_2_DATA.getTagId());
        if (ECLStringUtil.isNullOrEmpty(track2Data, true)) {
            return null;
        }
        //trim all leading and trailing spaces
        track2Data = track2Data.trim();
        //if track 2 starts with anything but a number, it starts with the start sentinel which is only 1 char, so we need to skip that char
        int startIdx = 0;
        // Only one leading character is skipped, so text that starts with two non-digits ends the
        // loop at once and returns an empty string.
        if (!Character.isDigit(track2Data.charAt(0))) {
            startIdx = 1;
        }
        StringBuilder panData = new StringBuilder();
        for (int idx = startIdx; idx < track2Data.length(); idx++) {
            //if the character at this index is any kind of digit, append it to the PAN
            if (Character.isDigit(track2Data.charAt(idx))) {
                panData.append(track2Data.charAt(idx));
            } else break; //stop the loop once a digit is no longer found
        }
        return panData.toString();
    }

    public boolean isFirstGenAcDeclined() {
        String firstGenAC = emvTags.get(FIRST_GEN_AC_TAG);
        // A missing tag gives a null value here, so the method returns false instead of reporting
        // a decline.
        if (ECLStringUtil.isNullOrEmpty(firstGenAC, true)) {
            return false;
        }
        // compareTo returns 0 only for equal strings: " 00 " trims to "00" and returns true, while
        // "80" or "000" return false.
        return firstGenAC.trim().compareTo(DECLINED_VALUE) == 0;
    }

}
