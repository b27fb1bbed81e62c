/*
 * Carries one tag-level value to the native layer, keyed by a message type and a tag number, with
 * raw bytes and an operation code. The MESSAGE_ID constructor fills both the numeric message ID
 * and the name from that one enum value.
 */
package com.fenterio.commerce.rbaconnector;

import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.RbaIdUtil;

/**
 * Class TagParamData: a plain data object passed by value across Java/JNI.
 **/
public class TagParamData{
    public String name;
    public int messageId;
    public int tag;
	public byte[] data;
	public int operationType;
	
	public TagParamData( int messageId, String name, int tag, byte[] data, int operationType ) {
        this.messageId = messageId;
		this.name = name;
		this.tag = tag;
		this.data = data;
		this.operationType = operationType;
	}

    public TagParamData( MESSAGE_ID messageId, int tag, byte[] data, int operationType ) {
        this( RbaIdUtil.MessageId.toInteger( messageId ), messageId.name(), tag, data, operationType );
    }

}
