/*
 * Reports each card reader found, with its model and connection method, then signals that the
 * search has ended.
 */
package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.cardreader.CardReaderConnectionMethod;

public interface CardReaderPluginSearchListener {

    void cardReaderFound(String cardReaderModel, CardReaderConnectionMethod connectionMethod);
    
    void cardReaderSearchDone();
}
