package com.fenterio.commerce.ui;

import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

/**
 *   ECLEmvApplicationSelectionPayload.java
 *   Contains data for a REQ from the CSDK Framework to libECL requesting that the user select an EMV application
 */
public class ECLEmvApplicationSelectionPayload {
    /**
     * The list is stored as passed, not copied. It is null when built with the no-argument
     * constructor.
     */
    public final List<ECLEmvApplication> emvApplications;

    public ECLEmvApplicationSelectionPayload() {
        this.emvApplications = null;
    }

    public ECLEmvApplicationSelectionPayload(List<ECLEmvApplication> emvApplications) {
        this.emvApplications = emvApplications;
    }
}
