package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Constant names are public API. Renaming one changes its name() and valueOf() results, and
 * inserting one shifts the ordinals of every constant after it.
 */
@SupportedSince(Version = "2.4.0")
public enum ECLCardTenderScheme {
	
    /** Unknown */ 
    UNKNOWN,
    
	/** Visa */ 
    VISA,
    
    /** MasterCard */
    MASTERCARD,
    
    /** Maestro */
    MAESTRO,
    
    /** American Express */
    AMEX,
    
    /** JCB */
    JCB,
    
    /** Diners Club */
    DINERS,
    
    /** Discover */
    DISCOVER,
    
    /** Carte Bleue */
    CARTE_BLEUE,
    
    /** Carte Blanc */
    CARTE_BLANC,
    
    /** Voyager */
    VOYAGER,
    
    /** WEX */
    WEX,
    
    /** China UnionPay */
    CHINA_UNION_PAY,
    
    /** Style */
    STYLE,
    
    /** LASER */
    LASER,
    
    /** PayPal */
    PAYPAL,
    
    /** RPS */
    RPS,
    
    /** Toronto Parking Authority*/	
    TORONTO_PARKING_AUTHORITY,
    
    /** City of Ottawa */	
    CITY_OF_OTTOWA,
    
    DK12,
    
    /** Gift Card */
    GIFT_CARD,
    
    /** MBNA */
    MBNA,
    
    /** Interac */
    INTERAC,
    
    /** Value Link */
    VALUE_LINK
}
