package com.fenterio.commerce;

import java.io.IOException;

/**
 * Defines methods used for writing formatted receipt text
 */
interface ReceiptTextInterface {
    /**
     * Write viewable characters to the text stream, wrapping line if width is exceeded
     * @param text - text to write
     * @throws IOException
     */
    void writeViewableCharacters(String text) throws IOException;
    /**
     * Write viewable characters to the text stream, wrapping line if width is exceeded
     * @param text - text to write
     * @throws IOException
     */
    void writeViewableCharacters(byte[] text) throws IOException;
    /**
     * Write viewable characters to the text stream, wrapping line at previous blank space if width is exceeded
     * @param text - text to write
     * @throws IOException
     */
    void writeViewableCharactersWithWordWrap(String text) throws IOException;
    /**
     * Write viewable characters to the text stream, wrapping line at previous blank space if width is exceeded
     * @param text - text to write
     * @throws IOException
     */
    void writeViewableCharactersWithWordWrap(byte[] text) throws IOException;
    /**
     * Write byte codes to the text stream
     * @param bytes - byte code to write
     * @throws IOException
     */
    void writeUnviewableCharacters(byte[] bytes) throws IOException;
    /**
     * Write a character to the text stream to go to the next line, if viewable characters were previously written to the line
     * @throws IOException
     */
    void writeNewLineIfCharactersOnLine() throws IOException;
    /**
     * Write a character to the text stream to go to the next line
     * @throws IOException
     */
    void writeNewLine() throws IOException;
    /**
     * Writes spaces to the text stream
     * @param numberOfSpaces - number of spaces to write
     * @throws IOException
     */
    void writeSpaces(int numberOfSpaces) throws IOException;
    /**
     * Fills the line with the character
     * @param charToFillWith - character to write
     * @throws IOException
     */
    void fillLineWithCharacter(Character charToFillWith) throws IOException;
    /**
     * Gets receipt text in bytes
     * @return - receipt text in bytes
     */
    byte[] getReceiptText();
}
