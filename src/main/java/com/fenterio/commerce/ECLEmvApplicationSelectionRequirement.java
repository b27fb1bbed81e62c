package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

/**
 * The EMV applications on the card that the cardholder or merchant has to choose from.
 */
public class ECLEmvApplicationSelectionRequirement {

    private final List<ECLEmvApplication> emvApplications;

    /**
     * The collection is kept by reference, as the tender hands it over.
     */
    public ECLEmvApplicationSelectionRequirement(List<ECLEmvApplication> emvApplications) {
        this.emvApplications = emvApplications;
    }

    public List<ECLEmvApplication> getEmvApplications() {
        return emvApplications;
    }
}
