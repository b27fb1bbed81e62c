package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLGratuityUtil;
import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoManualCardEntryMode;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoPinSessionKeyLoadResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.IngenicoSaveRestoreStateCommandType;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.IngenicoStatusIndicator;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.RbaOperationRouter;
import com.fenterio.terminal.ingenico.dto.IngenicoAccountTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoExtraChargeLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoGenericConfirmationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityCustomValueEntryOperationListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityQuickValueSelectionOperationListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityValueVerificationOperationListener;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperException2;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAccountTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAlphaNumericInputOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoCardReadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoChangeLanguageOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvAuthResponseOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvExtApplicationSelectionResponseOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvInitOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvTerminalCapabilitiesOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoGenericConfirmationOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoMacValueCalculationOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPaymentTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinEntryOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinSessionKeyLoadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetEmvTagDataOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTerminalOfflineOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionAmountOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionPaymentTypeOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionTypeOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSignatureCaptureOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoTerminalHardResetOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoTerminalSoftResetOperationListener;
import com.fenterio.terminal.ingenico.EmvStatusFactory;
import com.fenterio.terminal.ingenico.IngenicoStatusResponse;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoOperationListener;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.MoneyLocaleFormatter;
import com.fenterio.terminal.ingenico.util.EmvCapabilityCodec;
import com.fenterio.terminal.ingenico.IngenicoPanDigits;
import com.fenterio.terminal.ingenico.IngenicoParameterReader;
import com.fenterio.terminal.ingenico.IngenicoTerminalVariables;
import com.fenterio.terminal.ingenico.util.CurrencyFormatter;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class containing operations that can be executed against the RBA Wrapper
 */
public class IngenicoOperation {
    /**
     * Each public operation below sends one RBA message through IngenicoRbaMessageSender and, when
     * a listener is set, reports the outcome to it. RESULT_SUCCESS only means the message was
     * handed over for sending; the device's answer comes later, so a "Started" callback marks the
     * start of the step, not its end. Any other ERROR_ID goes through IngenicoRbaErrorMapper
     * before the failure callback. A null listener only skips the callback; it never changes what
     * is sent or returned.
     */
    private static final Logger logger = LoggerFactory.getLogger(IngenicoOperation.class);
    
    /** The commerce logger paired with the logger */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoOperation.class.getName());
    
    /**
     * Number of milliseconds to pause after an approval message
     */
    private static final int DISPLAY_PAUSE_MILLIS = 2500;
    
    /**
     * The 3 quick value slots
     */
    public static final int QUICK_VALUE_SLOTS = 3;
    
    /**
     * Definitions for the Ingenico Configuration Helper
     */
    private IngenicoConfigurationHelper configurationHelper = null;
    
    /**
     * The listener for change languages
     */
    private IngenicoChangeLanguageOperationListener changeLanguageListener = null;
    
    /**
     * The listener for card reading
     */
    private IngenicoCardReadOperationListener cardReadListener = null;
    
    /**
     * The listener for PIN entry
     */
    private IngenicoPinEntryOperationListener pinEntryListener = null;
    
    /**
     * The listener for EMV initialization
     */
    private IngenicoEmvInitOperationListener emvInitListener = null;
    
    /**
     * The listener for EMV external application selection
     */
    private IngenicoEmvExtApplicationSelectionResponseOperationListener emvExtAppSelectionListener;
    
    /**
     * The listener for EMV auth response
     */
    private IngenicoEmvAuthResponseOperationListener emvAuthResponseListener = null;
    
    /**
     * The listener for EMV terminal capabilities
     */
    private IngenicoEmvTerminalCapabilitiesOperationListener emvTerminalCapabilitiesListener;
    
    /**
     * The listener for transaction amount setting
     */
    private IngenicoSetTransactionAmountOperationListener transactionAmountListener = null;
    
    /**
     * The listener for transaction type setting
     */
    private IngenicoSetTransactionTypeOperationListener transactionTypeListener = null;
    
    /**
     * The listener for payment type selection
     */
    private IngenicoPaymentTypeSelectionOperationListener paymentTypeSelectionListener = null;
    
    /**
     * The listener for account type selection
     */
    private IngenicoAccountTypeSelectionOperationListener accountTypeSelectionListener = null;
    
    /**
     * The listener for transaction payment type setting
     */
    private IngenicoSetTransactionPaymentTypeOperationListener transactionPaymentTypeListener = null;
    
    /**
     * The listener for signature capture
     */
    private IngenicoSignatureCaptureOperationListener signatureCaptureListener = null;
    
    /**
     * The listener for gratuity value selection quick values
     */
    private IngenicoGratuityQuickValueSelectionOperationListener gratuityQuickValueListener = null;
    
    /**
     * The listener for gratuity value selection custom value entry
     */
    private IngenicoGratuityCustomValueEntryOperationListener gratuityCustomValueListener = null;
    
    /**
     * The listener for verification of final value after gratuity applied
     */
    private IngenicoGratuityValueVerificationOperationListener gratuityValueVerificationListener = null;
    
    /**
     * The listener for generic confirmation
     */
    private IngenicoGenericConfirmationOperationListener genericConfirmationListener = null;
    
    /**
     * The IngenicoRbaWrapper to use for operations
     */
    private final IngenicoRbaWrapper rbaWrapper;
    
    //////////////
    // Accessors
    
    /**
     * Construct this class
     *
     * @param theWrapper The wrapper referenced by this operation
     */
    public IngenicoOperation(IngenicoRbaWrapper theWrapper) {
        // The shared helper is the default. setConfigurationHelper can replace it, but several
        // methods still call IngenicoConfigurationHelper.getInstance() directly: the language
        // count in startCardRead and in both quick value forms, and the device checks in
        // setTerminalOffline, showPredefinedMessage and startAvsEntry for Axium. A replaced helper
        // does not reach those checks.
        this.configurationHelper = IngenicoConfigurationHelper.getInstance();
        this.rbaWrapper = theWrapper;
    }
    
    /**
     * Display Device Updating message on the terminal
     * @param operationListener listener notified of the outcome
     */
    public void showDeviceUpdatingMessage(IngenicoRbaWrapperOperationListener operationListener) {
        // DEVICE_UPDATING uses the warning form and a localized text instead of a prompt id. The
        // outcome goes to the given listener.
        IngenicoShowPredefinedMessageRequest predefinedMessageRequest =
                new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.DEVICE_UPDATING);
        this.showPredefinedMessage(predefinedMessageRequest, operationListener);
    }
    
    /**
     * Change configurationHelper
     * @param configurationHelper helper to use; the shared instance if null
     */
    public void setConfigurationHelper(IngenicoConfigurationHelper configurationHelper) {
        // Null falls back to the shared instance, so configurationHelper is never null after
        // construction or after this call.
        this.configurationHelper =
                configurationHelper == null ? IngenicoConfigurationHelper.getInstance() : configurationHelper;
    }
    
    /**
     * Sets the EMV Terminal Capabilities operation listener
     *
     * @param emvTerminalCapabilitiesOperationListener listener to set
     */
    public void setEmvTerminalCapabilitiesListener(IngenicoEmvTerminalCapabilitiesOperationListener emvTerminalCapabilitiesOperationListener) {
        this.emvTerminalCapabilitiesListener = emvTerminalCapabilitiesOperationListener;
    }
    
    /**
     * Mutator for changeLanguageListener
     *
     * @param changeLanguageListener Listener to use when performing change language
     */
    public void setChangeLanguageListener(IngenicoChangeLanguageOperationListener changeLanguageListener) {
        this.changeLanguageListener = changeLanguageListener;
    }
    
    /**
     * Mutator for cardReadListener
     *
     * @param cardReadListener Listener to use when performing card read
     */
    public void setCardReadListener(IngenicoCardReadOperationListener cardReadListener) {
        this.cardReadListener = cardReadListener;
    }
    
    /**
     * Mutator for pinEntryListener
     *
     * @param pinEntryListener Listener to use when performing PIN entry
     */
    public void setPinEntryListener(IngenicoPinEntryOperationListener pinEntryListener) {
        this.pinEntryListener = pinEntryListener;
    }
    
    /**
     * Mutator for emvInitListener
     *
     * @param emvInitListener Listener to use when initializing EMV transaction
     */
    public void setEmvInitListener(IngenicoEmvInitOperationListener emvInitListener) {
        this.emvInitListener = emvInitListener;
    }
    
    /**
     * Sets the EMV External Application Selection operation listener
     *
     * @param emvExtApplicationSelectionResponseOperationListener listener to set
     */
    public void setEmvExtAppSelectionListener(IngenicoEmvExtApplicationSelectionResponseOperationListener emvExtApplicationSelectionResponseOperationListener) {
        this.emvExtAppSelectionListener = emvExtApplicationSelectionResponseOperationListener;
    }
    
    /**
     * Mutator for emvAuthResponseListener
     *
     * @param emvAuthResponseListener authorization response listener
     */
    public void setEmvAuthResponseListener(IngenicoEmvAuthResponseOperationListener emvAuthResponseListener) {
        this.emvAuthResponseListener = emvAuthResponseListener;
    }
    
    /**
     * Mutator for setting the transactionAmountListener
     *
     * @param transactionAmountListener Listener to use when setting the transaction amount
     */
    public void setTransactionAmountListener(IngenicoSetTransactionAmountOperationListener transactionAmountListener) {
        this.transactionAmountListener = transactionAmountListener;
    }
    
    /**
     * Mutator for transactionTypeListener
     *
     * @param transactionTypeListener Listener to use when performing set transaction type
     */
    public void setTransactionTypeListener(IngenicoSetTransactionTypeOperationListener transactionTypeListener) {
        this.transactionTypeListener = transactionTypeListener;
    }
    
    /**
     * Mutator for transactionPaymentTypeListener
     *
     * @param transactionSetPaymentTypeListener Listener to use when performing set transaction payment type
     */
    public void setTransactionPaymentTypeListener(IngenicoSetTransactionPaymentTypeOperationListener transactionSetPaymentTypeListener) {
        this.transactionPaymentTypeListener = transactionSetPaymentTypeListener;
    }
    
    /**
     * Mutator for paymentTypeSelectionListener
     *
     * @param paymentTypeSelectionOperationListener Listener to use when performing payment type selection
     */
    public void setPaymentTypeSelectionListener(IngenicoPaymentTypeSelectionOperationListener paymentTypeSelectionOperationListener) {
        this.paymentTypeSelectionListener = paymentTypeSelectionOperationListener;
    }
    
    /**
     * Mutator for accountTypeSelectionListener
     *
     * @param accountTypeSelectionOperationListener Listener to use when performing account type selection
     */
    public void setAccountTypeSelectionListener(IngenicoAccountTypeSelectionOperationListener accountTypeSelectionOperationListener) {
        this.accountTypeSelectionListener = accountTypeSelectionOperationListener;
    }
    
    /**
     * Mutator for signatureCaptureListener
     *
     * @param signatureCaptureListener Listener to use when performing signature capture
     */
    public void setSignatureCaptureListener(IngenicoSignatureCaptureOperationListener signatureCaptureListener) {
        this.signatureCaptureListener = signatureCaptureListener;
    }
    
    /**
     * Mutator for gratuityQuickValueListener
     *
     * @param gratuityQuickValueSelectionOperationListener Listener to use when performing gratuity quick value selection
     */
    public void setGratuityQuickValueListener(IngenicoGratuityQuickValueSelectionOperationListener gratuityQuickValueSelectionOperationListener) {
        this.gratuityQuickValueListener = gratuityQuickValueSelectionOperationListener;
    }
    
    /**
     * Mutator for gratuityCustomValueListener
     *
     * @param listener Listener to use when performing gratuity custom value selection
     */
    public void setGratuityCustomValueListener(IngenicoGratuityCustomValueEntryOperationListener listener) {
        this.gratuityCustomValueListener = listener;
    }
    
    /**
     * Mutator for gratuityValueVerificationListener
     *
     * @param gratuityValueVerificationOperationListener Listener to use when performing gratuity value verification
     */
    public void setGratuityValueVerificationListener(IngenicoGratuityValueVerificationOperationListener gratuityValueVerificationOperationListener) {
        this.gratuityValueVerificationListener = gratuityValueVerificationOperationListener;
    }
    
    /**
     * Mutator for genericConfirmationListener
     *
     * @param listener Listener to use when performing generic confirmation
     */
    public void setGenericConfirmationListener(IngenicoGenericConfirmationOperationListener listener) {
        this.genericConfirmationListener = listener;
    }
    
    /////////////
    // Operators
    
    /**
     * Initiate a card read operation on the device for all types
     *
     * @param cardReadRequest options for the card read operation
     */
    public void startCardRead(IngenicoCardReadRequest cardReadRequest) {
        // With a null request, parameters stays null and M23 is sent with no parameters at all.
        ArrayList<ParamData> parameters = null;
        
        // check for the options that we need
        if (cardReadRequest != null) {
            parameters = new ArrayList<ParamData>();
            // The letters are always appended in the fixed order C, H, M, S, and the switch below
            // compares the whole string. So contactless plus swipe plus contact always reads
            // "CMS". Changing the append order stops every multi-letter case from matching.
            StringBuilder interfaceOptions = new StringBuilder(5);
            if (cardReadRequest.isMsdProximityEnabled() || cardReadRequest.isChipProximityEnabled()) {
                interfaceOptions.append("C");
            }
            if (cardReadRequest.isManualEntryEnabled()) {
                interfaceOptions.append("H");
            }
            if (cardReadRequest.isSwipeEnabled()) {
                interfaceOptions.append("M");
            }
            if (cardReadRequest.isChipContactEnabled()) {
                interfaceOptions.append("S");
            }
            
            // Devices and a prompt are only sent when at least one interface is enabled. The form
            // name below is still computed, then with an empty option string.
            if (interfaceOptions.length() > 0) {
                // add devices to check
                parameters.add(new ParamData(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, interfaceOptions.toString(), 0));
                
                // decide on a card prompt to display
                String promptIndex = "";
                boolean isCardReaderBti = this.configurationHelper.isInsertAndSwipeCombined();
                
                // A combination that includes manual entry ("H") has no case and falls to default,
                // so the prompt index goes out as an empty string. isCardReaderBti only changes
                // the prompt for swipe combinations, where insert and swipe share one reader.
                switch (interfaceOptions.toString()) {
                    case "CMS":
                        if (isCardReaderBti) {
                            promptIndex = "389";
                        }
                        else {
                            promptIndex = "312";
                        }
                        break;
                        
                    case "CM":
                        if (isCardReaderBti) {
                            promptIndex = "389";
                        }
                        else {
                            promptIndex = "166";
                        }
                        break;
                        
                    case "MS":
                        // If the swipe and chip are in the same reader, then we need different messages to represent
                        // the appropriate reader orientation
                        if (isCardReaderBti) {
                            promptIndex = "357";
                        }
                        else {
                            promptIndex = "311";
                        }
                        break;
                        
                    case "CS":
                        promptIndex = "389";
                        break;
                        
                    case "C":
                        promptIndex = "388";
                        break;
                        
                    case "M":
                        // If the swipe and chip are in the same reader, then we need different messages to represent
                        // the appropriate reader orientation
                        if (isCardReaderBti) {
                            promptIndex = "357";
                        }
                        else {
                            promptIndex = DisplayPromptResolver.instance.getPaymentPromptId();
                        }
                        break;
                        
                    case "S":
                        promptIndex = "357";
                        break;
                        
                    default:
                        break;
                }
                
                parameters.add(new ParamData(PARAMETER_ID.P23_REQ_PROMPT_INDEX, promptIndex, 0));
            }
            
            // Add optional Form Name
            String formName =
                    buildCardReaderFormName(IngenicoConfigurationHelper.getInstance().getSupportedLanguagesCount(),
                            interfaceOptions.toString(), cardReadRequest.isLanguageSelectionForbidden());
            // The form name depends on the language count from the shared helper, the option
            // letters and the request's language-selection flag. A null name leaves the form
            // parameter out.
            if (formName != null) {
                parameters.add(new ParamData(PARAMETER_ID.P23_REQ_FORM_NAME, formName, 0));
            }
        }
        
        // send message
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M23_CARD_READ, parameters,
                        null);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success, notify listener that card read has started
            if (this.cardReadListener != null) {
                this.cardReadListener.onCardReadStarted();
            }
        }
        else {
            // if failure, notify listener with appropriate error
            if (this.cardReadListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.cardReadListener.onCardReadFailure(wrapperError);
            }
        }
    }
    
    /**
     * Initiate the pin entry process
     *
     * @param pinEntryRequest The PIN entry request
     */
    public void startPinEntry(IngenicoPinEntryRequest pinEntryRequest) {
        // A null, empty or whitespace-only account number fails before anything is sent. Since
        // this method returns nothing, the failure is reported only through the listener.
        if (pinEntryRequest == null || pinEntryRequest.getAccountNumber() == null ||
            pinEntryRequest.getAccountNumber().trim().isEmpty()) {
            // we don't have enough information to do PIN entry, so report failure
            if (this.pinEntryListener != null) {
                this.pinEntryListener.onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.AccountNumberNotProvided);
            }
        }
        else {
            ArrayList<ParamData> parameters = new ArrayList<ParamData>();
            // The account number is sent as given, untrimmed, even though the check above trims
            // it.
            parameters.add(new ParamData(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM, pinEntryRequest.getAccountNumber(), 0));
            
            // key type and encryption configuration
            parameters.add(new ParamData(PARAMETER_ID.P31_REQ_SET_KEY_TYPE, "*", 0));
            parameters.add(new ParamData(PARAMETER_ID.P31_REQ_SET_ENCRYPTION_CONFIGURATION, "*", 0));
            
            // set the PIN prompt
            parameters.add(new ParamData(PARAMETER_ID.P31_REQ_PROMPT_INDEX_NUMBER, "14", 0));
            
            // now send the M_31 to start PIN entry
            ERROR_ID errorId =
                    IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M31_PIN_ENTRY, parameters,
                            null);
            
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                // if success, notify listener that PIN entry has started
                if (this.pinEntryListener != null) {
                    this.pinEntryListener.onPinEntryStarted();
                }
            }
            else {
                // if failure, notify listener with appropriate error
                if (this.pinEntryListener != null) {
                    IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                    this.pinEntryListener.onPinEntryFailure(wrapperError);
                }
            }
        }
    }
    
    /**
     * Retrieve the EMV terminal capabilities
     */
    public IngenicoEmvTerminalCapabilities retrieveEmvTerminalCapabilities() {
        // process the parameters in the response
        IngenicoTlvData tlvData = new IngenicoTlvData();
        // One stream is reused for every tag and reset after each read; otherwise each value would
        // carry the bytes of all earlier tags.
        ByteArrayOutputStream out_tag_stream = new ByteArrayOutputStream();
        int tagId = RbaOperationRouter.INSTANCE.getTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, out_tag_stream);
        // The loop ends at the first tag id of 0 or less.
        while (tagId > 0) {
            // Populate the string of the Tag
            String tag = Integer.toHexString(0xFFFF & tagId);
            
            // Get the data out of the output stream
            byte[] out_tag_data = out_tag_stream.toByteArray();
            
            // Now convert Tag Data from a byte array to a hex String
            String value = HexDataUtil.byteArrayToHexString(out_tag_data);
            
            tlvData.putEmvTagValue(tag, value);
            
            // reset the data output stream
            out_tag_stream.reset();
            tagId = RbaOperationRouter.INSTANCE.getTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES,
                    out_tag_stream);
        }
        
        // reset tag parameters
        RbaOperationRouter.INSTANCE.resetTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, -1);
        
        // fall back to default capabilities if no baseline is available
        IngenicoEmvTerminalCapabilities terminalCapabilities =
                this.configurationHelper.getTerminalCapabilitiesBaseline(this.rbaWrapper, false);
        // The capabilities come from the configured baseline, not from the tags just read; only
        // the AID under "84" is taken from the device answer. Without a baseline, the fixed
        // capability string is parsed instead.
        if (terminalCapabilities == null) {
            terminalCapabilities = EmvCapabilityCodec.parseTerminalCapabilities("E0F8C8");
        }
        terminalCapabilities.setAid(tlvData.getEmvTagValue("84"));
        return terminalCapabilities;
    }
    
    /**
     * Initiate EMV terminal capabilities set
     *
     * @param ingenicoTerminalCapabilities EMV terminal capabilities
     * @return status of initiating EMV terminal capabilities set
     */
    public ERROR_ID setEmvTerminalCapabilities(IngenicoEmvTerminalCapabilities ingenicoTerminalCapabilities) {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        ArrayList<TagParamData> tagParameters = null;
        // status
        parameters.add(new ParamData(PARAMETER_ID.P33_07_RES_STATUS, "00", 0));
        
        // current packet number
        parameters.add(new ParamData(PARAMETER_ID.P33_07_RES_EMVH_CURRENT_PACKET_NBR, "0", 0));
        
        // packet type
        parameters.add(new ParamData(PARAMETER_ID.P33_07_RES_EMVH_PACKET_TYPE, "0", 0));
        
        // send the terminal capabilities
        if (ingenicoTerminalCapabilities != null) {
            // The byte order is fixed: input capabilities, then CVM capabilities, then security
            // capabilities. With null capabilities only the three header parameters are sent, and
            // tagParameters stays null.
            byte[] terminalCapabilities = new byte[3];
            // byte[0] = input capabilities
            terminalCapabilities[0] = ingenicoTerminalCapabilities.getCardInputCapabilitiesAsByte();
            // byte[1] = cvm Capabilities
            terminalCapabilities[1] = ingenicoTerminalCapabilities.getCvmCapabilitiesAsByte();
            // byte[2] = security Capabilities
            terminalCapabilities[2] = ingenicoTerminalCapabilities.getSecurityCapabilitiesAsByte();
            
            // Add the Tag Parameter
            tagParameters = new ArrayList<TagParamData>();
            
            // add the EMV Terminal Capabilities
            tagParameters.add(new TagParamData(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, 40755,
                    terminalCapabilities, 2));
        }
        
        // reset tag parameters
        RbaOperationRouter.INSTANCE.resetTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, -1);
        
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper,
                        MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, parameters, tagParameters);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (this.emvTerminalCapabilitiesListener != null) {
                this.emvTerminalCapabilitiesListener.onEmvTerminalCapabilitiesStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (this.emvTerminalCapabilitiesListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.emvTerminalCapabilitiesListener.onEmvTerminalCapabilitiesFailure(wrapperError);
            }
        }
        
        return errorId;
        
    }
    
    /**
     * Get status of PIN entry
     *
     * @return status of PIN entry
     */
    public IngenicoPinEntryResponseStatus getPinEntryResponseStatus() {
        // The status is read from the router's copy of the last M31 answer; this method sends
        // nothing.
        String statusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P31_RES_STATUS);
        IngenicoPinEntryResponseStatus status = IngenicoPinEntryResponseStatus.getStatusById(statusId);
        return status;
    }
    
    /**
     * Initiate the EMV transaction initiation
     *
     * @param emvContactSuspendSteps The EMV steps at which to suspend
     *
     * @return status of EMV transaction initiation start
     */
    public ERROR_ID startEmvTransactionInitiation(Collection<String> emvContactSuspendSteps) {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        // Every M33 request here opens with the same header: status "00", packet number "0" and
        // packet type "0".
        parameters.add(new ParamData(PARAMETER_ID.P33_00_REQ_STATUS, "00", 0));
        parameters.add(new ParamData(PARAMETER_ID.P33_00_REQ_EMVH_CURRENT_PACKET_NBR, "0", 0));
        parameters.add(new ParamData(PARAMETER_ID.P33_00_REQ_EMVH_PACKET_TYPE, "0", 0));
        parameters.add(new ParamData(PARAMETER_ID.P33_00_REQ_RESEND_TIMER, "5000", 0));
        
        // request updates for all steps (A-T)
        parameters.add(new ParamData(PARAMETER_ID.P33_00_REQ_UPDATE_STEP_LIST, "ABCDEFGHIJKLMNOPQRST", 0));
        
        // add the suspend steps, if any
        if (emvContactSuspendSteps != null && !emvContactSuspendSteps.isEmpty()) {
            // Steps are concatenated with no separator, in the collection's iteration order, so
            // ["C", "F"] gives "CF". A null or empty collection leaves the suspend list out, while
            // updates are always requested for every step from A to T.
            StringBuilder suspendSteps = new StringBuilder(32);
            for (String suspendStep : emvContactSuspendSteps) {
                suspendSteps.append(suspendStep);
            }
            parameters.add(new ParamData(PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST, suspendSteps.toString(), 0));
        }
        
        // now send M_33_00 for EMV Transaction Initiation
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper,
                        MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION, parameters, null);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (this.emvInitListener != null) {
                this.emvInitListener.onEmvInitStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (this.emvInitListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.emvInitListener.onEmvInitFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Send the given EMV external app selection response to the RBA device and start the process
     *
     * @param response The response to be sent (containing app selection info)
     *
     * @return status of sending the EMV ext app selection response
     */
    public ERROR_ID sendEmvExtAppSelectionResponse(IngenicoEmvExtApplicationSelectionResponse response) {
        // A missing response or application, or a blank AID, returns RESULT_ERROR without calling
        // the listener. The AID is hex text; hexStringToByteArray turns it into the tag's raw
        // bytes.
        if (response == null || response.getEmvApplication() == null
            || ECLStringUtil.isNullOrEmpty(response.getEmvApplication().getAid(), true)) {
            return ERROR_ID.RESULT_ERROR;
        }
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        ArrayList<TagParamData> tagParameters = new ArrayList<TagParamData>();
        
        // status
        parameters.add(new ParamData(PARAMETER_ID.P33_12_REQ_STATUS, "00", 0));
        
        // current packet number
        parameters.add(new ParamData(PARAMETER_ID.P33_12_REQ_EMVH_CURRENT_PACKET_NBR, "0", 0));
        
        // packet type
        parameters.add(new ParamData(PARAMETER_ID.P33_12_REQ_EMVH_PACKET_TYPE, "0", 0));
        
        // Send the AID
        String appId = response.getEmvApplication().getAid();
        byte[] appIdByteValue = HexDataUtil.hexStringToByteArray(appId);
        tagParameters.add(new TagParamData(MESSAGE_ID.M33_12_EMV_EXTERNAL_AID_SELECT, 79, appIdByteValue, 2));
        
        parameters.add(new ParamData(PARAMETER_ID.P33_12_REQ_EMV_AID_FLAG, "1", 0));
        
        // now send the message and let the listeners know what happened
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper,
                        MESSAGE_ID.M33_12_EMV_EXTERNAL_AID_SELECT, parameters, tagParameters);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (this.emvExtAppSelectionListener != null) {
                this.emvExtAppSelectionListener.onEmvExtApplicationSelectionResponseStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (this.emvExtAppSelectionListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.emvExtAppSelectionListener.onEmvExtApplicationSelectionResponseFailure(wrapperError);
            }
        }
        return errorId;
    }
    
    /**
     * Save or restore the device state
     */
    public ERROR_ID saveRestoreState(IngenicoSaveRestoreStateCommandType commandType,
            IngenicoOperationListener operationListener) {
        // A null command type returns RESULT_ERROR without any listener callback.
        if (commandType == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P34_REQ_ACTION, commandType.getId(), 0));
        
        // now send M_34 for state save/restore
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M34_STATE_SAVE_RESTORE,
                        parameters, null);
        
        if (operationListener != null) {
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                operationListener.onOperationStarted();
            }
            else {
                operationListener
                        .onOperationFailed(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId));
            }
        }
        return errorId;
    }
    
    /**
     * Deliver data to RBA
     */
    public ERROR_ID setEmvTagData(IngenicoSetEmvTagDataCommandType commandType,
            IngenicoSetEmvTagDataOperationListener operationListener) {
        // A null command type returns RESULT_ERROR without any listener callback.
        if (commandType == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        
        // status
        parameters.add(new ParamData(PARAMETER_ID.P33_09_REQ_STATUS, "00", 0));
        
        // current packet number
        parameters.add(new ParamData(PARAMETER_ID.P33_09_REQ_EMVH_CURRENT_PACKET_NBR, "0", 0));
        
        // packet type
        parameters.add(new ParamData(PARAMETER_ID.P33_09_REQ_EMVH_PACKET_TYPE, "0", 0));
        
        // Command Type (new data)
        parameters.add(new ParamData(PARAMETER_ID.P33_09_REQ_COMMAND_TYPE, commandType.getId(), 0));
        
        // now send M_33_09 for setEmvTagData
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M33_09_EMV_SET_DATA,
                        parameters, null);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (operationListener != null) {
                operationListener.onSetEmvTagDataStarted();
            }
        }
        else {
            if (operationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                operationListener.onSetEmvTagDataFailure(wrapperError);
            }
        }
        return errorId;
    }
    
    /**
     * Send the authorization response for a chip card transaction
     *
     * @param emvAuthorizationResponse response to send
     *
     * @return status of send for start of the process
     */
    public ERROR_ID sendEmvAuthResponse(IngenicoEmvAuthorizationResponse emvAuthorizationResponse) {
        // A null response or a null flag set returns RESULT_ERROR without calling
        // emvAuthResponseListener. An empty flag set is accepted.
        if (emvAuthorizationResponse == null || emvAuthorizationResponse.getAuthorizationResponseFlags() == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // processedTags holds the upper-case ids already placed in tagParameters, so the extra-tag
        // loop cannot add a second entry for the same tag. Being a TreeSet, it also keeps the
        // debug log below sorted.
        Set<String> processedTags = new TreeSet<String>();
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        ArrayList<TagParamData> tagParameters = new ArrayList<TagParamData>();
        // This entry, with tag -1 and no data, is always the first in the list, ahead of every
        // real tag.
        tagParameters.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, -1, null, 1));
        parameters.add(new ParamData(PARAMETER_ID.P33_04_RES_STATUS, "00", 0));
        parameters.add(new ParamData(PARAMETER_ID.P33_04_RES_EMVH_CURRENT_PACKET_NBR, "0", 0));
        parameters.add(new ParamData(PARAMETER_ID.P33_04_RES_EMVH_PACKET_TYPE, "0", 0));
        
        // add the Authorization Response Code
        if (emvAuthorizationResponse.hasEmvTag("8A")) {
            // Tag ids are passed in decimal, so 138 is 0x8A. The 8A value goes out as the UTF-8
            // bytes of its text: "00" becomes the two bytes 0x30 0x30. Tags 91, 71 and 72 below
            // are instead hex-decoded into raw bytes.
            tagParameters.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 138,
                    emvAuthorizationResponse.getEmvTagValue("8A").getBytes(Charset.forName("UTF8")), 2));
            processedTags.add("8A");
        }
        // add the Issuer Authentication Data
        if (emvAuthorizationResponse.hasEmvTag("91")) {
            // 145 is 0x91. The value is hex text, so "0A1B" becomes the two bytes 0x0A 0x1B.
            tagParameters.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 145,
                    HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("91")), 2));
            processedTags.add("91");
        }
        
        // Indicates to the device there is an ECR Auth Response
        tagParameters.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 4100,
                "1".getBytes(Charset.forName("UTF8")), 2));
        // The ECR tag's id is marked as processed so an extra tag with the same id is not sent a
        // second time. Its value is the text "1", sent as UTF-8.
        processedTags.add(IngenicoNonEmvTag.ECR_RESPONSE_AVAILABLE.getTagId());
        
        // add issuer script templates
        if (emvAuthorizationResponse.hasEmvTag("71")) {
            // 113 and 114 are 0x71 and 0x72. Both script templates are hex-decoded, like tag 91.
            tagParameters.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 113,
                    HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("71")), 2));
            processedTags.add("71");
        }
        if (emvAuthorizationResponse.hasEmvTag("72")) {
            tagParameters.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 114,
                    HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("72")), 2));
            processedTags.add("72");
        }
        
        // add any extra tags that were set on the response
        for (String tag : emvAuthorizationResponse.getEmvTags()) {
            // The check uses the upper-case form, so a tag given as "8a" counts as the 8A already
            // added. Extra tags go out as UTF-8 text, not hex-decoded. Their ids must be valid
            // hex, because Integer.valueOf(tag, 16) throws NumberFormatException otherwise, and
            // that happens before anything is sent.
            if (!processedTags.contains(tag.toUpperCase())) {
                tagParameters.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE,
                        Integer.valueOf(tag, 16), emvAuthorizationResponse.getEmvTagValue(tag).getBytes(
                                Charset.forName("UTF8")), 2));
                processedTags.add(tag.toUpperCase());
                commerceLogger.debug("gonna process this extra tag that was in the emvAuthorizationResponse object: {}", tag);
            }
        }
        
        // log the processed tags
        for (String t : processedTags) {
            commerceLogger.debug("gonna process this tag: {}", t);
        }
        
        // check to see what response we are giving to the terminal for auth
        EnumSet<ECLTransactionProcessingResponseFlag> authResponseFlags =
                emvAuthorizationResponse.getAuthorizationResponseFlags();
        // Flags never change the message. AUTH_REQUEST_MAC_VALIDATION_FAILED clears the stored
        // session keys before the response is sent, and every other flag is only logged.
        if (!authResponseFlags.isEmpty()) {
            for (ECLTransactionProcessingResponseFlag authResponseFlag : authResponseFlags) {
                commerceLogger.debug("EMV Auth Response - Received Flag :: {}", authResponseFlag.name());
                // check for MAC_VALIDATION_FAILED flag
                if (authResponseFlag == ECLTransactionProcessingResponseFlag.AUTH_REQUEST_MAC_VALIDATION_FAILED) {
                    // clear all the session keys
                    this.configurationHelper.clearSessionKeys();
                }
                else {
                    commerceLogger
                    .debug("EMV Auth Response - Received UNHANDLED Flag :: {}", authResponseFlag.name());
                }
            }
        }
        
        ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE
                .sendMessage(this.rbaWrapper, MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, parameters, tagParameters); 
        commerceLogger.debug("emv_auth_response result: {}", errorId);
                
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (emvAuthResponseListener != null) {
                emvAuthResponseListener.onEmvAuthResponseStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (emvAuthResponseListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                emvAuthResponseListener.onEmvAuthResponseFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Show the payment type menu and start the selection of payment
     *
     * @param ingenicoPaymentTypeSelectionRequest The request for the payment type selection operation
     *
     * @return ERROR_ID for the operation (SUCCESS means the form was posted and we're handling it)
     */
    public ERROR_ID startPaymentTypeSelection(IngenicoPaymentTypeSelectionRequest ingenicoPaymentTypeSelectionRequest) {
        // A null request or a null allowed-type list returns RESULT_ERROR with no listener
        // callback.
        if (ingenicoPaymentTypeSelectionRequest == null || ingenicoPaymentTypeSelectionRequest.getAllowedPaymentTypes() == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        // Create the custom show form message
        StringBuilder customShowFormMessage = new StringBuilder(96);
        // The message starts with "24." and the menu key. The device-specific operation appends
        // the allowed payment types to the same builder before it is sent.
        customShowFormMessage.append("24." + DisplayPromptResolver.instance.getPaymentTypeMenuKey());
        DeviceOperationSelector.INSTANCE
                .getOperation()
                .composeCustomShowFormMessageForPaymentTypeSelection(
                        ingenicoPaymentTypeSelectionRequest, customShowFormMessage);
    
        // Send the message
        ERROR_ID errorId = this.sendCustomRequest(customShowFormMessage.toString());
        commerceLogger.debug("[INGENICO] startPaymentTypeSelection :: {}", errorId);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // notify listener that the menu has started
            if (this.paymentTypeSelectionListener != null) {
                this.paymentTypeSelectionListener.onPaymentTypeSelectionStarted();
            }
        }
        else {
            // notify listener of failure to start menu
            if (this.paymentTypeSelectionListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.paymentTypeSelectionListener.onPaymentTypeSelectionFailure(wrapperError);
            }
        }
        
        return errorId;
    }

    /**
     * The resolver's account-type key is sent as the whole custom message, with no "24." prefix
     * added here. The outcome goes to accountTypeSelectionListener and is also returned.
     */
    public ERROR_ID startAccountTypeSelection(IngenicoAccountTypeSelectionRequest ingenicoAccountTypeSelectionRequest) {
        String customShowFormMessage = DisplayPromptResolver.instance.getAccountTypeMenuKey();
        
        // Send the message
        ERROR_ID errorId = this.sendCustomRequest(customShowFormMessage);
        commerceLogger.debug("[INGENICO] startAccountTypeSelection :: {}", errorId);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // listener for debit menu selection to start.
            if (this.accountTypeSelectionListener != null) {
                this.accountTypeSelectionListener.onAccountTypeSelectionStarted();
            }
        }
        else {
            // notify listener of failure to start debit menu
            if (this.accountTypeSelectionListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.accountTypeSelectionListener.onAccountTypeSelectionFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Start the form that shows the quick gratuity value options. If the base amount was null; a failure will occur.
     *
     * @param gratuityQuickValueSelectionRequest the request for this operation
     *
     * @return The error id for the operation
     */
    public ERROR_ID startGratuityQuickValueSelection(IngenicoGratuityQuickValueSelectionRequest gratuityQuickValueSelectionRequest) {
        // A missing request or base amount returns RESULT_ERROR without calling
        // gratuityQuickValueListener. Touch devices get a "24." form partly built by the device
        // operation. Other devices get the legacy "35." form with fixed slots.
        if (gratuityQuickValueSelectionRequest == null || gratuityQuickValueSelectionRequest.getBaseAmount() == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        if (this.configurationHelper.isTouchDevice()) {
            return this.startGratuityQuickValueSelectionTouch(gratuityQuickValueSelectionRequest);
        } else {
            return this.startGratuityQuickValueSelectionLegacy(gratuityQuickValueSelectionRequest);
        }
    }

    /**
     * Append the Quick Value Description (eg. "15% = $2.50").
     */
    public static void appendQuickValueDescription(
            StringBuilder quickValueDesc,
            StringBuilder quickValuePercentageFormatted,
            ECLMoney baseAmount,
            ECLGratuityQuickValue quickValue) {
        // This is the default-locale percent formatter with zero or one fraction digit, so 15
        // prints as "15%" and 12.5 as "12.5%".
        NumberFormat percentageFormatter = NumberFormat.getPercentInstance();
        percentageFormatter.setMinimumFractionDigits(0);
        percentageFormatter.setMaximumFractionDigits(1);
    
        BigDecimal quickValuePercentage = ECLGratuityUtil.getQuickValuePercentage(quickValue, baseAmount);
        // The percentage is rounded half-up to one decimal and then divided by 100, because the
        // percent formatter multiplies by 100. For example, 12.55 becomes 12.6, then 0.126, and
        // prints as "12.6%". Dividing by 100 always terminates, so BigDecimal.divide without a
        // MathContext cannot throw here.
        quickValuePercentage = quickValuePercentage.setScale(1, BigDecimal.ROUND_HALF_UP);
        quickValuePercentageFormatted.append(
                percentageFormatter.format(quickValuePercentage.divide(BigDecimal.valueOf(100))));
    
        // Gratuity display string: value = amount
        quickValueDesc.append(quickValuePercentageFormatted);
        // Both builders are only ever appended to. The caller must clear them between quick
        // values, as the legacy loop does. The percentage text is written into both builders, so
        // the caller also gets it on its own.
        quickValueDesc.append(" = ");
        quickValueDesc.append(MoneyLocaleFormatter.formatMoney(ECLGratuityUtil.getQuickValueAmount(quickValue, baseAmount)));
    }
    
    /**
     * Start the form that shows the quick gratuity value options. If the base amount was null; a failure will occur.
     *
     * @param gratuityQuickValueSelectionRequest the request for this operation
     *
     * @return The error id for the operation
     */
    private ERROR_ID startGratuityQuickValueSelectionLegacy(IngenicoGratuityQuickValueSelectionRequest gratuityQuickValueSelectionRequest) {
        // The language count comes from the shared helper, not from this.configurationHelper.
        boolean langChoiceSupported = IngenicoConfigurationHelper.getInstance().getSupportedLanguagesCount() > 1;
        StringBuilder customShowFormMessage = new StringBuilder(96);
        // The form key is chosen for all QUICK_VALUE_SLOTS slots, not for the real value count,
        // because this form always carries three value fields.
        customShowFormMessage.append("35.").append(DisplayPromptResolver.instance.getGratuityQuickValueKey(langChoiceSupported, QUICK_VALUE_SLOTS, gratuityQuickValueSelectionRequest.isCustomEntryAllowed()));
        // form title
        customShowFormMessage.append('\u001c').append(
                MoneyLocaleFormatter.formatMoney(gratuityQuickValueSelectionRequest.getBaseAmount()));
    
        // An empty selection is filled with the default percentages by adding them to the list the
        // request returns.
        List<ECLGratuityQuickValue> quickValues = gratuityQuickValueSelectionRequest.getQuickValueSelections();
        if (quickValues.isEmpty()) {
            quickValues.addAll(ECLGratuityUtil.getQuickValueDefaultsAsPercentages());
        }
        int quickValueCount = quickValues.size();
        // number of quick values, capped at 2
        customShowFormMessage.append('\u001c').append(
                (quickValueCount >= 2 ? "2" : String.valueOf(quickValueCount)));
    
        StringBuilder quickValueDesc = new StringBuilder(32);
        StringBuilder quickValuePercentageFormatted = new StringBuilder(8);
        // Exactly QUICK_VALUE_SLOTS value fields are always written. A missing value becomes a
        // single space, and values past the third are left out. With two values the tail reads:
        // separator, first text, separator, second text, separator, a space, then the closing
        // separator added below. Fields are separated by the 0x1C field separator.
        for (int i = 0; i < QUICK_VALUE_SLOTS; ++i) {
            if (i < quickValueCount) {
                ECLGratuityQuickValue quickValue = quickValues.get(i);
                appendQuickValueDescription(quickValueDesc, quickValuePercentageFormatted,
                        gratuityQuickValueSelectionRequest.getBaseAmount(), quickValue);
            } else {
                quickValueDesc.append(" ");
                quickValuePercentageFormatted.append(" ");
            }
            // The builders are cleared after each field because appendQuickValueDescription only
            // appends.
            customShowFormMessage.append('\u001c').append(quickValueDesc);
            quickValueDesc.setLength(0);
            quickValuePercentageFormatted.setLength(0);
        }
        customShowFormMessage.append('\u001c');
    
        ERROR_ID errorId = this.sendCustomRequest(customShowFormMessage.toString());
        commerceLogger.debug("[INGENICO] startGratuityQuickValueSelection :: {}", errorId);
    
        // check for success and notify listener accordingly
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // let the listener know that the gratuity quick value selection has started
            if (this.gratuityQuickValueListener != null) {
                this.gratuityQuickValueListener.onGratuityQuickValueSelectionStarted();
            }
        }
        else {
            // notify listener of failure to start gratuity value selection
            if (this.gratuityQuickValueListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.gratuityQuickValueListener.onGratuityQuickValueSelectionFailure(wrapperError);
            }
        }
    
        return errorId;
    }
    
    /**
     * Start the form that shows the quick gratuity value options. If the base amount was null; a failure will occur.
     *
     * @param gratuityQuickValueSelectionRequest the request for this operation
     *
     * @return The error id for the operation
     */
    private ERROR_ID startGratuityQuickValueSelectionTouch(IngenicoGratuityQuickValueSelectionRequest gratuityQuickValueSelectionRequest) {
        boolean langChoiceSupported = IngenicoConfigurationHelper.getInstance().getSupportedLanguagesCount() > 1;
    
        // Same default fill as the legacy form: an empty selection gets the default percentages.
        List<ECLGratuityQuickValue> quickValues = gratuityQuickValueSelectionRequest.getQuickValueSelections();
        if (quickValues.isEmpty()) {
            quickValues.addAll(ECLGratuityUtil.getQuickValueDefaultsAsPercentages());
        }
        int quickValueCount = quickValues.size();
        ECLLanguageInformation languageInformation = IngenicoTerminalVariables.getCurrentLanguageInformation(rbaWrapper);
    
        // gather request info and configure the form name
        StringBuilder customShowFormMessage = new StringBuilder(96);
        // Unlike the legacy form, the key here uses the real number of quick values, and the
        // device operation writes the values into the message itself. The title field that follows
        // is "T", the base amount key, a comma, then the localized base amount.
        customShowFormMessage.append("24.").append(DisplayPromptResolver.instance.getGratuityQuickValueKey(
                langChoiceSupported,
                quickValueCount,
                gratuityQuickValueSelectionRequest.isCustomEntryAllowed()));
    
        // form title
        customShowFormMessage.append('\u001c').append("T")
                .append(DisplayPromptResolver.instance.getBaseAmountKey()).append(",")
                .append(DisplayPromptResolver.instance.formatTransactionAmount(
                        rbaWrapper, gratuityQuickValueSelectionRequest.getBaseAmount(), languageInformation));
    
        // add the quick values and guide-texts
        DeviceOperationSelector.INSTANCE.getOperation().composeGratuityQuickValueSelection(
                customShowFormMessage, quickValues, gratuityQuickValueSelectionRequest);
    
        ERROR_ID errorId = this.sendCustomRequest(customShowFormMessage.toString());
        commerceLogger.debug("[INGENICO] startGratuityQuickValueSelection :: {}", errorId);
    
        // check for success and notify listener accordingly
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // let the listener know that the gratuity quick value selection has started
            if (this.gratuityQuickValueListener != null) {
                this.gratuityQuickValueListener.onGratuityQuickValueSelectionStarted();
            }
        }
        else {
            // notify listener of failure to start gratuity value selection
            if (this.gratuityQuickValueListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.gratuityQuickValueListener.onGratuityQuickValueSelectionFailure(wrapperError);
            }
        }
    
        return errorId;
    }
    
    /*
     * Forward it to RBA for processing
     */
    public ERROR_ID startChangeLanguage(IngenicoChangeLanguageRequest request) {
        // build the language selection message through the device operation selector
        String customMessage = DeviceOperationSelector.INSTANCE.getOperation().createLanguageSelectionMessage(request);
        
        // send the custom message to RBA
        ERROR_ID errorId = this.sendCustomRequest(customMessage);
        commerceLogger.debug("[INGENICO] startChangeLanguage :: {}", errorId);
        
        // check if RBA is processing
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if RBA is processing notify the listener accordingly
            if (this.changeLanguageListener != null) {
                this.changeLanguageListener.onChangeLanguageStarted();
            }
        }
        else {
            // notify the listener of failure
            if (this.changeLanguageListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.changeLanguageListener.onChangeLanguageFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Tell the device to display the approval with surcharge declined form and wait for 2.5s
     *
     * @return the error code from RBA; this will be SUCCESS if the request was queued, and an error if something failed
     */
    public ERROR_ID displayApprovalWithSurchargeDeclined() {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, "APPV_SCD.K3Z", 0));
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY,
                        parameters, null);
        commerceLogger.debug("[INGENICO] displayTransactionApprovalWithSurchargeDeclined :: {}", errorId);
        
        // Only after a successful send does the calling thread block for DISPLAY_PAUSE_MILLIS
        // (2500 ms), keeping the screen up before the next message. An interrupt cuts the pause
        // short and is only logged; the thread's interrupt status stays cleared, as Thread.sleep
        // leaves it.
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            try {
                // Pause while the approval screen is displayed
                Thread.sleep(DISPLAY_PAUSE_MILLIS);
            }
            catch (Exception e) {
                commerceLogger.error("\"[INGENICO] displayTransactionApprovalWithSurchargeDeclined got error while waiting",
                        e);
            }
            
            commerceLogger.debug("[INGENICO] displayTransactionApprovalWithSurchargeDeclined completed");
        }
        return errorId;
    }
    
    /**
     * Tell the device to display the "TXN_PARTIALLY_APPROVED" message and wait for 2.5s
     *
     * @return the error code from RBA; this will be SUCCESS if the request was queued, and an error if something failed
     */
    public ERROR_ID displayTransactionPartialApproval() {
        // This passes no listener and no flow, so only the return value reports a failed send. The
        // same 2500 ms pause as the surcharge-declined form follows a success.
        ERROR_ID errorId = this.showPredefinedMessage(
                new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.TXN_PARTIALLY_APPROVED), null);
        commerceLogger.debug("[INGENICO] displayTransactionPartialApproval :: {}", errorId);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            try {
                // Pause while the partial approval screen is displayed
                Thread.sleep(DISPLAY_PAUSE_MILLIS);
            }
            catch (Exception e) {
                commerceLogger.error("\"[INGENICO] displayTransactionPartialApproval got error while waiting",
                        e);
            }
            
            commerceLogger.debug("[INGENICO] displayTransactionPartialApproval completed");
        }
        return errorId;
    }
    
    /**
     * Tell the device to display the "TXN_APPROVED_WITHOUT_SURCHARGE" message and wait for 2.5s
     *
     * @return the error code from RBA; this will be SUCCESS if the request was queued, and an error if something failed
     */
    public ERROR_ID showApprovedWithoutSurcharge() {
        ERROR_ID errorId = this.showPredefinedMessage(
                new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE), null);
        commerceLogger.debug("[INGENICO] showApprovedWithoutSurcharge :: {}", errorId);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            try {
                // Pause while the approval screen is displayed
                Thread.sleep(DISPLAY_PAUSE_MILLIS);
            }
            catch (Exception e) {
                commerceLogger.error("[INGENICO] showApprovedWithoutSurcharge got error while waiting", e);
            }
        }
        return errorId;
    }
    
    /**
     * Prompt the cardholder to remove the card
     *
     * @param playBeep true to play the attention beep before the prompt
     * @return the error ID for showing the prompt
     */
    public ERROR_ID promptCardRemoval(boolean playBeep) {
        if (playBeep) {
            this.playBeep(IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
        }
        return this.showPredefinedMessage(
                new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.REMOVE_CARD), null);
    }
    
    /**
     * Display the remaining account balance
     *
     * @param response The authorization response
     *
     * @return The error ID for the operation
     */
    public ERROR_ID showAccountBalance(IngenicoAuthorizationResponse response) {
        // A null response returns RESULT_ERROR. This form has no listener; only the ERROR_ID
        // reports the outcome.
        if (response == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // form number
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER,
                DisplayPromptResolver.instance.getBalanceInquiryKey(), 0));
        
        // add the balance text element and amount
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getAccountBalanceKey(), 2));
        // Every M24 form here fills text the same way: a TEXT_ELEMENTID entry followed directly by
        // the PROMPT_IDX entry with its contents. Keep each pair together, element id first, when
        // adding or moving fields.
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, MoneyLocaleFormatter.formatMoney(response.getAccountBalance()), 2));
        
        // now send M_24 to focus the form
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, parameters,
                        null);
        commerceLogger.debug("[INGENICO] showAccountBalance :: {}", errorId);
        
        return errorId;
    }
    
    /**
     * Show the transaction amount that a card is about to be charged so that it can be verified
     *
     * @param ingenicoAmountVerificationRequest The request object for this operation
     * @param ingenicoRbaWrapperOperationListener listener notified on failure
     *
     * @return The error ID for the operation
     */
    public ERROR_ID startAmountVerification(
            IngenicoAmountVerificationRequest ingenicoAmountVerificationRequest, IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener) {
        // A null request or amount, or an amount that cannot be formatted, returns RESULT_ERROR
        // before the listener is involved. The listener only ever hears about a failed send, never
        // about success.
        if (ingenicoAmountVerificationRequest == null || ingenicoAmountVerificationRequest.getFinalAmount() == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // if the amount text cannot be generated, cancel the request
        ECLMoney amountToConfirm = ingenicoAmountVerificationRequest.getFinalAmount();
        ECLLanguageInformation languageInformation = IngenicoTerminalVariables.getCurrentLanguageInformation(rbaWrapper);
        String amountContents =
                DisplayPromptResolver.instance.formatTransactionAmount(rbaWrapper, amountToConfirm, languageInformation);
        if (ECLStringUtil.isNullOrEmpty(amountContents, true)) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // start the amount verification form
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_FORM_NUMBER,
                        DisplayPromptResolver.instance.getConfirmationAmountKey(),
                        0));

        // If applicable add a transaction type prompt
        String transactionTypePromptContents = DisplayPromptResolver.instance.getVerificationPromptId(ingenicoAmountVerificationRequest);
        String transactionTypePromptId = DisplayPromptResolver.instance.getPromptLine1Key();
        // The transaction-type line is added only when both its text and its element id are
        // non-blank. Otherwise the amount pair is the only one sent.
        if (!ECLStringUtil.isNullOrEmpty(transactionTypePromptContents, true) && !ECLStringUtil.isNullOrEmpty(transactionTypePromptId, true)) {
            parameters.add(
                    new ParamData(
                            PARAMETER_ID.P24_REQ_TEXT_ELEMENTID,
                            transactionTypePromptId,
                            2));
            parameters.add(
                    new ParamData(
                            PARAMETER_ID.P24_REQ_PROMPT_IDX,
                            transactionTypePromptContents,
                            2));
        }

        // Amount field
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_TEXT_ELEMENTID,
                        DisplayPromptResolver.instance.getPromptLine2Key(),
                        2));

        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_PROMPT_IDX,
                        amountContents,
                        2));

        // now send M_24 to focus the form
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, parameters,
                        null);
        commerceLogger.debug("[INGENICO] startAmountVerification :: {}", errorId);
        
        // notify the listener on failure
        if (ingenicoRbaWrapperOperationListener != null) {
            if (errorId != ERROR_ID.RESULT_SUCCESS) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                ingenicoRbaWrapperOperationListener.onAmountVerificationFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Show the form to confirm an extra charge (surcharge or service fee) on the transaction
     *
     * @param extraChargeLookupOutcome The outcome object of the extra charge lookup operation
     *
     * @return The error ID for the operation
     */
    public ERROR_ID startExtraChargeConfirmation(IngenicoExtraChargeLookupOutcome extraChargeLookupOutcome) {
        // The checks run in this order: amount text, extra-charge text, then form name. Any blank
        // result returns RESULT_ERROR before a message is built. There is no listener here.
        if (extraChargeLookupOutcome == null || extraChargeLookupOutcome.extraChargeLookupType == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // if the amount text cannot be generated, cancel the request
        ECLLanguageInformation languageInformation = IngenicoTerminalVariables.getCurrentLanguageInformation(rbaWrapper);
        String amountContents =
                DisplayPromptResolver.instance.formatTransactionAmount(rbaWrapper, extraChargeLookupOutcome.totalAmount, languageInformation);
        if (ECLStringUtil.isNullOrEmpty(amountContents, true)) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // if the extra charge formatted text cannot be generated, cancel the request
        String extraChargeAssessmentContents =
                DisplayPromptResolver.instance.formatExtraCharge(rbaWrapper, extraChargeLookupOutcome, languageInformation);
        if (ECLStringUtil.isNullOrEmpty(extraChargeAssessmentContents, true)) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // start the extra charge confirmation form for the type
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        String extraChargeFormName = null;
        // A lookup type without a case leaves the form name null, and the check below rejects it.
        switch (extraChargeLookupOutcome.extraChargeLookupType) {
            case CREDIT_SURCHARGE:
                extraChargeFormName = DisplayPromptResolver.instance.getSurchargeConfirmationKey();
                break;
            case SERVICE_FEE_PERCENTAGE:
                extraChargeFormName = DisplayPromptResolver.instance.getServiceFeePercentageKey();
                break;
            case SERVICE_FEE_FIXED_AMOUNT:
                extraChargeFormName = DisplayPromptResolver.instance.getServiceFeeAmountKey();
                break;
            default:
                // don't know the form number
                break;
        }
        if (ECLStringUtil.isNullOrEmpty(extraChargeFormName, true)) {
            return ERROR_ID.RESULT_ERROR;
        }
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, extraChargeFormName, 0));
        
        // total amount
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getBaseAmountKey(), 2));
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, amountContents, 2));

        // text element associated with the extra charge
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID,
                DisplayPromptResolver.instance.getExtraChargeDisplayKey(extraChargeLookupOutcome.extraChargeLookupType), 2));

        // the extra charge amount or percent
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, extraChargeAssessmentContents, 2));

        // now send M_24 to focus the form
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, parameters,
                        null);
        commerceLogger.debug("[INGENICO] startExtraChargeConfirmation :: {}", errorId);
        
        return errorId;
    }
    
    /**
     * Sends DCC presentation info to the UI
     * 
     * @param dccLookupOutcome contains DCC data required for presentation
     * 
     * @return status of request to start DCC presentation
     */
    public ERROR_ID startDccConfirmation(IngenicoDccLookupOutcome dccLookupOutcome) {
        // Only the outcome and its formatted base amount are checked. The currency strings are
        // used as given.
        if (dccLookupOutcome == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // The base amount in the merchant currency
        String baseAmount = MoneyLocaleFormatter.formatMoney(dccLookupOutcome.getBaseAmount());
        if (ECLStringUtil.isNullOrEmpty(baseAmount, true)) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        // The merchant (local) currency
        String merchantCurrency = dccLookupOutcome.getDccMerchantCurrency();
        
        // The cardholder (foreign) currency
        String cardholderCurrency = dccLookupOutcome.getDccCardholderCurrency();
        
        // Format the cardholder amount
        CurrencyFormatter dccAmountFormatter = DeviceOperationSelector.INSTANCE.getOperation().getDccAmountFormatter();
        // The amount formatter gets the locale of the merchant currency, while the cardholder
        // amount itself is in the cardholder currency.
        Locale locale = ECLCurrencyCode.getLocaleForCurrencyCodeString(merchantCurrency);
        String cardholderAmount =
                dccAmountFormatter.formatAmount(dccLookupOutcome.getDccCardholderAmount(), cardholderCurrency, locale);
                
        // start the DCC confirmation form
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, DisplayPromptResolver.instance.getDccConfirmationKey(), 0));
                
        // Base amount in local currency
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getBaseAmountKey(), 2));
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, baseAmount, 2));
                
        // Exchange rate display Ex: 1 USD = 0.3779 GBP
        String conversionRate = String.valueOf(dccLookupOutcome.getDccConversionRate());
        // A rate whose text ends in ".0" has it removed, so a rate of 2.0 shows as "1 USD = 2
        // GBP", while 0.3779 stays as written.
        if (conversionRate.endsWith(".0")) {
            conversionRate = conversionRate.substring(0, conversionRate.length() - 2);
        }
        
        String exchangeRate = "1 " + merchantCurrency + " = " + conversionRate + " " + cardholderCurrency;
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getExchangeRateKey(), 2));
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, exchangeRate, 2));
                
        // Markup percent, i.e.; 10%
        String markupRate = String.valueOf(dccLookupOutcome.getDccMarkupPercent());
        // Same trimming as the rate: 10.0 shows as "10%" and 2.5 as "2.5%".
        if (markupRate.endsWith(".0")) {
            markupRate = markupRate.substring(0, markupRate.length() - 2);
        }
        markupRate += "%";
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getMarkupRateKey(), 2));
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, markupRate, 2));
                
        // the local currency
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getLocalCurrencyKey(), 2));
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, merchantCurrency, 2));
                
        // the local currency amount - prepared above in baseAmount
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getLocalAmountKey(), 2));
        // baseAmount is used twice: once as the base amount and once as the local amount.
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, baseAmount, 2));
                
        // the non-local (or foreign) currency
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getHomeCurrencyKey(), 2));
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, cardholderCurrency, 2));
                
        // the non-local (or foreign) currency amount - prepared above in cardholderAmount
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getHomeAmountKey(), 2));
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, cardholderAmount, 2));
        
        // add currency flag parameters, if any
        DeviceOperationSelector.INSTANCE.getOperation().addCurrencyFlagParametersForDccConfirmation(parameters, dccLookupOutcome);
        
        // configure the formatter, then send the M_24 to focus the form
        dccAmountFormatter.configure(this.configurationHelper, this.rbaWrapper);
        // configure runs after cardholderAmount was already formatted above, so it only precedes
        // the send and does not change that text.
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, parameters,
                        null);
        commerceLogger.debug("[INGENICO] startDccConfirmation :: {}", errorId);
        
        return errorId;
    }
    
    /**
     * Resets the encoding on the card reader if needed.
     */
    public void resetCardReaderEncoding() {
        this.rbaWrapper.resetEncodingOnCardReaderIfNeeded();
    }
    
    /**
     * Start gratuity custom value entry
     *
     * @param gratuityCustomValueEntryRequest The gratuity custom value entry request object
     *
     * @return The error ID for the operation
     */
    public ERROR_ID startGratuityCustomValueEntry(IngenicoGratuityCustomValueEntryRequest gratuityCustomValueEntryRequest) {
        // Prompt "19", with the amount format key from the resolver and 0 to 10 digits, sent as
        // "00" and "10".
        String promptId = "19";
        String formatId = DisplayPromptResolver.instance.getAmountFormatId();
        
        // forward the numeric input events to the gratuity custom value listener
        IngenicoAlphaNumericInputOperationListener numericInputOperationListener =
                new IngenicoAlphaNumericInputOperationListener() {
                    @Override
                    public void onAlphaNumericInputFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                        // The adapter reads gratuityCustomValueListener when the callback fires,
                        // not when the adapter is created.
                        if (IngenicoOperation.this.gratuityCustomValueListener != null) {
                            IngenicoOperation.this.gratuityCustomValueListener
                                    .onGratuityCustomValueEntryFailure(ingenicoRbaWrapperError);
                        }
                    }

                    @Override
                    public void onAlphaNumericInputStarted() {
                        if (IngenicoOperation.this.gratuityCustomValueListener != null) {
                            IngenicoOperation.this.gratuityCustomValueListener.onGratuityCustomValueEntryStarted();
                        }
                    }
                };
        return this.startNumericInput(numericInputOperationListener, promptId, formatId, 0, 10,
                DisplayPromptResolver.instance.getGratuityCustomKey());
    }
    
    /**
     * Start the form in order to verify gratuity values with customer. Displays... - A base amount - The amount user
     * selected as tip - The percentage of the total bill that their tip would be - The final amount after adding tip
     *
     * @param ingenicoGratuityValueVerificationRequest The request object for gratuity value verification
     *
     * @return The error ID for the operation
     */
    public ERROR_ID startGratuityValueVerification(IngenicoGratuityValueVerificationRequest ingenicoGratuityValueVerificationRequest) {
        // return if there is no request
        if (ingenicoGratuityValueVerificationRequest == null) {
            // A null request returns RESULT_ERROR without a callback. A request with any of its
            // four values null does notify the listener, with InvalidOperationParameters.
            return ERROR_ID.RESULT_ERROR;
        }
        
        // pull all the info out of the request
        ECLMoney baseAmount = ingenicoGratuityValueVerificationRequest.getBaseAmount();
        ECLMoney gratuityAmount = ingenicoGratuityValueVerificationRequest.getGratuityAmount();
        BigDecimal gratuityPercentage = ingenicoGratuityValueVerificationRequest.getGratuityPercentage();
        ECLMoney finalAmount = ingenicoGratuityValueVerificationRequest.getFinalAmount();
        
        if (baseAmount == null || gratuityAmount == null || gratuityPercentage == null || finalAmount == null) {
            // notify the listener of failure because all values are required
            if (this.gratuityValueVerificationListener != null) {
                this.gratuityValueVerificationListener
                        .onGratuityValueVerificationFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
            }
            return ERROR_ID.RESULT_ERROR;
        }
        
        // get the current language information
        ECLLanguageInformation languageInformation = IngenicoTerminalVariables.getCurrentLanguageInformation(rbaWrapper);
        
        // start the gratuity value verification form
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, DisplayPromptResolver.instance.getGratuityFinalKey(), 0));
        
        // base amount
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_TEXT_ELEMENTID,
                        DisplayPromptResolver.instance.getBaseAmountKey(),
                        2));

        String localizedBaseAmount = DisplayPromptResolver.instance.formatTransactionAmount(rbaWrapper, baseAmount, languageInformation);
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_PROMPT_IDX,
                        localizedBaseAmount,
                        2));
                        
        // final amount
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_TEXT_ELEMENTID,
                        DisplayPromptResolver.instance.getTotalWithGratuityKey(),
                        2));

        String localizedFinalAmount = DisplayPromptResolver.instance.formatAmountWithPrompt(rbaWrapper, finalAmount, languageInformation, "Total");
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_PROMPT_IDX,
                        localizedFinalAmount,
                        2));

        // gratuity amount
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_TEXT_ELEMENTID,
                        DisplayPromptResolver.instance.getGratuityAmountKey(),
                        2));

        String localizedGratuityAmount = DisplayPromptResolver.instance.formatAmountWithPrompt(rbaWrapper, gratuityAmount, languageInformation, "Gratuity");
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_PROMPT_IDX,
                        localizedGratuityAmount,
                        2));

        // gratuity percentage
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_TEXT_ELEMENTID,
                        DisplayPromptResolver.instance.getGratuityPercentageKey(),
                        2));

        String localizedGratuityPercentage = DisplayPromptResolver.instance.formatPercentageWithPrompt(rbaWrapper, gratuityPercentage, languageInformation, "Percentage");
        parameters.add(
                new ParamData(
                        PARAMETER_ID.P24_REQ_PROMPT_IDX,
                        localizedGratuityPercentage,
                        2));
        
        // now send M_24 to focus the form
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, parameters,
                        null);
        commerceLogger.debug("[INGENICO] startGratuityValueVerification :: {}", errorId);
        
        // check for success and notify listener accordingly
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // let the listener know that the gratuity value verification has started
            if (this.gratuityValueVerificationListener != null) {
                this.gratuityValueVerificationListener.onGratuityValueVerificationStarted();
            }
        }
        else {
            // notify listener of failure to start gratuity value verification
            if (this.gratuityValueVerificationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.gratuityValueVerificationListener.onGratuityValueVerificationFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * get EMV status
     * 
     * @return status of EMV
     */
    public IngenicoStatusResponse retrieveEmvStatus() {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P33_01_REQ_STATUS, "00", 2));
        parameters.add(new ParamData(PARAMETER_ID.P33_01_REQ_EMVH_CURRENT_PACKET_NBR, "0", 2));
        parameters.add(new ParamData(PARAMETER_ID.P33_01_REQ_EMVH_PACKET_TYPE, "0", 2));
        
        ERROR_ID result =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M33_01_EMV_STATUS, parameters,
                        null);
        // A failed send returns a newly constructed IngenicoStatusResponse, not null, so callers
        // cannot detect a failure with a null check.
        if (result == ERROR_ID.RESULT_SUCCESS) {
            EmvStatusFactory emvStatusFactory = new EmvStatusFactory();
            IngenicoStatusResponse response = emvStatusFactory.createStatus();
            return response;
        }
        return new IngenicoStatusResponse();
    }
    
    /**
     * Set terminal offline. On Android Axium devices a clear-data soft reset is sent instead, unless forced.
     * 
     * @param listener listener notified of the outcome
     * @param forceSendOfflineToCardReader true to always send the offline command
     * @return the error ID for the operation
     */
    public ERROR_ID setTerminalOffline(IngenicoSetTerminalOfflineOperationListener listener, boolean forceSendOfflineToCardReader) {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        ERROR_ID errorId;
        
        // On Android with an Axium device, unless forced, M00 is not sent; a clear-data M15 soft
        // reset goes out instead. Either way the listener gets the offline callbacks. The Axium
        // check uses the shared helper, not this.configurationHelper.
        if (IngenicoRbaWrapper.isPlatformAndroid()
                && IngenicoConfigurationHelper.getInstance().isAxiumDevice() &&
                !forceSendOfflineToCardReader) {
            parameters.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, IngenicoSoftResetType.CLEAR_DATA.getId(), 0));
            errorId =
                    IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M15_SOFT_RESET, parameters, null);
        } else {
            parameters.add(new ParamData(PARAMETER_ID.P00_REQ_REASON_CODE, "0000", 0));
            // now send the message and let the listeners know what happened
            errorId =
                    IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M00_OFFLINE,
                            parameters, null);
        }
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (listener != null) {
                listener.onSetTerminalOfflineStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (listener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                listener.onSetTerminalOfflineFailure(wrapperError);
            }
        }
        
        return errorId;
    }

    /**
     * Set terminal offline
     * 
     * @param listener listener notified of the outcome
     * @return the error ID for the operation
     */
    public ERROR_ID setTerminalOffline(IngenicoSetTerminalOfflineOperationListener listener) {
        return this.setTerminalOffline(listener, false);
    }
    
    /**
     * Hard reset the terminal
     *
     * @param listener listener notified of the outcome
     * @return the error ID for the operation
     */
    public ERROR_ID performTerminalHardReset(IngenicoTerminalHardResetOperationListener listener) {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P10_REQ_CLEAR_LINE_DISPLAY, "1", 0));
        // now send M_10 to hard reset the terminal
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M10_HARD_RESET, parameters,
                        null);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (listener != null) {
                listener.onTerminalHardResetStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (listener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                listener.onTerminalHardResetFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Soft reset the terminal
     *
     * @param softResetType Specific type of soft reset. A line items reset also clears the user runtime variables.
     * @param listener listener notified of the outcome
     * @return the error ID for the operation
     */
    public ERROR_ID performTerminalSoftReset(IngenicoSoftResetType softResetType, IngenicoTerminalSoftResetOperationListener listener) {
        // Runtime variables are cleared before the send, so they are cleared even when the soft
        // reset fails to send. softResetType must not be null: the comparison passes, but getId
        // below would throw NullPointerException.
        if (softResetType == IngenicoSoftResetType.LINE_ITEMS_RESET) {
            DeviceOperationSelector.INSTANCE.getOperation().clearUserRuntimeVariables(rbaWrapper);
        }
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, softResetType.getId(), 0));
        
        // now send M_15 to soft reset the terminal
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M15_SOFT_RESET, parameters,
                        null);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (listener != null) {
                listener.onTerminalSoftResetStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (listener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                listener.onTerminalSoftResetFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Retrieve the device status indicator
     *
     * @return Status indicator
     */
    public IngenicoStatusIndicator retrieveStatusIndicator() {
        ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M11_STATUS, null,
                null);
        
        // The indicator is read from the router only after a successful send. A failed send
        // returns Undefined_Empty.
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // get the status string
            String status = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P11_RES_STATUS_INDICATOR);
            return IngenicoStatusIndicator.getStatusIndicatorById(status);
        }
        
        return IngenicoStatusIndicator.Undefined_Empty;
    }
    
    /**
     * Set the amount field in base units (cents)
     *
     * @param amount amount in cents (3-10 digits)
     * @return status of initiating set amount
     */
    public ERROR_ID setTransactionAmount(long amount) {
        // "%03d" pads to at least three digits: 5 becomes "005", and 1234 stays "1234". The length
        // checks below work on this padded text, so an amount of 10,000,000,000 (eleven digits) or
        // more fails as too large.
        String amountString = String.format("%03d", amount);
        long amountStringLength = amountString.length();
        
        // Principal amount must be from three(3) to ten(10) digits
        if (amountStringLength < 3L) {
            // notify the listener of failure
            if (this.transactionAmountListener != null) {
                this.transactionAmountListener
                        .onSetTransactionAmountFailure(IngenicoRbaWrapperError.AmountVerificationError.AmountTooSmall);
            }
            return ERROR_ID.RESULT_ERROR;
        }
        else if (amountStringLength > 10L) {
            // notify the listener of failure
            if (this.transactionAmountListener != null) {
                this.transactionAmountListener
                        .onSetTransactionAmountFailure(IngenicoRbaWrapperError.AmountVerificationError.AmountTooLarge);
            }
            return ERROR_ID.RESULT_ERROR;
        }
        
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        // The amount parameter is added twice: first a null entry with flag 1, then the padded
        // value with flag 0. A fixed cashback of "0000" follows.
        parameters.add(new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, null, 1));
        parameters.add(new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, amountString, 0));
        parameters.add(new ParamData(PARAMETER_ID.P13_REQ_CASHBACK, "0000", 0));
        
        // Issue the call to set the transaction amount
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M13_AMOUNT, parameters, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (this.transactionAmountListener != null) {
                this.transactionAmountListener.onSetTransactionAmountStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (this.transactionAmountListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.transactionAmountListener.onSetTransactionAmountFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Initiate set transaction type
     *
     * @param transactionType transaction type
     * @return status of initiating set transaction type
     */
    public ERROR_ID setTransactionType(IngenicoTransactionType transactionType) {
        commerceLogger.info("IngenicoOperation::setTransactionType - Setting to value [{}]", transactionType);
        // The labeled block acts as a guard. A non-null type breaks out to build the message; a
        // null type falls through to the failure callback and returns RESULT_ERROR.
        next: {
            if (transactionType != null) {
                // Note: everything valid will happen after this break
                break next;
            }

            // No transaction type
            // notify the listener of failure
            if (this.transactionTypeListener != null) {
                this.transactionTypeListener
                        .onSetTransactionTypeFailure(
                                IngenicoRbaWrapperError.TransactionError.TransactionTypeInvalidOrNotSpecified);
            }
            return ERROR_ID.RESULT_ERROR;
        }

        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P14_REQ_TXN_TYPE, transactionType.getId(), 0));
    
        // Issue the call to set the transaction type
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M14_SET_TXN_TYPE, parameters,
                        null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (this.transactionTypeListener != null) {
                this.transactionTypeListener.onSetTransactionTypeStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (this.transactionTypeListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.transactionTypeListener.onSetTransactionTypeFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Set the payment type
     * @param paymentType payment type to set
     * @param transactionAmount transaction amount
     * @param force whether to force the payment type
     * @return the error ID for the operation
     */
    public ERROR_ID setTransactionPaymentType(IngenicoPaymentType paymentType, ECLMoney transactionAmount, boolean force) {
        // A null payment type or amount returns RESULT_ERROR without calling the listener.
        // force=true is sent as "0" and false as "1". The amount is Long.toString of getAmount(),
        // with none of the zero padding used by setTransactionAmount.
        if (paymentType == null || transactionAmount == null) {
            return ERROR_ID.RESULT_ERROR;// Validate
        }
        
        // Populate the Parameters
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        
        // Payment Type
        parameters.add(
                new ParamData(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, paymentType.getId(), 0));
        
        // Force
        parameters.add(
                new ParamData(PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE, force ? "0" : "1", 0));
        
        // Payment Amount
        parameters.add(
                new ParamData(PARAMETER_ID.P04_REQ_AMOUNT, Long.toString(transactionAmount.getAmount()), 0));
        
        // Issue the call to set the transaction payment type
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M04_SET_PAYMENT_TYPE,
                        parameters, null);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (this.transactionPaymentTypeListener != null) {
                this.transactionPaymentTypeListener.onSetTransactionPaymentTypeStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (this.transactionPaymentTypeListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.transactionPaymentTypeListener.onSetTransactionPaymentTypeFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Present signature to start the signature process
     *
     * @param isOptional Is signature capture required/optional?
     * @return The error ID for the operation
     */
    public ERROR_ID startSignatureCapture(boolean isOptional) {
        // ask for a signature
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P20_REQ_PROMPT_INDEX, "165", 0));

        String formName = DisplayPromptResolver.instance.getSignatureKey(isOptional);

        parameters.add(new ParamData(PARAMETER_ID.P20_REQ_FORM_NAME, formName, 0));
        
        // now send M_20 to focus the form
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M20_SIGNATURE, parameters,
                        null);
        
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (this.signatureCaptureListener != null) {
                this.signatureCaptureListener.onSignatureCaptureStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (this.signatureCaptureListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.signatureCaptureListener.onSignatureCaptureFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Display a message that should be shown to a user
     *
     * @param predefinedMessageRequest The request object for showing the predefined message
     * @param listener The listener to call
     * @return ERROR_ID
     */
    public ERROR_ID showPredefinedMessage(IngenicoShowPredefinedMessageRequest predefinedMessageRequest, IngenicoRbaWrapperOperationListener listener) {
        // Without a transaction flow, the only effect after the send is the listener callback.
        return this.showPredefinedMessage(predefinedMessageRequest, null, listener);
    }

    /**
     * Display a message that should be shown to a user
     * 
     * @param predefinedMessageRequest The request object for showing the predefined message
     * @param transactionFlow txn flow to act on
     * @param listener The listener to call
     * @return ERROR_ID
     */
    public ERROR_ID showPredefinedMessage(IngenicoShowPredefinedMessageRequest predefinedMessageRequest,
                                           DefaultTransactionFlow transactionFlow,
                                           IngenicoRbaWrapperOperationListener listener) {
        // A missing request or type notifies the listener with MessageTypeNotProvided and returns
        // RESULT_ERROR. Nothing is sent.
        if (predefinedMessageRequest == null || predefinedMessageRequest.getPredefinedMessageType() == null) {
            // notify the listener of failure
            if (listener != null) {
                listener.onShowPredefinedMessageFailure(IngenicoRbaWrapperError.PredefinedMessageError.MessageTypeNotProvided);
            }
            return ERROR_ID.RESULT_ERROR;
        }
        
        String promptId;
        int displayTime;
        IngenicoPredefinedMessageType messageType = predefinedMessageRequest.getPredefinedMessageType();
        commerceLogger.info("IngencioOperation: showPredefinedMessage: {}", messageType);
        
        // Load the correct text and time for the message type
        switch (messageType) {
            case DEVICE_UPDATING: {
                // For DEVICE_UPDATING the prompt slot holds a localized text looked up by key,
                // with the English text as fallback, rather than a prompt id.
                promptId = rbaWrapper.retrieveString("UpdateInProgressDoNotDisconnect",
                        "Update in Progress... Do Not Disconnect!");
                displayTime = IngenicoPredefinedMessageType.DEVICE_UPDATING.getDisplayTime();
            }
            break;
            
            case AUTHORIZING:
            case AUTHORIZING_DO_NOT_REMOVE_CARD:
            case PROCESSING:
            case THANK_YOU:
            case TXN_APPROVED:
            case ENTRY_TIMEOUT_TXN_CANCELLED:
            case TXN_CANCELLED:
            case TXN_DECLINED:
            case WAIT_PLEASE:
            case REMOVE_CARD:
            case PLEASE_REMOVE_CARD:
            case INPUT_ACCEPTED:
            case CARD_READ_CANCELLED:
            case TXN_PARTIALLY_APPROVED:
            case TXN_APPROVED_WITHOUT_SURCHARGE:
            case MSD_CONTACTLESS_NOT_ACCEPTED: {
                promptId = messageType.getPromptId();
                displayTime = messageType.getDisplayTime();
            }
            break;
            
            // A type not listed above falls back to prompt "2" with the PROCESSING display time.
            default: {
                promptId = "2";
                displayTime = IngenicoPredefinedMessageType.PROCESSING.getDisplayTime();
            }
            break;
        }
        
        // prepare the custom message
        String customMessage = null;
        {
            String customMessageFormName;
            if (messageType == IngenicoPredefinedMessageType.DEVICE_UPDATING) {
                customMessageFormName = DisplayPromptResolver.instance.getWarningPromptKey();
            }
            else {
                // Axium devices always use the info form here. On other devices,
                // AUTHORIZING_DO_NOT_REMOVE_CARD and TXN_APPROVED_WITHOUT_SURCHARGE use the
                // warning form, like DEVICE_UPDATING, and every other type uses the info form.
                if (IngenicoConfigurationHelper.getInstance().isAxiumDevice() ||
                    (messageType != IngenicoPredefinedMessageType.AUTHORIZING_DO_NOT_REMOVE_CARD &&
                     messageType != IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE)) {
                    customMessageFormName = DisplayPromptResolver.instance.getInfoPromptKey();
                }
                else {
                    customMessageFormName = DisplayPromptResolver.instance.getWarningPromptKey();
                }
            }
            // A display time set on the request overrides the type's default, including in the
            // fallback case.
            Integer requestedDisplayTime = predefinedMessageRequest.getDisplayTime();
            if (requestedDisplayTime != null) {
                displayTime = requestedDisplayTime;
            }

            // The message reads "24.", the form name, 0x1C, "T", the title key, a comma, and the
            // prompt id or text. The device-specific display-time suffix is appended after that.
            customMessage = new StringBuilder().append("24.").append(customMessageFormName).append('\u001c').append("T").append(DisplayPromptResolver.instance.getTitlePromptKey()).append(",").append(promptId).toString();
            customMessage += DeviceOperationSelector.INSTANCE.getOperation().buildDisplayTimeForShowingPredefinedMessage(displayTime);
        }
        
        // Tell RBA to show the message
        ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendCustomMessage(this.rbaWrapper, customMessage, false);
        
        // check for success and notify listener accordingly
        if(listener != null) {
            // Success here is reported as onShowPredefinedMessageSuccess rather than as a
            // "Started" call.
            if (errorId != ERROR_ID.RESULT_SUCCESS) {
                // let the listener know that showing the message failed
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                listener.onShowPredefinedMessageFailure(wrapperError);
            }
            else {
                listener.onShowPredefinedMessageSuccess();
            }
        }

        // act on the transaction flow upon success
        if (errorId == ERROR_ID.RESULT_SUCCESS && transactionFlow != null) {
            // The flow is acted on only after a successful send, and only after the listener has
            // been told.
            DeviceOperationSelector.INSTANCE.getOperation().actUponShowPredefinedMessageSuccess(
                    predefinedMessageRequest, transactionFlow);
        }

        return errorId;
    }
    
    /**
     * For the provided BeepType, send an M_51 to RBA
     *
     * @param beepType indicates which type of beep to send to the device
     * @return the error ID for the operation
     */
    public ERROR_ID playBeep(IngenicoBeepType beepType) {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        // beepType must not be null. No listener is involved; only the return value reports
        // failure.
        parameters.add(new ParamData(PARAMETER_ID.P51_REQ_TONE, beepType.getTone(), 0));
        parameters.add(new ParamData(PARAMETER_ID.P51_REQ_TIME, beepType.getDuration(), 0));
        
        return IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M51_BEEP, parameters, null);
    }
    
    /**
     * Display a generic confirmation screen with a message text or id, and multiple buttons with labels or IDs
     *
     * @param genericConfirmationRequest The generic confirmation request
     *
     * @return ERROR_ID for the operation (SUCCESS means the form was posted and we're handling it)
     */
    public ERROR_ID showGenericConfirmation(IngenicoGenericConfirmationRequest genericConfirmationRequest) {
        if (genericConfirmationRequest == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        StringBuilder customMessage = new StringBuilder(100);
        // This uses the fixed form "E_GEN_CNF.K3Z", with PROMPTLINE1 set to the request's prompt
        // id or text.
        customMessage.append("24.").append("E_GEN_CNF.K3Z").append('\u001c')
        .append("TPROMPTLINE1,").append(genericConfirmationRequest.getPromptIdOrText());
        
        // One button field is written per map entry, in the map's own iteration order. Id "1" with
        // prompt "Yes" becomes "Bbtn1,Yes". An empty map gives a form with only the prompt line.
        for (String buttonId : genericConfirmationRequest.getButtonIdToPromptMap().keySet()) {
            // add one button per entry with its prompt
            customMessage.append('\u001c').append(String.format("Bbtn%s,%s", buttonId, genericConfirmationRequest.getButtonIdToPromptMap().get(buttonId)));
        }
        
        // send the custom message to RBA
        ERROR_ID errorId = this.sendCustomRequest(customMessage.toString());
        commerceLogger.debug("[INGENICO] showGenericConfirmation :: {}", errorId);
        
        // check for success and notify listener accordingly
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // let the listener know that the generic confirmation has started
            if (this.genericConfirmationListener != null) {
                this.genericConfirmationListener.onGenericConfirmationStarted();
            }
        }
        else {
            // notify listener of failure to start generic confirmation
            if (this.genericConfirmationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                this.genericConfirmationListener.onGenericConfirmationFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Get an alphanumeric input of the requested length
     *
     * @param promptId Prompt that will be used to instruct the user what to do
     * @param formatId Format of the input
     * @param minLength Minimum number of characters in the return value
     * @param maxLength Maximum number of characters in the return value
     * @param formFile Form-file to use in order to guide the user
     *
     * @return an ERROR_ID for the request
     */
    private ERROR_ID startAlphaInput(String promptId, String formatId, int minLength, int maxLength, String formFile) {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P27_REQ_PROMPT_INDEX, promptId, 0));
        parameters.add(new ParamData(PARAMETER_ID.P27_REQ_FORMAT_SPECIFIER, formatId, 0));
        // Lengths are zero-padded to two digits, so 1 becomes "01" and 9 becomes "09". This path
        // has no listener; the caller only gets the ERROR_ID.
        parameters.add(new ParamData(PARAMETER_ID.P27_REQ_MIN_INPUT_LENGTH, String.format("%02d", minLength), 0));
        parameters.add(new ParamData(PARAMETER_ID.P27_REQ_MAX_INPUT_LENGTH, String.format("%02d", maxLength), 0));
        parameters.add(new ParamData(PARAMETER_ID.P27_REQ_DISPLAY_CHAR, "0", 0));
        
        if (formFile != null) {
            parameters.add(new ParamData(PARAMETER_ID.P27_REQ_FORM_SPECIFICID, formFile, 0));
        }
        
        return IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M27_ALPHA_INPUT, parameters,
                null);
    }
    
    /**
     * Get Numeric Input
     *
     * @param listener The listener to use while processing this request
     * @param promptId Prompt that will be used to instruct the user what to do
     * @param formatId Format of the input
     * @param minLength Minimum number of characters in the return value
     * @param maxLength Maximum number of characters in the return value
     * @param formFile Form-file to use in order to guide the user
     *
     * @return an ERROR_ID for the request
     */
    private ERROR_ID startNumericInput(IngenicoAlphaNumericInputOperationListener listener, String promptId, String formatId, int minLength,
            int maxLength, String formFile) {
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        parameters.add(new ParamData(PARAMETER_ID.P21_REQ_PROMPT_INDEX, promptId, 0));
        parameters.add(new ParamData(PARAMETER_ID.P21_REQ_FORMAT_SPECIFIER, formatId, 0));
        parameters.add(new ParamData(PARAMETER_ID.P21_REQ_MIN_INPUT_LENGTH, String.format("%02d", minLength), 0));
        parameters.add(new ParamData(PARAMETER_ID.P21_REQ_MAX_INPUT_LENGTH, String.format("%02d", maxLength), 0));
        parameters.add(new ParamData(PARAMETER_ID.P21_REQ_DISPLAY_CHAR, "0", 0));
        
        if (formFile != null) {
            parameters.add(new ParamData(PARAMETER_ID.P21_REQ_FORM_SPECIFIC_INDEX, formFile, 0));
        }
        
        ERROR_ID errorId =
                IngenicoRbaMessageSender.INSTANCE
                        .sendMessage(this.rbaWrapper, MESSAGE_ID.M21_NUMERIC_INPUT, parameters, null);
        
        // notify the listener of the outcome
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // Unlike startAlphaInput, this path reports Started or Failure to the given listener,
            // which may be null.
            if (listener != null) {
                listener.onAlphaNumericInputStarted();
            }
        }
        else {
            if (listener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                listener.onAlphaNumericInputFailure(wrapperError);
            }
        }
        
        return errorId;
    }
    
    /**
     * Send a custom request string to RBA
     */
    private ERROR_ID sendCustomRequest(String customRequestString) {
        return IngenicoRbaMessageSender.INSTANCE.sendCustomMessage(this.rbaWrapper, customRequestString, false);
    }
    
    /**
     * Start MAC Value calculation
     *
     * @param request request object that contains all the calculation data and form ID
     * @param listener operation listener to notify on return of calc
     *
     * @return error ID for the calc
     */
    public ERROR_ID startMacValueCalculation(IngenicoMacValueCalculationRequest request, IngenicoMacValueCalculationOperationListener listener) {
        // A null request returns RESULT_ERROR without any callback.
        if (request == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        ERROR_ID errorId;

        // let the listener know that the calculation is starting
        if (listener != null) {
            // Started is signalled before the calculation runs. A listener can therefore get
            // Started followed by Failure, including when the calculator throws
            // IngenicoRbaWrapperException2.
            listener.onMacValueCalculationStarted();
        }
        
        try {
            MacKeyCalculator macKeyCalculator = MacKeyCalculatorFactory.INSTANCE.getMacKeyCalculator();
            errorId = macKeyCalculator.calculateMacValue(request, this.rbaWrapper, commerceLogger);
            commerceLogger.debug("[INGENICO] startMacValueCalculation :: {}", errorId);
            
            // check for success and notify listener accordingly
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                // pass back the MAC value or the failure status
                if (listener != null) {
                	// The P80 status is read only when a listener is set. A successful send with a
                	// non-success status still returns RESULT_SUCCESS.
                	String macValueResponseId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P80_RES_STATUS);
                	IngenicoMacValueCalculationResponseStatus status = IngenicoMacValueCalculationResponseStatus.getStatusById(macValueResponseId);
                	if (status == IngenicoMacValueCalculationResponseStatus.SUCCESS) {
                	    listener.onMacValueCalculationDataAvailable(macKeyCalculator.getMacValueResponse());
                	}
                	else {
	                    IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertMacValueCalculationErrorToWrapperError(status);
	                    listener.onMacValueCalculationFailure(wrapperError);
                	}
                }
            }
            else {
                // notify listener of failure of the MAC value calculation
                if (listener != null) {
                    IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                    listener.onMacValueCalculationFailure(wrapperError);
                }
            }
            
            return errorId;
        }
        catch(IngenicoRbaWrapperException2 e) {
            if (listener != null) {
                listener.onMacValueCalculationFailure(e.getError());
            }
            // The exception becomes RESULT_ERROR. The listener gets the exception's own error
            // rather than a mapped ERROR_ID.
            errorId = ERROR_ID.RESULT_ERROR;
        }
        
        return errorId;
    }
    
    /**
     * Load the PIN session key for use in transactions
     *
     * @param pinSessionKeyLoadRequest The request object for this operation
     * @param listener the listener to use to report results to
     *
     * @return ERROR_ID noting start success (result success is a precursor to success load of key)
     */
    public ERROR_ID startPinSessionKeyLoad(IngenicoPinSessionKeyLoadRequest pinSessionKeyLoadRequest, IngenicoPinSessionKeyLoadOperationListener listener) {
        if (pinSessionKeyLoadRequest == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        // Started is signalled before the key is checked, so a blank key produces Started and then
        // InvalidOperationParameters.
        if (listener != null) {
            listener.onPinSessionKeyLoadStarted();
        }
        
        // check for a good session key
        if (StringUtil.isNotBlank(pinSessionKeyLoadRequest.getSessionKey())) {
            // load the session key
            ArrayList<ParamData> parameters = new ArrayList<ParamData>();
            parameters.add(new ParamData(PARAMETER_ID.P03_REQ_SESSION_KEY, pinSessionKeyLoadRequest.getSessionKey(), 0));
            ERROR_ID errorId =
                    IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M03_SET_SESSION_KEY,
                            parameters, null);
            commerceLogger.debug("[INGENICO] startPinSessionKeyLoad :: {}", errorId);
            
            // check the key load status and notify the listener
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                if (listener != null) {
                    // A successful send only means M03 went out. The load result is the status
                    // read back from the router, and any non-success status becomes LoadFailure
                    // while the return value stays RESULT_SUCCESS. The status is read only when a
                    // listener is set.
                    String sessionKeyStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P03_RES_SESSION_KEY_STATUS);
                    IngenicoPinSessionKeyLoadResponseStatus status = IngenicoPinSessionKeyLoadResponseStatus.getStatusById(sessionKeyStatusId);
                    if (status == IngenicoPinSessionKeyLoadResponseStatus.SUCCESS) {
                        listener.onPinSessionKeyLoadSuccess();
                    }
                    else {
                        listener.onPinSessionKeyLoadFailure(IngenicoRbaWrapperError.PinSecurityError.LoadFailure);
                    }
                }
            }
            else {
                // notify listener of failure to load the session key
                if (listener != null) {
                    IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                    listener.onPinSessionKeyLoadFailure(wrapperError);
                }
            }
            
            return errorId;
        }
        else {
            // notify the listener of failure
            if (listener != null) {
                listener.onPinSessionKeyLoadFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
            }
            return ERROR_ID.RESULT_ERROR;
        }
    }
    
    /**
     * Start the process of performing AVS entry
     *
     * @param eclavsField Specifies AVS field to get input for
     *
     * @return The error ID for the operation
     */
    public ERROR_ID startAvsEntry(ECLAVSField eclavsField) {
        String promptId;
        String formatId;
        
        // Unattended keyless devices never take AVS entry.
        if (this.configurationHelper.isUnattendedKeylessDevice()) {
            return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
        }
        IngenicoDeviceInformation deviceInformation = this.rbaWrapper.getDeviceInformationCached();
        IngenicoTerminalConfiguration serverTerminalConfiguration = this.configurationHelper.getServerTerminalConfiguration();
        // By operator precedence this reads: (cached information present and not an RBA device) or
        // touch device. Missing cached information counts as no alphanumeric support unless the
        // device is a touch device.
        boolean doesDeviceSupportAlphanumericInput = deviceInformation != null && !deviceInformation.isRbaDevice() || configurationHelper.isTouchDevice();

        // Canada without alphanumeric input returns RESULT_ERROR_UNSUPPORTED. Canada with it uses
        // M27 alphanumeric input. Every other case, including a missing server configuration, uses
        // numeric input. Both paths accept 1 to 9 characters and report only through the ERROR_ID.
        if (!doesDeviceSupportAlphanumericInput && serverTerminalConfiguration != null && serverTerminalConfiguration.getCountryCode() == ECLCountryCode.CA) {
            return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
        }

        // prompt and format used for AVS entry
        promptId = "215";
        formatId = "11";

        if (doesDeviceSupportAlphanumericInput && serverTerminalConfiguration != null && serverTerminalConfiguration.getCountryCode() == ECLCountryCode.CA) {
            return this.startAlphaInput(promptId, formatId, 1, 9,
                    DisplayPromptResolver.instance.getAlphaInputKey());
        }

        return this.startNumericInput(null, promptId, formatId, 1, 9,
                DisplayPromptResolver.instance.getNumericInputKey());
    }
    
    /**
     * Start the process of performing phone number entry
     *
     * @param numericInputOperationListener The listener to use
     *
     * @return The error ID for the operation
     */
    public ERROR_ID startPhoneNumberEntry(IngenicoAlphaNumericInputOperationListener numericInputOperationListener) {
        String promptId = "214";
        String formatId = "7";
        
        // The number must be exactly ten digits, since min and max are both 10.
        return this.startNumericInput(numericInputOperationListener, promptId, formatId, 10, 10,
                DisplayPromptResolver.instance.getNumericInputKey());
    }
    
    /**
     * Build the specific form name
     */
    private String buildCardReaderFormName(int supportedLanguages, String interfaceOptions, boolean isGratuityEnabled) {
        return DisplayPromptResolver.instance
                .getCardReaderPromptKey(supportedLanguages, interfaceOptions, isGratuityEnabled);
    }
    
    /**
     * Put the card reader in a state where it can initiate new transactions: set the terminal offline, soft reset
     * the line items and reset the card reader encoding if needed.
     */
    public synchronized void putCardReaderInReadyToStartMode() {
        // This uses the logging listener below and does not force the offline command.
        putCardReaderInReadyToStartMode(false);
    }

    /**
     * Put the card reader in a state where it can initiate new transactions, logging the soft reset outcome.
     *
     * @param forceSendOfflineToCardReader true to send the offline command to the card reader even on Android Axium
     *                                     devices, which otherwise get a clear-data soft reset
     */
    public synchronized void putCardReaderInReadyToStartMode(boolean forceSendOfflineToCardReader) {
        // enableRefreshStatus runs here and runs again in the overload this delegates to.
        this.rbaWrapper.enableRefreshStatus();

        // Create a listener that logs the outcome of the soft reset
        IngenicoTerminalSoftResetOperationListener softResetListener =
                new IngenicoTerminalSoftResetOperationListener() {
                    @Override
                    public void onTerminalSoftResetFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                        commerceLogger.error(
                                "IngenicoOperation::putCardReaderInReadyToStartMode::onTerminalSoftResetFailure() {}",
                                ingenicoRbaWrapperError);
                    }

                    @Override
                    public void onTerminalSoftResetStarted() {
                        commerceLogger.info(
                                "IngenicoOperation::putCardReaderInReadyToStartMode::onTerminalSoftResetStarted()");
                    }
                };

        putCardReaderInReadyToStartMode(softResetListener, forceSendOfflineToCardReader);
    }
    
    /**
     * Put the card reader in a state where it can initiate new transactions.
     *
     * @param softResetListener The soft reset operation listener - may be null
     */
    public synchronized void putCardReaderInReadyToStartMode(
            IngenicoTerminalSoftResetOperationListener softResetListener) {
        this.putCardReaderInReadyToStartMode(softResetListener, false);
    }

    /**
     * Put the card reader in a state where it can initiate new transactions: set the terminal offline, then soft
     * reset the line items whatever the outcome, and reset the card reader encoding if needed.
     *
     * @param softResetListener The soft reset operation listener - may be null
     * @param forceSendOfflineToCardReader true to send the offline command to the card reader even on Android Axium
     *        devices, which otherwise get a clear-data soft reset
     */
    public synchronized void putCardReaderInReadyToStartMode(IngenicoTerminalSoftResetOperationListener softResetListener, boolean forceSendOfflineToCardReader) {
        commerceLogger.info("IngenicoOperation::putCardReaderInReadyToStartMode");
        this.rbaWrapper.enableRefreshStatus();

        // soft reset once the offline request is done, whatever the outcome
        IngenicoSetTerminalOfflineOperationListener offlineListener =
                new IngenicoSetTerminalOfflineOperationListener() {
                    // setTerminalOffline calls one of these two callbacks before it returns. The
                    // soft reset therefore runs inside that call, after the offline or clear-data
                    // message and before the encoding reset at the end of this method. Both
                    // outcomes lead to a line-items reset, which also clears the user runtime
                    // variables.
                    @Override
                    public void onSetTerminalOfflineFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                        commerceLogger.error(
                                "IngenicoOperation::putCardReaderInReadyToStartMode::onSetTerminalOfflineFailure() {}",
                                ingenicoRbaWrapperError);
                        performTerminalSoftReset(IngenicoSoftResetType.LINE_ITEMS_RESET, softResetListener);
                    }

                    @Override
                    public void onSetTerminalOfflineStarted() {
                        commerceLogger.info(
                                "IngenicoOperation::putCardReaderInReadyToStartMode::onSetTerminalOfflineStarted()");
                        performTerminalSoftReset(IngenicoSoftResetType.LINE_ITEMS_RESET, softResetListener);
                    }
                };

        // Put the card reader in offline
        this.setTerminalOffline(offlineListener, forceSendOfflineToCardReader);
        
        // reset the encoding on the card reader if needed
        rbaWrapper.resetEncodingOnCardReaderIfNeeded();
    }
    
    /**
     * Read the parameters available for a message from RBA
     *
     * @param messageId The messageId to get the properties from
     */
    public void readMessageParameters(MESSAGE_ID messageId) {
        // -1 marks a message with no known range. Nothing is read for it, which is also what
        // happens for any MESSAGE_ID without a case.
        int beginIndex = -1;
        int endIndex = -1;

        // Each case names the first and last PARAMETER_ID of one message. Every enum constant
        // declared between them, both ends included, is read by its ordinal. This relies on the
        // SDK enum declaring each message's parameters as one contiguous run, so a reordered or
        // extended enum changes what is read without any compile error.
        switch (messageId) {
            case M04_SET_PAYMENT_TYPE:
                beginIndex = PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE.ordinal();
                endIndex = PARAMETER_ID.P04_RES_AMOUNT.ordinal();
                break;
            case M09_SET_ALLOWED_PAYMENT:
                beginIndex = PARAMETER_ID.P09_RES_CARD_TYPE.ordinal();
                endIndex = PARAMETER_ID.P09_RES_CARD_STATUS.ordinal();
                break;
            case M10_HARD_RESET:
                beginIndex = PARAMETER_ID.P10_RES_DESTINATION.ordinal();
                endIndex = PARAMETER_ID.P10_RES_DESTINATION.ordinal();
                break;
            case M19_BIN_LOOKUP:
                beginIndex = PARAMETER_ID.P19_REQ_ACCOUNT_DATA_ORIGIN.ordinal();
                endIndex = PARAMETER_ID.P19_REQ_TRAILING_PAN_DIGS.ordinal();
                break;
            case M20_SIGNATURE:
                beginIndex = PARAMETER_ID.P20_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P20_RES_DATA.ordinal();
                break;
            case M21_NUMERIC_INPUT:
                beginIndex = PARAMETER_ID.P21_RES_EXIT_TYPE.ordinal();
                endIndex = PARAMETER_ID.P21_RES_INPUT_DATA.ordinal();
                break;
            case M23_CARD_READ:
                beginIndex = PARAMETER_ID.P23_RES_EXIT_TYPE.ordinal();
                endIndex = PARAMETER_ID.P23_RES_CARD_TYPE.ordinal();
                break;
            case M24_FORM_ENTRY:
                beginIndex = PARAMETER_ID.P24_RES_EXIT_TYPE.ordinal();
                endIndex = PARAMETER_ID.P24_RES_BUTTON_STATE.ordinal();
                break;
            case M27_ALPHA_INPUT:
                beginIndex = PARAMETER_ID.P27_REQ_DISPLAY_CHAR.ordinal();
                endIndex = PARAMETER_ID.P27_RES_DATA_INPUT.ordinal();
                break;
            case M31_PIN_ENTRY:
                beginIndex = PARAMETER_ID.P31_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P31_RES_PIN_DATA.ordinal();
                break;
            case M33_00_EMV_TRANSACTION_INITIATION:
                beginIndex = PARAMETER_ID.P33_00_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_00_RES_EMVH_PACKET_TYPE.ordinal();
                break;
            case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE:
                beginIndex = PARAMETER_ID.P33_02_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_02_RES_EMV_TAG.ordinal();
                break;
            case M33_04_EMV_AUTHORIZATION_RESPONSE:
                beginIndex = PARAMETER_ID.P33_04_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_04_RBA_EMVH_PACKET_TYPE.ordinal();
                break;
            case M33_05_EMV_AUTHORIZATION_CONFIRMATION:
                beginIndex = PARAMETER_ID.P33_05_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_05_RES_EMV_TAG.ordinal();
                break;
            case M33_06_EMV_TERMINATE:
                beginIndex = PARAMETER_ID.P33_06_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_06_RES_ERROR_NBR.ordinal();
                break;
            case M33_07_EMV_TERMINAL_CAPABILITIES:
                beginIndex = PARAMETER_ID.P33_07_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_07_RES_EMV_TAG.ordinal();
                break;
            case M33_08_EMV_SET_VARIABLES:
                beginIndex = PARAMETER_ID.P33_08_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_08_RES_EMVH_PACKET_TYPE.ordinal();
                break;
            case M33_09_EMV_SET_DATA:
                beginIndex = PARAMETER_ID.P33_09_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_09_RES_EMVH_PACKET_TYPE.ordinal();
                break;
            case M33_10_EMV_GET_DATA:
                beginIndex = PARAMETER_ID.P33_10_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_10_RES_EMV_TAG.ordinal();
                break;
            case M33_11_EMV_EXTERNAL_AID_SELECT_NOTIFICATION:
                beginIndex = PARAMETER_ID.P33_11_REQ_STATUS.ordinal();
                endIndex = PARAMETER_ID.P33_11_REQ_EMV_TAG.ordinal();
                break;
            case M35_MENU:
                beginIndex = PARAMETER_ID.P35_RES_STATUS.ordinal();
                endIndex = PARAMETER_ID.P35_RES_ID.ordinal();
                break;
            case M50_AUTHORIZATION:
                beginIndex = PARAMETER_ID.P50_RES_PIN_PAD_SERIAL_NUM.ordinal();
                endIndex = PARAMETER_ID.P50_REQ_TOKEN_VALUE.ordinal();
                break;
            case M58_DISCOVER_DEVICES:
                beginIndex = PARAMETER_ID.P58_RES_SERIAL_NUMBER.ordinal();
                endIndex = PARAMETER_ID.P58_RES_IP_ADDRESS.ordinal();
                break;
            case RAW_PINPAD_RESPONSE:
                beginIndex = PARAMETER_ID.RAW_REQUEST_DATA.ordinal();
                endIndex = PARAMETER_ID.RAW_PINPAD_RESPONSE_DATA.ordinal();
                break;
            default:
                break;
        }

        if (beginIndex != -1 && endIndex != -1) {
            IngenicoParameterReader parameterHelper = new IngenicoParameterReader();
            PARAMETER_ID[] values = PARAMETER_ID.values();
            for (int param = beginIndex; param <= endIndex; param++) {
                // Indices outside the enum are skipped rather than read. The value returned by
                // getParameter is not kept here.
                if (param >= 0 && param < values.length) {
                    PARAMETER_ID value = values[param];
                    parameterHelper.getParameter(value);
                }
            }
        }
    }
    
    /**
     * Sends the manual card entry data to the RBA device
     *
     * @param manualCardEntryMode which additional data is required
     * @param manualCardEntryData counter and PAN digits to send
     * @return the error ID for the operation
     */
    public ERROR_ID sendManualCardEntryData(IngenicoManualCardEntryMode manualCardEntryMode, IngenicoPanDigits manualCardEntryData) {
        // A null mode or null data returns RESULT_ERROR. No listener is involved.
        if (manualCardEntryMode == null || manualCardEntryData == null) {
            return ERROR_ID.RESULT_ERROR;
        }
        
        String command;
        
        // Each known mode maps to one command letter. Any mode without a case sends "w".
        switch (manualCardEntryMode) {
        case EXP_DATE_REQUIRED:
            command = "x";
            break;
        case CVV_REQUIRED:
            command = "y";
            break;
        case NONE_REQUIRED:
            command = "z";
            break;
        default:
            command = "w";
            break;
        }
        
        // Building Parameters to send for M_19
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        
        // required validation
        parameters.add(new ParamData(PARAMETER_ID.P19_RES_M_VALIDATION_REQUIRED, command, 0));
                
        // counter
        parameters.add(new ParamData(PARAMETER_ID.P19_RES_M_COUNTER, manualCardEntryData.getRequestCounter(), 0));
                
        // PAN length
        parameters.add(new ParamData(PARAMETER_ID.P19_RES_M_PAN_LENGTH, manualCardEntryData.getPanLength(), 0));
                
        // Leading Pan Digits
        parameters.add(new ParamData(PARAMETER_ID.P19_RES_M_LEADING_PAN_DIGS, manualCardEntryData.getLeadingDigits(), 0));
                
        // Trailing Pan Digits
        parameters.add(new ParamData(PARAMETER_ID.P19_RES_M_TRAILING_PAN_DIGS, manualCardEntryData.getTrailingDigits(), 0));
                
        return IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M19_BIN_LOOKUP, parameters,
                null);
    }
    
    /**
     * Sends the Update Form Element command for a text element
     *
     * @param elementId The id of the element to change
     * @param contents The new contents of the element
     * @param ingenicoOperationListener The listener for the operation
     *
     * @return Indicates if the operation can be performed
     */
    public ERROR_ID updateFormElement(String elementId, String contents, IngenicoOperationListener ingenicoOperationListener) {
        // specify params
        ArrayList<ParamData> parameters = new ArrayList<ParamData>();
        
        // Type - Text element
        parameters.add(new ParamData(PARAMETER_ID.P70_REQ_ELEMENT_TYPE_TO_CHANGE, "T", 0));
                
        // Id of the element
        parameters.add(new ParamData(PARAMETER_ID.P70_REQ_ID_OF_FIELD_TO_CHANGE, elementId, 0));
        
        // New data
        parameters.add(new ParamData(PARAMETER_ID.P70_REQ_NEW_FIELD_DATA, contents, 0));
        
        // send M_70 as a message to RBA
        ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(this.rbaWrapper, MESSAGE_ID.M70_UPDATE_FORM_ELEMENT, parameters, null);
        
        // Only text elements ("T") are changed here. elementId and contents are sent as given.
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            // if success notify the listener of success
            if (ingenicoOperationListener != null) {
                ingenicoOperationListener.onOperationStarted();
            }
        }
        else {
            // if failure notify the listener of failure
            if (ingenicoOperationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                ingenicoOperationListener.onOperationFailed(wrapperError);
            }
        }
        
        return errorId;
    }
}
