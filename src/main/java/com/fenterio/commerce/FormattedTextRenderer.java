package com.fenterio.commerce;

import java.io.IOException;

/**
 * Turns formatted text into the bytes of one print job for a format provider. The text is printed
 * as written, line breaks included, and long lines wrap at the provider's width. Formatting is
 * given by tags:
 * <ul>
 *     <li>{@code <left>}, {@code <center>}, {@code <right>} set the alignment of the lines they start;
 *     {@code <right>} within a line moves the rest of that line to the right edge;</li>
 *     <li>{@code <b>}...{@code </b>} print emphasized text;</li>
 *     <li>{@code <big>}...{@code </big>} print in the big font;</li>
 *     <li>{@code <<} prints a single {@code <}.</li>
 * </ul>
 * An unknown or unterminated tag, a closing tag without its opening tag, or a tag left open at the
 * end is bad formatting and throws IllegalArgumentException.
 */
class FormattedTextRenderer {

    private FormattedTextRenderer() {
    }

    static byte[] render(String formattedText, FormatProvider formatProvider) throws IOException {
        if (formattedText == null) {
            throw new IllegalArgumentException("no text to print");
        }
        ReceiptTextInterface writer = formatProvider.getReceiptTextInterface();
        writer.writeUnviewableCharacters(formatProvider.getInitialFormattingBytes());

        boolean emphasized = false;
        boolean bigFont = false;
        StringBuilder text = new StringBuilder();
        int index = 0;
        while (index < formattedText.length()) {
            char c = formattedText.charAt(index);
            if (c != '<') {
                text.append(c);
                index++;
                continue;
            }
            if (index + 1 < formattedText.length() && formattedText.charAt(index + 1) == '<') {
                text.append('<');
                index += 2;
                continue;
            }
            int end = formattedText.indexOf('>', index);
            if (end < 0) {
                throw new IllegalArgumentException("unterminated tag at " + index);
            }
            String tag = formattedText.substring(index + 1, end);
            index = end + 1;

            writer.writeViewableCharacters(text.toString());
            text.setLength(0);
            switch (tag) {
                case "left":
                    writer.writeUnviewableCharacters(formatProvider.getLeftAlignmentBytes());
                    break;
                case "center":
                    writer.writeUnviewableCharacters(formatProvider.getCenterAlignmentBytes());
                    break;
                case "right":
                    writer.writeUnviewableCharacters(formatProvider.getRightAlignmentBytes());
                    break;
                case "b":
                case "/b":
                    emphasized = switchMode(emphasized, tag);
                    writer.writeUnviewableCharacters(formatProvider.getEmphasizedText(emphasized));
                    break;
                case "big":
                case "/big":
                    bigFont = switchMode(bigFont, tag);
                    writer.writeUnviewableCharacters(formatProvider.getBigFontBytes(bigFont));
                    break;
                default:
                    throw new IllegalArgumentException("unknown tag <" + tag + ">");
            }
        }
        if (emphasized || bigFont) {
            throw new IllegalArgumentException("tag not closed: " + (emphasized ? "<b>" : "<big>"));
        }
        writer.writeViewableCharacters(text.toString());
        writer.writeNewLineIfCharactersOnLine();
        writer.writeUnviewableCharacters(formatProvider.getFeedBytes());
        return writer.getReceiptText();
    }

    /**
     * An opening tag turns the mode on and its closing tag turns it off; opening it twice or
     * closing it while off is bad formatting.
     */
    private static boolean switchMode(boolean on, String tag) {
        boolean closing = tag.startsWith("/");
        if (closing != on) {
            throw new IllegalArgumentException((closing ? "closing tag without opening tag: <" : "tag opened twice: <") + tag + ">");
        }
        return !closing;
    }
}
