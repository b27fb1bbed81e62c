/*
 * Abstract image contract whose subclasses supply sizing, colour conversion, edge trimming, area
 * filling, text overlay, pixel reads, scaling and compression to a stream.
 */
package nornelin.graphics;

import java.io.OutputStream;

public abstract class Bitmap {
    public static enum Config {
        COLOR, BLACK_AND_WHITE
    }

    public static enum CompressFormat {
        JPEG, PNG
    }

    /**
     * The Config enum offers only COLOR or BLACK_AND_WHITE as the colour setup.
     */
    public abstract void initialize(int width, int height, Config config);
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract void convertToBlackAndWhite();
    public abstract void trimWhiteSpaceAroundEdges();
    /**
     * The output format is one of the two CompressFormat values, JPEG or PNG.
     */
    public abstract boolean compress(CompressFormat format, int quality, OutputStream stream);

    public abstract void fillWithColor(int x, int y, int width, int height, Color color);
    public abstract void overlayWithText(String text, Color textColor);
    public abstract int getRGB(int x, int y);

    public abstract void scaleImage(int width, int height, boolean preserveAspectRatio);
}
