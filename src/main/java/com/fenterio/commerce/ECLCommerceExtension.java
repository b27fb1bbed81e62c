/*
 * Process-wide singleton that holds the IECLCommerceFactory in use, falling back to an
 * ECLDefaultCommerceFactory whenever none is supplied.
 */
package com.fenterio.commerce;

public class ECLCommerceExtension
{
    public static final ECLCommerceExtension Instance = new ECLCommerceExtension();
    private IECLCommerceFactory commerceFactory = new ECLDefaultCommerceFactory();
    
    private ECLCommerceExtension()
    {
        
    }

  
    public void setCommerceFactory(IECLCommerceFactory commerceFactory)
    {
        // Passing null restores a fresh default factory, so getCommerceFactory never returns null.
        this.commerceFactory = commerceFactory == null ? new ECLDefaultCommerceFactory() : commerceFactory;
    }

    public void reset()
    {
        this.commerceFactory = new ECLDefaultCommerceFactory();
    }
    
    public IECLCommerceFactory getCommerceFactory()
    {
        return commerceFactory;
    }   
}
