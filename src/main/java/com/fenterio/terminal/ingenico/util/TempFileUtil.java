package com.fenterio.terminal.ingenico.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains helper methods for file and stream operations
 *
 */
public final class TempFileUtil {

    /**
     * Creates a file at a temporary location with the data from the stream.
     *
     * @param inputStream - source stream
     * @param deleteOnExit - if true, the returned file is deleted when the JVM exits.
     * @return the file where the stream contents are saved.
     * @throws IOException - if anything goes wrong
     */
    public static File saveStreamToTempFile(InputStream inputStream, boolean deleteOnExit) throws IOException {
        // This always keeps the generated temp file name.
        return saveStreamToFile(inputStream, deleteOnExit, false);
    }

    /**
     * Creates a file at a temporary location with the data from the stream.
     *
     * @param inputStream - source stream
     * @param deleteOnExit - if true, the returned file is deleted when the JVM exits.
     * @param shouldUseShortName - if true, the file name will generated as "csdk.tmp"
     * @return the file where the stream contents are saved.
     * @throws IOException - if anything goes wrong
     */
    public static File saveStreamToFile(InputStream inputStream, boolean deleteOnExit, boolean shouldUseShortName) throws IOException {
        File tempFile = createTempFile(shouldUseShortName);
        // The output file is closed here, but the input stream is left open for the caller to
        // close.
        try (OutputStream outputStream = new FileOutputStream(tempFile)) {
            if (deleteOnExit) {
                tempFile.deleteOnExit();
            }
            byte[] buf = new byte[4096];

            int len;

            // Copying stops when read returns -1 at the end of the stream.
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            // remove the partially written file before rethrowing
            tempFile.delete();
            // The partial file has already been removed, so the caller only sees the exception.
            throw e;
        }
        return tempFile;
    }

    /**
     * Returns true if the specified file exists.
     *
     * @param filePath - path of the file to be tested.
     * @return indication of file status
     */
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        // A null path throws NullPointerException when the File is constructed.
        return file.exists();
    }

    private static File createTempFile(boolean shouldUseShortName) throws IOException {
        File tempFile = File.createTempFile("resource", null);

        String shortFileName;
        if (shouldUseShortName) {
            // The short name sits in the same directory as the generated temp file.
            String absolutePathname = tempFile.getCanonicalPath();
            String tempFileName = tempFile.getName();
            // Every short-name call resolves to this same path, so a later call replaces the
            // earlier file.
            shortFileName = absolutePathname.replace(tempFileName, "csdk.tmp");
            tempFile.delete();
        } else {
            return tempFile;
        }

        File shortFile = new File(shortFileName);
        if (shortFile.exists()) {
            // Any stale csdk.tmp is deleted. The returned File is not created here; the caller's
            // FileOutputStream creates it.
            shortFile.delete();
        }
        tempFile = new File(shortFileName);
        return tempFile;
    }
}
