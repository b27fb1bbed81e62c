package com.fenterio.terminal.ingenico.dto;

public class IngenicoKeysUpdateResponse {

	/**
	 * The EMV key date of the request that was applied; null if the request carried none.
	 */
	private String updatedDate;

	public IngenicoKeysUpdateResponse(IngenicoKeysUpdateRequest keysUpdateRequest) {
		this.updatedDate = keysUpdateRequest.getEmvKeyDate();
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	
}
