/*
 * Turns the result parameters of a finished form or text-entry prompt, read through
 * RbaOperationRouter.INSTANCE, into a BasicFormEntryResult or a call on an
 * M21OrM27MessageHandlerListener. Each method first reads an exit-type parameter and maps it to an
 * exit status. It reads the input data only when that status reports success. Base64 exits are
 * decoded to US-ASCII text before delivery.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class RbaCallbackMessageHandlerUtil {

    /**
     * Each dispatch call invokes exactly one of these methods, and dispatchM21Result never calls
     * canceled.
     */
    public interface M21OrM27MessageHandlerListener {
        void resultAvailable(String alphaNumericInput);
        void canceled();
        void failed();
    }

    public enum BasicFormEntryResult {
        YES, NO, CANCELED, TIMEOUT, ERROR, NO_FEEDBACK
    }

    public static BasicFormEntryResult readBasicFormResult() {
        BasicFormEntryResult result;

        // Read the P24_RES_EXIT_TYPE, which tells us if it's success or failed.
        String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
        IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(exitStatusId);

        // Only SUCCESS goes on to read which element was pressed. TIME_OUT maps to TIMEOUT, and
        // every other status maps to ERROR.
        switch (exitStatus) {
            case SUCCESS:
                String pressedUiElementIdOriginalForm = RbaOperationRouter.INSTANCE.getStringParam(DisplayPromptResolver.instance.getSessionKeyParameterId());
                // Keeps only the first character after trimming, so " Yes " becomes "Y" and gives
                // YES. Null, empty or all-blank input becomes "" and gives NO_FEEDBACK, and any
                // other character gives ERROR.
                String pressedUiElementId = ECLStringUtil.isNullOrEmpty(pressedUiElementIdOriginalForm, true) ? ""
                        : pressedUiElementIdOriginalForm.trim().length() > 1 ? pressedUiElementIdOriginalForm.trim().substring(0, 1) : pressedUiElementIdOriginalForm.trim();
                switch (pressedUiElementId) {
                    case "Y":
                        result = BasicFormEntryResult.YES;
                        break;
                    case "N":
                        result = BasicFormEntryResult.NO;
                        break;
                    case "C":
                        result = BasicFormEntryResult.CANCELED;
                        break;
                    case "":
                        result = BasicFormEntryResult.NO_FEEDBACK;
                        break;
                    default:
                        result = BasicFormEntryResult.ERROR;
                        break;
                }
                break;
            case TIME_OUT:
                result = BasicFormEntryResult.TIMEOUT;
                break;
            default:
                result = BasicFormEntryResult.ERROR;
        }

        return result;
    }

    /**
     * Any exit other than ENTER_PRESSED or INPUT_BASE64_ENCODED, a cancel included, is reported
     * through failed.
     */
    public static void dispatchM21Result(M21OrM27MessageHandlerListener listener) {
        String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P21_RES_EXIT_TYPE);
        IngenicoAlphaNumericInputExitStatus exitStatus = IngenicoAlphaNumericInputExitStatus.getExitStatusById(exitStatusId);
        if (exitStatus == IngenicoAlphaNumericInputExitStatus.ENTER_PRESSED
                || exitStatus == IngenicoAlphaNumericInputExitStatus.INPUT_BASE64_ENCODED) {
            // For Base64 exits, the input is decoded before the listener receives it.
            String alphaNumericInput = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P21_RES_INPUT_DATA);
            listener.resultAvailable(exitStatus == IngenicoAlphaNumericInputExitStatus.INPUT_BASE64_ENCODED ? decodeBase64(alphaNumericInput) : alphaNumericInput);
        } else {
            listener.failed();
        }
    }

    public static void dispatchM27Result(M21OrM27MessageHandlerListener listener) {
        String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P27_RES_EXIT_TYPE);
        IngenicoAlphaNumericInputExitStatus exitStatus = IngenicoAlphaNumericInputExitStatus.getExitStatusById(exitStatusId);
        // Unlike M21, a cancel on the device goes to canceled instead of failed.
        switch (exitStatus) {
            case ENTER_PRESSED:
            case INPUT_BASE64_ENCODED:
                String alphaNumericInput = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P27_RES_DATA_INPUT);
                listener.resultAvailable(exitStatus == IngenicoAlphaNumericInputExitStatus.INPUT_BASE64_ENCODED ? decodeBase64(alphaNumericInput) : alphaNumericInput);
                break;
            case CANCELLED_ON_DEVICE:
                listener.canceled();
                break;
            default:
                listener.failed();
                break;
        }
    }

    /**
     * Input that the terminal returns with the base64 exit status, decoded; null stays null.
     */
    public static String decodeBase64(String input) {
        // Surrounding whitespace is trimmed before decoding. Text that is not valid Base64 makes
        // the decoder throw IllegalArgumentException, which this method does not catch, so it
        // reaches the dispatch method's caller.
        return input == null ? null : new String(Base64.getDecoder().decode(input.trim()), StandardCharsets.US_ASCII);
    }
}
