package com.fenterio.terminal.ingenico.dto;

public class IngenicoKeysUpdateResponse {

	/**
	 * Null until setUpdatedDate is called.
	 */
	private String updatedDate;

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	
}
