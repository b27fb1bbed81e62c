/*
 * Binds an ECLCardReaderSetTmsUpdateCheckTimeWindowListener to a dispatcher through
 * DeviceOperationDispatchListener, with ECLTransactionProgress as the progress type.
 */
package com.fenterio.commerce;

public class CardReaderSetTmsUpdateCheckTimeWindowListenerDispatcher
   extends DeviceOperationDispatchListener<ECLCardReaderSetTmsUpdateCheckTimeWindowListener, ECLTransactionProgress>
{

   CardReaderSetTmsUpdateCheckTimeWindowListenerDispatcher(ECLCardReaderSetTmsUpdateCheckTimeWindowListener listenerIn, ECLDispatcher dispatcherIn)
   {
      super(listenerIn, dispatcherIn);
   }
}
