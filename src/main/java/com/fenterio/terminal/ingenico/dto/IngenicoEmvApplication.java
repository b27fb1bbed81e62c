package com.fenterio.terminal.ingenico.dto;

/**
 * The application identifier (tag 84) is fixed at construction and has no setter. Every other
 * value is optional and may stay unset.
 */
public class IngenicoEmvApplication {
	private String applicationIdentifier = null;
	/**
	 * -1 marks a priority that was never set. setApplicationPriority accepts any int, including
	 * -1.
	 */
	private int applicationPriority = -1;
	/**
	 * Boolean rather than boolean, so null can mean not set, separate from true and false.
	 */
	private Boolean cardholderConfirmationRequired = null;
	private String applicationLabel = null;
	private String applicationPreferredName = null;
	
	/**
	 * EMV Application
	 * @param applicationIdentifier Tag value for Application Identifier (Tag 84)
	 */
	public IngenicoEmvApplication(String applicationIdentifier) {
		this.applicationIdentifier = applicationIdentifier;
	}
	
	/**
	 * Retrieves the application identifier (tag 84)
	 * @return application identifier (tag 84)
	 */
	public String getApplicationIdentifier() {
		return applicationIdentifier;
	}

	/**
	 * Retrieves the application priority
	 * @return application priority
	 */
	public int getApplicationPriority() {
		return applicationPriority;
	}

	/**
	 * Sets the application priority
	 * @param applicationPriority application priority
	 */
	public void setApplicationPriority(int applicationPriority) {
		this.applicationPriority = applicationPriority;
	}

	/**
	 * Determines whether cardholder confirmation required
	 * @return Null if cardholder confirmation not set; true if required; false if not
	 */
	public Boolean getCardholderConfirmationRequired() {
		return cardholderConfirmationRequired;
	}

	/**
	 * Sets whether cardholder confirmation is required
	 * @param requireCardholderConfirmation true if required; false if not
	 */
	public void setCardholderConfirmationRequired(
			Boolean requireCardholderConfirmation) {
		this.cardholderConfirmationRequired = requireCardholderConfirmation;
	}

	/**
	 * Retrieves the application label
	 * @return application label
	 */
	public String getApplicationLabel() {
		return applicationLabel;
	}

	/**
	 * Sets the application label
	 * @param applicationLabel application label
	 */
	public void setApplicationLabel(String applicationLabel) {
		this.applicationLabel = applicationLabel;
	}

	/**
	 * Retrieves the application preferred name
	 * @return application preferred name
	 */
	public String getApplicationPreferredName() {
		return applicationPreferredName;
	}

	/**
	 * Sets the application preferred name
	 * @param applicationPreferredName application preferred name
	 */
	public void setApplicationPreferredName(String applicationPreferredName) {
		this.applicationPreferredName = applicationPreferredName;
	}	

	/**
	 * Unset values appear literally, e.g. applicationPriority=-1 and applicationLabel='null'.
	 */
	@Override
	public String toString() {
		return "IngenicoEmvApplication{" +
				"applicationIdentifier='" + applicationIdentifier + '\'' +
				", applicationPriority=" + applicationPriority +
				", cardholderConfirmationRequired=" + cardholderConfirmationRequired +
				", applicationLabel='" + applicationLabel + '\'' +
				", applicationPreferredName='" + applicationPreferredName + '\'' +
				'}';
	}
}
