package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionLineItem;

import java.util.List;

/**
 * A transaction that carries line items.
 */
public interface ECLItemizableInterface {

    List<ECLTransactionLineItem> getItems();
}
