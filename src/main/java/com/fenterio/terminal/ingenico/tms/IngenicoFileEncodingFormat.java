/*
 * Maps the identifiers "7" and "8" to encoding constants through a lookup table filled once when
 * the enum loads. Deployment code passes the id string to the device download call.
 */
package com.fenterio.terminal.ingenico.tms;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Ingenico specific file encoding formats.
 */
public enum IngenicoFileEncodingFormat
{
	BIT_7("7"), BIT_8("8");
	
	private static final Map<String, IngenicoFileEncodingFormat> formatsById;
	
	static {
	    formatsById = new HashMap<String, IngenicoFileEncodingFormat>();
	    for (IngenicoFileEncodingFormat encodingFormat : EnumSet.allOf(IngenicoFileEncodingFormat.class)) {
	    	formatsById.put(encodingFormat.getId(), encodingFormat);
	    }
	}

	private String id;

	private IngenicoFileEncodingFormat(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

	public static IngenicoFileEncodingFormat getEncodingFormatById(String id)
	{
		// A null or blank id gives null. Otherwise the id is trimmed, so " 8 " resolves to BIT_8,
		// and an unknown id also returns null.
		return ECLStringUtil.isNullOrEmpty(id, true) ? null : formatsById.get(id.trim());
	}

}
