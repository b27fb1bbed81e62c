package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;

/**
 * Pairs a rule type with an optional amount limit. The type is fixed at construction, and the
 * limit stays null until set.
 */
public class IngenicoTransactionFlowSignatureRule {

 private final IngenicoTransactionFlowSignatureRuleType ruleType;
 private ECLMoney transactionAmountLimit = null;

 /**
  * Creates a new transaction signature rule with the specified rule type
  *
  * @param ruleType
  *           - the rule type
  */
 public IngenicoTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRuleType ruleType) {
  // Not null-checked, so a null rule type is kept.
  this.ruleType = ruleType;
 }

 /**
  * Returns the signature rule type
  *
  * @return the signature rule type
  */
 public IngenicoTransactionFlowSignatureRuleType getRuleType() {
  return ruleType;
 }

 /**
  * Returns the transaction amount limit for the signature rule
  *
  * @return the transaction amount limit for the signature rule
  */
 public ECLMoney getTransactionAmountLimit() {
  return transactionAmountLimit;
 }

 /**
  * Sets the transaction amount limit for the signature rule
  *
  * @param transactionAmountLimit
  *           - the transaction amount limit for the signature rule
  */
 public void setTransactionAmountLimit(ECLMoney transactionAmountLimit) {
  this.transactionAmountLimit = transactionAmountLimit;
 }

}
