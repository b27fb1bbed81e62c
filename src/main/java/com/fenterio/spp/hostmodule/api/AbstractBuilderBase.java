package com.fenterio.spp.hostmodule.api;

/**
 * Base class to support object building via a static nested builder where Java visibility is not available.
 * Call self() in the builder 'with' methods to cast to the builder's actual type.
 * Otherwise, the return type is AbstractBuilderBase and further chaining would be limited to AbstractBuilderBase class
 * methods (including copyAllValues).
 */
public abstract class AbstractBuilderBase<Builder, ObjectToBuild>
{
    /**
     * Returns this builder typed as its own actual builder type rather than the declared base class type.
     */
    protected abstract Builder self();

    /**
     * Copies all of the builder's values into the given target object.
     *
     * @param target the object receiving the values
     */
    protected abstract void copyAllValues(ObjectToBuild target);
}
