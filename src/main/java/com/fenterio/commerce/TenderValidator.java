/*
 * Checks a tender and returns its validation errors; Tender.validate calls it when set.
 */
package com.fenterio.commerce;

public interface TenderValidator
{
	public ECLValidationErrors validate(Tender tender);
}
