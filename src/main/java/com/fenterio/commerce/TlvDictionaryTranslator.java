/*
 * Flattens a string map into one string through a native library, which initialize must load
 * first; until a load succeeds, translateToString throws its checked exception. Each entry becomes
 * a tag then value in a flat array handed to the native method.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TlvDictionaryTranslator {
	@SuppressWarnings("serial")
	public static class TlvJniInitializationException extends Exception {
	}

	private static final String TLV_LIBRARY = "commercetlv";
	private final static Logger logger = LoggerFactory
			.getLogger(TlvDictionaryTranslator.class);

	/**
	 * Set only after a successful load, so a failed load leaves translation refused.
	 */
	private static boolean tlvJniLibraryLoaded = false;

	public static void initialize() throws UnsatisfiedLinkError {
		try {
			System.loadLibrary(TlvDictionaryTranslator.TLV_LIBRARY);
			TlvDictionaryTranslator.tlvJniLibraryLoaded = true;
			logger.debug("Loaded {} library successfully",
					TlvDictionaryTranslator.TLV_LIBRARY);
		} catch (UnsatisfiedLinkError ule) {
			logger.error("Failed to load {} library",
					TlvDictionaryTranslator.TLV_LIBRARY);

			// Rethrown after logging so the caller still sees the load failure.
			throw ule;
		}
	}

	// Expects a flat array of alternating tag and value strings.
	private native static String c_translateToString(Object[] tlvEntries);

	public static String translateToString(
			Map<String, String> tlvDictionary)
			throws TlvJniInitializationException {
		if (!TlvDictionaryTranslator.tlvJniLibraryLoaded) {
			throw new TlvJniInitializationException();
		}

		// Two slots per entry, for example 3 entries give capacity 6.
		ArrayList<Object> tlvArray = new ArrayList<Object>(
				tlvDictionary.size() * 2);
		for (String key : tlvDictionary.keySet()) {
			String value = tlvDictionary.get(key);
			// A null value drops its tag too, keeping the array in tag and value pairs.
			if (value != null) {
				tlvArray.add(key);
				tlvArray.add(value);
			}
		}

		return TlvDictionaryTranslator.c_translateToString(tlvArray.toArray());
	}
}
