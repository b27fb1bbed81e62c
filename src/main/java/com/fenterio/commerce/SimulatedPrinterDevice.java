package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for a receipt printer: a simulated Star printer with no hardware behind it. It formats
 * with the command set of the emulation it is built with (ESC/POS by default, Star line mode or
 * Star mobile) and "prints" a job by reading the command bytes back out and logging the text that
 * would appear on paper, with a placeholder line for each image. It is always online.
 *
 * It has no bitmap implementation of its own, so it cannot turn encoded signatures into images;
 * signature bitmaps supplied by the platform are printed.
 */
class SimulatedPrinterDevice extends Printer {

    private static final Logger logger = LoggerFactory.getLogger(SimulatedPrinterDevice.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, SimulatedPrinterDevice.class.getName());

    private static final String PRINTER_NAME = "SimulatedPrinter";

    /**
     * Font A of an 80 mm Star printer: 48 characters on a 576 dot line.
     */
    private static final int WIDTH_IN_CHARACTERS = 48;
    private static final int PRINT_WIDTH_IN_DOTS = 576;

    private static final byte ESC = 0x1b;
    private static final byte GS = 0x1d;
    private static final byte FS = 0x1c;
    /**
     * GS v 0: ESC/POS raster image, followed by mode, bytes per row and rows (each low byte first).
     */
    private static final byte[] ESC_POS_RASTER = {GS, 0x76, 0x30, 0x00};
    /**
     * ESC * r A enters Star raster mode, "b n1 n2" sends one row, ESC * r B leaves raster mode.
     */
    private static final byte[] STAR_RASTER_ENTER = {ESC, 0x2a, 0x72, 0x41};
    private static final byte[] STAR_RASTER_EXIT = {ESC, 0x2a, 0x72, 0x42};
    private static final byte STAR_RASTER_ROW = 0x62;

    /**
     * Printer emulation, which decides the command set the printer understands.
     */
    enum CommandSet {
        ESC_POS,
        STAR_LINE_MODE,
        STAR_MOBILE
    }

    private final CommandSet commandSet;
    /**
     * Every command this printer generates, used to read a job back into text.
     */
    private final List<byte[]> knownCommands = new ArrayList<>();

    SimulatedPrinterDevice(ECLDispatcher dispatcher) {
        this(dispatcher, CommandSet.ESC_POS);
    }

    SimulatedPrinterDevice(ECLDispatcher dispatcher, CommandSet commandSet) {
        super(dispatcher);
        this.commandSet = commandSet;
        knownCommands.add(getInitialFormattingBytes());
        knownCommands.add(getLeftAlignmentBytes());
        knownCommands.add(getCenterAlignmentBytes());
        knownCommands.add(getRightAlignmentBytes());
        knownCommands.add(getEmphasizedText(true));
        knownCommands.add(getEmphasizedText(false));
        knownCommands.add(getBigFontBytes(true));
        knownCommands.add(getBigFontBytes(false));
        knownCommands.add(cutCommand());
        // Longest first, so a command is never taken for a shorter one it starts with.
        knownCommands.sort((a, b) -> b.length - a.length);
    }

    @Override
    public String getPrinterName() {
        return PRINTER_NAME;
    }

    @Override
    public boolean isPrinterOnline() {
        return true;
    }

    /**
     * Reads the job back into text and logs it as the printed paper.
     */
    @Override
    protected ECCError sendToPrinter(byte[] bytes) {
        if (bytes == null) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterBadFormatting);
        }
        commerceLogger.info("{} ({}) printed:\n{}", PRINTER_NAME, commandSet, toPaperText(bytes));
        return null;
    }

    @Override
    public byte[] getInitialFormattingBytes() {
        switch (commandSet) {
            case STAR_LINE_MODE:
                return concat(StarLineMode.setCharacterSet(), StarLineMode.setLeftMargin(0));
            case STAR_MOBILE:
                return concat(StarMobile.resetPrinter(), StarMobile.setCodePage(), StarMobile.setPrintArea(), StarMobile.setPrintWidth());
            default:
                return concat(StarEscPos.setLeftMargin(), StarEscPos.setPrintAreaWidth());
        }
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        switch (commandSet) {
            case STAR_LINE_MODE:
                return StarLineMode.setAlignment(StarLineMode.Alignment.Right);
            case STAR_MOBILE:
                return StarMobile.setAlignment(StarMobile.Alignment.Right);
            default:
                return StarEscPos.alignmentCommand(StarEscPos.Alignment.Right);
        }
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        switch (commandSet) {
            case STAR_LINE_MODE:
                return StarLineMode.setAlignment(StarLineMode.Alignment.Left);
            case STAR_MOBILE:
                return StarMobile.setAlignment(StarMobile.Alignment.Left);
            default:
                return StarEscPos.alignmentCommand(StarEscPos.Alignment.Left);
        }
    }

    @Override
    public byte[] getCenterAlignmentBytes() {
        switch (commandSet) {
            case STAR_LINE_MODE:
                return StarLineMode.setAlignment(StarLineMode.Alignment.Center);
            case STAR_MOBILE:
                return StarMobile.setAlignment(StarMobile.Alignment.Center);
            default:
                return StarEscPos.alignmentCommand(StarEscPos.Alignment.Center);
        }
    }

    /**
     * Feeds the paper past the tear bar and cuts it. A mobile printer has no cutter, so it only
     * feeds.
     */
    @Override
    public byte[] getFeedBytes() {
        byte[] feed = "\n\n\n".getBytes(getCharset());
        return commandSet == CommandSet.STAR_MOBILE ? feed : concat(feed, cutCommand());
    }

    private byte[] cutCommand() {
        switch (commandSet) {
            case STAR_LINE_MODE:
                return StarLineMode.setCutMode(StarLineMode.FeedCutMode.FeedAndPartialCut);
            case STAR_MOBILE:
                return new byte[0];
            default:
                return StarEscPos.cutCommand(StarEscPos.FeedCutMode.FeedAndPartialCut);
        }
    }

    @Override
    public byte[] getEmphasizedText(boolean modeOn) {
        switch (commandSet) {
            case STAR_LINE_MODE:
                return StarLineMode.setBold(modeOn);
            case STAR_MOBILE:
                return StarMobile.setBold(modeOn);
            default:
                return StarEscPos.emphasisCommand(modeOn);
        }
    }

    /**
     * Double width and height. In line mode that is the ESC i expansion command.
     */
    @Override
    public byte[] getBigFontBytes(boolean modeOn) {
        switch (commandSet) {
            case STAR_LINE_MODE:
                return StarLineMode.setHighlight(modeOn);
            case STAR_MOBILE:
                return StarMobile.setCharacterSize(modeOn);
            default:
                return StarEscPos.characterSizeCommand(modeOn);
        }
    }

    /**
     * A single-colour printer: no colour commands.
     */
    @Override
    public byte[] getColorBytes(Color color) {
        return new byte[0];
    }

    @Override
    public int getWidthInCharacters() {
        return WIDTH_IN_CHARACTERS;
    }

    /**
     * Converts the image to black and white dots, dark pixels printing black, and wraps it in the
     * raster command of the command set. With alignToScreenWidth the image is scaled to the full
     * print width; otherwise it keeps its size, narrowed to the print width when wider. A missing
     * or empty image prints nothing.
     */
    @Override
    public byte[] getPrintImageBytes(Bitmap bitmap, boolean alignToScreenWidth) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return new byte[0];
        }
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        int width = alignToScreenWidth ? PRINT_WIDTH_IN_DOTS : Math.min(sourceWidth, PRINT_WIDTH_IN_DOTS);
        int height = Math.max(1, (int) ((long) sourceHeight * width / sourceWidth));
        int bytesPerRow = (width + 7) / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (commandSet == CommandSet.STAR_LINE_MODE) {
            out.write(STAR_RASTER_ENTER, 0, STAR_RASTER_ENTER.length);
        } else {
            out.write(ESC_POS_RASTER, 0, ESC_POS_RASTER.length);
            out.write(bytesPerRow & 0xff);
            out.write((bytesPerRow >> 8) & 0xff);
            out.write(height & 0xff);
            out.write((height >> 8) & 0xff);
        }
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[bytesPerRow];
            int sourceY = (int) ((long) y * sourceHeight / height);
            for (int x = 0; x < width; x++) {
                int sourceX = (int) ((long) x * sourceWidth / width);
                if (isDark(bitmap.getRGB(sourceX, sourceY))) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            if (commandSet == CommandSet.STAR_LINE_MODE) {
                out.write(STAR_RASTER_ROW);
                out.write(bytesPerRow & 0xff);
                out.write((bytesPerRow >> 8) & 0xff);
            }
            out.write(row, 0, row.length);
        }
        if (commandSet == CommandSet.STAR_LINE_MODE) {
            out.write(STAR_RASTER_EXIT, 0, STAR_RASTER_EXIT.length);
        }
        return out.toByteArray();
    }

    /**
     * A transparent pixel is paper; otherwise a luminance below half prints.
     */
    private static boolean isDark(int argb) {
        if (((argb >>> 24) & 0xff) < 0x80) {
            return false;
        }
        int red = (argb >> 16) & 0xff;
        int green = (argb >> 8) & 0xff;
        int blue = argb & 0xff;
        return (red * 299 + green * 587 + blue * 114) / 1000 < 128;
    }

    /**
     * @return null, the simulated printer cannot create bitmaps
     */
    @Override
    public Bitmap convertBase64ToBitmap(String base64EncodedImage) {
        return null;
    }

    /**
     * @return null, the simulated printer cannot create bitmaps
     */
    @Override
    public Bitmap convertSigBin2ToBitmap(String sigBin2Image) {
        return null;
    }

    /**
     * Windows-1252, the Latin code page the line mode character set command selects, so French
     * receipts print their accents.
     */
    @Override
    public Charset getCharset() {
        return Charset.forName("windows-1252");
    }

    /**
     * Reads a job back: command bytes are dropped, raster images become a placeholder line and
     * the rest is text.
     */
    private String toPaperText(byte[] job) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int index = 0;
        while (index < job.length) {
            byte b = job[index];
            if (b == ESC || b == GS || b == FS) {
                int imageEnd = skipRasterImage(job, index, text);
                if (imageEnd > index) {
                    index = imageEnd;
                    continue;
                }
                index += lengthOfKnownCommand(job, index);
            } else {
                if (b == '\n' || (b & 0xff) >= 0x20) {
                    text.write(b);
                }
                index++;
            }
        }
        return new String(text.toByteArray(), getCharset());
    }

    /**
     * The length of the known command at index, or 1 to skip an unknown control byte.
     */
    private int lengthOfKnownCommand(byte[] job, int index) {
        for (byte[] command : knownCommands) {
            if (command.length > 0 && startsWith(job, index, command)) {
                return command.length;
            }
        }
        return 1;
    }

    /**
     * When a raster image starts at index, writes its placeholder line and returns the index after
     * it; otherwise returns index.
     */
    private int skipRasterImage(byte[] job, int index, ByteArrayOutputStream text) {
        int end;
        int bytesPerRow;
        int rows = 0;
        if (startsWith(job, index, ESC_POS_RASTER) && index + 8 <= job.length) {
            bytesPerRow = (job[index + 4] & 0xff) | ((job[index + 5] & 0xff) << 8);
            rows = (job[index + 6] & 0xff) | ((job[index + 7] & 0xff) << 8);
            end = Math.min(job.length, index + 8 + bytesPerRow * rows);
        } else if (startsWith(job, index, STAR_RASTER_ENTER)) {
            end = index + STAR_RASTER_ENTER.length;
            bytesPerRow = 0;
            while (end + 3 <= job.length && job[end] == STAR_RASTER_ROW) {
                bytesPerRow = (job[end + 1] & 0xff) | ((job[end + 2] & 0xff) << 8);
                end = Math.min(job.length, end + 3 + bytesPerRow);
                rows++;
            }
            if (startsWith(job, end, STAR_RASTER_EXIT)) {
                end += STAR_RASTER_EXIT.length;
            }
        } else {
            return index;
        }
        byte[] placeholder = String.format("[image %dx%d]\n", bytesPerRow * 8, rows).getBytes(getCharset());
        text.write(placeholder, 0, placeholder.length);
        return end;
    }

    private static boolean startsWith(byte[] data, int offset, byte[] prefix) {
        return offset + prefix.length <= data.length
                && Arrays.equals(Arrays.copyOfRange(data, offset, offset + prefix.length), prefix);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
