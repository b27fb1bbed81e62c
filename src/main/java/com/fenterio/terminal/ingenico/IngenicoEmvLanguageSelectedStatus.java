package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Language Selected Status"
 *  Status: Description	
 *  - 	EMV language is not selected
 * M EMV language is manually selected
 * A EMV language is automatically selected
 *
 */
public enum IngenicoEmvLanguageSelectedStatus
{
	UNKNOWN("-1"),
	/**
	 * These ids ("-", "M", "A") are the same as for application selection, but the type is
	 * separate, so values cannot be mixed between the two.
	 */
	NOT_SELECTED("-"),
	MANUALLY_SELECTED("M"),
	AUTOMATICALLY_SELECTED("A");
	
	private static final Map<String, IngenicoEmvLanguageSelectedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvLanguageSelectedStatus languageSelectedStatus: EnumSet.allOf(IngenicoEmvLanguageSelectedStatus.class))
        {
            idLookup.put(languageSelectedStatus.getId(), languageSelectedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvLanguageSelectedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Case-sensitive. Null or unlisted ids return UNKNOWN rather than null.
	 */
	public static IngenicoEmvLanguageSelectedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
	
}
