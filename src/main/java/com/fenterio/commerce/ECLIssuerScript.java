package com.fenterio.commerce;

/**
 * Issuer script of an EMV authorization response, carried by the EMV card outcome. Its templates
 * travel in the outcome's issuerScriptTemplateOne/Two fields.
 */
public class ECLIssuerScript {
}
