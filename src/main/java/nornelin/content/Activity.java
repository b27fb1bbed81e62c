/*
 * Empty interface that declares no methods or constants for implementers.
 */
package nornelin.content;

public interface Activity {
    
}
