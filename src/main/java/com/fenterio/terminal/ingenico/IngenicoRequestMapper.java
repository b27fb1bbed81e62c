/*
 * Maps data the terminal sends when it asks for authorization into request objects. The plain path
 * reads P50 request parameters through the router and card fields through the wrapper's terminal
 * variables. It builds card data much like the card read mapper, but always reads the cardholder
 * name and splits the encrypted block only by position. The EMV paths fetch TLV sets through one
 * shared IngenicoTlvDataFactory and wrap them, and the confirmation also decodes three non-EMV
 * tags into enums.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.util.CardDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.alnolix.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoRequestMapper {

  private final static Logger logger = LoggerFactory.getLogger(IngenicoRequestMapper.class);
  private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoRequestMapper.class.getName());

  private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
  private final IngenicoTlvDataFactory tlvDataReader = new IngenicoTlvDataFactory();

  public IngenicoRequestMapper(){
  }

  /**
   * Fills transaction fields from P50 parameters and card fields from terminal variables, then
   * attaches the card data; track data format and card source are not set here.
   */
  public IngenicoAuthorizationRequest buildAuthorizationRequest(IngenicoRbaWrapper theWrapper) {
    IngenicoAuthorizationRequest request = new IngenicoAuthorizationRequest();

    // Get data from device
    String accountDataSource = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P50_REQ_ACC_DATA_SOURCE);
    request.setAccountDataSource(accountDataSource);
    String transactionCode = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P50_REQ_TRANSACTION_CODE);
    request.setTransactionCode(transactionCode);
    String transactionAmount = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P50_REQ_TRANSACTION_AMOUNT);
    request.setTransactionAmount(transactionAmount);
    String pinPadSerialNumber = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P50_REQ_PIN_PAD_SERIAL_NUM);
    commerceLogger.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_PIN_PAD_SERIAL_NUM: " + pinPadSerialNumber);
    request.setDeviceSerialNumber(pinPadSerialNumber);
    String posTransactionNumber = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P50_REQ_POS_TRANSACTION_NUM);
    request.setPosTransactionNumber(posTransactionNumber);

    IngenicoCardData ingenicoCardData = new IngenicoCardData();

    // Uses the plain getters rather than the on-demand ones used after a card read.
    String encryptionTypeCode = IngenicoTerminalVariables.getEncryptionTypeCode(theWrapper);
    IngenicoCardDataEncryptionType encryptionType = IngenicoCardDataEncryptionType.getEncryptionTypeById(encryptionTypeCode);
    // NONE and UNKNOWN both count as clear, so an unrecognised type code skips the encrypted
    // fields.
    boolean isEncrypted = (encryptionType != IngenicoCardDataEncryptionType.NONE && encryptionType != IngenicoCardDataEncryptionType.UNKNOWN);
    ingenicoCardData.setEncrypted(isEncrypted);
    commerceLogger.debug("[INGENICO] onIngenicoAuthRequest - Encryption Type: " + encryptionTypeCode);

    ingenicoCardData.setPan(IngenicoTerminalVariables.getPan(theWrapper));
    ingenicoCardData.setExpirationDate(IngenicoTerminalVariables.getExpirationDate(theWrapper));
    ingenicoCardData.setFormatCode(IngenicoTerminalVariables.getPaymentType(theWrapper));
    ingenicoCardData.setServiceCode(IngenicoTerminalVariables.getServiceCode(theWrapper));
    ingenicoCardData.setTrack1(IngenicoTerminalVariables.getTrack1Data(theWrapper));
    ingenicoCardData.setTrack2(IngenicoTerminalVariables.getTrack2Data(theWrapper));

    // Read for every request, unlike the card read path, which skips the name for keyed entry.
    String cardholderName = IngenicoTerminalVariables.getAccountName(theWrapper);
    ingenicoCardData.setCardholderName(cardholderName);
    // Each name part is applied only if parsing produced it.
    String[] cardholderNameParts = CardDataUtil.parseCardholderName(cardholderName);
    if (cardholderNameParts[0] != null)
      ingenicoCardData.setCardholderFirstName(cardholderNameParts[0]);
    if(cardholderNameParts[1] != null) {
      ingenicoCardData.setCardholderLastName(cardholderNameParts[1]);
    }
    if (isEncrypted) {
      // Here the encrypted block comes from the request's mag swipe info parameter rather than
      // from track 3.
      String encryptedMsr = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P50_REQ_MAG_SWIPE_INFO);
      commerceLogger.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_MAG_SWIPE_INFO present: " + (encryptedMsr != null && !encryptedMsr.isEmpty()));

      // Split by position: extractPan supplies the KSN and the fourth segment supplies the
      // encrypted tracks; there is no ONGUARD-specific parsing on this path.
      String encryptedKsn = CardDataUtil.extractPan(encryptedMsr);
      commerceLogger.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_MAG_SWIPE_INFO - KSN present: " + (encryptedKsn != null && !encryptedKsn.isEmpty()));
      ingenicoCardData.setEncryptionKsn(encryptedKsn);

      String encryptedTracks = CardDataUtil.extractFourthSegment(encryptedMsr);
      commerceLogger.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_MAG_SWIPE_INFO - Encrypted Tracks present: " + (encryptedTracks != null && !encryptedTracks.isEmpty()));

      ingenicoCardData.setTrackAllEncrypted(encryptedTracks);
    }

    // Set whether or not the card data is encrypted.
    String emvKeyDate = configurationHelper.getEmvKeyDate(theWrapper);
    commerceLogger.debug("[INGENICO] onIngenicoAuthRequest - EMV Key Date: " + emvKeyDate);
    ingenicoCardData.setEmvKeyDate(emvKeyDate);

    request.setCardData(ingenicoCardData);

    String pinEncryptionCounter = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P50_REQ_PIN_ENCRYPTION_COUNTER);
    commerceLogger.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_PIN_ENCRYPTION_COUNTER present: " + (pinEncryptionCounter != null && !pinEncryptionCounter.isEmpty()));
    String pinEncryptedBlock = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P50_REQ_PIN_ENCRYPTED_BLOCK);
    commerceLogger.debug("[INGENICO] onIngenicoAuthRequest - P50_REQ_PIN_ENCRYPTED_BLOCK present: " + (pinEncryptedBlock != null && !pinEncryptedBlock.isEmpty()));

    return request;
  }

  /**
   * Reads the authorization-request TLV set from the device and then delegates, so callers that
   * already hold TLV data can call buildEmvAuthorizationRequestFromTlv directly.
   */
  public IngenicoEmvAuthorizationRequest buildEmvAuthorizationRequest(IngenicoRbaWrapper theWrapper, IngenicoTransactionType transactionType) {
    IngenicoTlvData tlvData = tlvDataReader.getEmvAuthorizationRequestTlvData(theWrapper);
    return buildEmvAuthorizationRequestFromTlv(tlvData, transactionType);
  }

  /**
   * tlvData must be non-null, since the transaction language is taken from it.
   */
  public IngenicoEmvAuthorizationRequest buildEmvAuthorizationRequestFromTlv(IngenicoTlvData tlvData, IngenicoTransactionType transactionType) {
    IngenicoEmvAuthorizationRequest authorizationRequest = new IngenicoEmvAuthorizationRequest(transactionType);

    authorizationRequest.setTlvData(tlvData);
    authorizationRequest.setTransactionLanguage(tlvData.getTransactionLanguage());

    return authorizationRequest;
  }

  /**
   * Reads transaction type, confirmation response code and error response code from their non-EMV
   * tags as hex strings, maps each to its enum and passes them to the confirmation together with
   * the raw TLV data.
   */
  public IngenicoEmvAuthorizationConfirmation buildEmvAuthorizationConfirmation(IngenicoRbaWrapper theWrapper) {
    IngenicoTlvData tlvData = tlvDataReader.getEmvAuthorizationConfirmationTlvData(theWrapper);

    String confirmationResponseTxnTypeValue = tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.TRANSACTION_TYPE_NON_EMV.getTagId());
    IngenicoEmvTransactionType emvTransactionType = IngenicoEmvTransactionType.getTransactionTypeById(confirmationResponseTxnTypeValue);

    String confirmationResponseCodeValue = tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId());
    IngenicoConfirmationResponseCode confirmationResponseCode = IngenicoConfirmationResponseCode.getByCode(confirmationResponseCodeValue);

    String errorResponseCodeValue = tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ERROR_RESPONSE_CODE.getTagId());
    IngenicoEmvErrorResponseCode errorResponseCode = IngenicoEmvErrorResponseCode.getFromCode(errorResponseCodeValue);

    IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation =
        new IngenicoEmvAuthorizationConfirmation(emvTransactionType, confirmationResponseCode, errorResponseCode, tlvData);
    return emvAuthorizationConfirmation;
  }

  /**
   * Only wraps the preparation TLV set; no fields are decoded here.
   */
  public IngenicoEmvTransactionPreparation buildEmvTransactionPreparation(IngenicoRbaWrapper theWrapper) {
    IngenicoEmvTransactionPreparation emvTransactionPreparation = new IngenicoEmvTransactionPreparation();
    emvTransactionPreparation.setTlvData(tlvDataReader.getEmvPreparationTlvData(theWrapper));
    return emvTransactionPreparation;
  }
}
