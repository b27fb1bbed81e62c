/*
 * Result of an authorization. The date, serial number, POS transaction number, approval code,
 * account balance, transaction type and authorization result are fixed in the constructor, and
 * only the surcharge status can change afterwards. The raw response code is not stored: the
 * constructor turns it into a prompt through parseResponsePrompt and keeps only that. The index
 * code is always 0.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoAuthorizationResponse {
    private final String todaysDate;
    private final String deviceSerialNumber;
    private final int indexCode = 0;
    private final String posTransactionNumber;
    private final String approvalCode;
    private final ECLMoney accountBalance;
    private final IngenicoTransactionType transactionType;
    private final IngenicoAuthorizationResponsePrompt responsePrompt;
    /**
     * This is the only non-final field. It stays null until setSurchargeStatus is called, because
     * the constructor does not take it.
     */
    private ECLSurchargeStatus surchargeStatus;
    private final ECLTransactionAuthorizationResult authorizationResult;

    /**
     * responseCode is used here and then dropped. parseResponsePrompt reads no instance fields, so
     * calling it before authorizationResult is assigned does not matter.
     */
    public IngenicoAuthorizationResponse(String todaysDate, String responseCode, String approvalCode,
                                         String deviceSerialNumber, String posTransactionNumber,
                                         ECLMoney accountBalance, IngenicoTransactionType transactionType,
                                         ECLTransactionAuthorizationResult authorizationResult) {
        this.todaysDate = todaysDate;
        this.approvalCode = approvalCode;
        this.deviceSerialNumber = deviceSerialNumber;
        this.posTransactionNumber = posTransactionNumber;
        this.accountBalance = accountBalance;
        this.transactionType = transactionType;
        this.responsePrompt = parseResponsePrompt(responseCode);

        this.authorizationResult = authorizationResult;
    }

    public String getTodaysDate() {
        return todaysDate;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getPosTransactionNumber() {
        return posTransactionNumber;
    }

    public ECLMoney getAccountBalance() {
        return accountBalance;
    }

    public IngenicoTransactionType getTransactionType() {
        return transactionType;
    }

    public IngenicoAuthorizationResponsePrompt getResponsePrompt() {
        return responsePrompt;
    }

    public int getIndexCode() {
        return indexCode;
    }

    public ECLSurchargeStatus getSurchargeStatus() {
        return this.surchargeStatus;
    }

    public void setSurchargeStatus(ECLSurchargeStatus surchargeStatus) {
        this.surchargeStatus = surchargeStatus;
    }

    public ECLTransactionAuthorizationResult getAuthorizationResult() {
        return this.authorizationResult;
    }

    // A missing response code counts as declined
    private IngenicoAuthorizationResponsePrompt parseResponsePrompt(String responseCode) {
        IngenicoAuthorizationResponsePrompt responsePrompt = IngenicoAuthorizationResponsePrompt.DECLINED;
        if (responseCode != null) {
            // The comparison ignores case: "np" becomes REENTER_PIN, and any code starting with A,
            // such as "a1" or "AX", becomes APPROVED. Anything else, including an empty string or
            // "05", stays DECLINED.
            String responseCodeUpper = responseCode.toUpperCase();
            if (responseCodeUpper.equals("NP")) {
                responsePrompt = IngenicoAuthorizationResponsePrompt.REENTER_PIN;
            } else if (responseCodeUpper.startsWith("A")) {
                responsePrompt = IngenicoAuthorizationResponsePrompt.APPROVED;
            }
        }

        return responsePrompt;
    }
}
