package com.fenterio.terminal.ingenico.dto;

/** 
* Ingenico wrapper for providing responses from the user on render-on-POS (often referred to as RoP) screens rendered on the Ingenico terminal.
*
*/
public class IngenicoExtResponse {

/**
 * Default Constructor
 */
public IngenicoExtResponse() {
	//no implementation needed
}

}
