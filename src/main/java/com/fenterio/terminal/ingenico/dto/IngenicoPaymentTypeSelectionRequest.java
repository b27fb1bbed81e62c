package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

import java.util.EnumSet;

/** 
* Ingenico wrapper for providing the Ingenico payment type options that are displayed to the Ingenico device user.
*
*/
public class IngenicoPaymentTypeSelectionRequest {


/**
 * EnumSet iterates in enum declaration order and ignores duplicates, whatever order types are
 * added in.
 */
private final EnumSet<IngenicoPaymentType> allowedPaymentTypes = EnumSet.noneOf( IngenicoPaymentType.class ); 
	
/**
 * Constructor
 */
public IngenicoPaymentTypeSelectionRequest() {

}

/**
 * Adds an allowed payment type selection to the list of payment types presented to the user.
 * @param ingenicoPaymentType the payment type enum to add to the list of selections presented to the user.
 */
public void addAllowedPaymentType(final IngenicoPaymentType ingenicoPaymentType) {
	// A null type throws NullPointerException.
	allowedPaymentTypes.add(ingenicoPaymentType);
}

/**
 * Adds a number of allowed payment type selections to the list of payment types presented to the user.
 * @param ingenicoPaymentTypes the payment type enums to add to the list of selections presented to the user.
 */
public void addAllowedPaymentType( final EnumSet<IngenicoPaymentType> ingenicoPaymentTypes) {
	// The argument must not be null. Its members are merged into this set without replacing
	// entries already added.
	allowedPaymentTypes.addAll(ingenicoPaymentTypes);
}


/**
 * @return the set of payment types the user is allowed to select from for the given transaction
 */
public EnumSet<IngenicoPaymentType> getAllowedPaymentTypes() {
	// This returns the live set, so caller changes alter the request.
	return allowedPaymentTypes;
}


}
