/*
 * Identifies the non-EMV tags the terminal exchanges by their id strings. A static map keyed by id
 * is filled from every constant at class load. getTagById is the single lookup the isKnown helpers
 * build on, so all of them agree on what counts as known.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoNonEmvTag {

	UNKNOWN("-1"),	
	ENCRYPTED_PAN("FF1D"),
	ENCRYPTED_TRACK_1_DATA("FF1E"),
	ENCRYPTED_TRACK_2_DATA("FF1F"),
	ENCRYPTED_ETB("FF20"),
	ENCRYPTED_TRACK_3_DATA("FF21"),
	ENCRYPTION_MODE("FF25"),
	ACCOUNT_TYPE_INTERAC("1000"),
	PIN_ENTRY_REQUIRED_FLAG("1001"),
	SIGNATURE_REQUIRED_FLAG("1002"),
	CONFIRMATION_RESPONSE_CODE("1003"),
	ECR_RESPONSE_AVAILABLE("1004"),
	TRANSACTION_TYPE_NON_EMV("1005"),

	AUTHORIZATION_REQUEST_MAC_VALUE("1006"),
	AUTHORIZATION_RESPONSE_MAC_VALUE("1007"),
	AUTHORIZATION_RESPONSE_TERMINAL_SERIAL_NUMBER("1008"),
	AUTHORIZATION_RESPONSE_BASE24_RESPONSE_CODE("1009"),
	AUTHORIZATION_RESPONSE_APPROVAL_CODE("100A"),
	AUTHORIZATION_RESPONSE_RETRIEVAL_REFERENCE_NUMBER("100B"),
	AUTHORIZATION_RESPONSE_MAC_SESSION_KEY("100C"),
	AUTHORIZATION_RESPONSE_PIN_SESSION_KEY("100D"),
	USER_LANGUAGE("100E"),
	PIN_ENTRY_SUCCESS_FLAG("100F"),
	ERROR_RESPONSE_CODE("1010"),
	AUTHORIZATION_SPECIAL_CASE("1011"),
	TRANSACTION_CONTACTLESS_OUTCOME("1012"),
	TRANSACTION_CONTACTLESS_PROFILE_UTILIZED("1013"),
	CARD_PAYMENT_TYPE("1014"),
	SUNCOR("1015"),
	US_COMMON_DEBIT_RELATION_FLAG("1016"),

	FALLBACK_MSR_TRACK_1("1017"),
	FALLBACK_MSR_TRACK_2("1018"),
	FALLBACK_MSR_TRACK_3("1019"),
	FALLBACK_MSR_STATUS("101A"),
	CONTACTLESS_ONLINE_PIN_CVM_FLAG("101B"),
	CONTACTLESS_NOCVM_FLAG("101C"),
	CONTACTLESS_MOBILE_CVM_FLAG("101D"),
	CONTACTLESS_MOBILE_CVM_RESULT("101E"),
	MOBILE_COUPON_DATA("1020"),
	JCB_OUTCOME_PARAMETER_SET("1021"),
	JCB_UIR_ON_OUTCOME_DATA("1022"),
	JCB_ON_RESTART_DATA("1023"),

	CARD_PAYMENT_TYPE2("9000"),		
	CARD_ENTRY_MODE("9001"),		


	;
	
    /**
     * Holds one entry per constant, including UNKNOWN under "-1". The ids are all distinct, so no
     * constant overwrites another.
     */
    private static final Map<String, IngenicoNonEmvTag> tagsById = new HashMap<String, IngenicoNonEmvTag>();
    
    static {
        for (IngenicoNonEmvTag tag : EnumSet.allOf(IngenicoNonEmvTag.class)) {
        	tagsById.put(tag.tagId, tag);
        }
    }
    
	/**
	 * Package-private, so code in this package, such as the static block above, reads it directly
	 * instead of through getTagId.
	 */
	String tagId;
	
	IngenicoNonEmvTag (String tagId) {
		this.tagId = tagId;
	}
	
	public static IngenicoNonEmvTag getTagById(String id) {
		// The id is upper-cased before the lookup, so "ff1d" and "FF1D" both give ENCRYPTED_PAN. A
		// null or unmatched id gives UNKNOWN.
		if (id != null && tagsById.containsKey(id.toUpperCase())) {
			return tagsById.get(id.toUpperCase()) ;
		} else {
			return UNKNOWN;
		}
	}
	
	public String getTagId() { 
		return tagId;
	}
	
	public boolean isKnownTag() {
		return isKnownTag(this);
	}

	public static boolean isKnownTag(IngenicoNonEmvTag tag) {
		// A tag counts as known when the lookup lands on anything other than UNKNOWN. So UNKNOWN
		// itself and the id "-1" report false, while every other constant reports true.
		return getTagById(tag.getTagId()) != UNKNOWN;
	}
	
	public static boolean isKnownTagId(String tagId) {
		return getTagById(tagId) != UNKNOWN;
	}
	
}
