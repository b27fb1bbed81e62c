package com.fenterio.commerce.rbaconnector;

import com.alnolix.rba_sdk.ATTRIBUTE_ID;
import com.alnolix.rba_sdk.RbaIdUtil;

/**
 * Attribute passed to the RBA SDK native APIs.
 */
public class RBASdkAttribute {

    /**
     * Attribute ID.
     */
    public final int id;

    /**
     * Attribute contents.
     */
    public final String contents;

    /**
     * The enum id is converted to its integer form once, here. The contents are stored as given.
     */
    public RBASdkAttribute( ATTRIBUTE_ID id, String contents ) {
        this.id = RbaIdUtil.AttributeId.toInteger( id );
        this.contents = contents;
    }
}
