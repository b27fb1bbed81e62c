package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Class for the creation of objects that will contain sensitive data. The
 * primary use for this object will be in holding monetary amounts. Sensitive
 * data is kept in a protected buffer and is only created when the sensitive
 * data policy allows it.
 *
 */
@SupportedSince(Version = "2.4.0")
public class ECCSensitiveData implements ECCSensitiveDataInterface
{
    /**
     * Stays null when the sensitive data policy refused creation; every method below checks for
     * that and returns 0 or null, or does nothing, instead of throwing.
     */
    private SensitiveDataBuffer buffer;

    /**
     * Constructor for the creation of this sensitive object. This
     * constructor will take an input parameter of string for the sensitive data
     * to be contained within the object.
     * 
     * @param newData
     *            - String value of the data to be contained.
     */
    public ECCSensitiveData(String newData)
    {
        // When the policy disallows sensitive data, the object is left without a buffer, so it
        // reads as empty and all later edits are ignored.
        if (SensitiveDataPolicy.isAllowed())
        {
            buffer = new SensitiveDataBuffer(newData);
        }
    }

    public ECCSensitiveData(byte[] newData)
    {
        if (SensitiveDataPolicy.isAllowed())
        {
            buffer = new SensitiveDataBuffer(newData);
        }
    }

    /**
     * Constructor to explicitly create an empty sensitive data object.
     */
    public ECCSensitiveData()
    {
        if (SensitiveDataPolicy.isAllowed())
        {
            buffer = new SensitiveDataBuffer();
        }
    }

    /**
     * Constructor for the creation of this sensitive object from encrypted
     * data and its key random data.
     * 
     * @param encryptedData
     *            - encrypted string data
     * @param keyRandomData
     *            - KSN
     */

    public ECCSensitiveData(byte[] encryptedData, byte[] keyRandomData)
    {
        // Holds the cipher text and its key random data rather than plain data, under the same
        // policy rule as the other constructors.
        if (SensitiveDataPolicy.isAllowed())
        {
            buffer = new SensitiveDataBuffer(encryptedData, keyRandomData);
        }
    }

    /**
     * @return the length of the contained data, or 0 if there is no buffer.
     */
    @Override
    public int getLength()
    {
        return buffer != null ? buffer.getLength() : 0;
    }

    /**
     * Returns the obtained Pin's Cipher text
     * 
     * @return the cipher text, or null if there is no buffer.
     */
    public byte[] getCipherText()
    {
        return buffer != null ? buffer.getCipherText() : null;
    }

    /**
     * Returns the obtained Pin's KSN
     * 
     * @return the key random data, or null if there is no buffer.
     */
    public byte[] getKeyRandomData()
    {
        return buffer != null ? buffer.getKeyRandomData() : null;
    }

    /**
     * public API for {@link Reader}
     */
    @JsonIgnore
    public Reader getReader()
    {
        return new Reader(this);
    }

    /**
     * public API for {@link Editor}
     */
    @JsonIgnore
    public Editor getEditor()
    {
        return new Editor(this);
    }

    @Override
    public String getData()
    {
        if (null != buffer) return buffer.getData();
        return null;
    }

    @Override
    public byte[] getDataInRawForm()
    {
        if (null != buffer) return buffer.getDataInRawForm();
        return null;
    }

    /**
     * Reached only through Editor.clear; does nothing when there is no buffer.
     */
    private void clearBuffer()
    {
        if (null != buffer)
        {
            buffer.clear();
        }
    }

    private void appendChar(char asciiNumber)
    {

        if (null != buffer)
        {
            buffer.appendChar(asciiNumber);
        }
    }

    private void replaceChar(char asciiNumber, int location, int length)
    {

        if (null != buffer)
        {
            buffer.replaceChar(asciiNumber, location, length);
        }
    }

    private void removeRange(int location, int length)
    {

        if (null != buffer)
        {
            buffer.removeRange(location, length);
        }
    }

    /**
     * Returns null when there is no buffer, so callers must handle null as well as a masked
     * string.
     */
    public String getMaskedString(int begClear, int minMasked, int endClear)
    {

        if (null != buffer) return buffer.getMaskedString(begClear, minMasked, endClear);

        return null;
    }

    /**
     * Returns 0 when there is no buffer, which cannot be told apart from a stored character with
     * value 0.
     */
    public int charAt(int index)
    {

        if (null != buffer) return buffer.charAt(index);

        return 0;
    }

    @Override
    public boolean equals(Object other)
    {

        if (other == this)
        {
            return true;
        }
        if (other == null)
        {
            return false;
        }
        if (other instanceof ECCSensitiveData)
        {
            ECCSensitiveData otherSensitiveObject = (ECCSensitiveData) other;

            // Two objects that both lack a buffer compare equal; one with a buffer and one without
            // never do.
            if (buffer == null && otherSensitiveObject.buffer == null) return true;

            if (buffer == null || otherSensitiveObject.buffer == null) return false;

            // Content equality is left to the buffer's own equals.
            return otherSensitiveObject.buffer.equals(buffer);
        }

        return false;
    }

    /**
     * Based on the length only, so that objects with equal content share a hash code without
     * exposing the data itself.
     */
    @Override
    public int hashCode()
    {
        return getLength();
    }

    /**
     * This is an API class. It provides all of the necessary methods for
     * editing an instance of ECCSensitiveData from the public SDK.
     */

    public static class Editor
    {

        /**
         * Refers to the same instance it was built from, not a copy, so edits show through getData
         * and any Reader on that instance.
         */
        private ECCSensitiveData target;

        /**
         * The editor is constructed with a reference to an {@link ECCSensitiveData}
         * instance
         * 
         * @param newData
         *            - the target to be edited
         */
        private Editor(ECCSensitiveData newData)
        {
            target = newData;
        }

        /**
         * The editor is constructed with a new, empty {@link ECCSensitiveData}
         * instance
         */
        public Editor()
        {
            // The new target gets a buffer only if the policy allows it; otherwise every edit
            // through this editor is silently ignored.
            target = new ECCSensitiveData();
        }

        /**
         * clears the target data
         */
        public void clear()
        {
            target.clearBuffer();
        }

        /**
         * Convenience method for obtaining the target data length
         * 
         * @return the length related to the target buffer
         */
        public int getLength()
        {
            return target.getLength();
        }

        /**
         * Convenience method for retrieving a reference to the target buffer
         * 
         * @return a reference to the {@link ECCSensitiveData} target
         */
        public ECCSensitiveData getData()
        {
            return target;
        }

        /**
         * appends the {@code asciiNumber} to the target data.
         * 
         * @param asciiNumber
         *            - a numerical value to be appended to the end of the data
         */
        public void append(char asciiNumber)
        {
            target.appendChar(asciiNumber);
        }

        /**
         * replaces {@code asciiNumber} at index {@code location} for {@code length} characters
         * 
         * @param asciiNumber
         *            - the new replacement number
         * @param location
         *            - the index of the data
         * @param length
         *            - the number of characters to replace starting at {@code location}
         */

        public void replace(char asciiNumber, int location, int length)
        {
            target.replaceChar(asciiNumber, location, length);
        }

        /**
         * removes characters starting at index {@code location} for {@code length} characters
         * 
         * @param location
         *            - the starting index
         * @param length
         *            - the number of characters to remove
         */

        public void remove(int location, int length)
        {
            target.removeRange(location, length);
        }

        /**
         * get the char at {@code pos}. no exception handling applied.
         * 
         * @param pos
         *            - position at which to retrieve character
         * @return the character.
         */
        public char at(int pos)
        {
            // Narrows the int from charAt; with no buffer this gives the character with value 0.
            return (char) target.charAt(pos);
        }
    }

    /**
     * This is an API class. It provides read access to the length and
     * characters of an instance of ECCSensitiveData.
     */

    public static class Reader
    {

        /**
         * Holds a reference, so reads reflect edits made after the reader was created.
         */
        ECCSensitiveData sensitiveData;

        /**
         * private constructor
         * 
         * @param newData
         *            - the data to be read
         */
        private Reader(ECCSensitiveData newData)
        {
            sensitiveData = newData;
        }

        /**
         * convenience method to get the length of the target data
         * 
         * @return the length of the data
         */
        public int getLength()
        {
            return sensitiveData.getLength();
        }

        /**
         * convenience method.
         * 
         * @param index
         *            - the index of which to retrieve the character.
         * @return the character at index
         */
        public int characterAt(int index)
        {
            return sensitiveData.charAt(index);
        }
    }
}
