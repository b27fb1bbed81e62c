/*
 * Collects the account types a selection may offer, in an EnumSet that starts empty and only
 * grows.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoAccountType;

import java.util.EnumSet;

public class IngenicoAccountTypeSelectionRequest {
    /**
     * getAllowedAccountTypes returns this same set, so a caller that changes the returned set
     * changes this request. Adding a type that is already present has no effect.
     */
    private final EnumSet<IngenicoAccountType> allowedAccountTypes = EnumSet.noneOf(IngenicoAccountType.class);

    public IngenicoAccountTypeSelectionRequest() {
    }

    public void addAllowedAccountType(IngenicoAccountType ingenicoAccountType) {
        this.allowedAccountTypes.add(ingenicoAccountType);
    }

    public void addAllowedAccountType(EnumSet<IngenicoAccountType> ingenicoAccountTypes) {
        this.allowedAccountTypes.addAll(ingenicoAccountTypes);
    }

    public EnumSet<IngenicoAccountType> getAllowedAccountTypes() {
        return this.allowedAccountTypes;
    }
}
