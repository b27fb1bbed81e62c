package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.StringTokenizer;

/**
* Contains various methods that work with card data.
* 
*/
public final class CardDataUtil {
	
	/**
	* Defines the possible mode of reading card data.
	*/
	public enum CardEntryTypeForCardDataRead {
		/**
		 * Selects the token layout that parseCardData expects; MANUAL_CARD_NOT_PRESENT is the only
		 * mode that keeps the CVV.
		 */
		EMV,
		SWIPE,
		MANUAL_CARD_NOT_PRESENT,
		MANUAL_CARD_PRESENT;
	}
	
	/**
	* Wraps the card related data parsed from the encrypted card data.
	*/
	public static class CardReadData {
		
		/**
		 * Fields are package-private and left null unless parseCardData sets them. Expiration
		 * date, CVV, service code and cardholder name stay null for EMV and swipe data.
		 */
		String ksn;
		String cvv;
		String encryptedTrackData;
		String expirationDate;
		String serviceCode;
		String cardholderName;
			
		public String getKsn() {
			return ksn;
		}
		
		/**
		 * Setters are package-private and return this so parseCardData can chain them; code
		 * outside this package can only read.
		 */
		CardReadData setKsn(String ksn) {
			this.ksn = ksn;
			return this;
		} 
		
		public String getCvv() {
			return cvv;
		}
		
		CardReadData setCvv(String cvv) {
			this.cvv = cvv;
			return this;
		} 
		
		public String getEncryptedTrackData() {
			return encryptedTrackData;
		}
		
		CardReadData setEncryptedTrackData(String encryptedTrackData) {
			this.encryptedTrackData = encryptedTrackData;
			return this;
		} 
		
		public String getExpirationDate() {
			return expirationDate;
		}
		
		CardReadData setExpirationDate(String cardExpirationDate) {
			this.expirationDate = cardExpirationDate;
			return this;
		} 
		
		public String getServiceCode() {
			return serviceCode;
		}
		
		CardReadData setServiceCode(String cardServiceCode) {
			this.serviceCode = cardServiceCode;
			return this;
		} 
		
		public String getCardholderName() {
			return cardholderName;
		}
		
		CardReadData setCardholderName(String cardholderName) {
			this.cardholderName = cardholderName;
			return this;
		} 
	}

	/**
	 * Extracts and returns the PAN based on the first segment from the encrypted MSR, e.g. encryptedMsr = "123456:67:1578", extractPan returns "123456".
	 * @param encryptedMsr The MSR value.
	 * @return The value for the PAN.
	 */
	public static String extractPan(String encryptedMsr) {
		// encryptedMsr must not be null. Input without ':' comes back whole, and "" gives "".
		String[] encryptedMsrSplit = encryptedMsr.split(":");
	    return encryptedMsrSplit[0];
	}

	/**
	 * Returns the fourth ':'-separated segment of the encrypted MSR, or an empty string if there is none.
	 */
	public static String extractFourthSegment(String encryptedMsr) {
	    if (encryptedMsr == null || encryptedMsr.isEmpty()) {
	        return "";
        }

        // split drops trailing empty segments, so "a:b:c:" has three segments and returns "",
        // while "a:b::d" returns "d".
        String[] encryptedMsrSplit = encryptedMsr.split(":");
	    if (encryptedMsrSplit.length < 4) {
	        return "";
        }

        return encryptedMsrSplit[3];
	}

	/**
	 * Parse the cardholder name, e.g. cardHolderName = "LAST/FIRST" should return a result
	 * where first name = "FIRST" and last name = "LAST". 
	 * @param cardHolderName The cardholder name.
	 * @return The parsed cardholder name parts. Indexes - 0: first name, 1: last name.
	 */
	public static String[] parseCardholderName(String cardHolderName) {
		// first index - first name, second index - last name
		String[] cardHolderNameParts = new String[]{null, null};
		
		// Blank input leaves both the first name and the last name null.
		if (cardHolderName == null || cardHolderName.trim().isEmpty()) {
			return cardHolderNameParts;
		}
		
		// A name without '/' is taken as the first name only.
		if (!cardHolderName.contains("/")) {
			cardHolderNameParts[0] = cardHolderName.trim();
			return cardHolderNameParts;
		}
	
		// "/".split("/") gives an empty array, hence the length check. "LAST/" gives ["LAST"], so
		// only the last name is set. With two or more slashes, as in "LAST/FIRST/MR", only the
		// last name is set.
		String[] parts = cardHolderName.trim().split("/");
		if (parts.length > 0) {
			if (!parts[0].trim().isEmpty()) {
				cardHolderNameParts[1] = parts[0].trim();
			}
			
			if (parts.length == 2 && !parts[1].trim().isEmpty()) {
				cardHolderNameParts[0] = parts[1].trim();
			}
		}
	
		return cardHolderNameParts;
	}
	
	
	/**
	 * Verify if the service code starts with "2" or "6"
	 * @param serviceCode The service code to be verified.
	 * @return - 'true' - if the service code start with "2" or "6"
	 * 		   - 'false' - otherwise
	 */
	public static boolean hasChipServiceCode(String serviceCode) {
		// Only the first character is checked: "201" and "601" give true, "101" gives false, and
		// null gives false.
		return serviceCode != null && (serviceCode.startsWith("2") || serviceCode.startsWith("6"));
	}
	
	/**
	 * Mask the pan by having the first 6 digits unaltered, replacing subsequent digits with a 0 (zero) and keeping the last 4 digits.
	 * @param pan The pan to be masked.
	 * @return The masked pan.
	 */
	public static String maskPan(String pan) {
		if (pan == null) {
			return null;
		}
		
		// Replaces each digit that has six digits right before it and four right after.
		// "4111111111111111" becomes "4111110000001111". Ten digits or fewer are left unchanged,
		// and a space or dash breaks the run of digits.
		return pan.replaceAll("(?<=\\d{6})\\d(?=\\d{4})", "0");
	}
	
	/**
	 * Parses encrypted card data (without any processing, like converting from hex etc.)
	 * 
	 * @param encryptedData Encrypted card data (without any processing, like converting from hex etc.)
	 * @param cardEntryTypeForCardDataRead The card entry type for the card data read.
	 * @return A {@link CardReadData}&nbsp;object.
	 */
	public static CardReadData parseCardData(String encryptedData, CardEntryTypeForCardDataRead cardEntryTypeForCardDataRead) {
		// Blank data gives null for every entry type. cardEntryTypeForCardDataRead must not be
		// null, or the switch throws.
		if (ECLStringUtil.isNullOrEmpty(encryptedData, true)) {
			return null;
		}
		
		// StringTokenizer skips empty fields, so "a||b" yields two tokens, not three. A blank
		// field shifts later values into earlier positions instead of failing.
		StringTokenizer encryptedDataTokenizer = new StringTokenizer(encryptedData, "|");
		
		switch (cardEntryTypeForCardDataRead) {
			case EMV:
				// the data contains first the encrypted track data and then the KSN
				
				String encryptedPan;
				// Declared here and reused by the manual cases, because switch cases share one
				// scope; each case assigns it before use.
				String ksn;
				
				// EMV needs at least two tokens, track data then KSN; any further tokens are
				// ignored.
				if (encryptedDataTokenizer.hasMoreTokens()) {
					// the encrypted PAN
					encryptedPan = encryptedDataTokenizer.nextToken();
					if (ECLStringUtil.isNullOrEmpty(encryptedPan, true)) {
						return null;
					}
				} else {
					return null;
				}
				
				if (encryptedDataTokenizer.hasMoreTokens()) {
					// the KSN
					ksn = encryptedDataTokenizer.nextToken();
					if (ECLStringUtil.isNullOrEmpty(ksn, true)) {
						return null;
					}
				} else {
					return null;
				}
				
				return new CardReadData()
					.setEncryptedTrackData(encryptedPan)
					.setKsn(ksn);
			case SWIPE:
				// with two tokens the data contains the encrypted track data and then the KSN;
				// with three tokens the encrypted track data and the KSN are the second and third tokens
				if (encryptedDataTokenizer.hasMoreTokens()) {
					// The first token must be present and non-blank even when the three-token form
					// discards it.
					String firstToken = encryptedDataTokenizer.nextToken();
					if (ECLStringUtil.isNullOrEmpty(firstToken, true)) {
						return null;
					}
					
					if (!encryptedDataTokenizer.hasMoreTokens()) {
						return null;
					}
					
					String secondToken = encryptedDataTokenizer.nextToken();
					if (ECLStringUtil.isNullOrEmpty(secondToken, true)) {
						return null;
					}
					
					if (encryptedDataTokenizer.hasMoreTokens()) {
						String thirdToken = encryptedDataTokenizer.nextToken();
						if (ECLStringUtil.isNullOrEmpty(thirdToken, true)) {
							return null;
						}
						
						return new CardReadData()
								.setEncryptedTrackData(secondToken) // the second token as encrypted track data
								.setKsn(thirdToken); // the third token as KSN
					} else {
						return new CardReadData()
								.setEncryptedTrackData(firstToken)
								// the second token as KSN
								.setKsn(secondToken);
					}
				} else {
					return null;
				}
			case MANUAL_CARD_PRESENT:
			case MANUAL_CARD_NOT_PRESENT:
				// The CVV token is required in both manual modes but is stored only when the card
				// is not present.
				boolean isCvvNeeded = (cardEntryTypeForCardDataRead == CardEntryTypeForCardDataRead.MANUAL_CARD_NOT_PRESENT);
				String cvv = null;
				String cardNumberAndName;
				String expirationDate;
				
				// Manual data needs four tokens in order: card number and name, expiration date,
				// CVV, KSN. A missing or blank token gives null.
				if (encryptedDataTokenizer.hasMoreTokens()) {
					// the encrypted PAN
					cardNumberAndName = encryptedDataTokenizer.nextToken();
					if (ECLStringUtil.isNullOrEmpty(cardNumberAndName, true)) {
						return null;
					}
				} else {
					return null;
				}
				
				if (encryptedDataTokenizer.hasMoreTokens()) {
					// the expiration date
					expirationDate = encryptedDataTokenizer.nextToken();
					if (ECLStringUtil.isNullOrEmpty(expirationDate, true)) {
						return null;
					}
				} else {
					return null;
				}
				
				if (encryptedDataTokenizer.hasMoreTokens()) {
					// the CVV (always present, only kept when the card is not present)
					cvv = encryptedDataTokenizer.nextToken();
					if (ECLStringUtil.isNullOrEmpty(cvv, true)) {
						return null;
					}
				} else {
					return null;
				}
				
				if (encryptedDataTokenizer.hasMoreTokens()) {
					// the KSN
					ksn = encryptedDataTokenizer.nextToken();
					if (ECLStringUtil.isNullOrEmpty(ksn, true)) {
						return null;
					}
				} else {
					return null;
				}
				
				CardReadData panData = new CardReadData()
					.setEncryptedTrackData(cardNumberAndName)
					.setExpirationDate(expirationDate)
					.setKsn(ksn);
				if (isCvvNeeded) {
					panData.setCvv(cvv);
				}
				return panData;
		}
		
		// Every case returns, so this is reached only for an enum value not handled above.
		return null;
	}
	
	/**
	 * Parses encrypted EMV card data given as a hexadecimal string.
	 * 
	 * @param encryptedDataInHexadecimal Encrypted card data as a hexadecimal string.
	 * @return A {@link CardReadData}&nbsp;object.
	 */
	public static CardReadData parseHexCardData(String encryptedDataInHexadecimal) {
		if (ECLStringUtil.isNullOrEmpty(encryptedDataInHexadecimal, true)) {
			return null;
		}
		
		// the hexadecimal is converted into a string
		byte[] encryptedDataByteArray = HexDataUtil.hexStringToByteArray(encryptedDataInHexadecimal);
		// A failed hex conversion gives null rather than an exception.
		if (encryptedDataByteArray == null) {
			return null;
		}
		
		// the decoded data is parsed as EMV card data
		return parseCardData(new String(encryptedDataByteArray, StringUtil.utf8Charset), CardEntryTypeForCardDataRead.EMV);
	}
}
