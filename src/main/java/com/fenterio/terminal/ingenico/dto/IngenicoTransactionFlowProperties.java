package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Options for one transaction flow. The sets and lists are final and never null. Their setters
 * replace the contents in place, so a reference taken earlier from a getter stays live and
 * reflects later set calls.
 */
public class IngenicoTransactionFlowProperties {

 private ECLCardReaderTransactionOrigin origin;

 private IngenicoTransactionType transactionType = null;
 /**
  * Both sets start empty. A null passed to their setters also leaves them empty.
  */
 private final EnumSet<IngenicoPaymentType> allowedPaymentTypes = EnumSet.noneOf(IngenicoPaymentType.class);
 private final EnumSet<IngenicoAccountType> allowedAccountTypes = EnumSet.noneOf(IngenicoAccountType.class);

 private ECLMoney transactionBaseAmount = null;

 private boolean useGratuityFlow = false;
 /**
  * Returned by its getter as the live list, so a caller's edits change this object.
  */
 private final List<ECLGratuityQuickValue> gratuityQuickValues =	new ArrayList<>();
 private boolean gratuityCustomEntryAllowed = false;

 private boolean cashbackSupported = false;
 private ECLMoney cashBackLimit = null;

 /**
  * Rules are only appended, never replaced or removed. Duplicates and null entries are kept in
  * insertion order.
  */
 private final List<IngenicoTransactionFlowSignatureRule> transactionFlowSignatureRules = new ArrayList<>();
 private CardReaderModes supportedCardReaderModes;
 private String originalTransactionAid;

 private ECLTriState cardPresent;
 private ECLSignatureOption signatureOption;

 /**
  * This and requireAvsForManualKeyTransaction default to true. The other boolean options default
  * to false.
  */
 private boolean reverseAllowed = true;
 private String avsZip;

 private boolean skipAmountOnCardEntryPrompt = false;

 private boolean bypassSurchargeIfAllowed;
 private boolean dccSupported;
 private ECLTimeZone timeZone;

 private boolean requireAvsForManualKeyTransaction = true;

	public String getOriginalTransactionAid() {
		return originalTransactionAid;
	}

	public void setOriginalTransactionAid(String originalTransactionAid) {
		this.originalTransactionAid = originalTransactionAid;
	}

	public CardReaderModes getSupportedCardReaderModes() {
  	return supportedCardReaderModes;
		}

 public void setSupportedCardReaderModes(CardReaderModes modes) {
  this.supportedCardReaderModes = modes;
	}

 /**
  * Returns the requested transaction type
  *
  * @return the requested transaction type
  */
 public IngenicoTransactionType getTransactionType() {
  return transactionType;
 }

 /**
  * Sets the requested transaction type
  *
  * @param transactionType
  *           - the requested transaction type
  */
 public void setTransactionType(IngenicoTransactionType transactionType) {
  this.transactionType = transactionType;
 }

 /**
  * Returns the list of allowed payment types to be used in the transaction
  *
  * @return the list of allowed payment types to be used in the transaction
  */
 public EnumSet<IngenicoPaymentType> getAllowedPaymentTypes() {
  // Returns the live set, not a copy.
  return allowedPaymentTypes;
 }

 /**
  * Sets the list of allowed payment types to be used in the transaction.
  *
  * @param allowedPaymentTypes
  *           - the list of allowed payment types to be used in the transaction
  */
 public void setAllowedPaymentTypes(EnumSet<IngenicoPaymentType> allowedPaymentTypes) {
  // The contents are cleared before the copy. Passing the set returned by getAllowedPaymentTypes
  // therefore empties it first and leaves it empty.
  this.allowedPaymentTypes.clear();
  if (allowedPaymentTypes != null) {
   this.allowedPaymentTypes.addAll(allowedPaymentTypes);
  }
 }

	public ECLCardReaderTransactionOrigin getOrigin() {
		return origin;
	}

	public void setOrigin(ECLCardReaderTransactionOrigin origin) {
		this.origin = origin;
	}

 /**
  * Returns the list of allowed account types to be used in the transaction
  *
  * @return the list of allowed account types to be used in the transaction
  */
 public EnumSet<IngenicoAccountType> getAllowedAccountTypes() {
  return allowedAccountTypes;
 }

 /**
  * Sets the list of allowed account types to be used in the transaction.
  *
  * @param allowedAccountTypes
  *           - the list of allowed account types to be used in the transaction
  */
 public void setAllowedAccountTypes(EnumSet<IngenicoAccountType> allowedAccountTypes) {
  // Same clear-then-copy rule as the payment types. Passing the getter's own set leaves it empty.
  this.allowedAccountTypes.clear();
  if (allowedAccountTypes != null) {
   this.allowedAccountTypes.addAll(allowedAccountTypes);
  }
 }

 /**
  * Returns the transaction base amount
  *
  * @return the transaction base amount
  */
 public ECLMoney getTransactionBaseAmount() {
  return transactionBaseAmount;
 }

 /**
  * Sets the transaction base amount
  *
  * @param transactionBaseAmount
  *           - the transaction base amount
  */
 public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
  this.transactionBaseAmount = transactionBaseAmount;
 }

 /**
  * @return whether the gratuity flow should be used
  */
 public boolean useGratuityFlow() {
  return useGratuityFlow;
 }

 /**
  * @param useGratuityFlow
  *           Specifies whether the gratuity flow should be used
  */
 public void setUseGratuityFlow(boolean useGratuityFlow) {
  this.useGratuityFlow = useGratuityFlow;
 }

 /**
  * Sets the list of gratuity quick values (see {@link ECLGratuityQuickValue})
  * 
  * @param gratuityQuickValues
  */
 public void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues) {
  // Clear-then-copy. Null empties the list, and passing the getter's own list leaves it empty.
  this.gratuityQuickValues.clear();
  if (gratuityQuickValues != null) {
   this.gratuityQuickValues.addAll(gratuityQuickValues);
  }
 }

 /**
  * Allows setting whether the application supports gratuity custom values
  * 
  * @param isGratuityCustomEntryAllowed
  */
 public void setGratuityCustomEntryAllowed(boolean isGratuityCustomEntryAllowed) {
  this.gratuityCustomEntryAllowed = isGratuityCustomEntryAllowed;
 }

 /**
  * @return The list of gratuity quick values
  */
 public List<ECLGratuityQuickValue> getGratuityQuickValues() {
  return gratuityQuickValues;
 }

 /**
  * @return True, if the application support for gratuity custom values, false
  *         otherwise
  */
 public boolean isGratuityCustomEntryAllowed() {
  return gratuityCustomEntryAllowed;
 }

 /**
  * @return whether cashback is supported for the current transaction
  */
 public boolean isCashbackSupported() {
  return cashbackSupported;
 }

 /**
  * Sets whether cashback is supported for the current transaction
  * 
  * @param isCashbackSupported
  */
 public void setCashbackSupported(boolean isCashbackSupported) {
  this.cashbackSupported = isCashbackSupported;
 }

 /**
  * @return the maximum supported cashback amount
  */
 public ECLMoney getCashBackLimit() {
  return cashBackLimit;
 }

 /**
  * Not compared with the base amount here. Null is accepted.
  */
 public void setCashBackLimit(ECLMoney cashBackLimit) {
  this.cashBackLimit = cashBackLimit;
 }

 /**
  * Returns the list of transaction flow signature rules
  *
  * @return the list of transaction flow signature rules
  */
 public List<IngenicoTransactionFlowSignatureRule> getTransactionFlowSignatureRules() {
  return transactionFlowSignatureRules;
 }

 /**
  * Adds a transaction flow signature rule to the list of rules to be applied
  * for the transaction signature management
  *
  * @param transactionFlowSignatureRule
  *           - the transaction flow signature rule to be added
  */
 public void addTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRule transactionFlowSignatureRule) {
  // The argument is not checked, so null and duplicate rules are added as given.
  transactionFlowSignatureRules.add(transactionFlowSignatureRule);
 }

	public String getAvsZip() {
		return avsZip;
	}

	public void setAvsZip(String avsZip) {
		this.avsZip = avsZip;
	}

	public ECLTriState getCardPresent() {
		return cardPresent;
	}

	public void setCardPresent(ECLTriState cardPresent) {
		this.cardPresent = cardPresent;
	}

	public ECLSignatureOption getSignatureOption() {
		return signatureOption;
	}

	public void setSignatureOption(ECLSignatureOption signatureOption) {
		this.signatureOption = signatureOption;
	}

	public boolean isReverseAllowed() {
		return reverseAllowed;
	}

	/**
	 *
	 * @param reverseAllowed Whether reversing the transaction is allowed. Default TRUE.
	 */
	public void setReverseAllowed(boolean reverseAllowed) {
		this.reverseAllowed = reverseAllowed;
	}

	public boolean getSkipAmountOnCardEntryPrompt() {
		return skipAmountOnCardEntryPrompt;
	}

	public void setSkipAmountOnCardEntryPrompt(boolean skipAmountOnCardEntryPrompt) {
		this.skipAmountOnCardEntryPrompt = skipAmountOnCardEntryPrompt;
	}

 public void setBypassSurchargeIfAllowed(boolean bypassSurchargeIfAllowed) {
  this.bypassSurchargeIfAllowed = bypassSurchargeIfAllowed;
 }

 public boolean getBypassSurchargeIfAllowed() {
  return bypassSurchargeIfAllowed;
 }

 public void setDccSupported(boolean dccSupported) {
  this.dccSupported = dccSupported;
 }

 public boolean getDccSupported() {
  return dccSupported;
 }

 public void setTimeZone(ECLTimeZone timeZone) {
  this.timeZone = timeZone;
 }

 public ECLTimeZone getTimeZone() {
  return timeZone;
 }

 /**
  * Defaults to true.
  *
  * @return True if AVS is required for manually keyed transactions,
  *			otherwise false.
  */
 public boolean getRequireAvsForManualKeyTransaction() {
	 return requireAvsForManualKeyTransaction;

 }

 /**
  *	Enables or disables requiring AVS for manually keyed transactions.
  *
  * @param requireAvsForManualKeyTransaction True enabled, false disabled.
  */
 public void setRequireAvsForManualKeyTransaction(boolean requireAvsForManualKeyTransaction) {
	 this.requireAvsForManualKeyTransaction = requireAvsForManualKeyTransaction;
 }
}
