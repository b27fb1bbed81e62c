/*
 * Reads tag/value pairs from the card reader SDK's EMV messages into IngenicoTlvData objects and
 * into a list of candidate applications. Each reader calls getTagParam on
 * RbaOperationRouter.INSTANCE until it gets a non-positive tag id, turning each id into a
 * lowercase hex tag and each value into a hex string, then calls resetTagParam for the same
 * message. The three per-message getters then run applyCardAndPinData, which moves encrypted track
 * and PIN data out of the raw tags into dedicated fields, and add the EMV key date from the shared
 * configuration helper. mergeTlvData combines two results, and the second wins on duplicate tags.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvApplication;
import com.fenterio.terminal.ingenico.util.CardDataUtil;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoTlvDataFactory {

    private static final Logger log = LoggerFactory.getLogger(IngenicoTlvDataFactory.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(
        log,
        IngenicoTlvDataFactory.class.getName()
    );
    /**
     * Used only to split tag 99 text into a PIN block and a KSN.
     */
    private final IngenicoPinDataFactory pinDataFactory;
    private final IngenicoConfigurationHelper configurationHelper;

    public IngenicoTlvDataFactory() {
        pinDataFactory = new IngenicoPinDataFactory();
        configurationHelper = IngenicoConfigurationHelper.getInstance();
    }

    /**
     * The three public getters differ only in the message id they read. applyCardAndPinData has to
     * run after readTlvData, because it works only on tags already stored in tlvData.
     */
    public IngenicoTlvData getEmvPreparationTlvData(IngenicoRbaWrapper theWrapper) {
        IngenicoTlvData tlvData = readTlvData(MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE);
        applyCardAndPinData(theWrapper, tlvData);
        tlvData.setEmvKeyDate(configurationHelper.getEmvKeyDate(theWrapper));

        return tlvData;
    }

    public IngenicoTlvData getEmvAuthorizationRequestTlvData(IngenicoRbaWrapper theWrapper) {
        IngenicoTlvData tlvData = readTlvData(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST);
        applyCardAndPinData(theWrapper, tlvData);
        tlvData.setEmvKeyDate(configurationHelper.getEmvKeyDate(theWrapper));

        return tlvData;
    }

    public IngenicoTlvData getEmvAuthorizationConfirmationTlvData(IngenicoRbaWrapper theWrapper) {
        IngenicoTlvData tlvData = readTlvData(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION);
        applyCardAndPinData(theWrapper, tlvData);
        tlvData.setEmvKeyDate(configurationHelper.getEmvKeyDate(theWrapper));

        return tlvData;
    }

    /**
     * Drains every tag of one message into a new IngenicoTlvData. A tag id of zero or less ends
     * the loop, so a message with no tags gives an empty object.
     */
    private IngenicoTlvData readTlvData(MESSAGE_ID messageId) {
        IngenicoTlvData tlvData = new IngenicoTlvData();
        ByteArrayOutputStream out_tag_stream = new ByteArrayOutputStream();
        // Each call writes the current tag's value bytes into the stream it is given and returns
        // the tag id.
        int tagId = RbaOperationRouter.INSTANCE.getTagParam(messageId, out_tag_stream);
        while (tagId > 0) {
            // Only the low 16 bits are kept, and toHexString is lowercase with no padding: 0x9F12
            // gives "9f12" and 0x4F gives "4f". Later lookups must therefore use lowercase or
            // case-insensitive tags.
            String tag = Integer.toHexString(tagId & 0xffff);
            byte[] out_tag_data = out_tag_stream.toByteArray();
            String value = HexDataUtil.byteArrayToHexString(out_tag_data);

            // Tags that IngenicoNonEmvTag recognises go into the non-EMV map, and every other tag
            // goes into the EMV map.
            if (IngenicoNonEmvTag.isKnownTagId(tag)) {
                tlvData.putNonEmvTagValue(tag, value);
                commerceLogger.debug(
                    "EMV MessageID [{}] Ingenico TLV Tag [{}] / Value [{}]",
                    new Object[]{messageId.name(), tag, value}
                );
            } else {
                tlvData.putEmvTagValue(tag, value);
                commerceLogger.debug("EMV MessageID [{}] Standard TLV Tag [{}] / Value [{}]", new Object[]{messageId.name(), tag, value});
            }

            // A fresh stream is needed because ByteArrayOutputStream appends. Reusing the old one
            // would put the previous tag's bytes in front of the next value.
            out_tag_stream = new ByteArrayOutputStream();
            tagId = RbaOperationRouter.INSTANCE.getTagParam(messageId, out_tag_stream);
        }
        // Called once the loop ends, with -1, for the same message id that was read.
        RbaOperationRouter.INSTANCE.resetTagParam(messageId, -1);

        return tlvData;
    }

    /**
     * Rebuilds the candidate application list from the external AID select notification. Tag 4F
     * opens a new application, and the 87, 50 and 9F12 tags that follow fill it in. Other tags are
     * skipped.
     */
    public List<IngenicoEmvApplication> getEmvExtApplicationList() {
        commerceLogger.debug("[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - Started");
        ByteArrayOutputStream out_tag_stream = new ByteArrayOutputStream();
        int tagId = RbaOperationRouter.INSTANCE.getTagParam(
            MESSAGE_ID.M33_11_EMV_EXTERNAL_AID_SELECT_NOTIFICATION,
            out_tag_stream
        );
        // Starting at -1 puts the first 4F at index 0. An 87, 50 or 9F12 tag that comes before any
        // 4F would call get(-1) and throw, so each application's tags must follow its AID.
        int appIterationIndex = -1;
        List<IngenicoEmvApplication> appList = new ArrayList<>();
        while (tagId > 0) {
            commerceLogger.debug("[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - Loop Top");
            String tag = Integer.toHexString(tagId & 0xffff);
            byte[] out_tag_data = out_tag_stream.toByteArray();
            String value = HexDataUtil.byteArrayToHexString(out_tag_data);
            commerceLogger.debug(
                "[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - " +
                "Loop Tag [{}] / Value [{}]",
                tag,
                value
            );
            // Tags are compared ignoring case because the hex tag string is lowercase.
            if ("4F".equalsIgnoreCase(tag)) {
                // AID
                appIterationIndex++;
                IngenicoEmvApplication application = new IngenicoEmvApplication(value);
                // appIterationIndex always equals the list size here, so add simply appends.
                appList.add(appIterationIndex, application);
            } else if ("87".equalsIgnoreCase(tag)) {
                // App Priority Bits
                String appPriorityBits = HexDataUtil.hexStringToBinaryString(value, 8);
                commerceLogger.debug(
                    "[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - " +
                    "Loop App Priority Bits :: [{}]",
                    appPriorityBits
                );
                // The binary string is read with its first character as bit 8 and its last four as
                // bits 1-4. For "10000011", bits 1-4 are "0011", giving priority 3, and bit 8 is
                // "1", so cardholder confirmation is required.
                String bits1To4 = appPriorityBits.substring(4, 8);
                commerceLogger.debug(
                    "[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - " +
                    "Loop App Priority Bits 1-4 :: [{}]",
                    bits1To4
                );
                int priority = Integer.parseInt(bits1To4, 2);
                appList.get(appIterationIndex).setApplicationPriority(priority);
                String bit8 = appPriorityBits.substring(0, 1);
                commerceLogger.debug(
                    "[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - " +
                    "Loop App Priority Bit 8 :: [{}]",
                    bit8
                );
                boolean cardholderConfirmationRequired = "1".equals(bit8);
                appList.get(appIterationIndex).setCardholderConfirmationRequired(cardholderConfirmationRequired);
            } else if ("50".equalsIgnoreCase(tag)) {
                // App Label
                commerceLogger.debug(
                    "[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - " +
                    "Loop App Label - Raw :: [{}]",
                    value
                );
                // The label arrives as hex of its bytes and is decoded as UTF-8, so "4142" becomes
                // "AB".
                byte[] hexBytes = HexDataUtil.hexStringToByteArray(value);
                String appLabel = new String(hexBytes, StringUtil.utf8Charset);
                commerceLogger.debug(
                    "[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - " +
                    "Loop App Label - Converted :: [{}]",
                    appLabel
                );
                appList.get(appIterationIndex).setApplicationLabel(appLabel);
            } else if ("9F12".equalsIgnoreCase(tag)) {
                // App Preferred Name
                commerceLogger.debug(
                    "[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - " +
                    "Loop App Pref Name - Raw :: [{}]",
                    value
                );
                // Decoded the same way as the label: hex to bytes, then UTF-8 text.
                byte[] hexBytes = HexDataUtil.hexStringToByteArray(value);
                String appPrefName = new String(hexBytes, StringUtil.utf8Charset);
                commerceLogger.debug(
                    "[INGENICO] tlvDataFactory :: getEmvExtApplicationSelectionRequestData - " +
                    "Loop App Pref Name - Converted :: [{}]",
                    appPrefName
                );
                appList.get(appIterationIndex).setApplicationPreferredName(appPrefName);
            }

            out_tag_stream = new ByteArrayOutputStream();
            tagId = RbaOperationRouter.INSTANCE.getTagParam(
                MESSAGE_ID.M33_11_EMV_EXTERNAL_AID_SELECT_NOTIFICATION,
                out_tag_stream
            );
        }
        // Resets the notification's tags once all of them have been read, as readTlvData does.
        RbaOperationRouter.INSTANCE.resetTagParam(MESSAGE_ID.M33_11_EMV_EXTERNAL_AID_SELECT_NOTIFICATION, -1);

        return appList;
    }

    /**
     * Fills the encryption KSN, the encrypted track, the PIN block, the PIN KSN and the PIN method
     * from raw tags. Any field whose source tag is absent stays unset.
     */
    private void applyCardAndPinData(IngenicoRbaWrapper theWrapper, IngenicoTlvData tlvData) {
        // The track 3 tag is checked first. When it is present, the track 2 tag is ignored even if
        // it is also there.
        if (tlvData.getNonEmvTags().contains(IngenicoNonEmvTag.ENCRYPTED_TRACK_3_DATA.getTagId())) {
            String emvTagFF21DataHex = tlvData.getNonEmvTagValue(IngenicoNonEmvTag.ENCRYPTED_TRACK_3_DATA.getTagId());
            byte[] emvTagFF21DataBytes = HexDataUtil.hexStringToByteArray(emvTagFF21DataHex);
            // The tag value is hex of text, so it is decoded to UTF-8 before
            // CardDataUtil.extractPan gives the KSN and extractFourthSegment gives the encrypted
            // track.
            String emvTagFF21Data = new String(emvTagFF21DataBytes, StringUtil.utf8Charset);

            tlvData.setEncryptionKsn(CardDataUtil.extractPan(emvTagFF21Data));
            tlvData.setTrackAllEncrypted(CardDataUtil.extractFourthSegment(emvTagFF21Data));
        } else if (tlvData.getNonEmvTags().contains(IngenicoNonEmvTag.ENCRYPTED_TRACK_2_DATA.getTagId())) {
            // The encryption type is asked from the terminal only on this branch. Only ONGUARD is
            // handled, and any other type leaves both fields unset.
            String encryptionTypeCode = IngenicoTerminalVariables.getEncryptionTypeCodeOnDemand(theWrapper);
            IngenicoCardDataEncryptionType encryptionType = IngenicoCardDataEncryptionType.getEncryptionTypeById(
                encryptionTypeCode
            );
            if (encryptionType == IngenicoCardDataEncryptionType.ONGUARD) {
                String emvTagFF1FDataHex = tlvData.getNonEmvTagValue(
                    IngenicoNonEmvTag.ENCRYPTED_TRACK_2_DATA.getTagId()
                );
                CardDataUtil.CardReadData panData = CardDataUtil.parseHexCardData(emvTagFF1FDataHex);

                // A null parse result leaves the KSN and the encrypted track unset, with no error.
                if (panData != null) {
                    tlvData.setEncryptionKsn(panData.getKsn());
                    tlvData.setTrackAllEncrypted(panData.getEncryptedTrackData());
                }
            }
        }

        if (tlvData.getEmvTags().contains("99")) {
            String emvTag99DataHex = tlvData.getEmvTagValue("99");
            // A blank tag 99 value is left in the EMV tags, and no PIN fields are set.
            if (emvTag99DataHex != null && !emvTag99DataHex.trim().isEmpty()) {
                byte[] emvTag99DataBytes = HexDataUtil.hexStringToByteArray(emvTag99DataHex);
                String emvTag99Data = new String(emvTag99DataBytes, StringUtil.utf8Charset);
                // The PIN text goes through the same split as a PIN read from the parameter, so
                // under DUKPT its last 20 characters become the PIN KSN.
                IngenicoPinData pinData = pinDataFactory.getPinDataFromEmvTag99(theWrapper, emvTag99Data);

                tlvData.setEncryptedPinBlockKsn(pinData.getKsn());
                tlvData.setEncryptedPinBlock(pinData.getPinData());
                tlvData.setPinEncryptionMethod(pinData.getEncryptionMethod());
                tlvData.removeEmvTagValue("99"); //We stuff this data elsewhere and it shouldn't be in the EMV tags.
            }
        }
    }

    /**
     * Copies all tags of tlvData1 into a new object, then writes tlvData2's tags over them, so
     * tlvData2 wins on duplicates. A null argument is skipped, and two nulls give an empty result.
     * Only tag maps are copied, not the derived KSN, PIN or key-date fields.
     */
    public IngenicoTlvData mergeTlvData(IngenicoTlvData tlvData1, IngenicoTlvData tlvData2) {
        IngenicoTlvData mergedTlvData = new IngenicoTlvData();
        if (tlvData1 != null) {
            for (String tag : tlvData1.getEmvTags()) {
                mergedTlvData.putEmvTagValue(tag, tlvData1.getEmvTagValue(tag));
            }
            for (String tag : tlvData1.getNonEmvTags()) {
                mergedTlvData.putNonEmvTagValue(tag, tlvData1.getNonEmvTagValue(tag));
            }
        }
        if (tlvData2 != null) {
            for (String tag : tlvData2.getEmvTags()) {
                // A differing duplicate is only logged before it is overwritten. Values that match
                // ignoring case are overwritten without a log line.
                if (mergedTlvData.getEmvTags().contains(tag)) {
                    String mergedValue = mergedTlvData.getEmvTagValue(tag);
                    String tlvData2Value = tlvData2.getEmvTagValue(tag);
                    if (!mergedValue.equalsIgnoreCase(tlvData2Value)) {
                        commerceLogger.debug(
                            "TLV Merge will overwrite tag [" + tag + "] and value \"" + mergedValue + "\" with " +
                            "value \"" + tlvData2Value + "\""
                        );
                    }
                }
                mergedTlvData.putEmvTagValue(tag, tlvData2.getEmvTagValue(tag));
            }
            for (String tag : tlvData2.getNonEmvTags()) {
                if (mergedTlvData.getNonEmvTags().contains(tag.toUpperCase())) {
                    String mergedValue = mergedTlvData.getNonEmvTagValue(tag);
                    String tlvData2Value = tlvData2.getNonEmvTagValue(tag);
                    if (!mergedValue.equalsIgnoreCase(tlvData2Value)) {
                        commerceLogger.debug(
                            "TLV Merge will overwrite tag [" + tag + "] and value \"" + mergedValue + "\" with " +
                            "value \"" + tlvData2Value + "\""
                        );
                    }
                }
                mergedTlvData.putNonEmvTagValue(tag, tlvData2.getNonEmvTagValue(tag));
            }
        }

        return mergedTlvData;
    }
}
