package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Writes receipt text into a byte stream, one line at a time. Viewable characters are counted
 * against the line width and wrap onto a new line when the width is reached; command bytes are
 * written as they are and not counted.
 *
 * Printers apply an alignment command only at the start of a line. When the right alignment
 * bytes arrive after text on the same line, the text that follows is moved to the right edge by
 * padding the line with spaces when it ends. Left alignment bytes on that line cancel this.
 */
class ReceiptTextWriter implements ReceiptTextInterface {

    private final ByteArrayOutputStream stream;
    private final int widthInCharacters;
    private final byte[] leftAlignmentBytes;
    private final byte[] rightAlignmentBytes;
    private final Charset charset;

    /**
     * The line being written. It goes to the stream when it ends, so that padding can still be
     * inserted into it.
     */
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private int charactersOnLine;
    /**
     * Offset in line where right-aligned text starts, or -1 when the line has none.
     */
    private int rightAlignedStart = -1;

    ReceiptTextWriter(ByteArrayOutputStream stream, int widthInCharacters, byte[] leftAlignmentBytes, byte[] rightAlignmentBytes, Charset charset) {
        this.stream = stream;
        // A width of zero or less would wrap before every character, so it means no wrapping.
        this.widthInCharacters = widthInCharacters > 0 ? widthInCharacters : Integer.MAX_VALUE;
        this.leftAlignmentBytes = leftAlignmentBytes != null ? leftAlignmentBytes : new byte[0];
        this.rightAlignmentBytes = rightAlignmentBytes != null ? rightAlignmentBytes : new byte[0];
        this.charset = charset != null ? charset : Charset.forName("UTF-8");
    }

    @Override
    public void writeViewableCharacters(String text) throws IOException {
        if (text == null) {
            return;
        }
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            index += Character.charCount(codePoint);
            if (codePoint == '\n') {
                writeNewLine();
            } else if (codePoint != '\r') {
                writeCharacter(codePoint);
            }
        }
    }

    @Override
    public void writeViewableCharacters(byte[] text) throws IOException {
        if (text != null) {
            writeViewableCharacters(new String(text, charset));
        }
    }

    @Override
    public void writeViewableCharactersWithWordWrap(String text) throws IOException {
        if (text == null) {
            return;
        }
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                writeNewLine();
            }
            for (String word : paragraphs[p].split(" ")) {
                if (word.isEmpty()) {
                    continue;
                }
                // The word moves to the next line when it does not fit after a separating space.
                // A word longer than a whole line still wraps character by character.
                if (charactersOnLine > 0) {
                    if (charactersOnLine + 1 + word.length() > widthInCharacters) {
                        writeNewLine();
                    } else {
                        writeCharacter(' ');
                    }
                }
                writeViewableCharacters(word);
            }
        }
    }

    @Override
    public void writeViewableCharactersWithWordWrap(byte[] text) throws IOException {
        if (text != null) {
            writeViewableCharactersWithWordWrap(new String(text, charset));
        }
    }

    @Override
    public void writeUnviewableCharacters(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        line.write(bytes);
        // Empty alignment bytes cannot be told apart, so only real commands are tracked.
        if (charactersOnLine > 0) {
            if (rightAlignmentBytes.length > 0 && Arrays.equals(bytes, rightAlignmentBytes)) {
                rightAlignedStart = line.size();
            } else if (leftAlignmentBytes.length > 0 && Arrays.equals(bytes, leftAlignmentBytes)) {
                rightAlignedStart = -1;
            }
        }
    }

    @Override
    public void writeNewLineIfCharactersOnLine() throws IOException {
        if (charactersOnLine > 0) {
            writeNewLine();
        }
    }

    @Override
    public void writeNewLine() throws IOException {
        flushLine();
        stream.write("\n".getBytes(charset));
    }

    @Override
    public void writeSpaces(int numberOfSpaces) throws IOException {
        for (int i = 0; i < numberOfSpaces; i++) {
            writeCharacter(' ');
        }
    }

    @Override
    public void fillLineWithCharacter(Character charToFillWith) throws IOException {
        if (charToFillWith == null || widthInCharacters == Integer.MAX_VALUE) {
            return;
        }
        // Fills up to the right edge and stays on the full line; the next viewable character
        // or newline ends it.
        while (charactersOnLine < widthInCharacters) {
            writeCharacter(charToFillWith);
        }
    }

    @Override
    public byte[] getReceiptText() {
        // A line that was not ended yet is included as it is.
        flushLine();
        return stream.toByteArray();
    }

    private void writeCharacter(int codePoint) throws IOException {
        if (charactersOnLine >= widthInCharacters) {
            writeNewLine();
        }
        line.write(new String(Character.toChars(codePoint)).getBytes(charset));
        charactersOnLine++;
    }

    /**
     * Moves the current line to the stream, inserting the padding for right-aligned text.
     */
    private void flushLine() {
        byte[] bytes = line.toByteArray();
        if (rightAlignedStart >= 0 && charactersOnLine < widthInCharacters) {
            byte[] padding = " ".repeat(widthInCharacters - charactersOnLine).getBytes(charset);
            stream.write(bytes, 0, rightAlignedStart);
            stream.write(padding, 0, padding.length);
            stream.write(bytes, rightAlignedStart, bytes.length - rightAlignedStart);
        } else {
            stream.write(bytes, 0, bytes.length);
        }
        line.reset();
        charactersOnLine = 0;
        rightAlignedStart = -1;
    }
}
