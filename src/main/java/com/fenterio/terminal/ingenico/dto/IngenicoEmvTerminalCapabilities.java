package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalSecurityCapabilityType;

import java.util.Set;
import java.util.TreeSet;

/** 
* Ingenico wrapper for creating custom EMV terminal capabilities mappings.
*
*/
public class IngenicoEmvTerminalCapabilities {

//the EMV AID that we are sending the capabilities configuration changes for.
private String aid = null;

//the list of card input capabilities that the POS supports.
private final Set<EmvTerminalCardInputCapabilityType> cardInputCapabilities = new TreeSet<EmvTerminalCardInputCapabilityType>();

//the list of CVM capabilities that the POS supports.
private final Set<EmvTerminalCvmCapabilityType> cvmCapabilities = new TreeSet<EmvTerminalCvmCapabilityType>();

//the list of security capabilities that the POS supports.
private final Set<EmvTerminalSecurityCapabilityType> securityCapabilities = new TreeSet<EmvTerminalSecurityCapabilityType>();

/**
 * Default constructor.
 */
public IngenicoEmvTerminalCapabilities() {
	
}

/**
 * Copy constructor.
 */
public IngenicoEmvTerminalCapabilities(final IngenicoEmvTerminalCapabilities emvTerminalCapabilities  ) {
	//guard against a null being passed in
	if( emvTerminalCapabilities != null ) {
		//copy the individual elements
		aid = emvTerminalCapabilities.aid;
		// The sets are copied element by element, so later changes to either object's sets do not
		// reach the other. A null argument leaves an empty object with a null AID.
		cardInputCapabilities.addAll(emvTerminalCapabilities.getCardInputCapabilities());
		cvmCapabilities.addAll(emvTerminalCapabilities.getCvmCapabilities());
		securityCapabilities.addAll(emvTerminalCapabilities.getSecurityCapabilities());
	}
}

/**
 * @return the EMV AID that we are sending the capabilities configuration changes for.
 */
public String getAid() {
	  // Stays null until setAid receives a value that passes its null/empty check.
	  return aid;
}

/**
 * @param aid the EMV AID that we are sending the capabilities configuration changes for.
 * 
 * Will convert the passed-in value to upper case.
 */
public void setAid(String aid) {
	  //we don't really do any checking on this other than to ensure that it isn't null or empty
	  if( !ECLStringUtil.isNullOrEmpty( aid, true ) ) {
		  // A value rejected by the check is ignored, and the previous AID is kept rather than
		  // cleared.
		  this.aid = aid.toUpperCase();
	  }
	  
}

/**
 * @return the list of card input capabilities that the POS supports. 
 */
public Set<EmvTerminalCardInputCapabilityType> getCardInputCapabilities() {
	  // This returns the live set, so caller changes alter this object. The setters only add to it
	  // and never remove entries. TreeSet iterates in the enum's natural order and throws
	  // NullPointerException if a null element is added.
	  return cardInputCapabilities;
}

/**
 * @return the list of card input capabilities that the POS supports combined together into a byte representation. 
 */
public byte getCardInputCapabilitiesAsByte() {
	  // An empty set yields 0.
	  Integer capabilitiesIntValue = 0;
	  if( ! cardInputCapabilities.isEmpty() ) {
		  for( EmvTerminalCardInputCapabilityType type : cardInputCapabilities ) {
			  //add the bit value for the capability that we enable
			  capabilitiesIntValue += type.getBitValue();
		  }
	  }
	  // The bit values are added, not ORed, so the result equals a bitwise OR only when each type
	  // has distinct bits. byteValue keeps the low 8 bits: 0x140 becomes 0x40, and 0xC0 becomes
	  // -64.
	  return capabilitiesIntValue.byteValue();
}

/**
 * @param cardInputCapabilities the list of card input capabilities that the POS supports.
 */
public void setCardInputCapabilities(Set<EmvTerminalCardInputCapabilityType> cardInputCapabilities) {
	  //add it to the internal set
	  this.cardInputCapabilities.addAll(cardInputCapabilities);
}

/**
 * @return the list of CVM capabilities that the POS supports. 
 */
public Set<EmvTerminalCvmCapabilityType> getCvmCapabilities() {
	  return cvmCapabilities;
}

/**
 * @return the list of CVM capabilities that the POS supports combined together into a byte representation. 
 */
public byte getCvmCapabilitiesAsByte() {
	  // Same rules as the card input byte: an empty set gives 0, the values are summed, and only
	  // the low 8 bits are kept.
	  Integer capabilitiesIntValue = 0;
	  if( ! cvmCapabilities.isEmpty() ) {
		  for( EmvTerminalCvmCapabilityType type : cvmCapabilities ) {
			  //add the bit value for the capability that we enable
			  capabilitiesIntValue += type.getBitValue();
		  }
	  }
	  return capabilitiesIntValue.byteValue();
}

/**
 * @param cvmCapabilities the list of CVM capabilities that the POS supports.
 */
public void setCvmCapabilities(Set<EmvTerminalCvmCapabilityType> cvmCapabilities) {
	  //add it to the internal set
	  this.cvmCapabilities.addAll(cvmCapabilities);
}

/**
 * @return the list of security capabilities that the POS supports. 
 */
public Set<EmvTerminalSecurityCapabilityType> getSecurityCapabilities() {
	  return securityCapabilities;
}

/**
 * @return the list of security capabilities that the POS supports combined together into a byte representation. 
 */
public byte getSecurityCapabilitiesAsByte() {
	  // Same rules as the card input byte: an empty set gives 0, the values are summed, and only
	  // the low 8 bits are kept.
	  Integer capabilitiesIntValue = 0;
	  if( ! securityCapabilities.isEmpty() ) {
		  for( EmvTerminalSecurityCapabilityType type : securityCapabilities ) {
			  //add the bit value for the capability that we enable
			  capabilitiesIntValue += type.getBitValue();
		  }
	  }
	  return capabilitiesIntValue.byteValue();
}

/**
 * @param securityCapabilities the list of security capabilities that the POS supports.
 */
public void setSecurityCapabilities(Set<EmvTerminalSecurityCapabilityType> securityCapabilities) {
	  //add it to the internal set
	  this.securityCapabilities.addAll(securityCapabilities);
}

/**
 * @return whether this device supports PIN CVM.
 */
public ECLTriState supportsPinCvm() {
	// Any one of the three PIN methods gives YES. This method never returns a third state, only
	// YES or NO.
	if( cvmCapabilities.contains( EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_OFFLINE )
	||  cvmCapabilities.contains( EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_ONLINE )
	||  cvmCapabilities.contains( EmvTerminalCvmCapabilityType.PLAINTEXT_PIN_VERIFICATION_BY_ICC ) ) {
		return ECLTriState.YES;
	} 
	return ECLTriState.NO; 
	
}

/**
 * @return whether this device supports signature-based CVM.
 */
public ECLTriState supportsSignatureCvm() {
	// Only SIGNATURE_VERIFICATION gives YES. Every other case, including an empty set, returns NO.
	if( cvmCapabilities.contains( EmvTerminalCvmCapabilityType.SIGNATURE_VERIFICATION )
	) {
		return ECLTriState.YES;
	} 
	return ECLTriState.NO; 
	
}
	
}
