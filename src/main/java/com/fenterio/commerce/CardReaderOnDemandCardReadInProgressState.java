package com.fenterio.commerce;

/**
 * On-demand card data request in progress on the card reader; a further card data request
 * cancels the current one.
 */
class CardReaderOnDemandCardReadInProgressState extends CardReaderOnDemandOperationInProgressState
{
   /**
    * A second card data request cancels the read in progress rather than failing with
    * operation-in-progress as the parent state does.
    */
   @Override
   public void retrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener)
   {
      cardReader.getCardReaderImpl().cancelRetrieveCardData(listener);
   }
}
