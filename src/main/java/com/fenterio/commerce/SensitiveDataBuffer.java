package com.fenterio.commerce;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Storage behind ECCSensitiveData. The characters live in a char array, never in a String, and
 * every array that is dropped (on growth, removal or clear) is overwritten first. Data given as
 * bytes is held one character per byte, so getDataInRawForm gives the same bytes back; data given
 * as text comes back from getDataInRawForm as UTF-8. Encrypted data (cipher text with its key
 * random data) is held apart and leaves the plain data empty.
 */
class SensitiveDataBuffer {
    private static final char MASK_CHARACTER = '*';
    private static final int INITIAL_CAPACITY = 16;

    private char[] data;
    private int length;
    private final boolean heldAsBytes;
    private byte[] cipherText;
    private byte[] keyRandomData;

    SensitiveDataBuffer() {
        data = new char[INITIAL_CAPACITY];
        heldAsBytes = false;
    }

    SensitiveDataBuffer(String newData) {
        int size = newData != null ? newData.length() : 0;
        data = new char[Math.max(INITIAL_CAPACITY, size)];
        if (newData != null) {
            newData.getChars(0, size, data, 0);
        }
        length = size;
        heldAsBytes = false;
    }

    SensitiveDataBuffer(byte[] newData) {
        int size = newData != null ? newData.length : 0;
        data = new char[Math.max(INITIAL_CAPACITY, size)];
        for (int i = 0; i < size; i++) {
            data[i] = (char) (newData[i] & 0xFF);
        }
        length = size;
        heldAsBytes = true;
    }

    SensitiveDataBuffer(byte[] encryptedData, byte[] keyRandom) {
        this();
        cipherText = encryptedData != null ? encryptedData.clone() : null;
        keyRandomData = keyRandom != null ? keyRandom.clone() : null;
    }

    int getLength() {
        return length;
    }

    byte[] getCipherText() {
        return cipherText != null ? cipherText.clone() : null;
    }

    byte[] getKeyRandomData() {
        return keyRandomData != null ? keyRandomData.clone() : null;
    }

    String getData() {
        return new String(data, 0, length);
    }

    byte[] getDataInRawForm() {
        if (heldAsBytes) {
            byte[] raw = new byte[length];
            for (int i = 0; i < length; i++) {
                raw[i] = (byte) data[i];
            }
            return raw;
        }
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data, 0, length));
        byte[] raw = new byte[encoded.remaining()];
        encoded.get(raw);
        if (encoded.hasArray()) {
            Arrays.fill(encoded.array(), (byte) 0);
        }
        return raw;
    }

    /**
     * Wipes the plain data and any cipher text and key random data.
     */
    void clear() {
        Arrays.fill(data, '\0');
        length = 0;
        if (cipherText != null) {
            Arrays.fill(cipherText, (byte) 0);
            cipherText = null;
        }
        if (keyRandomData != null) {
            Arrays.fill(keyRandomData, (byte) 0);
            keyRandomData = null;
        }
    }

    void appendChar(char character) {
        ensureCapacity(length + 1);
        data[length++] = character;
    }

    /**
     * Replaces the characters from location (count of them, or fewer at the end of the data) with
     * the one character; a location of the current length appends it. A location outside the data
     * changes nothing.
     */
    void replaceChar(char character, int location, int count) {
        if (location < 0 || location > length) {
            return;
        }
        removeRange(location, count);
        ensureCapacity(length + 1);
        System.arraycopy(data, location, data, location + 1, length - location);
        data[location] = character;
        length++;
    }

    /**
     * Removes count characters from location on, or fewer at the end of the data. A location
     * outside the data or a count below 1 changes nothing.
     */
    void removeRange(int location, int count) {
        if (location < 0 || location >= length || count < 1) {
            return;
        }
        int removed = Math.min(count, length - location);
        System.arraycopy(data, location + removed, data, location, length - location - removed);
        Arrays.fill(data, length - removed, length, '\0');
        length -= removed;
    }

    /**
     * Shows the first begClear and the last endClear characters and puts '*' for the others, with
     * at least minMasked of them masked: when the data is too short, fewer characters are shown,
     * taken first from the beginning. For example "4111111111111111" with (6, 4, 4) gives
     * "411111******1111", and "12345678" with (6, 4, 4) gives "****5678".
     */
    String getMaskedString(int begClear, int minMasked, int endClear) {
        int shownAtEnd = Math.max(0, Math.min(endClear, length - Math.max(0, minMasked)));
        int shownAtBeginning = Math.max(0, Math.min(begClear, length - Math.max(0, minMasked) - shownAtEnd));
        char[] masked = new char[length];
        for (int i = 0; i < length; i++) {
            boolean shown = i < shownAtBeginning || i >= length - shownAtEnd;
            masked[i] = shown ? data[i] : MASK_CHARACTER;
        }
        String result = new String(masked);
        Arrays.fill(masked, '\0');
        return result;
    }

    /**
     * The character at index as an int; an index outside the data gives 0.
     */
    int charAt(int index) {
        if (index < 0 || index >= length) {
            return 0;
        }
        return data[index];
    }

    private void ensureCapacity(int needed) {
        if (needed > data.length) {
            char[] larger = Arrays.copyOf(data, Math.max(needed, data.length * 2));
            Arrays.fill(data, '\0');
            data = larger;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SensitiveDataBuffer)) {
            return false;
        }
        SensitiveDataBuffer that = (SensitiveDataBuffer) other;
        return Arrays.equals(data, 0, length, that.data, 0, that.length)
                && Arrays.equals(cipherText, that.cipherText)
                && Arrays.equals(keyRandomData, that.keyRandomData);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = 31 * hash + data[i];
        }
        return 31 * (31 * hash + Arrays.hashCode(cipherText)) + Arrays.hashCode(keyRandomData);
    }
}
