/*
 * Builds the card data record for a finished card read by querying the terminal. Track data format
 * comes from the registry's cached device information when there is any, and otherwise from the
 * device. For non-EMV sources the clear fields are read on demand. When the encryption type is
 * neither NONE nor UNKNOWN, the track 3 block is split into KSN and encrypted tracks, and ONGUARD
 * data is parsed by entry type. EMV sources get only card source, track data format and EMV key
 * date.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.util.CardDataUtil;
import com.alnolix.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoCardDataMapper {

  private final static Logger logger = LoggerFactory.getLogger(IngenicoCardDataMapper.class);
  private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoCardDataMapper.class.getName());

  private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

  public IngenicoCardDataMapper(){
  }

  /**
   * Creates a new record on each call; cardSource must be non-null because its name is logged
   * before any other use.
   */
  public IngenicoCardData buildCardData(IngenicoRbaWrapper theWrapper, IngenicoCardSource cardSource) {
    IngenicoCardData ingenicoCardData = new IngenicoCardData();

    // set the card source in the card data
    ingenicoCardData.setCardSource(cardSource);
    commerceLogger.debug("[INGENICO] onIngenicoCardReadDataAvailable - card source: " + cardSource.name());

    IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
    // Cached registry information wins, so the device is asked for the format only when no device
    // information has been recorded.
    ingenicoCardData.setTrackDataFormat(deviceInformation != null
        ? deviceInformation.getTrackDataFormat() : configurationHelper.retrieveTrackDataFormat(theWrapper));

    // EMV reads skip every clear and encrypted track field.
    if(!IngenicoCardSource.indicatesEmv(cardSource)) {
      String encryptionTypeCode = IngenicoTerminalVariables.getEncryptionTypeCodeOnDemand(theWrapper);
      IngenicoCardDataEncryptionType encryptionType = IngenicoCardDataEncryptionType.getEncryptionTypeById(encryptionTypeCode);
      // NONE and UNKNOWN both count as clear data, so an unrecognised type code leaves the
      // encrypted fields unset.
      boolean isEncrypted = (encryptionType != IngenicoCardDataEncryptionType.NONE
          && encryptionType != IngenicoCardDataEncryptionType.UNKNOWN);
      ingenicoCardData.setEncrypted(isEncrypted);
      commerceLogger.debug("[INGENICO] getCardDataForCardReadRequest - Encryption Type: " + encryptionTypeCode);

      ingenicoCardData.setPan(IngenicoTerminalVariables.getPanOnDemand(theWrapper));
      ingenicoCardData.setExpirationDate(IngenicoTerminalVariables.getExpirationDateOnDemand(theWrapper));
      ingenicoCardData.setFormatCode(IngenicoTerminalVariables.getPaymentType(theWrapper));
      ingenicoCardData.setServiceCode(IngenicoTerminalVariables.getServiceCodeOnDemand(theWrapper));
      // Track 1 and 2 come from the read response parameters held by the router, not through the
      // wrapper.
      ingenicoCardData.setTrack1(RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P23_RES_TRACK1));
      ingenicoCardData.setTrack2(RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P23_RES_TRACK2));

      // Keyed entry never reads a cardholder name, so all three name fields stay unset.
      if(cardSource != IngenicoCardSource.MANUAL_ENTRY) {
        String cardholderName = IngenicoTerminalVariables.getAccountNameOnDemand(theWrapper);
        ingenicoCardData.setCardholderName(cardholderName);
        String[] cardholderNameParts = CardDataUtil.parseCardholderName(cardholderName);
        // Each part is set only when parsing produced it, so a name that cannot be split leaves
        // first or last name unset.
        if(cardholderNameParts[0] != null) {
          ingenicoCardData.setCardholderFirstName(cardholderNameParts[0]);
        }
        if(cardholderNameParts[1] != null) {
          ingenicoCardData.setCardholderLastName(cardholderNameParts[1]);
        }
      }

      if (isEncrypted) {
        // Only whether the block is present is logged, never its content.
        String encryptedMsr = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P23_RES_TRACK3);
        commerceLogger.debug("[INGENICO] getCardDataForCardReadRequest - P23_RES_TRACK3 present: " + (encryptedMsr != null && !encryptedMsr.isEmpty()));

        // ONGUARD data is parsed according to how the card was entered
        if(encryptionType == IngenicoCardDataEncryptionType.ONGUARD) {
          CardDataUtil.CardEntryTypeForCardDataRead cardEntryTypeForCardDataRead;
          // For keyed entry, whether the card is physically present picks the parse layout; every
          // other non-EMV source is parsed as a swipe.
          if(cardSource == IngenicoCardSource.MANUAL_ENTRY) {
            cardEntryTypeForCardDataRead = theWrapper.getCardPresent()
                ? CardDataUtil.CardEntryTypeForCardDataRead.MANUAL_CARD_PRESENT
                : CardDataUtil.CardEntryTypeForCardDataRead.MANUAL_CARD_NOT_PRESENT;
          } else {
            cardEntryTypeForCardDataRead = CardDataUtil.CardEntryTypeForCardDataRead.SWIPE;
          }
          CardDataUtil.CardReadData panData = CardDataUtil.parseCardData(encryptedMsr, cardEntryTypeForCardDataRead);
          // If parsing yields nothing, KSN, CVV and encrypted tracks stay unset and the clear
          // expiration date read earlier is kept.
          if (panData != null) {
            commerceLogger.debug("[INGENICO] getCardDataForCardReadRequest - P23_RES_TRACK3 - KSN present: " + (panData.getKsn() != null && !panData.getKsn().isEmpty()));
            ingenicoCardData.setEncryptionKsn(panData.getKsn());
            ingenicoCardData.setCvv(panData.getCvv());
            // Replaces the on-demand expiration date set above with the one from the parsed block.
            ingenicoCardData.setExpirationDate(panData.getExpirationDate());
            commerceLogger.debug("[INGENICO] getCardDataForCardReadRequest - P23_RES_TRACK3 - Encrypted Tracks present: " + (panData.getEncryptedTrackData() != null && !panData.getEncryptedTrackData().isEmpty()));
            ingenicoCardData.setTrackAllEncrypted(panData.getEncryptedTrackData());
          }
        }
        else {
          // Other encryption types are split by position: extractPan supplies the KSN and the
          // fourth segment supplies the encrypted tracks.
          String encryptedKsn = CardDataUtil.extractPan(encryptedMsr);
          commerceLogger.debug("[INGENICO] getCardDataForCardReadRequest - P23_RES_TRACK3 - KSN present: " + (encryptedKsn != null && !encryptedKsn.isEmpty()));
          ingenicoCardData.setEncryptionKsn(encryptedKsn);

          String encryptedTracks = CardDataUtil.extractFourthSegment(encryptedMsr);
          commerceLogger.debug("[INGENICO] getCardDataForCardReadRequest - P23_RES_TRACK3 - Encrypted Tracks present: " + (encryptedTracks != null && !encryptedTracks.isEmpty()));

          ingenicoCardData.setTrackAllEncrypted(encryptedTracks);
        }
      }
    }

    // Fetched for every card source, EMV included.
    String emvKeyDate = configurationHelper.getEmvKeyDate(theWrapper);
    commerceLogger.debug("[INGENICO] getCardDataForCardReadRequest - EMV Key Date: " + emvKeyDate);
    ingenicoCardData.setEmvKeyDate(emvKeyDate);

    return ingenicoCardData;
  }
}
