/*
 * Pairs each predefined terminal message with a display time and a prompt id string, both fixed
 * per constant and read only through getters. There is no lookup from a prompt id back to a
 * constant.
 */
package com.fenterio.terminal.ingenico;

public enum IngenicoPredefinedMessageType {

    AUTHORIZING(-1,"309"),
    AUTHORIZING_DO_NOT_REMOVE_CARD(-1, "280"),
    CARD_READ_CANCELLED(-1, "32"),
    PROCESSING(-1, "2"),
    ENTRY_TIMEOUT_TXN_CANCELLED(2, "212"), 
    INPUT_ACCEPTED(2, "93"),
    TXN_CANCELLED(3, "23"),
    TXN_DECLINED(1, "22"),
    TXN_APPROVED(1, "21"),
    MSD_CONTACTLESS_NOT_ACCEPTED(1,"25"), // "Mag Stripe / Contactless Not Accepted
    TXN_PARTIALLY_APPROVED(1, "269"),
    TXN_APPROVED_WITHOUT_SURCHARGE(3, "252"),
    INVALID_PIN_REENTER(3, ""),
    WAIT_PLEASE(-1, "172"),
    THANK_YOU(3, "394"),
    DEVICE_UPDATING(-1, ""),
    REMOVE_CARD(-1, "292"),
    PLEASE_REMOVE_CARD(-1, "268"),
    
    ;
    
    /**
     * Taken as given per constant: -1, 1, 2 or 3 across the values listed above.
     */
    private final int displayTime;
	private final String promptId;
	
	IngenicoPredefinedMessageType(int time, String promptId) {
		this.displayTime = time;
		this.promptId = promptId;
	}
    
	/**
	 * The int field is autoboxed to Integer, so the result is never null.
	 */
	public Integer getDisplayTime() {
		return displayTime;
	}
	
	public String getPromptId() {
		return promptId;
	}
}
