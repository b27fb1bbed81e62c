/*
 * Immutable width and height in pixels. Jackson reads and writes them under the JSON names width
 * and height.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A width and height in pixels.
 */
public class ECLDimension {

    @JsonProperty("width")
    private final int width;
    @JsonProperty("height")
    private final int height;

    /**
     * Jackson builds instances through this constructor, because the final fields have no setters.
     */
    @JsonCreator
    public ECLDimension(@JsonProperty("width") int width, @JsonProperty("height") int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
