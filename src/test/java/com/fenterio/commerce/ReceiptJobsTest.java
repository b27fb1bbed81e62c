package com.fenterio.commerce;

import static org.junit.Assert.*;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import org.junit.Test;

public class ReceiptJobsTest {

    @Test
    public void explore() throws Exception {
        ECLAccountInterface account = JobTestSupport.createAccount();
        JobTestSupport.connectSimulatedCardReader(account);
        ECLCurrencyTransactionInterface sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 12.50));
        ECLTenderInterface tender = account.getTransactionProcessor().createCardTender();
        JobTestSupport.RecordingTransactionListener listener = new JobTestSupport.RecordingTransactionListener();
        account.getTransactionProcessor().processTransaction(sale, tender, listener);
        Thread.sleep(16000);
        System.out.println("EVENTS " + listener.recorder.events + " " + listener.progress);
    }
}
