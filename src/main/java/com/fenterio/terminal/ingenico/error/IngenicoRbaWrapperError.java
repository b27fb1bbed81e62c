/*
 * Defines a fixed catalogue of error values for the terminal wrapper. Each nested subclass
 * publishes ready-made public static final instances, and each instance wraps one constant of the
 * Code enum, which carries an integer. No instances are built at call time: they are created once
 * when their subclass is initialised. Every subclass constructor is private, so the fields shown
 * are the only instances of those subclasses. Callers can branch on the subclass type, compare
 * instances by reference, or read getCode().getCode() for the number. The numbers are grouped by
 * thousands per area, though a few constants sit in a subclass outside their numeric group.
 */
package com.fenterio.terminal.ingenico.error;

/**
 * Abstract base holding one Code. equals and hashCode are inherited from Object, so two instances
 * match only if they are the same object, even when they wrap the same Code.
 */
public abstract class IngenicoRbaWrapperError
{
    /**
     * Master list of every error identity with its numeric value. Each number here appears once,
     * so a number maps back to a single constant, but one constant may be wrapped by instances of
     * more than one subclass.
     */
    public enum Code
    {
        GeneralError(1000),
        InvalidOperationParameters(1001),
        UnsupportedFeature(1002),
        DeviceNotConnected(2000),
        AlreadyConnected(2001),
        IoError(2002),
        DeviceNotPaired(2003),
        TerminalLocked(3000),
        DeviceHardReset(3001),
        InvalidDevice(3002),
        RbaNotInitialized(4000),
        BadRead(5000),
        CancelledCardReadOnDevice(5001),
        ButtonPressed(5002),
        InvalidCardReadPrompt(5003),
        EncryptionFailure(5004),
        CardDeclined(5005),
        MaxReadAttemptsExceeded(5006),
        CardMustBeRemoved(5007),
        NoAvailableModes(5008),
        RefreshStatusNoAllowed(5009),
        CancelTransactionFromCommerce(5010),
        MsdContactlessNotSupported(5011),
        NoSignatureDataAvailable(6000),
        CancelledSignatureOnDevice(6001),
        ButtonPressedSignature(6002),
        InvalidSignaturePrompt(6003),
        UnableToSaveState(6004),
        AccountNumberNotProvided(7000),
        AccountNumberMismatch(7001),
        CancelledPinEntryOnDevice(7002),
        InvalidKeyIndex(7003),
        InvalidPinEntryPrompt(7004),
        PinKeyPressed(7005),
        PinLengthTooShort(7006),
        RequestDeclined(7007),
        CancelledAmountVerificationOnDevice(8000),
        AmountTooLarge(8001),
        AmountTooSmall(8002),
        Unexpected(8100),
        BadFormat(8101),
        NotHex(8102),
        AidFlagMismatch(8103),
        InvalidForm(9000),
        InvalidPrompt(9001),
        Declined(9002),
        InvalidInputFormat(9003),
        ErrorReturningResponse(9004),
        CancelledNumericInputOnDevice(9005),
        Timeout(9006),
        MessageTypeNotProvided(10000),
        Fail(11000),
        ResponseTimeout(11001),
        CardRemoved(11002),
        CardNotSupported(11003),
        CardApplicationBlocked(11004),
        CardDataInvalid(11005),
        CardDataInvalidNoFallback(11006),
        CardApplicationExpired(11007),
        ApplicationBlocked(11008),
        CardholderVerificationFailed(12000),
        CardholderVerificationNotSpecified(12001),
        TransactionTypeInvalidOrNotSpecified(12002),
        InvalidExtCallbackResponse(12003),
        TransactionTypeNotSupported(12004),
        KeysNotProvided(13000),
        WriteKeysFileFailed(13001),
        ConfigurationUpdateFailed(14000),
        ModelNotSupported(14001),
        PaymentAppVersionOutOfDate(14002),
        ReconnectFailed(14003),
        ConfigurationParametersUpdateUnknownError(14050),
        ConfigurationParametersUpdateSuccess(14051),
        ConfigurationParametersUpdateOneOrMoreParamsHasInvalidId(14052),
        ConfigurationParametersUpdateOneOrMoreParamsWasNotUpdated(14053),
        ConfigurationParametersUpdateWrongMessageFormat(14054),
        ConfigurationParametersUpdateCanNotBeExecuted(14055),
        ConfigurationBmsUpdateFailure(14056),
        ConfigurationBmsUpdateFailureInvalidCredentials(14057),
        GratuityCancelledQuickValueSelectionOnDevice(15000),
        GratuityDeclinedGratuityOnDevice(15001),
        GratuityCancelledLanguageSelectionOnDevice(15002),
        GratuityCancelledBecauseChangeLanguageRequestedOnDevice(15003),
        MacValueCalculationFailure(16000),
        MacValueSecurityAppError(16001),
        MacValueVerificationFailure(16002),
        MacSessionKeyNotLoaded(16003),
        MacSessionKeyLengthInvalid(16004),
        OriginalMacValueNotInvalid(16005),
        PinSessionKeyLoadFailure(17000),
        PinSessionKeyNotLoaded(17001),
        RebootTimeAlreadySet(18000),
        RebootTimeInvalid(18001),
        RebootTimeNotSupportedForDevice(18002);

        /**
         * Numeric value fixed per constant, for example 5001 for CancelledCardReadOnDevice.
         */
        private final int code;

        /**
         * Enum constructors are implicitly private; the value passed in each constant declaration
         * is the one getCode() returns.
         */
        private Code(int code)
        {
            this.code = code;
        }

        /**
         * Returns the declared number, which is independent of declaration order, so reordering
         * constants does not change it the way it would change ordinal().
         */
        public int getCode()
        {
            return code;
        }
    }

    /**
     * Set once by the constructor; for the shown instances it always holds a named enum constant.
     */
    private final Code code;

    /**
     * Gives the enum constant; call getCode() on it again for the int, e.g.
     * PinEntryError.PinLengthTooShort.getCode().getCode() is 7006.
     */
    public Code getCode()
    {
        return code;
    }

    /**
     * Protected so only subclasses create instances; each subclass shown narrows this further with
     * a private constructor and fixed static fields.
     */
    protected IngenicoRbaWrapperError(Code code)
    {
        this.code = code;
    }

    /**
     * Returns the Code constant's name, not the field name the instance is published under:
     * CardReadError.CancelledOnDevice prints CancelledCardReadOnDevice, and
     * ConfigurationUpdateError.BmsUpdateFailure prints ConfigurationBmsUpdateFailure.
     */
    @Override public String toString()
    {
        return this.code.toString();
    }

    /**
     * Errors not tied to one device operation: codes 1000 to 1002, plus one code from the card
     * read range.
     */
    public static class GeneralError extends IngenicoRbaWrapperError
    {
        private GeneralError(Code code) { super(code); }

        /**
         * CancelTransactionFromCommerce wraps 5010, which falls in the 5000 card read range, yet
         * it is published here and not in CardReadError, so the subclass type, not the number,
         * decides the group.
         */
        public static final GeneralError
            GeneralError = new GeneralError(Code.GeneralError),
            InvalidOperationParameters = new GeneralError(Code.InvalidOperationParameters),
            UnsupportedFeature = new GeneralError(Code.UnsupportedFeature),
            CancelTransactionFromCommerce = new GeneralError(Code.CancelTransactionFromCommerce);
    }

    /**
     * Link-level failures, codes 2000 to 2003.
     */
    public static class CommunicationError extends IngenicoRbaWrapperError
    {
        private CommunicationError(Code code) { super(code); }

        public static final CommunicationError
            DeviceNotConnected = new CommunicationError(Code.DeviceNotConnected),
            AlreadyConnected = new CommunicationError(Code.AlreadyConnected),
            IoError = new CommunicationError(Code.IoError),
            DeviceNotPaired = new CommunicationError(Code.DeviceNotPaired);
    }

    /**
     * Terminal state failures, codes 3000 to 3002.
     */
    public static class DeviceError extends IngenicoRbaWrapperError
    {
        private DeviceError(Code code) { super(code); }

        public static final DeviceError
                TerminalLocked = new DeviceError(Code.TerminalLocked),
                DeviceHardReset = new DeviceError(Code.DeviceHardReset),
                InvalidDevice = new DeviceError(Code.InvalidDevice);
    }

    /**
     * Single value, code 4000.
     */
    public static class ConfigurationError extends IngenicoRbaWrapperError
    {
        private ConfigurationError(Code code) { super(code); }

        public static final ConfigurationError
                RbaNotInitialized = new ConfigurationError(Code.RbaNotInitialized);
    }

    /**
     * Card read failures from the 5000 range. Field names drop the CardRead part of the Code name,
     * so CardReadError.InvalidPrompt wraps InvalidCardReadPrompt (5003).
     */
    public static class CardReadError extends IngenicoRbaWrapperError
    {
        private CardReadError(Code code) { super(code); }

        public static final CardReadError
            BadRead = new CardReadError(Code.BadRead),
            CancelledOnDevice = new CardReadError(Code.CancelledCardReadOnDevice),
            ButtonPressed = new CardReadError(Code.ButtonPressed),
            InvalidPrompt = new CardReadError(Code.InvalidCardReadPrompt),
            EncryptionFailure = new CardReadError(Code.EncryptionFailure),
            MsdContactlessNotSupported = new CardReadError(Code.MsdContactlessNotSupported),
            CardDeclined = new CardReadError(Code.CardDeclined),
            MaxReadAttemptsExceeded = new CardReadError(Code.MaxReadAttemptsExceeded),
            CardMustBeRemoved = new CardReadError(Code.CardMustBeRemoved),
            NoAvailableModes = new CardReadError(Code.NoAvailableModes),
            RefreshStatusNoAllowed = new CardReadError(Code.RefreshStatusNoAllowed);
    }

    /**
     * Signature capture failures, codes 6000 to 6004. CancelledOnDevice, ButtonPressed and
     * InvalidPrompt reuse field names from CardReadError but wrap different codes, so
     * CardReadError.ButtonPressed (5002) and SignatureCaptureError.ButtonPressed (6002) are
     * distinct.
     */
    public static class SignatureCaptureError extends IngenicoRbaWrapperError
    {
        private SignatureCaptureError(Code code) { super(code); }

        public static final SignatureCaptureError
            NoSignatureDataAvailable = new SignatureCaptureError(Code.NoSignatureDataAvailable),
            CancelledOnDevice = new SignatureCaptureError(Code.CancelledSignatureOnDevice),
            ButtonPressed = new SignatureCaptureError(Code.ButtonPressedSignature),
            InvalidPrompt = new SignatureCaptureError(Code.InvalidSignaturePrompt),
            UnableToSaveState = new SignatureCaptureError(Code.UnableToSaveState);
    }

    /**
     * PIN entry failures, codes 7000 to 7007.
     */
    public static class PinEntryError extends IngenicoRbaWrapperError
    {
        private PinEntryError(Code code) { super(code); }

        public static final PinEntryError
            AccountNumberNotProvided = new PinEntryError(Code.AccountNumberNotProvided),
            AccountNumberMismatch = new PinEntryError(Code.AccountNumberMismatch),
            CancelledOnDevice = new PinEntryError(Code.CancelledPinEntryOnDevice),
            InvalidKeyIndex = new PinEntryError(Code.InvalidKeyIndex),
            InvalidPrompt = new PinEntryError(Code.InvalidPinEntryPrompt),
            PinKeyPressed = new PinEntryError(Code.PinKeyPressed),
            PinLengthTooShort = new PinEntryError(Code.PinLengthTooShort),
            RequestDeclined = new PinEntryError(Code.RequestDeclined);
    }

    /**
     * Amount verification failures, codes 8000 to 8002.
     */
    public static class AmountVerificationError extends IngenicoRbaWrapperError
    {
        private AmountVerificationError(Code code) { super(code); }

        public static final AmountVerificationError
            CancelledOnDevice = new AmountVerificationError(Code.CancelledAmountVerificationOnDevice),
            AmountTooLarge = new AmountVerificationError(Code.AmountTooLarge),
            AmountTooSmall = new AmountVerificationError(Code.AmountTooSmall);
    }

    /**
     * Application selection failures, codes 8100 to 8103, a sub-range inside the 8000 block.
     */
    public static class ApplicationSelectionError extends IngenicoRbaWrapperError
    {
        private ApplicationSelectionError(Code code) { super(code); }

        public static final ApplicationSelectionError
            Unexpected = new ApplicationSelectionError(Code.Unexpected),
            BadFormat = new ApplicationSelectionError(Code.BadFormat),
            NotHex = new ApplicationSelectionError(Code.NotHex),
            AidFlagMismatch = new ApplicationSelectionError(Code.AidFlagMismatch);
    }

    /**
     * Outcomes of a parameter write, codes 14050 to 14055; the neighbouring 14056 and 14057 are
     * published in ConfigurationUpdateError instead.
     */
    public static class WriteConfigurationParameterError extends IngenicoRbaWrapperError
    {
        private WriteConfigurationParameterError(Code code) { super(code); }

        /**
         * Success (14051) is one of the values, so holding an instance of this type does not by
         * itself mean the write failed; compare against Success before treating it as an error.
         */
        public static final WriteConfigurationParameterError
            UnknownError = new WriteConfigurationParameterError(Code.ConfigurationParametersUpdateUnknownError),
            Success = new WriteConfigurationParameterError(Code.ConfigurationParametersUpdateSuccess),
            OneOrMoreParamsHasInvalidId = new WriteConfigurationParameterError(Code.ConfigurationParametersUpdateOneOrMoreParamsHasInvalidId),
            OneOrMoreParamsWasNotUpdated = new WriteConfigurationParameterError(Code.ConfigurationParametersUpdateOneOrMoreParamsWasNotUpdated),
            WrongMessageFormat = new WriteConfigurationParameterError(Code.ConfigurationParametersUpdateWrongMessageFormat),
            CanNotBeExecuted = new WriteConfigurationParameterError(Code.ConfigurationParametersUpdateCanNotBeExecuted);
    }

    /**
     * Form display outcomes using codes 9000 to 9002.
     */
    public static class ShowFormError extends IngenicoRbaWrapperError
    {
        private ShowFormError(Code code) { super(code); }

        public static final ShowFormError
            InvalidForm = new ShowFormError(Code.InvalidForm),
            InvalidPrompt = new ShowFormError(Code.InvalidPrompt),
            Declined = new ShowFormError(Code.Declined);

        /**
         * Timeout wraps 9006 and is the only instance carrying that code; it is reached through
         * ShowFormError.
         */
        public static final NumericInputError
            Timeout = new NumericInputError(Code.Timeout);
    }

    /**
     * Numeric input outcomes in the 9000 range.
     */
    public static class NumericInputError extends IngenicoRbaWrapperError
    {
        private NumericInputError(Code code) { super(code); }

        /**
         * InvalidForm, InvalidPrompt and InputDeclined wrap the same Code constants as
         * ShowFormError.InvalidForm, InvalidPrompt and Declined. getCode() therefore cannot tell
         * the two sources apart, while a reference or type check can; for example, both declined
         * values report 9002.
         */
        public static final NumericInputError
            InvalidForm = new NumericInputError(Code.InvalidForm),
            InvalidPrompt = new NumericInputError(Code.InvalidPrompt),
            InvalidInputFormat = new NumericInputError(Code.InvalidInputFormat),
            InputDeclined = new NumericInputError(Code.Declined),
            ErrorReturningResponse = new NumericInputError(Code.ErrorReturningResponse),
            CancelledNumericInputOnDevice = new NumericInputError(Code.CancelledNumericInputOnDevice);
    }

    /**
     * Single value, code 10000.
     */
    public static class PredefinedMessageError extends IngenicoRbaWrapperError
    {
        private PredefinedMessageError(Code code) { super(code); }

        public static final PredefinedMessageError
            MessageTypeNotProvided = new PredefinedMessageError(Code.MessageTypeNotProvided);
    }

    /**
     * EMV card processing failures, codes 11000 to 11008.
     */
    public static class EmvError extends IngenicoRbaWrapperError
    {
        private EmvError(Code code) { super(code); }

        public static final EmvError
            Fail = new EmvError(Code.Fail),
            ResponseTimeout = new EmvError(Code.ResponseTimeout),
            CardRemoved = new EmvError(Code.CardRemoved),
            CardNotSupported = new EmvError(Code.CardNotSupported),
            CardApplicationBlocked = new EmvError(Code.CardApplicationBlocked),
            CardDataInvalid = new EmvError(Code.CardDataInvalid),
            CardDataInvalidNoFallback = new EmvError(Code.CardDataInvalidNoFallback),
            CardApplicationExpired = new EmvError(Code.CardApplicationExpired),
            ApplicationBlocked = new EmvError(Code.ApplicationBlocked);
    }

    /**
     * Transaction setup and verification failures, codes 12000 to 12004.
     */
    public static class TransactionError extends IngenicoRbaWrapperError
    {
        private TransactionError(Code code) { super(code); }

        public static final TransactionError
            CardholderVerificationFailed = new TransactionError(Code.CardholderVerificationFailed),
            CardholderVerificationNotSpecified = new TransactionError(Code.CardholderVerificationNotSpecified),
            TransactionTypeInvalidOrNotSpecified = new TransactionError(Code.TransactionTypeInvalidOrNotSpecified),
            InvalidExtCallbackResponse = new TransactionError(Code.InvalidExtCallbackResponse),
            TransactionTypeNotSupported = new TransactionError(Code.TransactionTypeNotSupported);
    }

    /**
     * Key update failures, codes 13000 and 13001.
     */
    public static class KeysUpdateError extends IngenicoRbaWrapperError
    {
        private KeysUpdateError(Code code) { super(code); }

        public static final KeysUpdateError
                KeysNotProvided = new KeysUpdateError(Code.KeysNotProvided),
                WriteKeysFileFailed = new KeysUpdateError(Code.WriteKeysFileFailed);
    }

    /**
     * Configuration update failures: 14000 to 14003, plus the two BMS codes 14056 and 14057 from
     * the parameter-write block.
     */
    public static class ConfigurationUpdateError extends IngenicoRbaWrapperError
    {
        private ConfigurationUpdateError(Code code) { super(code); }

        public static final ConfigurationUpdateError
                ConfigurationUpdateFailed = new ConfigurationUpdateError(Code.ConfigurationUpdateFailed),
                ModelNotSupported = new ConfigurationUpdateError(Code.ModelNotSupported),
                PaymentAppVersionOutOfDate = new ConfigurationUpdateError(Code.PaymentAppVersionOutOfDate),
                ReconnectFailed = new ConfigurationUpdateError(Code.ReconnectFailed),
                BmsUpdateFailure = new ConfigurationUpdateError(Code.ConfigurationBmsUpdateFailure),
                BmsUpdateFailureInvalidCredentials = new ConfigurationUpdateError(Code.ConfigurationBmsUpdateFailureInvalidCredentials);
    }

    /**
     * Tip flow outcomes, codes 15000 to 15003.
     */
    public static class GratuityFlowError extends IngenicoRbaWrapperError {
        private GratuityFlowError(Code code) { super(code); }

        /**
         * Fields are not in numeric order: DeclinedGratuityOnDevice is 15001 though listed last,
         * and ChangeLanguageRequestedOnDevice wraps the longer Code name
         * GratuityCancelledBecauseChangeLanguageRequestedOnDevice (15003).
         */
        public static final GratuityFlowError
                CancelledQuickValueSelectionOnDevice = new GratuityFlowError(Code.GratuityCancelledQuickValueSelectionOnDevice),
                CancelledLanguageSelectionOnDevice = new GratuityFlowError(Code.GratuityCancelledLanguageSelectionOnDevice),
                ChangeLanguageRequestedOnDevice = new GratuityFlowError(Code.GratuityCancelledBecauseChangeLanguageRequestedOnDevice),
                DeclinedGratuityOnDevice = new GratuityFlowError(Code.GratuityDeclinedGratuityOnDevice);
    }

    /**
     * Message authentication failures, codes 16000 to 16005.
     */
    public static class MacSecurityError extends IngenicoRbaWrapperError {
        private MacSecurityError (Code code) { super(code); }

        public static final MacSecurityError
                CalculationFailure = new MacSecurityError(Code.MacValueCalculationFailure),
                SecurityAppError = new MacSecurityError(Code.MacValueSecurityAppError),
                VerificationFailure = new MacSecurityError(Code.MacValueVerificationFailure),
                MacSessionKeyNotLoaded = new MacSecurityError(Code.MacSessionKeyNotLoaded),
                MacSessionKeyLengthInvalid = new MacSecurityError(Code.MacSessionKeyLengthInvalid),
                OriginalMacValueNotInvalid = new MacSecurityError(Code.OriginalMacValueNotInvalid);
    }

    /**
     * PIN session key failures, codes 17000 and 17001.
     */
    public static class PinSecurityError extends IngenicoRbaWrapperError {
        private PinSecurityError (Code code) { super(code); }

        public static final PinSecurityError
                LoadFailure = new PinSecurityError(Code.PinSessionKeyLoadFailure),
                PinSessionKeyNotLoaded = new PinSecurityError(Code.PinSessionKeyNotLoaded);
    }

    /**
     * Daily reboot scheduling failures, codes 18000 to 18002.
     */
    public static class SetDailyRebootTimeError extends IngenicoRbaWrapperError {
        private SetDailyRebootTimeError(Code code) { super(code); }

        public static final SetDailyRebootTimeError
                RebootTimeAlreadySet = new SetDailyRebootTimeError(Code.RebootTimeAlreadySet),
                RebootTimeInvalid= new SetDailyRebootTimeError(Code.RebootTimeInvalid),
                RebootTimeNotSupportedForDevice = new SetDailyRebootTimeError(Code.RebootTimeNotSupportedForDevice);
    }
}
