/*
 * Maps EMV registered application provider identifiers to card networks and finds them from card
 * data. A static block indexes every constant by its rid. Lookups by rid, by aid and by a TLV tag
 * map all resolve through that index and return UNKNOWN or UNSET when nothing matches. A separate
 * list of full aid prefixes answers whether an aid is a common debit application.
 */
package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Well known aid prefixes that indicate the EMV
 * application provider for the cards.
 */
public enum ECLEmvApplicationProviderRid implements Serializable{
	UNSET(null),
	UNKNOWN(""),
	VISA("A000000003"),
    VISA_COMMON_DEBIT("A000000098"),
	MASTERCARD("A000000004"),
    MASTERCARD_MAESTRO("A000000005"),
	AMEX("A000000025"),
	JCB("A000000065"),
	DISCOVER("A000000324"),
    DINERS_DISCOVER("A000000152"),
    INTERAC("A000000277"),
    UNIONPAY("A000000333"),
    DNA("A000000620");

	private String rid;

	/**
	 * Keyed by each rid as declared; UNSET's null rid becomes a null key, which HashMap allows.
	 */
	private static final Map<String, ECLEmvApplicationProviderRid> PROVIDERS_BY_RID =
			new HashMap<String, ECLEmvApplicationProviderRid>();

	/**
	 * Tried in this order by determineApplicationProviderFromTlvDataMap; the first tag that yields
	 * a known provider wins.
	 */
	private static final String[] APPLICATION_TAGS =
	{ "4F", "84", "9F06" };

    /**
     * Matched as prefixes of the uppercased aid in isCommonDebitAid, not through the rid index.
     */
    private static final String[] COMMON_DEBIT_AIDS = {
        "A0000000980840",
        "A0000000042203",
        "A0000001524010",
        "A000000333010108",
        "A0000006200620"
    };

	static {
		for(ECLEmvApplicationProviderRid appProvider :
			EnumSet.allOf(ECLEmvApplicationProviderRid.class))
		{
			// The declared rids are all distinct, so each constant gets its own entry.
			PROVIDERS_BY_RID.put(appProvider.getRid(), appProvider);
		}
	}

	ECLEmvApplicationProviderRid(String rid)
	{
		this.rid = rid;
	}

	public String getRid() {
		return rid;
	}

	public static ECLEmvApplicationProviderRid getApplicationProviderByRid(String rid)
	{
		// The argument is uppercased to match the uppercase keys, so "a000000003" finds VISA; a
		// null rid skips the map and gives UNKNOWN.
		if(rid != null && PROVIDERS_BY_RID.containsKey(rid.toUpperCase())){
			return PROVIDERS_BY_RID.get(rid.toUpperCase());
		}

		return UNKNOWN;
	}

	public static ECLEmvApplicationProviderRid determineApplicationProviderByAid(String aid)
	{
		// A null or blank aid returns this UNKNOWN unchanged.
		ECLEmvApplicationProviderRid applicationProvider = UNKNOWN;
		if(aid != null && !aid.trim().isEmpty())
		{
			// HashMap iteration order is unspecified, so if an aid contains more than one rid,
			// which match is found first is not fixed.
			for(String rid : PROVIDERS_BY_RID.keySet()){
				// Skips the keys of UNSET and UNKNOWN; an empty rid would otherwise be contained
				// in every aid.
				if(rid != null && !"".equalsIgnoreCase(rid))
				{
					// contains matches the rid anywhere in the aid, not only at the start;
					// "a0000000031010" uppercases to contain "A000000003" and yields VISA.
					if(aid.toUpperCase().contains(rid))
					{
						applicationProvider = getApplicationProviderByRid(rid);
						break;
					}
				}
			}
		}

		return applicationProvider;
	}

	public static ECLEmvApplicationProviderRid determineApplicationProviderFromTlvDataMap(Map<String, String> tagToValueMap)
	{
		// Starting at UNSET means a map holding none of the tags returns UNSET, while UNKNOWN
		// means a tag was present but its aid matched no rid; the map itself must not be null.
		ECLEmvApplicationProviderRid applicationProvider = UNSET;

		for(String applicationTag : APPLICATION_TAGS){
			if(tagToValueMap.containsKey(applicationTag))
			{
                applicationProvider = determineApplicationProviderByAid(tagToValueMap.get(applicationTag));
            }

			// A tag missing from the map leaves the previous result in place, and the loop stops
			// at the first known provider.
			if(applicationProvider != null
					&& applicationProvider != UNKNOWN
					&& applicationProvider != UNSET){
				break;
			}
		}

		return applicationProvider;
	}

    /**
     * Check if the supplied AID is a common debit EMV application identifier.
     *
     * @param aid The EMV application identifier from the card
     * @return true if the aid matches a known common debit application, false otherwise
     */
    public static boolean isCommonDebitAid(final String aid) {
        if ((aid == null) || (aid.trim().isEmpty())) {
            return false;
        }

        final String aidUpper = aid.toUpperCase();
        for (String commonDebitAid : COMMON_DEBIT_AIDS) {
            // Unlike the rid search, startsWith requires the listed aid at the very start of the
            // input.
            if (aidUpper.startsWith(commonDebitAid)) {
                return true;
            }
        }

        return false;
    }
}
