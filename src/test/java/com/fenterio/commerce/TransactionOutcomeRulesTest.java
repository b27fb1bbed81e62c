/*
 * Checks the rules of the transaction outcome classes and of the host-module JSON readers. Wrapped
 * JSON round trips keep the concrete outcome subclass, and an unknown class name or result code
 * becomes ECLJniJsonUnableToParse. successful() maps the authorization result, error and card
 * state to an error or null. The card builder returns null when approved amounts don't add up, and
 * search result builders add the service fee only once. Every value is built directly through
 * builders, JsonUtility or literal JSON, with no account or dispatcher.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.spp.hostmodule.api.ECLTransactionSearchResultDeserialization;
import com.fenterio.spp.hostmodule.api.HostModuleResponseDeserialization;
import com.fenterio.spp.hostmodule.api.JsonGenericDeserialization;
import com.fenterio.spp.hostmodule.api.JsonUtility;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.ResponseManualSettlement;
import com.fenterio.spp.hostmodule.api.RequestTransactionDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseManualSettlementDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseTransaction;
import com.fenterio.spp.hostmodule.api.ResponseTransactionDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSignatureDeserialization;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class TransactionOutcomeRulesTest {

    /**
     * Built with the long constructor. Sums in this file stay in that same unit; for example, 1250
     * plus a 35 fee gives 1285.
     */
    private static final ECLMoney USD_1250 = new ECLMoney(ECLCurrencyCode.USD, 1250L);

    @Test
    public void cardOutcomeComesBackFromItsWrappedJsonAsTheSameClass() {
        // isFallback(true) is read back as ICC_FALLBACK_TO_SWIPE_MODE, and completed(true) through
        // isCompleteDuringCheckOfTransactionCompletion. The round trip checks these mapped fields
        // as well as the plain ones.
        ECLCardTransactionOutcome sent = new ECLCardTransactionOutcome.Builder()
                .authorizationResult(ECLTransactionAuthorizationResult.PARTIALLY_APPROVED)
                .amountRequested(new ECLMoney(ECLCurrencyCode.USD, 2000L)).amountAuthorized(USD_1250)
                .balanceDue(new ECLMoney(ECLCurrencyCode.USD, 750L)).state(ECLTransactionState.COMMITTED)
                .transactionId("T-1").isFallback(true).avsResponse("Y").completed(true).date(new Date(1700000000000L))
                .transactionLanguage(new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.CA))
                .error(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined)).build();

        // Deserialized against the base class. The wrapper's class name must select the card
        // subclass, or this cast throws.
        ECLCardTransactionOutcome back = (ECLCardTransactionOutcome) JsonGenericDeserialization
                .deserialize(ECLTransactionOutcome.class, JsonUtility.toJsonWrapped(sent));

        assertEquals(ECLTransactionAuthorizationResult.PARTIALLY_APPROVED, back.getAuthorizationResult());
        assertEquals(USD_1250, back.getAmountAuthorized());
        assertEquals(750L, back.getBalanceDue().getAmount());
        assertEquals(ECLTransactionState.COMMITTED, back.getState());
        assertEquals("T-1", back.getTransactionId());
        assertEquals(ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE, back.getIccMode());
        assertEquals("Y", back.getAVSResponse());
        assertTrue(back.isCompleteDuringCheckOfTransactionCompletion());
        assertEquals(sent.getDateTime(), back.getDateTime());
        assertEquals(ECLLanguageCode.FRENCH, back.getTransactionLanguage().getLanguageCode());
        assertEquals(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined), back.getError());
        // Plain JSON with no class wrapper gives null from the generic reader, not a base-class
        // outcome.
        assertNull(JsonGenericDeserialization.deserialize(ECLTransactionOutcome.class, "{\"transactionId\":\"T-1\"}"));
    }

    @Test
    public void responseTransactionReadsTheOutcomeClassNamedByItsWrapper() {
        ECLEmvCardTransactionOutcome emv = new ECLEmvCardTransactionOutcome.Builder()
                .authorizationResult(ECLTransactionAuthorizationResult.APPROVED).amountAuthorized(USD_1250)
                .state(ECLTransactionState.COMMITTED).iccTsi("E800").iccCardType("DebitCard").isReversed(true).build();
        // A response holder template; %s receives the outcome JSON.
        String holder = "{\"resultCode\":\"ECLNone\",\"builtObject\":{\"eclTransactionOutcome\":%s}}";

        ECLTransactionOutcome read = ResponseTransactionDeserialization
                .deserialize(String.format(holder, JsonUtility.toJsonWrapped(emv))).builtObject.getEclTransactionOutcome();
        ECLEmvCardTransactionOutcome back = (ECLEmvCardTransactionOutcome) read;
        assertEquals("E800", back.getIccTsi());
        // The builder's "DebitCard" string is read back as ECLCardType.DEBIT.
        assertEquals(ECLCardType.DEBIT, back.getCardType());
        assertTrue(back.isReversed());
        // isUpdateRequired comes back true even though the builder never set it.
        assertTrue(back.isUpdateRequired());

        // Inside a response holder, an outcome without a wrapper is read as the base class. This
        // differs from the generic reader, which returned null above.
        ECLTransactionOutcome bare = ResponseTransactionDeserialization
                .deserialize(String.format(holder, "{\"authorizationResult\":\"DECLINED\"}")).builtObject.getEclTransactionOutcome();
        assertSame(ECLTransactionOutcome.class, bare.getClass());
        // An unrecognised simpleClassName fails the whole response with a parse error, rather than
        // producing a null outcome.
        OperationResultHolder<ResponseTransaction> unknown = ResponseTransactionDeserialization.deserialize(String.format(holder,
                "{\"objectToSerialize\":{},\"simpleClassName\":\"ECLGiftCardOutcome\"}"));
        assertEquals(ECLCommerceError.Codes.ECLJniJsonUnableToParse, unknown.resultCode);
    }

    @Test
    public void manualSettlementKeepsNegativeTotalsFromWrappedMoney() {
        // The negative amount survives because the wrapper names the class that allows negative
        // money. The outcome's count is given as the string "3".
        String money = "{\"objectToSerialize\":{\"amount\":-250,\"currencyCode\":\"CAD\"},"
                + "\"simpleClassName\":\"ECLMoneySupportingNegativeMoney\"}";
        String outcome = "{\"objectToSerialize\":{\"authorizationResult\":\"SCHEDULED_FOR_SETTLEMENT\",\"settleTransactionCount\":\"3\","
                + "\"settleTransactionAmount\":" + money + "},\"simpleClassName\":\"ECLManualSettlementOutcome\"}";

        OperationResultHolder<ResponseManualSettlement> holder = ResponseManualSettlementDeserialization.deserialize(
                "{\"resultCode\":\"ECLNone\",\"builtObject\":{\"manualSettlementOutcome\":" + outcome + "}}");

        ECLManualSettlementOutcome settlement = holder.builtObject.getManualSettlementOutcome();
        assertEquals(-250L, settlement.getSettleTransactionAmount().getAmount());
        // The settlement's currency code is taken from its settle amount.
        assertEquals(ECLCurrencyCode.CAD, settlement.getCurrencyCode());
        // SCHEDULED_FOR_SETTLEMENT counts as success, so there is no error.
        assertNull(settlement.successful());
        // After updateResult, EMPTY_BATCH counts as not approved.
        settlement.updateResult(ECLTransactionAuthorizationResult.EMPTY_BATCH);
        assertEquals(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotApproved), settlement.successful());
    }

    @Test
    public void successfulDependsOnApprovalErrorAndCardState() {
        // APPROVED_OFFLINE counts as success.
        assertNull(new ECLTransactionOutcome.Builder().authorizationResult(ECLTransactionAuthorizationResult.APPROVED_OFFLINE).build().successful());
        // With only an error set, the result stays UNSET and successful() returns that same error.
        ECLTransactionOutcome errorOnly = new ECLTransactionOutcome.Builder().error(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined)).build();
        assertEquals(ECLTransactionAuthorizationResult.UNSET, errorOnly.getAuthorizationResult());
        assertEquals(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined), errorOnly.successful());
        // A DECLINED result with no error set gives ECLTransactionNotApproved.
        assertEquals(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotApproved),
                new ECLTransactionOutcome.Builder().authorizationResult(ECLTransactionAuthorizationResult.DECLINED).build().successful());

        // The states and codes pair by index: UNKNOWN still succeeds, while UNDER_REVIEW,
        // FAILED_DUE_TO_PRE_AUTH_RULE and HOLD each map to their own error even under APPROVED.
        // The assertion message names the state on failure.
        ECLTransactionState[] states = {ECLTransactionState.UNKNOWN, ECLTransactionState.UNDER_REVIEW,
                ECLTransactionState.FAILED_DUE_TO_PRE_AUTH_RULE, ECLTransactionState.HOLD};
        ECLCommerceError.Codes[] expected = {null, ECLCommerceError.Codes.ECLTransactionNotCommitted,
                ECLCommerceError.Codes.ECLTransactionFailedDueToRule, ECLCommerceError.Codes.ECLTransactionVoid};
        for (int i = 0; i < states.length; i++) {
            ECCError result = new ECLCardTransactionOutcome.Builder()
                    .authorizationResult(ECLTransactionAuthorizationResult.APPROVED).state(states[i]).build().successful();
            assertEquals(states[i].name(), expected[i] == null ? null : new ECLCommerceError(expected[i]), result);
        }

        ECLCardTransactionOutcome committed = new ECLCardTransactionOutcome.Builder().authorizationResult(ECLTransactionAuthorizationResult.APPROVED)
                .state(ECLTransactionState.COMMITTED).authCode("A1").build();
        // voidOutcome sets the state to UNCOMMITTED and clears the auth code. successful() then
        // reports Declined although the builder's result was APPROVED.
        committed.voidOutcome();
        assertEquals(ECLTransactionState.UNCOMMITTED, committed.getState());
        assertNull(committed.getAuthCode());
        assertEquals(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined), committed.successful());
    }

    @Test
    public void cardBuilderRejectsApprovedAmountsThatDoNotAddUp() {
        // A base builder given only a transaction identifier builds nothing.
        assertNull(new ECLTransactionOutcome.Builder().transactionId("T-2").build());
        ECLMoney requested = new ECLMoney(ECLCurrencyCode.USD, 1000L);
        // Each null case against 1000 requested: 1001 authorized is more than requested, CAD is
        // the wrong currency, 1250 is more again, 600 plus 1001 due is 1601, not 1000, and a
        // balance due alone has nothing to add up against.
        assertNull(approvedCard(requested, new ECLMoney(ECLCurrencyCode.USD, 1001L), null));
        assertNull(approvedCard(requested, new ECLMoney(ECLCurrencyCode.CAD, 1000L), null));
        assertNull(approvedCard(requested, USD_1250, null));
        assertNull(approvedCard(requested, new ECLMoney(ECLCurrencyCode.USD, 600L), new ECLMoney(ECLCurrencyCode.USD, 1001L)));
        assertNull(approvedCard(null, null, new ECLMoney(ECLCurrencyCode.USD, 400L)));
        // 600 authorized plus 400 due equals the 1000 requested, so the outcome is built.
        assertNotNull(approvedCard(requested, new ECLMoney(ECLCurrencyCode.USD, 600L), new ECLMoney(ECLCurrencyCode.USD, 400L)));
        // The amount checks apply only when approved: DECLINED builds even with 1250 authorized
        // against 1000 requested.
        assertNotNull(new ECLCardTransactionOutcome.Builder().authorizationResult(ECLTransactionAuthorizationResult.DECLINED)
                .amountRequested(requested).amountAuthorized(USD_1250).build());

        ECLCardTransactionOutcome noAuthorizedAmount = new ECLCardTransactionOutcome.Builder()
                .authorizationResult(ECLTransactionAuthorizationResult.DECLINED).amountRequested(new ECLMoney(ECLCurrencyCode.CAD, 5L)).build();
        // With no authorized amount, the currency code comes from the requested amount.
        assertEquals(ECLCurrencyCode.CAD, noAuthorizedAmount.getCurrencyCode());
    }

    @Test
    public void searchResultCopiesAndRebuildsKeepTheirAmountsAndChildIds() {
        ECLTransactionSearchResult original = new ECLTransactionSearchResult.Builder().amount(new ECLMoney(ECLCurrencyCode.USD, 1000L))
                .amountRequested(USD_1250).childTransactionIds(Arrays.asList("C1")).build();
        // The copy constructor keeps the requested amount and child identifiers.
        ECLTransactionSearchResult copy = new ECLTransactionSearchResult.Builder(original).build();
        assertEquals(USD_1250, copy.getAmountRequested());
        assertEquals(Arrays.asList("C1"), copy.getChildTransactionIds());

        // The service fee joins the authorized amount once, also when no refundable amount results.
        ECLTransactionSearchResult.Builder builder = new ECLTransactionSearchResult.Builder().amount(USD_1250).amountAuthorized(USD_1250)
                .totalSurchargeAmount(new ECLMoney(ECLCurrencyCode.CAD, 50L)).serviceFeeTransactionId("F1")
                .totalServiceFeeAmount(new ECLMoney(ECLCurrencyCode.USD, 35L));
        // 1250 authorized plus the 35 USD service fee gives 1285. The 50 CAD surcharge is not
        // added.
        ECLMoney withFee = new ECLMoney(ECLCurrencyCode.USD, 1285L);
        assertEquals(withFee, builder.build().getAmountAuthorized());
        // Building twice from one builder, and rebuilding from a built result, each still give
        // 1285. This shows the fee does not pile up across builds.
        assertEquals(withFee, builder.build().getAmountAuthorized());
        assertEquals(withFee, new ECLTransactionSearchResult.Builder(builder.build()).build().getAmountAuthorized());
    }

    @Test
    public void anUnknownResultCodeIsAParseError() {
        // The same unknown result code goes through five different response readers, and each must
        // report a parse error.
        String unknown = "{\"resultCode\":\"NoSuchCode\",\"builtObject\":{}}";
        assertEquals(ECLCommerceError.Codes.ECLJniJsonUnableToParse, HostModuleResponseDeserialization.deserialize(unknown).resultCode);
        assertEquals(ECLCommerceError.Codes.ECLJniJsonUnableToParse, RequestTransactionDeserialization.deserializeOperationResult(unknown).resultCode);
        assertEquals(ECLCommerceError.Codes.ECLJniJsonUnableToParse, ECLTransactionSearchResultDeserialization.deserializeOperationResult(unknown).resultCode);
        assertEquals(ECLCommerceError.Codes.ECLJniJsonUnableToParse, ResponseTransactionSignatureDeserialization.deserialize(unknown).resultCode);
        assertEquals(ECLCommerceError.Codes.ECLJniJsonUnableToParse, ResponseTransactionDeserialization.deserialize(unknown).resultCode);
    }

    /**
     * Builds an APPROVED card outcome. Any of the three amounts may be null to test the builder's
     * checks.
     */
    private static ECLCardTransactionOutcome approvedCard(ECLMoney requested, ECLMoney authorized, ECLMoney balanceDue) {
        return new ECLCardTransactionOutcome.Builder().authorizationResult(ECLTransactionAuthorizationResult.APPROVED)
                .amountRequested(requested).amountAuthorized(authorized).balanceDue(balanceDue).build();
    }
}
