package com.fenterio.terminal.ingenico;

/**
 * These constants carry no wire id, so reordering them changes ordinal() and the order of
 * values().
 */
public enum IngenicoManualCardEntryMode {
	
	  UNSET,
	  UNKNOWN,
	  
	  
	  /** EXP Date and CVV are required. */
	  EXP_DATE_AND_CVV_REQUIRED,

	  /** EXP Date required. */
	  EXP_DATE_REQUIRED,

	  /** CVV required. */
	  CVV_REQUIRED,

	  /** None required. */
	  NONE_REQUIRED,
	  
	

}
