package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalSecurityCapabilityType;
import com.fenterio.terminal.ingenico.CardholderValidationFailureAction;
import com.fenterio.terminal.ingenico.CardholderValidationMethod;
import com.fenterio.terminal.ingenico.CardholderValidationOutcome;
import com.fenterio.terminal.ingenico.CardholderValidationResult;
import com.fenterio.terminal.ingenico.CardholderValidationRule;
import com.fenterio.terminal.ingenico.CardholderValidationSettings;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains helper methods for converting between the encoded TLV string values and equivalent object values.
 */
public final class EmvCapabilityCodec {

    /**
     * Parses the terminal capabilities hex string as an object with the enumerations represented by the hex values set appropriately.
     *
     * @param terminalCapabilitiesHexString - The terminal capabilities to be parsed.
     * @return The parsed object with the appropriate enumerations set
     */
    @SuppressWarnings("squid:S2095")
    public static IngenicoEmvTerminalCapabilities parseTerminalCapabilities(String terminalCapabilitiesHexString) {
        IngenicoEmvTerminalCapabilities terminalCapabilities = null;

        // Null, empty or whitespace-only input returns null without any decoding.
        if (StringUtil.isNotBlank(terminalCapabilitiesHexString)) {

            byte[] terminalCapabilityBytes = HexDataUtil.hexStringToByteArray(terminalCapabilitiesHexString.trim());
            // Exactly three bytes (six hex digits) are required. Any other length leaves the
            // result null.
            if (terminalCapabilityBytes != null && terminalCapabilityBytes.length == 3) {

                terminalCapabilities = new IngenicoEmvTerminalCapabilities();

                // The byte order is card input, then CVM, then security.
                // formatTerminalCapabilities writes them back in the same order.
                byte cardInputCapabilities = terminalCapabilityBytes[0];
                terminalCapabilities.setCardInputCapabilities(EmvTerminalCardInputCapabilityType.getTypesForHexValue(cardInputCapabilities));

                byte cvmCapabilities = terminalCapabilityBytes[1];
                terminalCapabilities.setCvmCapabilities(EmvTerminalCvmCapabilityType.getTypesForHexValue(cvmCapabilities));

                byte securityCapabilities = terminalCapabilityBytes[2];
                terminalCapabilities.setSecurityCapabilities(EmvTerminalSecurityCapabilityType.getTypesForHexValue(securityCapabilities));
            }
        }

        return terminalCapabilities;
    }

    /**
     * Formats the terminal capabilities set on the object so the individual DTO fields are represented as a string.
     *
     * @param terminalCapabilities - the object containing the selected terminal capabilities.
     * @return The string representing the terminal capabilities.
     */
    public static String formatTerminalCapabilities(IngenicoEmvTerminalCapabilities terminalCapabilities) {
        // A null capabilities object gives a null string, not an empty one.
        String terminalCapabilitiesAsHexString = null;

        if (terminalCapabilities != null) {
            byte cardInput = terminalCapabilities.getCardInputCapabilitiesAsByte();
            byte cvm = terminalCapabilities.getCvmCapabilitiesAsByte();
            byte security = terminalCapabilities.getSecurityCapabilitiesAsByte();

            byte[] terminalCapabilityBytes = new byte[]{cardInput, cvm, security};
            terminalCapabilitiesAsHexString = HexDataUtil.byteArrayToHexString(terminalCapabilityBytes);
        }
        return terminalCapabilitiesAsHexString;
    }

    /**
     * Parses the CVM list hex string parameter with the validation methods, rules and failure behaviors enumerations set as appropriate for the input.
     *
     * @param cvmListHexString - The CVM list hex String.
     * @return The parsed list with the appropriate enumerations set.
     */
    public static List<CardholderValidationSettings> parseCvmList(String cvmListHexString) {
        // Null, undecodable or too-short input returns an empty list, never null.
        List<CardholderValidationSettings> cardholderValidationActions = new ArrayList<>();

        byte[] cvmListBytes = cvmListHexString != null ? HexDataUtil.hexStringToByteArray(cvmListHexString) : null;
        if (cvmListBytes != null && cvmListBytes.length > 1) {

            // Bytes are read as method/rule pairs. An odd trailing byte is ignored, so "1E0302"
            // gives one entry.
            for (int i = 0; i < cvmListBytes.length - 1; i += 2) {
                byte methodByte = cvmListBytes[i];
                byte ruleByte = cvmListBytes[i + 1];

                CardholderValidationMethod method = CardholderValidationMethod.getCardholderValidationMethodByByte(methodByte);
                CardholderValidationRule rule = CardholderValidationRule.getCardholderValidationRuleByByte(ruleByte);

                // With the string 8 binary digits wide, index 1 is bit 0x40 of the method byte.
                // For example, 0x42 gives 01000010, so the failure bit is 1. Masking with 0xFF
                // keeps negative bytes from turning into eight hex digits.
                String binaryString = HexDataUtil.hexStringToBinaryString(Integer.toHexString(methodByte & 0xFF), 8);
                int failureBit = Integer.parseInt(binaryString.substring(1, 2));
                CardholderValidationFailureAction failureAction = CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(failureBit);

                cardholderValidationActions.add(new CardholderValidationSettings(method, rule, failureAction));
            }
        }
        return cardholderValidationActions;
    }

    /**
     * Parses the CVM results hex string parameter with validation methods, rules and failure behaviors enumerations set as appropriate for the input.
     *
     * @param cvmResultsHexString - The CVM results hex String.
     * @return The parsed results with the appropriate enumerations set.
     */
    public static CardholderValidationOutcome parseCvmResults(String cvmResultsHexString) {
        CardholderValidationOutcome cvmResults = null;

        byte[] cvmListBytes = cvmResultsHexString != null ? HexDataUtil.hexStringToByteArray(cvmResultsHexString) : null;
        // Exactly three bytes are required, in the order method, rule, result. Any other length
        // returns null.
        if (cvmListBytes != null && cvmListBytes.length == 3) {

            byte methodByte = cvmListBytes[0];
            byte ruleByte = cvmListBytes[1];
            byte resultByte = cvmListBytes[2];

            CardholderValidationMethod method = CardholderValidationMethod.getCardholderValidationMethodByByte(methodByte);
            CardholderValidationRule rule = CardholderValidationRule.getCardholderValidationRuleByByte(ruleByte);
            CardholderValidationResult result = CardholderValidationResult.getCardholderValidationResultByByte(resultByte);

            // The failure action is taken from bit 0x40 of the method byte, the same way as in
            // parseCvmList.
            String binaryString = HexDataUtil.hexStringToBinaryString(Integer.toHexString(methodByte & 0xFF), 8);
            int failureBit = Integer.parseInt(binaryString.substring(1, 2));
            CardholderValidationFailureAction failureAction = CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(failureBit);

            cvmResults = new CardholderValidationOutcome(method, rule, failureAction, result);
        }
        return cvmResults;
    }
}
