/*
 * Holds a pinless debit setting: an enabled flag, one threshold amount and a per-brand map that
 * repeats that amount for each supported card brand. The constructor, also used by Jackson,
 * derives all three fields together; when disabled, the threshold becomes null and the map empty,
 * whatever amount was passed.
 */
package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ECLPinlessDebitPreference {
  @JsonProperty("isPinlessDebitEnabled")
  private final boolean enabled;
  @JsonProperty("pinlessDebitThresholdAmount")
  private final ECLMoney thresholdAmount;
  @JsonProperty("pinlessDebitThresholdAmounts")
  private final Map<ECLCardBrand, ECLMoney> thresholdAmounts;



  /**
   * Eight brands, so an enabled preference gets exactly eight map entries.
   */
  private static final EnumSet<ECLCardBrand> SUPPORTED_BRANDS = EnumSet.of(ECLCardBrand.VISA,
		  ECLCardBrand.MASTERCARD,
		  ECLCardBrand.AMERICAN_EXPRESS,
		  ECLCardBrand.DISCOVER,
		  ECLCardBrand.CUP,
		  ECLCardBrand.JCB,
		  ECLCardBrand.INTERAC,
		  ECLCardBrand.DNA
  );

  public ECLPinlessDebitPreference(@JsonProperty("isPinlessDebitEnabled") boolean isPinlessDebitEnabled,
                                   @JsonProperty("pinlessDebitThresholdAmount") ECLMoney pinlessDebitThresholdAmount) {
    this.enabled = isPinlessDebitEnabled;

    if (isPinlessDebitEnabled) {
      this.thresholdAmount = pinlessDebitThresholdAmount;
    } else {
      this.thresholdAmount = null;
    }

    // Every brand maps to the same threshold object. Collectors.toMap rejects null values, so
    // enabling requires a non-null threshold.
    if (isPinlessDebitEnabled) {
      this.thresholdAmounts = SUPPORTED_BRANDS.stream()
              .collect(Collectors.toMap(Function.identity(), cardBrand -> pinlessDebitThresholdAmount));

    } else {
      this.thresholdAmounts = Collections.emptyMap();
    }
  }

  @JsonIgnore
  public boolean isPinlessDebitEnabled() {
    return this.enabled;
  }

  @JsonIgnore
  public ECLMoney getPinlessDebitThresholdAmount() {
    return this.thresholdAmount;
  }

  @JsonIgnore
  public Map<ECLCardBrand, ECLMoney> getPinlessDebitThresholdAmounts() {
    // Hands out a copy so callers cannot alter the stored map; the ECLMoney values inside are
    // shared.
    return new HashMap<>(this.thresholdAmounts);
  }
}
