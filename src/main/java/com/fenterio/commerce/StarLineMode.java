package com.fenterio.commerce;

/**
 * Star Line Mode
 * This class will have the commands required to configure
 * and print in the star line mode.
 */
class StarLineMode {

    public enum Alignment {
        Left,
        Center,
        Right
    }

    public enum FeedCutMode {
        NoFeedFullCut,
        NoFeedPartialCut,
        FeedAndFullCut,
        FeedAndPartialCut
    }

    /**
     * Narrowed to one byte, so 300 is sent as 44 and -1 as 0xFF.
     */
    public static byte[] setPrintSpacing(int spacing) {
        //Intro: Set print spacing to <spacing>
        //Command Value: <ESC>Q<spacing>
        //Type of Command: Printing Mode Setting Commands
        return new byte[]{0x1b, 0x51, (byte) spacing};
    }

    /**
     * The same one-byte narrowing applies to margin.
     */
    public static byte[] setLeftMargin(int margin) {
        //Introduction: Set the left margin to <margin>
        //Command(s): <ESC>l<margin>
        //Type of Command: Print positions Setting Commands
        return new byte[]{0x1b, 0x6c, (byte) margin};
    }

    public static byte[] setAlignment(Alignment alignment) {
        //Introduction: Set Alignment mode
        //Command Value: <ESC><GS>a"alignmentValue"
        //Type of Command: Print Positions Setting Command
        int alignmentValue = 0;
        // Left, Center and Right map to 0, 1 and 2. A null alignment throws NullPointerException
        // here.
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
        return new byte[]{0x1b, 0x1d, 0x61, (byte) alignmentValue};
    }

    public static byte[] setCutMode(FeedCutMode mode) {
        //Introduction: Set cut mode
        //Command Value: <ESC>d<cutModeValue>
        //Type of Command: Cutter Setting Commands
        //Notes: Specify: the feed method,
        //                the cut amount, and
        //                the cut positions

        int cutModeValue = 3;
        // Every constant has a case, so the initial 3 matters only for a constant added later
        // without one.
        switch (mode) {
            case NoFeedFullCut:
                cutModeValue = 0;
                break;
            case NoFeedPartialCut:
                cutModeValue = 1;
                break;
            case FeedAndFullCut:
                cutModeValue = 2;
                break;
            case FeedAndPartialCut:
                cutModeValue = 3;
                break;
        }
        return new byte[]{0x1b, 0x64, (byte) cutModeValue};
    }

    public static byte[] setCharacterSet() {
        //Introduction: Change the character set
        //Command Value: <ESC><q> followed by <ESC><GS><t>"NumberValue"
        //Type of Command: Printing Mode Setting Commands
        //Notes: Two commands are sent to change the character set
        return new byte[]{0x1b, 0x71, 0x1b, 0x1d, 0x74, 0x20};
    }

    public static byte[] setBold(boolean on) {

        // On and off are separate commands here, not one command with a flag byte.
        return (on) ? new byte[]{0x1b, 0x45} : new byte[]{0x1b, 0x46};
    }

    public static byte[] setHighlight(boolean on) {
        // Both parameter bytes switch together: 1,1 for on and 0,0 for off.
        return (on) ? new byte[]{0x1b, 0x69, 0x01, 0x01} : new byte[]{0x1b, 0x69, 0x00, 0x00};
    }
}
