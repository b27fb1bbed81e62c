/*
 * Gathers ECCError values from validation checks into one list and folds them into a single
 * ECLTransactionValidationFail error when any exist.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing errors for validation.
 *
 *
 */
public class ECLValidationErrors
{
    /**
     * Merges several collections into a new one in list order; null entries are skipped by
     * addAllProblems.
     */
    public static ECLValidationErrors createValidationErrors(List<ECLValidationErrors> problems) {
        ECLValidationErrors allProblems = new ECLValidationErrors();
        for (ECLValidationErrors partOfProblems : problems) {
            allProblems.addAllProblems(partOfProblems);
        }
        return allProblems;
    }

	private List<ECCError> errors;
		
	public ECLValidationErrors(){
		errors = new ArrayList<ECCError>();
	}

	void addAllProblems(ECLValidationErrors newProblems) {
		if (newProblems!=null) {
			addErrorsFromList(newProblems.errors);
		}
	}

	public void addErrorsFromList(List<ECCError> newProblems) {
		this.errors.addAll(newProblems);
	}

	public void addError(ECCError error){
		if (error != null) {
			errors.add(error);
		}
	}

	public void addCommerceErrorCode(ECLCommerceError.Codes errorCode){
		addError(new ECLCommerceError(errorCode));
	}

	public int getCount(){
		return errors.size();
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller alter this object's
	 * contents.
	 */
	public List<ECCError> getErrors(){
		return errors;
	}
	public ECCError getError(){
		// An empty collection yields null, so null means no errors were recorded.
		if(errors.size() == 0){
			return null;
		}
		return ECLCommerceError.error(ECLCommerceError.Codes.ECLTransactionValidationFail,errors);
	}
}
