package com.fenterio.commerce;

/**
 * Command generators for a subset of ESC/POS printer commands
 */
class StarEscPos
{
    /**
    * line feed and cut
    */
    public enum FeedCutMode
    {
        NoFeedFullCut,
        NoFeedPartialCut,
        FeedAndFullCut,
        FeedAndPartialCut
    }

   /**
    * text alignment
    */
    public enum Alignment
    {
        Left,
        Center,
        Right
    }

    /**
     * Sets left margin to 24
     */
    public static byte[] setLeftMargin()
    {
        return new byte[]{ 0x1D, 0x4C, 0x18, 0x00 };
    }

    /**
     * Sets left, center or right alignment
     * @param align Alignment desired
     * @return output bytes
     */
    public static byte[] alignmentCommand(Alignment align)
    {
        byte n;
        // Any value other than Center or Right, left included, maps to 0.
        switch ( align ) {
            case Center: n = 1; break;
            case Right: n = 2; break;
            default: n = 0; break;
        }
        // Each call returns a new array, so callers may change the result without affecting later
        // calls.
        return new byte[]{ 0x1B, 0x61, n };
    }

    /**
     * Feed and cut the page
     * @param mode Mode for feeding and cutting
     * @return output bytes
     */
    public static byte[] cutCommand(FeedCutMode mode)
    {
        byte m;
        switch ( mode ) {
            case NoFeedFullCut: m = 0; break;
            case NoFeedPartialCut: m = 1; break;
            case FeedAndFullCut: m = 65; break;
            // The default branch covers FeedAndPartialCut.
            default: m = 66; break;
        }
        // The trailing zero is sent for every mode, so the command is always four bytes long.
        return new byte[]{ 0x1D, 0x56, m, 0x00 };
    }    

    /** 
     * Sets the printable width of the page.
     */
    public static byte[] setPrintAreaWidth()
    {
        return new byte[]{ 0x1D, 0x57, (byte)0x80, 0x31 };
    }
    
    /**
     * Turns emphasis on and off
     * @param on enable or disable emphasis mode
     * @return output bytes
     */
    public static byte[] emphasisCommand(boolean on)
    {
        if ( on ) {
            // Only the last byte differs: 1 turns emphasis on and 0 turns it off.
            return new byte[]{ 0x1B, 0x45, 0x01 };
        } else {
            return new byte[]{ 0x1B, 0x45, 0x00 };
        }
    }

    /**
     * Turns character expansion on and off
     * @param on enable or disable character expansion
     * @return output bytes
     */
    public static byte[] characterSizeCommand(boolean on)
    {
        if ( on ) {
            return new byte[]{ 0x1D, 0x21, 0x11 };
        } else {
            // A size byte of 0 restores normal character size after expansion.
            return new byte[]{ 0x1D, 0x21, 0x00 };
        }        
    }
}
