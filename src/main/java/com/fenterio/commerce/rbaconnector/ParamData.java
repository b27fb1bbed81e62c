/*
 * Carries one parameter value to the native layer as a numeric parameter ID, its name, a string
 * value and an operation code. The PARAMETER_ID constructor derives both the ID and the name from
 * one enum value.
 */
package com.fenterio.commerce.rbaconnector;

import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RbaIdUtil;

/**
 * Class ParamData: a plain data object passed by value across Java/JNI.
 **/
public class ParamData{
	private int parameterId;
	public String name;
	public String data;
	private int operationType;
	
	public ParamData(int parameterId, String name, String data, int operationType) {
		this.parameterId = parameterId;
		this.name = name;
		this.data = data;
		this.operationType = operationType;
	}

    public ParamData( PARAMETER_ID parameterId, String data, int operationType ) {
        this( RbaIdUtil.ParameterId.toInteger( parameterId ), parameterId.name(), data, operationType );
    }

}
