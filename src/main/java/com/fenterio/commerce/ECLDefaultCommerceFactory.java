package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTaxType;

import java.util.ArrayList;
import java.util.List;

/**
 * The factory ECLCommerceExtension hands out unless an extension sets its own: the standard
 * receipt formatter and receipts, plain currency and standalone refund transactions, and an
 * in-memory list of the gateway requests sent.
 */
public class ECLDefaultCommerceFactory implements IECLCommerceFactory {

    private final List<String> gatewayRequests = new ArrayList<>();

    @Override
    public ReceiptFormatter createFormatterForReceipt(ReceiptInfoProvider receipt, FormatProvider formatProvider) {
        return new SingleReceiptFormatter(receipt, formatProvider);
    }

    @Override
    public HistoricalReceipt createHistoricalReceipt(ECLTransactionSearchResult searchResult) {
        return new HistoricalReceipt(searchResult);
    }

    @Override
    public TransactionReceipt createTransactionReceipt(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome result) {
        return new TransactionReceipt(transaction, tender, result);
    }

    /**
     * Every tax type is supported here; whether IVU taxes may be used is left to the terminal
     * configuration of the transaction.
     */
    @Override
    public boolean isTaxTypeSupported(ECLTaxType taxType) {
        return taxType != null;
    }

    /**
     * A transaction alone carries no card data, so the lookup data has none (lookup type NONE);
     * it only names the extra charge to look up.
     */
    @Override
    public ECLCardEligibilityLookupData createCardEligibilityLookupData(ECLTransactionInterface transaction, ECLExtraChargeType transactionFeeType) {
        if (transaction == null) {
            return null;
        }
        return new ECLCardEligibilityLookupData(ECLCardEligibilityLookupData.ExtraChargeLookupDataType.NONE, (String) null, transactionFeeType, false);
    }

    /**
     * The amount is the subtotal of the new transaction.
     */
    @Override
    public ECLCurrencyTransactionInterface createCurrencyTransaction(ECLMoney amount, ECLTransactionType transactionType, ECLTerminalConfiguration terminalConfiguration) {
        return new CurrencyTransaction(amount, transactionType, terminalConfiguration);
    }

    @Override
    public ECLStandaloneRefundTransactionInterface createStandaloneRefundTransaction(ECLMoney amount) {
        return new StandaloneRefundTransaction(amount);
    }

    /**
     * Asks the transaction itself; null for a transaction not made by this SDK, whose need is
     * unknown.
     */
    @Override
    public Boolean doesTransactionNeedCardReader(ECLTransactionInterface tx) {
        if (tx instanceof Transaction) {
            return ((Transaction) tx).requireCardReaderByDefault();
        }
        return null;
    }

    @Override
    public void saveGatewayRequest(String request) {
        synchronized (gatewayRequests) {
            gatewayRequests.add(request);
        }
    }

    /**
     * Returns the requests saved since the last flush, oldest first, and forgets them.
     */
    @Override
    public List<String> flushGatewayRequests() {
        synchronized (gatewayRequests) {
            List<String> requests = new ArrayList<>(gatewayRequests);
            gatewayRequests.clear();
            return requests;
        }
    }
}
