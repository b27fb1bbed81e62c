package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.operation.IngenicoRbaMessageSender;
import com.fenterio.terminal.ingenico.util.CardDataUtil;
import com.fenterio.terminal.ingenico.util.DateUtils;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Terminal variables that might be set on the client's side.
 *
 */
public final class IngenicoTerminalVariables
{
   private static final Logger logger = LoggerFactory.getLogger(IngenicoTerminalVariables.class);
   private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoTerminalVariables.class.getName());

   private static final String ENGLISH_LANGUAGE_ID = "1";
   private static final String SECOND_LANGUAGE_ID = "2";
   private static final String FRENCH_LANGUAGE_ID = "3";

   /**
    * RBA id's for variables that might get/set on the client's side.
    */
   enum IngenicoVariable
   {
      /**
       * Each id is the RBA variable number sent as the variable id in both the get and set
       * requests.
       */
      USER_RUNTIME_25("25"),
      AMOUNT_AXIUM("104"),
      TERMINAL_TIME("201"),
      TERMINAL_DATE("202"),
      SERVICE_CODE_ON_DEMAND("394"),
      ENCRYPTION_TYPE_CODE_ON_DEMAND("395"),
      PAN_ON_DEMAND("398"),
      ACCOUNT_NAME_ON_DEMAND("399"),
      EXPIRATION_DATE_ON_DEMAND("400"),
      PAN("401"),
      ACCOUNT_NAME("402"),
      EXPIRATION_DATE("403"),
      PAYMENT_TYPE("404"),
      TRACK1_DATA("406"),
      TRACK2_DATA("407"),
      DEFAULT_LANGUAGE("409"),
      CURRENT_LANGUAGE("410"),
      SERVICE_CODE("413"),
      ENCRYPTION_TYPE_CODE("414"),
      AUTOMATIC_REBOOT_COUNTER("500"),
      SIGNATURE_BLOCK_0 ("700"),
      SIGNATURE_BLOCK_1 ("701"),
      SIGNATURE_BLOCK_2 ("702"),
      SIGNATURE_BLOCK_3 ("703"),
      SIGNATURE_BLOCK_4 ("704"),
      SIGNATURE_BLOCK_5 ("705"),
      SIGNATURE_BLOCK_6 ("706"),
      SIGNATURE_BLOCK_7 ("707"),
      SIGNATURE_BLOCK_8 ("708"),
      SIGNATURE_BLOCK_9 ("709"),
      /**
       * getSignatureBlock relies on the constant names, not the ids, so renaming the block
       * constants breaks signature reads.
       */
      SIGNATURE_SIZE_IN_BLOCKS ("712");


      private final String id;

      IngenicoVariable(final String id)
      {
         this.id = id;
      }

      public String getId()
      {
         return id;
      }
   }

   /**
    * Retrieves value for given signature block index
    * @param theWrapper
    * @param signatureBlockIndicator number between 0-9
    * @return value of signature block
    */
   private static String getSignatureBlock(final IngenicoRbaWrapper theWrapper, final String signatureBlockIndicator)
   {
      // The enum constant is looked up by name, so block constants must keep the
      // SIGNATURE_BLOCK_<n> naming. Only 0 to 9 exist, and any other indicator makes valueOf throw
      // IllegalArgumentException.
      IngenicoVariable ingenicoVariable = IngenicoVariable.valueOf("SIGNATURE_BLOCK_" + signatureBlockIndicator);
      return getVariable(theWrapper, ingenicoVariable);
   }

   /**
    * Retrieves the number of signature data blocks available for this signature capture
    * @param theWrapper
    * @return the number of signature data blocks available for this signature capture
    */
   private static String getSignatureSizeInBlocks (final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.SIGNATURE_SIZE_IN_BLOCKS);
   }

   /**
    * Gets the status of if the signature capture was successfull or not
    */
   public static IngenicoSignatureCaptureResponseStatus getSignatureCaptureStatus()
   {
      // This sends nothing. It only reads P20_RES_STATUS from the router, so the result reflects
      // the most recent response the router holds.
      final String statusCode = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P20_RES_STATUS);
      commerceLogger.debug("[INGENICO] getVariable - P20_RES_STATUS: " + statusCode);
      return IngenicoSignatureCaptureResponseStatus.getStatusById(statusCode);
   }

   /**
    * Retrieves the entire signature value across multiple signature blocks
    * @param theWrapper
    * @return the entire signature value. This will only be returned if there isn't an error during the RBA opcode processing.
    */
   public static IngenicoSignatureCaptureResponse getSignatureCaptureResponse(final IngenicoRbaWrapper theWrapper)
   {
      final String numberOfDataBlocksResult = getSignatureSizeInBlocks(theWrapper);

      // A null or blank block count means no signature data, and the method returns null without
      // reading any blocks or the encoding format.
      if (numberOfDataBlocksResult != null && !numberOfDataBlocksResult.trim().isEmpty()) //signature size blocks will be null if an error occurs during sign capture on the terminal.
      {
         final int numberOfDataBlocks = Integer.parseInt(numberOfDataBlocksResult);

         // The capacity is only a starting size; the builder grows if the signature is longer.
         final StringBuilder signatureData = new StringBuilder(5000);

         // Blocks are read in index order 0 to count-1 and concatenated, so their order in the
         // result matches the terminal's block order.
         for (int i=0;i<numberOfDataBlocks;i++)
         {
            final String signatureBlock = getSignatureBlock(theWrapper, Integer.toString(i));
            if (signatureBlock == null)
            {
               return null;
            }
            signatureData.append(signatureBlock);
         }

         final String dataFormatCode = IngenicoConfigurationHelper.getInstance().readConfigurationParameter(theWrapper, IngenicoConfigurationParameterType.SIGNATURE_GROUP_ENCODING_FORMAT);
         IngenicoSignatureCaptureDataFormat dataFormat = IngenicoSignatureCaptureDataFormat.getDataFormatTypeById(dataFormatCode);

         return new IngenicoSignatureCaptureResponse(dataFormat, signatureData.toString());
      }
      else
      {
         return null;
      }
   }

   /**
    * Get service code on demand.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getServiceCodeOnDemand(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.SERVICE_CODE_ON_DEMAND);
   }

   /**
    * Get encryption type code on demand.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getEncryptionTypeCodeOnDemand(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.ENCRYPTION_TYPE_CODE_ON_DEMAND);
   }

   /**
    * Get PAN on demand.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getPanOnDemand(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.PAN_ON_DEMAND);
   }

   /**
    * Get account name on demand.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getAccountNameOnDemand(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.ACCOUNT_NAME_ON_DEMAND);
   }

   /**
    * Get expiration date on demand.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getExpirationDateOnDemand(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.EXPIRATION_DATE_ON_DEMAND);
   }

   /**
    * Get PAN.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getPan(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.PAN);
   }

   /**
    * Get account name.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getAccountName(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.ACCOUNT_NAME);
   }

   /**
    * Get expiration date.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getExpirationDate(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.EXPIRATION_DATE);
   }

   /**
    * Get payment type.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getPaymentType(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.PAYMENT_TYPE);
   }

   /**
    * Get track1 data.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getTrack1Data(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.TRACK1_DATA);
   }

   /**
    * Get track2 data.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getTrack2Data(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.TRACK2_DATA);
   }

   /**
    * Get default language id.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getDefaultLanguageId(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.DEFAULT_LANGUAGE);
   }

   /**
    * Get current language id.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getCurrentLanguageId(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.CURRENT_LANGUAGE);
   }

   /**
    * Get service code.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getServiceCode(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.SERVICE_CODE);
   }

   /**
    * Get encryption type code.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getEncryptionTypeCode(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.ENCRYPTION_TYPE_CODE);
   }

   /**
    * Get terminal time.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getTerminalTime(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.TERMINAL_TIME);
   }

   /**
    * Get terminal date.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getTerminalDate(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.TERMINAL_DATE);
   }

   /**
    * Get automatic reboot counter.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @return value received from the terminal
    */
   public static String getAutomaticRebootCounter(final IngenicoRbaWrapper theWrapper)
   {
      return getVariable(theWrapper, IngenicoVariable.AUTOMATIC_REBOOT_COUNTER);
   }

   /**
    * Retrieves a value of defined variable.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @param variable - variable to get.
    * @return value received from the terminal or <code>null</code>
    */
   private static synchronized String getVariable(final IngenicoRbaWrapper theWrapper, final IngenicoVariable variable)
   {
      final ArrayList<ParamData> parameters = new ArrayList<>();
      parameters.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, variable.getId(), 0));

      final ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M29_GET_VARIABLE, parameters, null);
      // There are three ways to get null: a transport error here, a recognised non-success status,
      // or a status string that no IngenicoVariableResponseStatus matches. Callers cannot tell
      // these apart from the return value alone.
      if (errorId != ERROR_ID.RESULT_SUCCESS)
      {
         commerceLogger.error("[INGENICO] getVariable command failed: name={} errorId={}", variable.name(), errorId.name());
         return null; // Problem processing the command, it isn't data
      }
      
      // The variable command can be successful, but return a status that the data does not exist or cannot be fetched
      // in which null is acceptable to indicate an error
      final String rawResponseStatus = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P29_RES_STATUS);
      final IngenicoVariableResponseStatus responseStatus = IngenicoVariableResponseStatus.getStatusById(rawResponseStatus);

      if (responseStatus != null)
      {
         if (IngenicoVariableResponseStatus.SUCCESS == responseStatus)
         {
            final String responseVariableId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_ID);
            final String responseVariableData = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);

            // PAN values are masked before they are logged. Any new variable holding card numbers
            // needs to be added to this check.
            if (variable == IngenicoVariable.PAN_ON_DEMAND || variable == IngenicoVariable.PAN)
            {
               final String maskedPan = CardDataUtil.maskPan(responseVariableData);
               commerceLogger.debug("[INGENICO] getVariable: id={} name={} value={}", responseVariableId, variable.name(), maskedPan);
            } else {
               commerceLogger.debug("[INGENICO] getVariable: id={} name={} value={}", responseVariableId, variable.name(), responseVariableData);
            }
            
            return responseVariableData;
         } else {
            commerceLogger.error("[INGENICO] getVariable command failed: name={} responseStatus={}", variable.name(), responseStatus.name());
            return null;
         }
      } else {
         commerceLogger.error("[INGENICO] getVariable command failed unexpected status: name={} rawResponseStatus={}", variable.name(), rawResponseStatus);
      }
      
      return null;
   }

   /**
    * Sets a value of defined variable.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @param variable - variable that should be updated.
    * @param data - new value.
    */
   static ERROR_ID setVariable(final IngenicoRbaWrapper theWrapper, final IngenicoVariable variable, final String data)
   {
      final ArrayList<ParamData> parameters = new ArrayList<>();
      // The request response type is sent as the fixed value "1" on every set.
      parameters.add(new ParamData(PARAMETER_ID.P28_REQ_RESPONSE_TYPE, "1", 0));
      parameters.add(new ParamData(PARAMETER_ID.P28_REQ_VARIABLE_ID, variable.getId(), 0));
      parameters.add(new ParamData(PARAMETER_ID.P28_REQ_VARIABLE_DATA, data, 0));

      ERROR_ID errorId = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M28_SET_VARIABLE, parameters, null);
      if (errorId != ERROR_ID.RESULT_SUCCESS)
      {
         commerceLogger.error("[INGENICO] setVariable command failed: name={} data={} errorId={}", variable.name(), data, errorId.name());
         // When the send itself fails, the transport error is returned as is and the response
         // status is never read.
         return errorId;
      }

      final String rawResponseStatus = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P28_RES_STATUS);
      final IngenicoVariableResponseStatus responseStatus = IngenicoVariableResponseStatus.getStatusById(rawResponseStatus);


      // Any status other than SUCCESS, including an unrecognised one (null), turns a transport
      // success into RESULT_ERROR.
      if (responseStatus != IngenicoVariableResponseStatus.SUCCESS)
      {
         errorId = ERROR_ID.RESULT_ERROR;
      }

      if (responseStatus != null)
      {
         commerceLogger.debug(IngenicoVariableResponseStatus.SUCCESS == responseStatus ? "[INGENICO] setVariable: name={} data={} responseStatus={}" : "[INGENICO] setVariable command failed: name={} data={} responseStatus={}", variable.name(), data, responseStatus.name());
      } else {
         commerceLogger.error("[INGENICO] setVariable command failed unexpected status: name={} data={} rawResponseStatus={}", variable.name(), data, rawResponseStatus);
      }
      
      return errorId;
   }

   /**
    * Corrects the date on the terminal to the current date.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    */
   public static void setTerminalDate(final IngenicoRbaWrapper theWrapper)
   {
      // The date is read from the terminal first because the correction is relative to the
      // terminal's own date, not an absolute write of today.
      final String terminalDateStr = getTerminalDate(theWrapper);

      Date terminalDate = null;
      final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
      try
      {
         // Any parse failure is swallowed and leaves terminalDate null, including a null date
         // string when the read fails. The null check below then logs the error and returns
         // without writing anything.
         terminalDate = simpleDateFormat.parse(terminalDateStr);
      }
      catch (Exception e) {}

      if (terminalDate == null)
      {
         commerceLogger.error("[INGENICO] failed to parse terminal date");
         return;
      }

      // The difference between the terminal date and the current date is applied
      // in steps of at most 360 days, writing the date after each step
      long differenceOfDays = DateUtils.daysFromNow(terminalDate);
      final boolean isDifferenceOfDaysNegative = differenceOfDays < 0;
      if (isDifferenceOfDaysNegative)
      {
         differenceOfDays *= -1;
      }

      while (differenceOfDays != 0)
      {
         // The cast is safe because the value is capped at 360 before it is narrowed to int.
         int daysToAddOrSubtract = differenceOfDays > 360 ? 360 : (int)differenceOfDays;
         differenceOfDays -= daysToAddOrSubtract;

         if (!isDifferenceOfDaysNegative)
         {
            // The step is made negative only when the original difference was non-negative. This
            // is why the sign is remembered before differenceOfDays is made absolute.
            daysToAddOrSubtract *= -1;
         }

         terminalDate = DateUtils.addDays(terminalDate, daysToAddOrSubtract);

         final String terminalDateToWrite = simpleDateFormat.format(terminalDate);
         commerceLogger.debug("[INGENICO] setting terminal date to {}", terminalDateToWrite);

         setVariable(theWrapper, IngenicoVariable.TERMINAL_DATE, terminalDateToWrite);
      }
   }

   /**
    * Corrects the time on the terminal to the current time.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @param timezoneOffsetOnDevice - time zone to format the time in, or null/empty for the default one.
    */
   public static void setTerminalTime(final IngenicoRbaWrapper theWrapper, String timezoneOffsetOnDevice)
   {
      final DateFormat format = new SimpleDateFormat("HHmmss");
      // A null, empty or blank zone leaves the formatter on the JVM default time zone.
      if (!ECLStringUtil.isNullOrEmpty(timezoneOffsetOnDevice, true))
      {
         format.setTimeZone(TimeZone.getTimeZone(timezoneOffsetOnDevice));
      }
      // The time is taken when this line runs and written as HHmmss. For example, 14:05:09 becomes
      // "140509".
      final String terminalTimeToWrite = format.format(new Date());
      commerceLogger.debug("[INGENICO] setting terminal time to {}", terminalTimeToWrite);
      ERROR_ID errorId = setVariable(theWrapper, IngenicoVariable.TERMINAL_TIME, terminalTimeToWrite);
      // retrieveTimeDiffMillis is called only when the time write did not succeed, using the same
      // zone that was used to format the time.
      if (errorId != ERROR_ID.RESULT_SUCCESS)
      {
         IngenicoConfigurationHelper.getInstance().retrieveTimeDiffMillis(theWrapper, timezoneOffsetOnDevice);
      }
   }

   /**
    * Applies the "current" display language of the terminal at run-time (that which is presented).
    * If the language is unset, unknown or cannot be applied, the terminal's default language is used.
    * @return the language that was applied
    */
   public static ECLLanguageCode applyCurrentLanguage(IngenicoRbaWrapper theWrapper, ECLLanguageCode language)
   {
      // UNSET and UNKNOWN skip the write entirely and go straight to the terminal's default
      // language.
      if (language == ECLLanguageCode.UNSET || language == ECLLanguageCode.UNKNOWN)
      {
         commerceLogger.debug("Language not specified or unknown: " + language.name() + ". Reverting to card reader default");
         return revertToDefaultLanguage(theWrapper);
      }
    
      // Every code other than FRENCH becomes the English id here.
      final String lang = rbaIdFromLanguage(language);

      if (setCurrentLanguageId(theWrapper, lang))
      {
         return language;
      }
      else
      {
         commerceLogger.warn("Failed to set current card reader language to " + lang  + ". Reverting to card reader default");
         return revertToDefaultLanguage(theWrapper);
      }
   }

   /**
    * Attempts to set the current language ID on the device. Does not fallback in any way.
    *
    * @param theWrapper - wrapper with information needed for RBA communication.
    * @param language the rba based language id (ex: "1" or "3", etc...)
    * @return true if able to set programmed language within 3 attempts
    */
   private static boolean setCurrentLanguageId(IngenicoRbaWrapper theWrapper, String language)
   {
      // Each attempt writes the id and then reads it back. Up to three attempts are made before
      // reporting failure, and a null read-back is treated the same as a match.
      for(int looper = 0; looper < 3; looper++)
      {
         setVariable(theWrapper, IngenicoVariable.CURRENT_LANGUAGE, language);
         final String currentIngenicoLanguageId = getCurrentLanguageId(theWrapper);
         
         // The comparison ignores case, so only the id's text has to match.
         if(currentIngenicoLanguageId == null || language.compareToIgnoreCase(currentIngenicoLanguageId) == 0)
         {
            commerceLogger.debug("Card reader current language set to " + language);
            return true;
         }
      }
      
      return false;
   }

   /**
    * Sets the current language of the terminal to the default language read from the terminal.
    *
    * @return the default language
    */
   public static ECLLanguageCode revertToDefaultLanguage(IngenicoRbaWrapper theWrapper)
   {
      // If the default read fails, null is passed on as the data to write.
      final String defaultIngenicoLanguageId = getDefaultLanguageId(theWrapper);
      setVariable(theWrapper, IngenicoVariable.CURRENT_LANGUAGE, defaultIngenicoLanguageId);
      // The return value comes from the id that was read, so an unreadable or unmapped default
      // gives UNSET, not the language actually in use.
      return languageFromRbaId(defaultIngenicoLanguageId);
   }
   
   /**
    * Sets the runtime default language of the terminal. If the language is not known or cannot be applied,
    * the fallback language for the country is set as default instead.
    *
    * @return default language
    */
   public static ECLLanguageCode applyDefaultLanguage(IngenicoRbaWrapper theWrapper, ECLLanguageCode language, ECLCountryCode countryCode)
   {
      // Unknown codes never reach rbaIdFromLanguage, which would otherwise map them silently to
      // English.
      if(!ECLLanguageCode.isKnownLanguageCode(language)){
         commerceLogger.debug("Language not known: {}. Reverting the default to card reader configuration", language);
         return fallbackDefaultLanguage(theWrapper, countryCode);
      }

      final String lang = rbaIdFromLanguage(language);
      setVariable(theWrapper, IngenicoVariable.DEFAULT_LANGUAGE, lang);
      final String defaultIngenicoLanguageId = getDefaultLanguageId(theWrapper);
      
      // Only a non-null id that differs from the one written triggers the fallback; a null
      // read-back is accepted as set.
      if(defaultIngenicoLanguageId != null && lang.compareToIgnoreCase(defaultIngenicoLanguageId) != 0)
      {    
         commerceLogger.warn("Failed to set default card reader language to " + lang + ". Reverting to card reader configuration default");
         return fallbackDefaultLanguage(theWrapper, countryCode);
      }
      
      commerceLogger.trace("Card reader runtime default language set to " + language);
      return language;
   }

   /**
    * Restores the default by force, using the fallback language for the given country.
    *
    * @return default language
    */
   public static ECLLanguageCode fallbackDefaultLanguage(IngenicoRbaWrapper theWrapper, ECLCountryCode countryCode)
   {
      final ECLLanguageInformation languageInformation = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, countryCode);
      // The fallback language goes through rbaIdFromLanguage, so the default written is always "3"
      // for French and "1" for anything else.
      final String permDefaultLang = rbaIdFromLanguage(languageInformation.getLanguageCode());

      setVariable(theWrapper, IngenicoVariable.DEFAULT_LANGUAGE, permDefaultLang);

      // Apply the newly set default as the current language
      revertToDefaultLanguage(theWrapper);
      // The return value is derived from the id written, not from the re-read, so it is always
      // ENGLISH or FRENCH.
      return languageFromRbaId(permDefaultLang);
   }

   /**
    * Translates an RBA language ID number to an ECL language Code
    *
    * @param rbaLanguageId RBA language id
    * @return ECL Language Code, or ECLLanguageCode.UNSET if no match is found
    */
	public static ECLLanguageCode languageFromRbaId(final String rbaLanguageId)
	{
		ECLLanguageCode language = ECLLanguageCode.UNSET;
      // A null or blank id returns UNSET without entering the switch.
      if(StringUtil.isNotBlank(rbaLanguageId))
      {
         // A switch on a String compares with equals, and only "1" and "3" map to a language. The
         // SECOND_LANGUAGE_ID value "2" and any other id fall through to UNSET.
         switch (rbaLanguageId)
         {
            case ENGLISH_LANGUAGE_ID:
               language = ECLLanguageCode.ENGLISH;
               break;
            case FRENCH_LANGUAGE_ID:
               language = ECLLanguageCode.FRENCH;
               break;
            default:
               break;
         }
         return language;
      }
      return language;
	}

   /**
    * Translates the ECL language code to its RBA id. This API will not fail so take caution in usage. If language is
    * FRENCH, return the FRENCH ID, ELSE return the ENGLISH ID.
    * @param language ECL language code
    * @return RBA language id
    */
   public static String rbaIdFromLanguage(final ECLLanguageCode language)
	{
		String rbaLanguage;
		// Switching on a null enum throws NullPointerException, so language must not be null.
		switch (language)
		{
         case FRENCH:
            rbaLanguage = FRENCH_LANGUAGE_ID;
            break;

         default:
            rbaLanguage = ENGLISH_LANGUAGE_ID;
		}
		return rbaLanguage;
	}
	
	  /**
    * Queries the Axium device to determine what the current language is
    * @return current ECL language, or ECLLanguageCode.UNSET if cannot be determined
    */
	public static ECLLanguageCode getCurrentLanguage(IngenicoRbaWrapper theWrapper)
	{
		final String currentIngenicoLanguageId = getCurrentLanguageId(theWrapper);
		// Returns UNSET when the read fails or the id is not "1" or "3".
		return languageFromRbaId(currentIngenicoLanguageId);		
	}

   /**
    * Queries the Axium device to determine what the default language is
    * @return default ECL language, or ECLLanguageCode.UNSET if cannot be determined
    */
   public static ECLLanguageCode getDefaultLanguage(IngenicoRbaWrapper theWrapper)
   {
      final String defaultIngenicoLanguageId = getDefaultLanguageId(theWrapper);
      // Returns UNSET when the read fails or the id is not "1" or "3".
      return languageFromRbaId(defaultIngenicoLanguageId);
   }

   /**
    * Queries the Axium device to determine what the current language is
    * @return current ECL language infomation; its language is ECLLanguageCode.UNSET if it cannot be determined
    */
   public static ECLLanguageInformation getCurrentLanguageInformation(IngenicoRbaWrapper theWrapper)
   {
      final String currentIngenicoLanguageId = getCurrentLanguageId(theWrapper);
      final ECLLanguageCode language = languageFromRbaId(currentIngenicoLanguageId);
      // The raw terminal id is passed on as it was read, even when it maps to no language and the
      // code is UNSET.
      return new ECLLanguageInformation(language, IngenicoConfigurationHelper.getInstance().getTerminalCountryCode(), currentIngenicoLanguageId, null);
   }
}
