/*
 * Immutable holder for the fields of one EMV public key. All values are kept as strings exactly as
 * passed in, with no parsing and no check of length, format or checksum.
 */
package com.fenterio.terminal.ingenico;

/**
 * Class to hold data relating to an EMV public key.
 */
public class IngenicoPublicKeyData
{
	private final String rid;
	private final String hashId;
	private final String caPublicKeyIndex;
	private final String digitalSignatureId;
	private final String caPublicKey;
	private final String caPublicKeyLength;
	private final String exponent;
	private final String checkSum;
	
	/**
	 * Every parameter is a String, so arguments given in the wrong order still compile and end up
	 * behind the wrong getters. The rId argument lands in rid and cAPublicKey in caPublicKey.
	 */
	public IngenicoPublicKeyData(
			String rId,
			String hashId,
			String caPublicKeyIndex,
			String digitalSignatureId,
			String cAPublicKey, 
			String caPublicKeyLength,
			String exponent,
			String checkSum) {
		this.rid = rId;
		this.hashId = hashId;
		this.caPublicKeyIndex = caPublicKeyIndex;
		this.digitalSignatureId = digitalSignatureId;
		this.caPublicKey = cAPublicKey;
		this.caPublicKeyLength = caPublicKeyLength;
		this.exponent = exponent;
		this.checkSum = checkSum;
	}
		
	public String getRid() { return rid; }
	public String getHashId() { return hashId; }
	public String getCaPublicKeyIndex() { return caPublicKeyIndex; }
	public String getDigitalSignatureId() { return digitalSignatureId; }
	public String getCaPublicKey() { return caPublicKey; }
	public String getCaPublicKeyLength() { return caPublicKeyLength; }
	public String getExponent() { return exponent; }
	public String getCheckSum() { return checkSum; }
}
