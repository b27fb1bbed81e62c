/*
 * Builds raw printer control sequences for a mobile receipt printer; each static method returns a
 * newly allocated byte array and nothing is kept between calls, so callers concatenate the arrays
 * in the order the printer should receive them.
 */
package com.fenterio.commerce;

class StarMobile {

    public enum Alignment {
        Left,
        Center,
        Right
    }

    // print area commands
    public static byte[] setPrintArea() {
        return new byte[]{0x1d, 0x4c, 0x18, 0x00};
    }

    // alignment commands
    public static byte[] setAlignment(Alignment alignment) {
        // Left, Center and Right map to 0, 1 and 2 for the final byte; a null alignment throws
        // NullPointerException at the switch.
        int alignmentValue = 0;
        switch (alignment) {
            case Left:
                alignmentValue = 0;
                break;
            case Center:
                alignmentValue = 1;
                break;
            case Right:
                alignmentValue = 2;
                break;
        }
        return new byte[]{0x1b, 0x61, (byte) (alignmentValue)};
    }

    public static byte[] resetPrinter() {
        return new byte[]{0x1b, 0x50, 0x18, 0x00, 0x1b, 0x7a, 0x1b, 0x79};
    }

    public static byte[] setCodePage() {
        //Set ESC_POS Emulation CodePage
        int codePage = 17;
        return new byte[]{0x1c, 0x43, 0x00, 0x1b, 0x74, (byte) codePage};
    }

    public static byte[] setPrintWidth() {
        int nH = 49;

        // GS W command: print width given as low byte then high byte
        int d = -128;
        // The byte cast keeps only the low eight bits, so d is sent as 0x80 and nH as 49.
        return new byte[]{0x1d, 0x57, (byte) d, (byte) nH};
    }

    public static byte[] setBold(boolean on) {
        return (on) ? new byte[]{0x1b, 0x45, 0x01} : new byte[]{0x1b, 0x45, 0x00};
    }

    public static byte[] setCharacterSize(boolean on) {
        return (on) ? new byte[]{0x1d, 0x21, (byte) 0x11} : new byte[]{0x1d, 0x21, 0x00};
    }
}
