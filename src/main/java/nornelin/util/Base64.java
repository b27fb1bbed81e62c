package nornelin.util;

/**
 * Platform Base64 encoder. The flags follow the platform's values: 0 is the default (lines
 * wrapped), 2 encodes on one line without line wrapping.
 */
public interface Base64 {
    String encodeToString(byte[] input, int flags);
}
