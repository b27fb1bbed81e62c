/*
 * Holds the EMV applications offered for selection, copied at construction into a list that the
 * getter hands back directly, so callers can change it.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.ArrayList;
import java.util.List;

public class IngenicoEmvExtApplicationSelectionRequest {
	
	private final List<ECLEmvApplication> applicationList = new ArrayList<>();
	
	public IngenicoEmvExtApplicationSelectionRequest(List<ECLEmvApplication> eclEmvApps) {
		// A null argument throws NullPointerException; later changes to the caller's list do not
		// reach this copy.
		applicationList.addAll(eclEmvApps);
	}
	
	/**
	 * Retrieves list of EMV applications 
	 * @return list of EMV applications
	 */
	public List<ECLEmvApplication> getApplicationList(){
		return applicationList;
	}
}
