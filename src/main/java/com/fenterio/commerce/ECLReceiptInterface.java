package com.fenterio.commerce;

/**
 * A receipt created by the receipt processor.
 */
public interface ECLReceiptInterface {

    ECLReceiptType getType();

    /**
     * @return null when the receipt can be output, otherwise the problem found
     */
    ECLCommerceError validate();
}
