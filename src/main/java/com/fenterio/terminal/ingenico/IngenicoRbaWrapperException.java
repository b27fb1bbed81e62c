/*
 * Unchecked exception for wrapper failures that can carry an error object, and that logs itself at
 * error level when constructed.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoRbaWrapperException extends RuntimeException
{
    private static final Logger logger = LoggerFactory.getLogger( IngenicoRbaWrapperException.class );
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger( logger, IngenicoRbaWrapperException.class.getName() );
    
    private static final long serialVersionUID = 2937743923523462405L;

    private IngenicoRbaWrapperError error;
    
    public IngenicoRbaWrapperException( String message )
    {
        super( message );
        // Logging happens in the constructor, so an instance that is created but never thrown is
        // still logged.
        commerceLogger.error( "message: {}", message );
    }

    public IngenicoRbaWrapperException( String message, Throwable cause )
    {
        super( message, cause );
        commerceLogger.error( "message: {}, cause: {}", message, cause );
    }
    
    public IngenicoRbaWrapperException( String message, IngenicoRbaWrapperError error )
    {
        super( message );
        this.setError( error );
        // The error must not be null here, since its code is read for the log line. A later
        // setError replaces it without logging.
        commerceLogger.error( "message: {}, error: {}", message, error.getCode() );
    }

    public IngenicoRbaWrapperError getError()
    {
        return error;
    }

    public void setError( IngenicoRbaWrapperError error )
    {
        this.error = error;
    }
}
