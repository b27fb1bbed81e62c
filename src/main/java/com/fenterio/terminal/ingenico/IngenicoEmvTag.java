package com.fenterio.terminal.ingenico;

/**
 * Tag values for EMV data objects, each written as uppercase hexadecimal text of the tag bytes:
 * "9F02" is the two bytes 9F 02, and "82" is a single byte. Values are not unique, because several
 * names share one tag, for example "61", "9F48", "9F53" and "9F6E". So a tag cannot be mapped back
 * to one name, and two such constants cannot both be case labels in one switch. These are
 * compile-time constants, copied into every class that uses them, so changing a value means
 * rebuilding those classes. String.equals is case-sensitive, so "9f02" will not match.
 */
public final class IngenicoEmvTag
{

	/* *************************************************************************************************************
	 * EMV Data Tags
	 **************************************************************************************************************/
	/**
	 * Issuer identification number (the leftmost 3-8 digits from the PAN). The Issuer Identifier is a 3-8 digit number
	 * that identifies the card issuer and forms the leftmost part of the PAN (primary account number).
	 */
	public static final String ISSUER_IDENTIFICATION_NUMBER = "42";

	/**
	 * Identifies the application as described in ISO/IEC 7816-5.
	 */
	public static final String APPLICATION_IDENTIFIER = "4F";

	/**
	 * Mnemonic associated with the AID according to ISO/IEC 7816-5.
	 */
	public static final String APPLICATION_LABEL = "50";

	/**
	 * Identifies the command to be performed.
	 */
	public static final String COMMAND_TO_PERFORM = "52";

	/**
	 * Track 1 Data contains the data objects of the track 1 according to [ISO/IEC 7813] Structure B, excluding start sentinel, end sentinel and Longitudinal Redundancy Check (LRC).
	 */
	public static final String TRACK_1_DATA = "56";

	/**
	 * Contains the data objects (as defined in ISO/IEC 7813) of the track 2, except start sentinel, end sentinel and Longitudinal Redundancy Check (LRC).
	 */
	public static final String TRACK_2_EQUIVALENT_DATA = "57";

	/**
	 * Valid cardholder account number.
	 * Contains a series of digits representing the IIN (leftmost 6 digits), followed by the account number and a one
	 * digit checksum calculated according to the Luhn formula.
	 */
	public static final String APPLICATION_PRIMARY_ACCOUNT_NUMBER = "5A";

	/**
	 * Cardholder name.
	 * Indicates cardholder name according to ISO 7813.
	 */
	public static final String CARDHOLDER_NAME = "5F20";

	/**
	 * Date after which application expires.
	 */
	public static final String APPLICATION_EXPIRATION_DATE = "5F24";

	/**
	 * Date from which the application may be used.
	 */
	public static final String APPLICATION_EFFECTIVE_DATE = "5F25";

	/**
	 * Indicates the country of issuance according to ISO 3166.
	 */
	public static final String ISSUER_COUNTRY_CODE = "5F28";

	/**
	 * Indicates the currency code of the transaction according to ISO 4217.
	 */
	public static final String TRANSACTION_CURRENCY_CODE = "5F2A";

	/**
	 * A concatenation of ISO 639 alpha-2 language codes, in order of the cardholder's preference.
	 */
	public static final String LANGUAGE_PREFERENCE = "5F2D";

	/**
	 * Service code as defined in ISO/IEC 7813 for track 1 and track 2.
	 */
	public static final String SERVICE_CODE = "5F30";

	/**
	 * Identifies and differentiates cards with the same PAN.
	 */
	public static final String APPLICATION_PRIMARY_ACCOUNT_NUMBER_SEQUENCE_NUMBER = "5F34";

	/**
	 * Indicates the implied position for the decimal point from the right of the transaction amount, represented
	 * according to ISO 4217.
	 */
	public static final String TRANSACTION_CURRENCY_EXPONENT = "5F36";

	/**
	 * Indicates the currency code of the transaction specified according to ISO 4217.
	 */
	public static final String TRANSACTION_REFERENCE_CURRENCY_CODE = "5F3C";

	/**
	 * Indicates the implied position for the decimal point from the right of the reference currency amount, represented according to ISO 4217.
	 */
	public static final String TRANSACTION_REFERENCE_CURRENCY_EXPONENT = "5F3D";

	/**
	 * The URL provides the location of the Issuer's Library Server on the Internet.
	 */
	public static final String ISSUER_URL = "5F50";

	/**
	 * Uniquely identifies the account of a customer at a financial institution as defined in ISO 13616.
	 */
	public static final String INTERNATIONAL_BANK_ACCOUNT_NUMBER = "5F53";

	/**
	 * Uniquely identifies a financial institution (bank) as defined in ISO 9362.
	 */
	public static final String BANK_IDENTIFIER_CODE = "5F54";

	/**
	 * Indicates the country of the card issuer according to ISO 3166 (alpha-2 code).
	 */
	public static final String ISSUER_COUNTRY_CODE_ALPHA2 = "5F55";

	/**
	 * Indicates the country of the card issuer according to ISO 3166 (alpha-3 code).
	 */
	public static final String ISSUER_COUNTRY_CODE_ALPHA3 = "5F56";

	/**
	 * Indicates the type of account selected by the user with numeric values 00 to 99 according to ISO 8583-1.
	 */
	public static final String ACCOUNT_TYPE = "5F57";

	/**
	 * Identifies an application in the directory.
	 */
	public static final String APPLICATION_TEMPLATE = "61";

	/**
	 * Entry of the directory, comprising Applications Template (one or more).
	 */
	public static final String DIRECTORY_ENTRY = "61";

	/**
	 * Provides control information for the response for use by the File Control Information (FCI) Template.
	 */
	public static final String FILE_CONTROL_PARAMETERS_TEMPLATE = "62";

	/**
	 * Identifies the FCI (file control information) template for a DDF (dedicated directory file) as defined in ISO/IEC 7816-4.
	 */
	public static final String FILE_CONTROL_INFORMATION_TEMPLATE = "6F";

   /**
    * Template for the data objects returned by the card in a READ RECORD response.
    */
	public static final String RESPONSE_MESSAGE_TEMPLATE = "70";

	/**
	 * Contains issuer script commands intended for the card.
	 */
	public static final String ISSUER_SCRIPT_TEMPLATE_1 = "71";

	/**
	 * Contains issuer script commands intended for the card.
	 */
	public static final String ISSUER_SCRIPT_TEMPLATE_2 = "72";

	/**
	 * Contains discretionary data of a directory entry.
	 */
	public static final String DIRECTORY_DISCRETIONARY_TEMPLATE = "73";

	/**
	 * Response message template from the card, format 2.
	 */
	public static final String RESPONSE_MESSAGE_TEMPLATE_FORMAT_2 = "77";

	/**
	 * Response message template from the card, format 1.
	 */
	public static final String RESPONSE_MESSAGE_TEMPLATE_FORMAT_1 = "80";

	/**
	 * Authorized amount of the transaction (excluding adjustments).
	 */
	public static final String AMOUNT_AUTHORIZED_BINARY = "81";

	/**
	 * Indicates the capabilities of the card to support specific functions in the application.
	 */
	public static final String APPLICATION_INTERCHANGE_PROFILE = "82";

	/**
	 * Contains a command for the interface device.
	 */
	public static final String COMMAND_TEMPLATE = "83";

	/**
	 * Identifies the name of the DF (dedicated file) as described in ISO/IEC 7816-5.
	 */
	public static final String DEDICATED_FILE_NAME = "84";

	/**
	 * One-byte tag written as two characters, the same length as the templates above such as "61"
	 * and "70", so value length alone does not tell a template from a primitive.
	 */
	public static final String ISSUER_SCRIPT_COMMAND = "86";

	/**
	 * Indicates the priority of a given application or group of applications in a directory.
	 */
	public static final String APPLICATION_PRIORITY_INDICATOR = "87";

	/**
	 * Indicates the Short File Identifier (SFI) to be used in command to read records.
	 */
	public static final String SHORT_FILE_IDENTIFIER = "88";

	/**
	 * Issuer-generated code for the transaction authorization.
	 */
	public static final String AUTHORIZATION_CODE = "89";

	/**
	 * Code that defines the disposition of a message.
	 */
	public static final String AUTHORIZATION_RESPONSE_CODE = "8A";

	/**
	 * List of data objects (tag and length) to be passed to the card in the first GENERATE AC command.
	 */
	public static final String CARD_RISK_MANAGEMENT_DATA_OBJECT_LIST_1 = "8C";

    /**
     * List of data objects (tag and length) to be passed to the card in the second GENERATE AC command.
     */
	public static final String CARD_RISK_MANAGEMENT_DATA_OBJECT_LIST_2 = "8D";

	/**
	 * Identifies a method of verification to be performed when the application processing determines that cardholder verification is necessary.
	 */
	public static final String CARDHOLDER_VERIFICATION_METHOD_LIST = "8E";

	/**
	 * Identifies the certification authority's public key in conjunction with the RID.
	 */
	public static final String CERTIFICATION_AUTHORITY_PUBLIC_KEY_INDEX = "8F";

	/**
	 * Issuer public key certified by a certification authority.
	 */
	public static final String ISSUER_PUBLIC_KEY_CERTIFICATE = "90";

	/**
	 * Data sent from the issuer to the card.
	 */
	public static final String ISSUER_AUTHENTICATION_DATA = "91";

	/**
	 * Remaining digits of the Issuer Public Key Modulus.
	 */
	public static final String ISSUER_PUBLIC_KEY_REMAINDER = "92";

	/**
	 * Digital signature on critical application parameters for SDA (static data authentication).
	 */
	public static final String SIGNED_APPLICATION_DATA = "93";

	/**
	 * Indicates the location (SFI, range of records) of the AEFs related to a given application.
	 */
	public static final String APPLICATION_FILE_LOCATOR = "94";

	/**
	 * Status of the different functions as seen from the terminal.
	 */
	public static final String TERMINAL_VERIFICATION_RESULTS = "95";

	/**
	 * List (concatenated DOL-like) of data objects used by the card for calculating the first, and if applicable, the
	 * second TC/AAC (transaction certificate/application authentication cryptogram).
	 */
	public static final String TRANSACTION_CERTIFICATE_DATA_OBJECT_LIST = "97";

	/**
	 * Hash result of the data objects provided in the Transaction Certificate Data Object List in the preceding GENERATE AC command.
	 */
	public static final String TRANSACTION_CERTIFICATE_HASH_VALUE = "98";

	/**
	 * One-byte tag; no other constant here uses "99".
	 */
	public static final String TRANSACTION_PIN_DATA = "99";

	/**
	 * Local date the transaction was authorized.
	 */
	public static final String TRANSACTION_DATE = "9A";

	/**
	 * Indicates the functions performed in a transaction.
	 */
	public static final String TRANSACTION_STATUS_INFORMATION = "9B";

	/**
	 * Indicates the type of financial transaction, represented by the first two digits of ISO 8583:1987 Processing Code.
	 */
	public static final String TRANSACTION_TYPE = "9C";

	/**
	 * Identifies a Directory Definition File (DDF) Name.
	 */
	public static final String DIRECTORY_DEFINITION_FILE_NAME = "9D";

	/**
	 * The unique identification of an acquirer within a payment brand.
	 */
	public static final String ACQUIRER_IDENTIFIER = "9F01";

	/**
	 * Authorized amount of the transaction (excluding adjustments).
	 */
	public static final String AMOUNT_AUTHORIZED_NUMERIC = "9F02";

	/**
	 * Secondary amount associated with the transaction representing a cashback amount.
	 */
	public static final String AMOUNT_OTHER_NUMERIC = "9F03";

	/**
	 * Secondary amount associated with the transaction representing a cashback amount.
	 */
	public static final String AMOUNT_OTHER_BINARY = "9F04";

	/**
	 * Issuer or payment system proprietary data.
	 */
	public static final String APPLICATION_DISCRETIONARY_DATA = "9F05";

	/**
	 * Identifies the application as described in ISO/IEC 7816-5, as held by the terminal.
	 */
	public static final String APPLICATION_IDENTIFIER_TERMINAL = "9F06";

	/**
	 * Indicates issuer's specified restrictions on the geographic usage and services allowed for the application.
	 */
	public static final String APPLICATION_USAGE_CONTROL = "9F07";

	/**
	 * Version number assigned by the payment system for the application.
	 */
	public static final String APPLICATION_VERSION_NUMBER = "9F08";

	/**
	 * Version number assigned by the payment system for the application kernel.
	 */
	public static final String KERNEL_APPLICATION_VERSION_NUMBER = "9F09";

	/**
	 * Provides an indication of the cardholder name according to the ISO 7813 specification.
	 */
	public static final String CARDHOLDER_NAME_EXTENDED = "9F0B";

	/**
	 * Specifies the issuer's conditions that cause a default action by the card.
	 */
	public static final String ISSUER_ACTION_CODE_DEFAULT = "9F0D";

	/**
	 * Specifies the issuer's conditions that cause a denial of the transaction without attempt to go online.
	 */
	public static final String ISSUER_ACTION_CODE_DENIAL = "9F0E";

	/**
	 * Specifies the issuer's conditions that cause the transaction to be transmitted online.
	 */
	public static final String ISSUER_ACTION_CODE_ONLINE = "9F0F";

	/**
	 * Proprietary application data for transmission to the issuer in an online transaction.
	 */
	public static final String ISSUER_APPLICATION_DATA = "9F10";

	/**
	 * Indicates code table according to ISO/IEC 8859 for displaying the Application Preferred Name.
	 */
	public static final String ISSUER_CODE_TABLE_INDEX = "9F11";

	/**
	 * Mnemonic associated with the AID according to ISO/IEC 7816-5.
	 */
	public static final String APPLICATION_PREFERRED_NAME = "9F12";

	/**
	 * Reflects application transaction counter (ATC) value of the last transaction online.
	 */
	public static final String LAST_ONLINE_APPLICATION_TRANSACTION_COUNTER_REGISTER = "9F13";

	/**
	 * Indicates lower limit of consecutive offline transactions.
	 */
	public static final String LOWER_CONSECUTIVE_OFFLINE_LIMIT = "9F14";

	/**
	 * Classifies the type of business being done by the merchant.
	 */
	public static final String MERCHANT_CATEGORY_CODE = "9F15";

	/**
	 * When concatenated with the Acquirer Identifier, uniquely identifies a merchant.
	 */
	public static final String MERCHANT_IDENTIFIER = "9F16";

	/**
	 * Indicates the number of attempts remaining to enter the PIN.
	 */
	public static final String PIN_TRY_COUNTER = "9F17";

	/**
	 * Identifies the Issuer Script.
	 */
	public static final String ISSUER_SCRIPT_IDENTIFIER = "9F18";

	/**
	 * Identifies the current ISO 3166 terminal country code.
	 */
	public static final String TERMINAL_COUNTRY_CODE = "9F1A";

	/**
	 * Indicates the floor limit in the terminal in conjunction with the AID.
	 */
	public static final String TERMINAL_FLOOR_LIMIT = "9F1B";

	/**
	 * Uniquely identifies a terminal at a merchant.
	 */
	public static final String TERMINAL_IDENTIFICATION = "9F1C";

	/**
	 * Application-specific value used by the card for risk management purposes.
	 */
	public static final String TERMINAL_RISK_MANAGEMENT_DATA = "9F1D";

	/**
	 * Unique and permanent serial number assigned to the IFD by the manufacturer.
	 */
	public static final String INTERFACE_DEVICE_SERIAL_NUMBER = "9F1E";

	/**
	 * Discretionary part of track 1.
	 */
	public static final String TRACK_1_DISCRETIONARY_DATA = "9F1F";

	/**
	 * Discretionary part of the track 2 according to ISO/IEC 7813. Referenced in ISO/IEC 7813 as discretionary data.
	 */
	public static final String TRACK_2_DISCRETIONARY_DATA = "9F20";

	/**
	 * Local time at the terminal when the transaction was authorized.
	 */
	public static final String TRANSACTION_TIME = "9F21";

	/**
	 * Identifies the CAPK Index - the Certification Authority Public Key Index associated with the RID.
	 */
	public static final String EMV_CERTIFICATION_AUTHORITY_PUBLIC_KEY_INDEX = "9F22";

   /**
    * Indicates upper limit for consecutive offline transactions.
    */
	public static final String UPPER_CONSECUTIVE_OFFLINE_LIMIT = "9F23";

	/**
	 * Cryptogram returned by the card in response to the GENERATE AC (Generate Application Cryptogram) command.
	 */
	public static final String APPLICATION_CRYPTOGRAM = "9F26";

	/**
	 * Indicates the type of cryptogram returned by the card and the actions to be performed by the terminal.
	 */
	public static final String CRYPTOGRAM_INFORMATION_DATA = "9F27";

	/**
	 * Data appended to the AID in the SELECT command for a contactless card.
	 */
	public static final String EXTENDED_SELECTION = "9F29";

	/**
	 * Entry point kernel identifier.
	 */
	public static final String KERNEL_IDENTIFIER = "9F2A";

	/**
	 * Issuer public key exponent used for the verification of the Signed Static Application Data and the ICC Public Key Certificate.
	 */
	public static final String ISSUER_PUBLIC_KEY_EXPONENT = "9F32";

	/**
	 * Indicates the card data input, CVM and Security Capability of the terminal.
	 */
	public static final String TERMINAL_CAPABILITIES = "9F33";

	/**
	 * Indicates the results of the last CVM performed.
	 */
	public static final String CARDHOLDER_VERIFICATION_METHOD_RESULTS = "9F34";

	/**
	 * Indicates the environment of the terminal, its communications capability, and its operational controls.
	 */
	public static final String TERMINAL_TYPE = "9F35";

	/**
	 * Counter maintained by the application in the card (incrementing the ATC is managed by the card).
	 */
	public static final String APPLICATION_TRANSACTION_COUNTER = "9F36";

	/**
	 * Value to provide variability and uniqueness to the generation of a cryptogram.
	 */
	public static final String UNPREDICTABLE_NUMBER = "9F37";

	/**
	 * Contains a list of terminal resident data objects (tags and lengths) needed by the application in the card in processing the GET PROCESSING OPTIONS command.
	 */
	public static final String PROCESSING_OPTIONS_DATA_OBJECT_LIST = "9F38";

	/**
	 * Indicates the method by which the PAN was entered, according to the first two digits of the ISO 8583:1987 POS Entry Mode.
	 */
	public static final String POS_ENTRY_MODE = "9F39";

	/**
	 * Indicates the currency code of the Amount, specified according to ISO 4217.
	 */
	public static final String AMOUNT_REFERENCE_CURRENCY = "9F3A";

	/**
	 * Currency reference code (as defined in ISO 4217) that offers fixed point conversions from the Application Currency Code to the Amount Reference Currency.
	 */
	public static final String APPLICATION_REFERENCE_CURRENCY = "9F3B";

	/**
	 * Indicates the type of reference currency.
	 */
	public static final String EMV_TRANSACTION_REFERENCE_CURRENCY_CODE = "9F3C";

	/**
	 * Indicates the implied position for the decimal point from the right of the reference currency amount, represented according to ISO 4217.
	 */
	public static final String EMV_TRANSACTION_REFERENCE_CURRENCY_EXPONENT = "9F3D";

	/**
	 * Indicates the data input, CVM, and security capabilities that can be supported by the terminal.
	 */
	public static final String ADDITIONAL_TERMINAL_CAPABILITIES = "9F40";

	/**
	 * Counter maintained by the terminal that is incremented by one for each transaction.
	 */
	public static final String TRANSACTION_SEQUENCE_COUNTER = "9F41";

	/**
	 * Indicates the currency code of the card application, specified according to ISO 4217.
	 */
	public static final String APPLICATION_CURRENCY_CODE = "9F42";

	/**
	 * Indicates the implied position for the decimal point of amounts in the application reference currency.
	 */
	public static final String APPLICATION_REFERENCE_CURRENCY_EXPONENT = "9F43";

	/**
	 * Indicates how the decimal point will be implied for display of the card balance and available funds determination, and
	 * represented according to ISO 4217.
	 */
	public static final String APPLICATION_CURRENCY_EXPONENT = "9F44";

	/**
	 * Issuer-assigned value that is retained by the terminal during the verification process of the Signed Static Application Data.
	 */
	public static final String DATA_AUTHENTICATION_CODE = "9F45";

	/**
	 * ICC public key certified by the issuer.
	 */
	public static final String INTEGRATED_CIRCUIT_CARD_PUBLIC_KEY_CERTIFICATE = "9F46";

	/**
	 * Icc public key exponent used for the verification of the Signed Dynamic Application Data.
	 */
	public static final String INTEGRATED_CIRCUIT_CARD_PUBLIC_KEY_EXPONENT = "9F47";

	/**
	 * Remaining digits of the ICC Public Key Modulus.
	 */
	public static final String INTEGRATED_CIRCUIT_CARD_PUBLIC_KEY_REMAINDER = "9F48";

	/**
	 * Remaining digits of the ICC Public Key Modulus.
	 */
	public static final String APPLICATION_PUBLIC_KEY_REMAINDER = "9F48";

	/**
	 * List (tags and lengths) of data objects to be passed to the IC Card in the INTERNAL AUTHENTICATE command.
	 */
	public static final String DYNAMIC_DATA_AUTHENTICATION_DATA_OBJECT_LIST = "9F49";

	/**
	 * List of tags of primitive data objects whose values are to be included in the Signed Static Application Data.
	 */
	public static final String STATIC_DATA_AUTHENTICATION_TAG_LIST = "9F4A";

	/**
	 * Digital Signature constructed from the ICC private key.
	 */
	public static final String SIGNED_DYNAMIC_APPLICATION_DATA = "9F4B";

	/**
	 * Time-variant number generated by the ICC.
	 */
	public static final String ICC_DYNAMIC_NUMBER = "9F4C";

	/**
	 * Provides the SFI of the transaction log file and the number of records in it.
	 */
	public static final String LOG_ENTRY = "9F4D";

	/**
	 * Merchant name and location indicated by the acquirer or merchant.
	 */
	public static final String MERCHANT_NAME_AND_LOCATION = "9F4E";

	/**
	 * List (tags and lengths) of the data objects contained in the records of the transaction log file.
	 */
	public static final String LOG_FORMAT = "9F4F";

	/**
	 * Balance of the offline accumulator.
	 */
	public static final String OFFLINE_ACCUMULATOR_BALANCE = "9F50";

	/**
	 * Shares "9F51" with DRDOL below, so a lookup by value cannot tell the two apart.
	 */
	public static final String APPLICATION_CURRENCY_CODE_VIS = "9F51";

	/**
	 * Indicates the status of the Cardholder Verification.
	 */
	public static final String CARDHOLDER_VERIFICATION_STATUS = "9F48";

	/**
	 * Dynamic data object list (DOL) provided by the issuer.
	 */
	public static final String DYNAMIC_DATA_OBJECT_LIST = "9F49";

	/**
	 * Same value as APPLICATION_CURRENCY_CODE_VIS; both names resolve to "9F51".
	 */
	public static final String DRDOL = "9F51";

	/**
	 * Indicates the application's default action for dealing with transaction.
	 */
	public static final String APPLICATION_DEFAULT_ACTION = "9F52";

	/**
	 * Same "9F52" as APPLICATION_DEFAULT_ACTION; equals cannot tell the two names apart.
	 */
	public static final String TERMINAL_COMPATIBILITY_INDICATOR = "9F52";

	/**
	 * First of three names for "9F53", with TRANSACTION_CATEGORY_CODE and
	 * TERMINAL_INTERCHANGE_PROFILE_DYNAMIC.
	 */
	public static final String CONSECUTIVE_TRANSACTION_LIMIT_INTERNATIONAL = "9F53";

	/**
	 * Identifies the category of transaction as defined by Visa.
	 */
	public static final String TRANSACTION_CATEGORY_CODE = "9F53";

	/**
	 * Third name for "9F53"; interchangeable in code with the two above.
	 */
	public static final String TERMINAL_INTERCHANGE_PROFILE_DYNAMIC = "9F53";

	/**
	 * Cumulative total transaction amount limit provided by the issuer.
	 */
	public static final String CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_LIMIT = "9F54";

	/**
	 * DS ODS Info For Reader (ODS - Offline data storage).
	 */
	public static final String DS_ODS_CARD = "9F54";

	/**
	 * Geographical indicator provided by the issuer.
	 */
	public static final String GEOGRAPHIC_INDICATOR = "9F55";

	/**
	 * Authentication flags provided by the issuer.
	 */
	public static final String ISSUER_AUTHENTICATION_FLAGS = "9F55";

	/**
	 * Issuer authentication indicator.
	 */
	public static final String ISSUER_AUTHENTICATION_INDICATOR = "9F56";

	/**
	 * Issuer Proprietary data.
	 */
	public static final String ISSUER_PROPRIETARY_BITMAP = "9F56";

	/**
	 * Unique value "9F58"; no other constant uses it.
	 */
	public static final String CONSECUTIVE_TRANSACTION_COUNTER_LIMIT = "9F58";

	/**
	 * Unique value "9F59".
	 */
	public static final String CONSECUTIVE_TRANSACTION_COUNTER_UPPER_LIMIT = "9F59";

	/**
	 * Application program identifier (Proprietary data).
	 */
	public static final String APPLICATION_PROGRAM_IDENTIFIER = "9F5A";

   /**
    * Data received from the issuer during execution of scripts in a transaction delivered previously to the card.
    */
	public static final String ISSUER_SCRIPT_RESULTS = "9F5B";

	/**
	 * Shares "9F5B" with ISSUER_SCRIPT_RESULTS.
	 */
	public static final String DSDOL = "9F5B";

	/**
	 * Cumulative total transaction amount upper limit provided by the issuer.
	 */
	public static final String CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_UPPER_LIMIT = "9F5C";

	/**
	 * Second of three names for "9F5C", with CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_UPPER_LIMIT above
	 * and MAGSTRIPE_DATA_OBJECT_LIST below.
	 */
	public static final String DS_REQUESTED_OPERATOR_ID = "9F5C";

	/**
	 * Third name for "9F5C".
	 */
	public static final String MAGSTRIPE_DATA_OBJECT_LIST = "9F5C";

	/**
	 * Shares "9F5D" with APPLICATION_CAPABILITIES_INFORMATION below.
	 */
	public static final String APPLICATION_OFFLINE_SPENDING_AMOUNT = "9F5D";

	/**
	 * Second name for "9F5D".
	 */
	public static final String APPLICATION_CAPABILITIES_INFORMATION = "9F5D";

	/**
	 * Consecutive transaction upper limit in the international environment.
	 */
	public static final String CONSECUTIVE_TRANSACTION_INTERNATIONAL_UPPER_LIMIT = "9F5E";

	/**
	 * Shares "9F5E" with CONSECUTIVE_TRANSACTION_INTERNATIONAL_UPPER_LIMIT.
	 */
	public static final String DS_ID = "9F5E";

	/**
	 * Shares "9F5F" with OFFLINE_BALANCE below.
	 */
	public static final String DS_SLOT_AVAILABILITY = "9F5F";

	/**
	 * The credit or debit balance of the offline counter.
	 */
	public static final String OFFLINE_BALANCE = "9F5F";

	/**
	 * CVC3 computed by the card for track 1.
	 */
	public static final String CVC3_TRACK1 = "9F60";

	/**
	 * One of three names for "9F60", alongside CVC3_TRACK1 and P3_GENERATED_3DES_KEYS.
	 */
	public static final String ISSUER_UPDATE_PARAMETER = "9F60";

	/**
	 * Parameter: MASTERCARD Pay Pass P3 Generated Keys to be loaded into the reader.
	 */
	public static final String P3_GENERATED_3DES_KEYS = "9F60";

	/**
	 * CVC3 computed by the card for track 2.
	 */
	public static final String CVC3_TRACK2 = "9F61";

	/**
	 * Indicates the Encrypted PIN block created according to ISO 9564, format 0.
	 */
	public static final String ENCRYPTED_PIN_ISO_95641_FORMAT_0 = "9F62";

	/**
	 * Bitmap of the positions of the CVC3 in the track 1 discretionary data.
	 */
	public static final String PCVC3_TRACK1 = "9F62";

	/**
	 * Provides the value of the lower limit of offline counter at reset.
	 */
	public static final String OFFLINE_COUNTER_INITIAL_VALUE = "9F63";

	/**
	 * Bitmap of the positions of the unpredictable number and ATC in the track 1 discretionary data.
	 */
	public static final String PUNATC_TRACK1 = "9F63";

	/**
	 * Number of ATC digits in the track 1 discretionary data.
	 */
	public static final String NATC_TRACK1 = "9F64";

	/**
	 * Bitmap of the positions of the CVC3 in the track 2 discretionary data.
	 */
	public static final String PCVC3_TRACK2 = "9F65";

	/**
	 * Indicates VISA reader characteristics.
	 */
	public static final String TERMINAL_TRANSACTION_QUALIFIERS = "9F66";

	/**
	 * Bitmap of the positions of the unpredictable number and ATC in the track 2 discretionary data.
	 */
	public static final String PUNATC_TRACK2 = "9F66";

	/**
	 * Shares "9F67" with NATC_TRACK2 below.
	 */
	public static final String MSD_OFFSET = "9F67";

	/**
	 * Number of ATC digits in the track 2 discretionary data.
	 */
	public static final String NATC_TRACK2 = "9F67";

	/**
	 * Indicates additional processes supported by the card.
	 */
	public static final String CARD_ADDITIONAL_PROCESSES = "9F68";

	/**
	 * Data used by the card for card authentication.
	 */
	public static final String CARD_AUTHENTICATION_RELATED_DATA = "9F69";

	/**
	 * Unpredictable number data object list.
	 */
	public static final String UDOL = "9F69";

	/**
	 * Unique value "9F6A"; distinct from UNPREDICTABLE_NUMBER, which is "9F37".
	 */
	public static final String UNPREDICTABLE_NUMBER_NUMERIC = "9F6A";

	/**
	 * Shares "9F6B" with TRACK_2_DATA below.
	 */
	public static final String CARD_CVM_LIMIT = "9F6B";

	/**
	 * Second name for "9F6B"; distinct from TRACK_2_EQUIVALENT_DATA, which is "57".
	 */
	public static final String TRACK_2_DATA = "9F6B";

	/**
	 * Indicates the card's processing requirements and preferences.
	 */
	public static final String CARD_TRANSACTION_QUALIFIERS = "9F6C";

	/**
	 * First of three names for "9F6D", with MAGSTRIPE_APPLICATION_VERSION_NUMBER and
	 * KERNEL_4_READER_CAPABILITIES.
	 */
	public static final String VLP_RESET_THRESHOLD = "9F6D";

	/**
	 * Second name for "9F6D"; distinct from APPLICATION_VERSION_NUMBER, which is "9F08".
	 */
	public static final String MAGSTRIPE_APPLICATION_VERSION_NUMBER = "9F6D";

	/**
	 * Third name for "9F6D".
	 */
	public static final String KERNEL_4_READER_CAPABILITIES = "9F6D";

	/**
	 * Proprietary data provided by a third party.
	 */
	public static final String THIRD_PARTY_DATA = "9F6E";

	/**
	 * Indicates the form factor indicator (FFI).
	 */
	public static final String FORM_FACTOR_INDICATOR_QVSDC = "9F6E";

	/**
	 * Indicates a bitmap that identifies the form factor of the consumer device used in the transaction.
	 */
	public static final String FORM_FACTOR_INDICATOR_FFI = "9F6E";

	/**
	 * Unique value "9F6F".
	 */
	public static final String DS_SLOT_MANAGEMENT_CONTROL = "9F6F";

	/**
	 * Protected envelopes 1 to 5 run from "9F70" to "9F74", and each shares its value with the
	 * constant declared right after it.
	 */
	public static final String PROTECTED_DATA_ENVELOPE_1 = "9F70";

	/**
	 * Same "9F70" as PROTECTED_DATA_ENVELOPE_1.
	 */
	public static final String CARD_INTERFACE_CAPABILITIES = "9F70";

	/**
	 * Shares "9F71" with MOBILE_CVM_RESULTS.
	 */
	public static final String PROTECTED_DATA_ENVELOPE_2 = "9F71";

	/**
	 * Same "9F71" as PROTECTED_DATA_ENVELOPE_2.
	 */
	public static final String MOBILE_CVM_RESULTS = "9F71";

	/**
	 * Shares "9F72" with CONSECUTIVE_TRANSACTION_LIMIT_INTERNATIONAL_COUNTRY.
	 */
	public static final String PROTECTED_DATA_ENVELOPE_3 = "9F72";

	/**
	 * Inter country limit.
	 */
	public static final String CONSECUTIVE_TRANSACTION_LIMIT_INTERNATIONAL_COUNTRY = "9F72";

	/**
	 * Shares "9F73" with CURRENCY_CONVERSION_PARAMETERS.
	 */
	public static final String PROTECTED_DATA_ENVELOPE_4 = "9F73";

	/**
	 * Specifies the card's conversion rates for Euroconversion.
	 */
	public static final String CURRENCY_CONVERSION_PARAMETERS = "9F73";

	/**
	 * Shares "9F74" with VLP_ISSUER_AUTHORIZATION_CODE.
	 */
	public static final String PROTECTED_DATA_ENVELOPE_5 = "9F74";

	/**
	 * Same "9F74" as PROTECTED_DATA_ENVELOPE_5.
	 */
	public static final String VLP_ISSUER_AUTHORIZATION_CODE = "9F74";

	/**
	 * Unprotected envelopes 1 to 5 run from "9F75" to "9F79". Envelopes 1 and 2 share values with
	 * the constant after each, and 3 to 5 share with the VLP constants further down.
	 */
	public static final String UNPROTECTED_DATA_ENVELOPE_1 = "9F75";

	/**
	 * Same "9F75" as UNPROTECTED_DATA_ENVELOPE_1.
	 */
	public static final String CUMULATIVE_TOTAL_TRANSACTION_AMOUNT_LIMIT_DUAL_CURRENCY = "9F75";

	/**
	 * Shares "9F76" with SECONDARY_APPLICATION_CURRENCY_CODE.
	 */
	public static final String UNPROTECTED_DATA_ENVELOPE_2 = "9F76";

	/**
	 * Same "9F76" as UNPROTECTED_DATA_ENVELOPE_2.
	 */
	public static final String SECONDARY_APPLICATION_CURRENCY_CODE = "9F76";

	/**
	 * Shares "9F77" with VLP_FUNDS_LIMIT below.
	 */
	public static final String UNPROTECTED_DATA_ENVELOPE_3 = "9F77";

	/**
	 * Shares "9F78" with VLP_SINGLE_TRANSACTION_LIMIT below.
	 */
	public static final String UNPROTECTED_DATA_ENVELOPE_4 = "9F78";

	/**
	 * Shares "9F79" with VLP_AVAILABLE_FUNDS below.
	 */
	public static final String UNPROTECTED_DATA_ENVELOPE_5 = "9F79";

	/**
	 * Same "9F77" as UNPROTECTED_DATA_ENVELOPE_3, though declared after the whole envelope run.
	 */
	public static final String VLP_FUNDS_LIMIT = "9F77";

	/**
	 * Same "9F78" as UNPROTECTED_DATA_ENVELOPE_4.
	 */
	public static final String VLP_SINGLE_TRANSACTION_LIMIT = "9F78";

	/**
	 * Same "9F79" as UNPROTECTED_DATA_ENVELOPE_5.
	 */
	public static final String VLP_AVAILABLE_FUNDS = "9F79";

	/**
	 * Indicates VLP (very low value payment) terminal support.
	 */
	public static final String VLP_TERMINAL_SUPPORT_INDICATOR = "9F7A";

	/**
	 * Unique value "9F7B", following VLP_TERMINAL_SUPPORT_INDICATOR at "9F7A".
	 */
	public static final String VLP_TERMINAL_TRANSACTION_LIMIT = "9F7B";

	/**
	 * Shares "9F7C" with MERCHANT_CUSTOM_DATA.
	 */
	public static final String CUSTOMER_EXCLUSIVE_DATA = "9F7C";

	/**
	 * Same "9F7C" as CUSTOMER_EXCLUSIVE_DATA.
	 */
	public static final String MERCHANT_CUSTOM_DATA = "9F7C";

	/**
	 * Shares "9F7D" with VISA_APPLET_DATA.
	 */
	public static final String DS_SUMMARY_1 = "9F7D";

	/**
	 * Same "9F7D" as DS_SUMMARY_1.
	 */
	public static final String VISA_APPLET_DATA = "9F7D";

	/**
	 * Shares "9F7E" with APPLICATION_LIFE_CYCLE_DATA below.
	 */
	public static final String MOBILE_SUPPORT_INDICATOR = "9F7E";

	/**
	 * Application life cycle tracking information.
	 */
	public static final String APPLICATION_LIFE_CYCLE_DATA = "9F7E";

	/**
	 * Shares "9F7F" with CARD_PRODUCTION_LIFECYCLE_DATA below; this is the highest 9F value in the
	 * class.
	 */
	public static final String DS_UNPREDICTABLE_NUMBER = "9F7F";

	/**
	 * Card Production Life Cycle (CPLC) data in original format.
	 */
	public static final String CARD_PRODUCTION_LIFECYCLE_DATA = "9F7F";

	/* *************************************************************************************************************
	 * Proprietary Tag - Value Pair
	 **************************************************************************************************************/
	public static final String FILE_CONTROL_INFORMATION_PROPRIETARY_TEMPLATE = "A5";

	/**
	 * Two-byte tag starting with BF, so it has four characters like the 9F tags, while "A5" above
	 * is a single byte.
	 */
	public static final String FILE_CONTROL_INFORMATION_ISSUER_DISCRETIONARY_DATA = "BF0C";

	/**
	 * Visa Fleet Card Data Object that contains chip based Visa vehicle attributes and parameters
	 * that are read exclusively by the terminal to customize the functionality of the Visa Fleet Card.
	 */
	public static final String VISA_FLEET_CDO = "BF50";


	/**
	 * Issuer updateable data file template that allows for data updates in the data storage file.
	 */
	public static final String INTEGRATED_DATA_STORAGE_RECORD_UPDATE_TEMPLATE = "BF60";

	/**
	 * Indicates the Card Issuer's conditions that cause the denial of the transaction without attempt to go online.
	 */
	public static final String CARD_ISSUER_ACTION_CODE_DECLINE = "C3";

	/**
	 * Specifies the Card Issuer's conditions that cause a default action by the reader.
	 */
	public static final String CARD_ISSUER_ACTION_CODE_DEFAULT = "C4";

	/**
	 * Specifies the Card Issuer's conditions that cause the transaction to be transmitted online.
	 */
	public static final String CARD_ISSUER_ACTION_CODE_ONLINE = "C5";

	/**
	 * Unique one-byte value "C6", inside the run of single-byte C tags from "C3" to "CF".
	 */
	public static final String PIN_TRY_LIMIT = "C6";

	/**
	 * Length of the CDOL 1 related data.
	 */
	public static final String CDOL_1_RELATED_DATA_LENGTH = "C7";

	/**
	 * Indicates the country code used for card risk management, as defined in ISO 3166.
	 */
	public static final String CARD_RISK_MANAGEMENT_COUNTRY_CODE = "C8";

	/**
	 * Indicates ISO 4217 numeric 3 digit card currency.
	 */
	public static final String CARD_RISK_MANAGEMENT_CURRENCY_CODE = "C9";

	/**
	 * Unique value "CA", paired with UPPER_CUMULATIVE_OFFLINE_TRANSACTION_AMOUNT at "CB".
	 */
	public static final String LOWER_CUMULATIVE_OFFLINE_TRANSACTION_AMOUNT = "CA";

	/**
	 * Unique value "CB".
	 */
	public static final String UPPER_CUMULATIVE_OFFLINE_TRANSACTION_AMOUNT = "CB";

	/**
	 * Specifies the Mastercard PayPass Card Issuer's conditions that cause a default action by the reader (Transaction not completed
	 * offline and with Online PIN was not successful or pending).
	 */
	public static final String CARD_ISSUER_ACTION_CODE_PAYPASS_DEFAULT = "CD";

	/**
	 * Specifies the Mastercard PayPass Card Issuer's conditions that cause the transaction to be transmitted online
	 * (Transaction not completed offline).
	 */
	public static final String CARD_ISSUER_ACTION_CODE_PAYPASS_ONLINE = "CE";

	/**
	 * Specifies the Mastercard PayPass Card Issuer's conditions that cause the denial of the transaction without attempt to go online
	 * (Transaction denied).
	 */
	public static final String CARD_ISSUER_ACTION_CODE_PAYPASS_DECLINE = "CF";

	/* *************************************************************************************************************
	 * Terminal Data Tags
	 **************************************************************************************************************/
	public static final String TERMINAL_ACTION_CODE_DEFAULT = "DF03";

	/**
	 * Together with TERMINAL_ACTION_CODE_DEFAULT at "DF03", these run default, denial, online, the
	 * same order as the issuer action codes at "9F0D", "9F0E" and "9F0F".
	 */
	public static final String TERMINAL_ACTION_CODE_DENIAL = "DF04";

	/**
	 * Last of the "DF03" to "DF05" run.
	 */
	public static final String TERMINAL_ACTION_CODE_ONLINE = "DF05";
}
