/*
 * An exception that carries an ECLCommerceError code with its message. The code-only constructor
 * uses the fixed message "ECLCommerceException", and getCode returns the code given at
 * construction.
 */
package com.fenterio.commerce;

public class ECLCommerceException extends CommerceException
{

    private ECLCommerceError.Codes code;

    public ECLCommerceException(ECLCommerceError.Codes code, String message)
    {
        super(message);
        this.code = code;
    }

    public ECLCommerceException(ECLCommerceError.Codes code)
    {
        this(code, "ECLCommerceException");
    }

    public ECLCommerceError.Codes getCode()
    {
        return code;
    }
}
