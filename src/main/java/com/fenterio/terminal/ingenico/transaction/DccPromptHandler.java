/*
 * Decides whether a card should get a DCC eligibility lookup. When the lookup outcome is eligible,
 * it turns that outcome into a single prompt. It then carries the choice made on that prompt into
 * the authorization request. The calls work in order: shouldLookup filters the card, and
 * provideLookupOutcomeAndCreatePrompts builds a DccPrompt whose callback stores the choice in
 * dccDecision. Finally, updateAuthorizationRequest copies the stored choice onto the request.
 * dccDecision is never cleared, so a decision stays on the instance once set.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DccPromptHandler
    implements AdditionalPromptHandler {
  private final DefaultTransactionFlow transactionFlow;
  private final IngenicoConfigurationHelper configurationHelper;
  private final String terminalCurrencyCode;
  /**
   * Null until the callback handed to DccPrompt stores a decision; only that callback writes it.
   */
  private ECLDccDecision dccDecision;

  public DccPromptHandler(
      DefaultTransactionFlow transactionFlow,
      IngenicoConfigurationHelper ingenicoConfigurationHelper,
      String terminalCurrencyCode) {
    this.transactionFlow = transactionFlow;
    this.configurationHelper = ingenicoConfigurationHelper;
    this.terminalCurrencyCode = terminalCurrencyCode;
  }

  // --- AdditionalPromptHandler API ---

  @Override
  public ECLCardEligibilityLookupType getLookupType() {
    return ECLCardEligibilityLookupType.DCC;
  }

  @Override
  public boolean shouldLookup(CardDataWrapper cardDataWrapper) {
    ECLCardBrand cardBrand = cardDataWrapper.getCardBrand();

    // Do not do a lookup for contactless amounts at or below the CVM limit
    if (cardDataWrapper.getCardEntryType() == ECLCardEntryType.EMV_PROXIMITY) {
      Map<ECLCardBrand, Long> cvmLimits = configurationHelper.getEmvContactlessCvmLimits();
      Long cvmLimit = cvmLimits.get(cardBrand);
      // A brand with no configured limit also skips the lookup. Example: with a limit of 5000, an
      // amount of 5000 returns false here and 5001 falls through to the brand and currency checks.
      if (cvmLimit == null || transactionFlow.getTransactionAuthAmount().getAmount() <= cvmLimit) {
        return false;
      }
    }

    // Do not do a lookup when the card brand disallows DCC or the cardholder currency is the terminal currency
    String cardholderCurrencyCode = cardDataWrapper.getAccountNumber();
    // Any allowance result other than NO lets the lookup go ahead. A null or empty currency value
    // is treated like a different currency, so it does not block the lookup.
    return ECLCardBrand.getCardBrandAllowsDcc(cardBrand) != ECLTriState.NO &&
          (ECLStringUtil.isNullOrEmpty(cardholderCurrencyCode, true) || !cardholderCurrencyCode.equals(terminalCurrencyCode));
  }

  @Override
  public List<AdditionalPrompt> provideLookupOutcomeAndCreatePrompts(
      IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome) {
    IngenicoDccLookupOutcome dccLookupOutcome = cardEligibilityLookupOutcome.getDccLookupOutcome();
    // A missing DCC outcome or an ineligible one yields an empty list, and dccDecision is left
    // unchanged.
    if (dccLookupOutcome != null && dccLookupOutcome.isDccEligible()) {
      // The lambda writes back into this handler, which is how the choice made on the prompt
      // reaches updateAuthorizationRequest.
      return Collections.singletonList(
          new DccPrompt(
              cardEligibilityLookupOutcome,
              decision -> this.dccDecision = decision));
    }
    return Collections.emptyList();
  }

  @Override
  public void updateAuthorizationRequest(IngenicoTransactionFlowAuthorizationRequestBase authorizationRequest) {
    // With no recorded decision the request is left untouched.
    if (dccDecision != null) {
      authorizationRequest.setDccDecision(dccDecision);
    }
  }
}
