package com.fenterio.commerce;

/**
 * Result of a card reader key update: the date the keys were updated on.
 */
public class ECLCardReaderKeysResult {

    private final String updatedDate;

    public ECLCardReaderKeysResult(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
