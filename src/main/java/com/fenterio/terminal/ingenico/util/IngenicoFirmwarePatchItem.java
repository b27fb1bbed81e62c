/*
 * Pairs a firmware version string with a file name, the element type of the manifest's firmware
 * patch list; both are plain strings with no validation.
 */
package com.fenterio.terminal.ingenico.util;

public class IngenicoFirmwarePatchItem {

    //FIELDS

    private String forVersion;
    private String file;

    //CONSTRUCTORS

    public IngenicoFirmwarePatchItem() {
    }

    public IngenicoFirmwarePatchItem(String forVersion, String file) {
        setForVersion(forVersion);
        setFile(file);
    }

    //GETTER/SETTERS

    public String getForVersion() {
        return forVersion;
    }

    public void setForVersion(String forVersion) {
        this.forVersion = forVersion;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
