package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility=Visibility.ANY, getterVisibility=Visibility.NONE, isGetterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE)
public abstract class Tender implements ECLTenderInterface, ECLTenderRequirementsInterface
{
	/**
	 * Kept out of the JSON so only tender data is serialized and a validator is never read back.
	 */
	@JsonIgnore
	private TenderValidator validator;
	@JsonProperty(value="cardholderFirstName")
	protected String cardholderFirstName; //AVS (Address Verification Service) information: First (Given) Name
	@JsonProperty(value="cardholderLastName")	
	protected String cardholderLastName; //AVS (Address Verification Service) information: Last (Family) Name
	@JsonProperty(value="cardholderAddress")	
	protected String cardholderAddress; //AVS (Address Verification Service) information: Address
	@JsonProperty(value="cardholderCity")	
	protected String cardholderCity; //AVS (Address Verification Service) information: City
	@JsonProperty(value="cardholderState")	
	protected String cardholderState; //AVS (Address Verification Service) information: State abbreviation (ie MN, TX)
	@JsonProperty(value="cardholderZip")	
	protected String cardholderZip; //AVS (Address Verification Service) information: Zip Code
	@JsonProperty(value="cardholderCountry")	
	protected String cardholderCountry; //AVS (Address Verification Service) information: Country code (ie US, CA)
	@JsonProperty(value="cardholderEmail")	
	protected String cardholderEmail; //AVS (Address Verification Service) information: Cardholder email
	
	@Override
	public boolean isCard()
	{
		// Only the CARD type counts as a card, so subclasses change this result through getType
		// rather than by overriding.
		switch(getType())
		{
			case CARD:
				return true;
				
			default:
				return false;
		}
	}

	@Override
	public boolean isCreditCard()
	{
		return false; //default implementation
	}
	
	@Override
	public boolean isDebitCard()
	{
		return false; //default implementation
	}
	
	@Override
	public boolean isEbtFoodStamp()
	{
		return false; //default implementation
	}
	
	@Override
	public boolean isEbtCashBenefit()
	{
		return false; //default implementation
	}

	@Override
	public boolean isTokenizedCard()
	{
		return false; //default implementation
	}

	@Override
	public boolean hasMagStripeData()
	{
		return false; //default implementation
	}	
	
    @Override
    public boolean hasEmvData()
    {
		return false; //default implementation
    }
  	
	@Override
	public boolean isManualCardEntry()
	{
		return false; //default implementation
	}
	
	public void setValidator(TenderValidator theValidator)
		{ validator = theValidator; }
	
	@Override
	public ECLValidationErrors validate(ECLTransactionType transactionType)
	{
		// With no validator set, validation always passes. transactionType is not passed on to the
		// validator.
		if(validator != null)
			return validator.validate(this);
		return new ECLValidationErrors(); //empty - no validation
	}
	
	@Override
	public boolean requiresSpecifyingCardPresence()
	{
		return false; //default implementation
	}
	
	@Override
	public void setAVSField(ECLAVSField field, String fieldValue)
	{
		// Trims surrounding whitespace, so "  MN " is stored as "MN". A null value is stored as
		// null and clears the field.
		if(fieldValue != null)
		{
			fieldValue = fieldValue.trim();
		}
		
		switch(field)
		{
			case CARDHOLDER_ADDRESS:
				cardholderAddress = fieldValue;
				break;
				
			case CARDHOLDER_CITY:
				cardholderCity = fieldValue;
				break;
			
			case CARDHOLDER_COUNTRY:
				cardholderCountry = fieldValue;
				break;
				
			case CARDHOLDER_EMAIL:
				cardholderEmail = fieldValue;
				break;
							
			case CARDHOLDER_FIRST_NAME:
				cardholderFirstName = fieldValue;
				break;
				
			case CARDHOLDER_LAST_NAME:
				cardholderLastName = fieldValue;
				break;
				
			case CARDHOLDER_STATE:
				cardholderState = fieldValue;
				break;
				
			case CARDHOLDER_ZIP:
				cardholderZip = fieldValue;
				break;
				
			default: //ignore, field not supported by this tender type
				break;
		}
	}
	
	/**
	 * Returns null both for fields this tender does not support and for fields never set.
	 */
	public String getAVSFieldValue(ECLAVSField field)
	{
		String theValue = null;
		
		switch(field)
		{
			case CARDHOLDER_ADDRESS:
				theValue = cardholderAddress;
				break;
				
			case CARDHOLDER_CITY:
				theValue = cardholderCity;
				break;
			
			case CARDHOLDER_COUNTRY:
				theValue = cardholderCountry;
				break;
				
			case CARDHOLDER_EMAIL:
				theValue = cardholderEmail;
				break;
							
			case CARDHOLDER_FIRST_NAME:
				theValue = cardholderFirstName;
				break;
				
			case CARDHOLDER_LAST_NAME:
				theValue = cardholderLastName;
				break;
				
			case CARDHOLDER_STATE:
				theValue = cardholderState;
				break;
				
			case CARDHOLDER_ZIP:
				theValue = cardholderZip;
				break;
				
			default: //ignore, field not supported by this tender type
				break;
		}		
		
		return theValue;
	}
	
	@Override
	public boolean hasAvsData(ECLAVSField field)
	{
		String fieldValue = getAVSFieldValue(field);
		// An empty string counts as missing. Since setAVSField trims, a value set to "   " that
		// way also reports no data.
		return (fieldValue != null && fieldValue.isEmpty() == false);
	}
}
