/*
 * Factory contract for the commerce layer's main objects. It builds receipt formatters, historical
 * and live receipts, currency and standalone refund transactions, and card eligibility lookup
 * data. It also answers whether a tax type is supported and whether a transaction needs a card
 * reader. Gateway request strings are queued through saveGatewayRequest and handed back by
 * flushGatewayRequests.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTaxType;

import java.util.List;

public interface IECLCommerceFactory {
    public ReceiptFormatter createFormatterForReceipt(ReceiptInfoProvider receipt, FormatProvider formatProvider);
    public HistoricalReceipt createHistoricalReceipt(ECLTransactionSearchResult searchResult);
    public TransactionReceipt createTransactionReceipt(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome result);
    public boolean isTaxTypeSupported(ECLTaxType taxType);
    ECLCardEligibilityLookupData createCardEligibilityLookupData(ECLTransactionInterface transaction, ECLExtraChargeType transactionFeeType);
    public ECLCurrencyTransactionInterface createCurrencyTransaction(ECLMoney amount, ECLTransactionType transactionType, ECLTerminalConfiguration terminalConfiguration);
    public ECLStandaloneRefundTransactionInterface createStandaloneRefundTransaction(ECLMoney amount);
    public Boolean doesTransactionNeedCardReader(ECLTransactionInterface tx);
    public void saveGatewayRequest(String request);
    public List<String> flushGatewayRequests();
}
