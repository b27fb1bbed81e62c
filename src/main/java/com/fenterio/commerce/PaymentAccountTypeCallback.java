package com.fenterio.commerce;

/**
 * Reply channel handed to the application with needsPaymentAccountTypeSelection. The card reader
 * listener that asks implements setTransactionPaymentAndAccountInfo and passes the choice on to
 * the card reader.
 */
abstract class PaymentAccountTypeCallback implements ECLTransactionProcessingCallbackListener {
}
