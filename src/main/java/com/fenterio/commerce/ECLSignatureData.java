package com.fenterio.commerce;

import com.fenterio.util.Base64;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Class represents received signature data.
 */
public class ECLSignatureData {
    public enum Format {
        RBA_LEGACY_BASE64, SIG_BIN_2, JPG
    }

    private Bitmap bitmap;
    @JsonSetter(value = "data")
    private String data;
    @JsonProperty(value = "format")
    private Format format;
    @JsonProperty(value = "isCancellation")
    private boolean cancelled;

    private static final int CompressionStep = 8; 
    private static final int MinCompression = 5;
    private static final int MaxWidth = 500;
    private static final int MaxHeight = 200;
    
    /**
     * Obtains a JPG signature data object from a bitmap.
     * @param img the signature bitmap.
     */
    public ECLSignatureData(Bitmap img) {
        this.bitmap = img;
        this.format = Format.JPG;
    }

    /**
     * Obtains a signature data object with format and base64 encoded data.
     * @param format - format of the data.
     * @param data - base64 encoded data.
     */
    public ECLSignatureData(Format format, String data) {
        this.format = format;
        this.data = data;
    }

    ECLSignatureData() {
    }

    public static ECLSignatureData createCancelledSignature() {
        ECLSignatureData data = new ECLSignatureData();
        data.cancelled = true; 
        return data;
    }
    
    /**
     * Signature as a bitmap.  This can be set only if the signature was created from a bitmap
     * or was loaded into the object.
     * @return Bitmap
     */
    @JsonIgnore
    public Bitmap getBitmap() {
    	return bitmap;
    }

    /**
     * Retrieves base64 encoded data. 
     * @return base64 encoded data, or null if none is available.
     */
    @JsonGetter(value = "data")
    public String getData() {
    	// Encodes the bitmap once at full JPEG quality and caches the result in data. After that,
    	// getCompressedSignatureData returns this full-size result whatever limit it is given.
    	if ((data == null) && (bitmap != null)) {
            ByteArrayOutputStream	out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
        	data = encodeBase64(out.toByteArray());
    	}
    	return data;
    }

    /**
     * Retrieves the compressed signature data as a UTF-8 byte array.
     * @return byte[] containing the compressed signature data, or null if none is available.
     */
    @JsonIgnore
    public byte[] getRawData() {
    	// The limit is compared with the JPEG byte size before Base64 encoding, and Base64 output
    	// is about a third larger than its input.
    	String dataStr = getCompressedSignatureData(100);
        return dataStr == null ? null : dataStr.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Retrieves base64 encoded data, compressing the bitmap until it fits in the given size
     * or the minimum quality is reached.
     * @return base64 encoded data, or null if none is available.
     */
    public String getCompressedSignatureData(int maxSizeAllowed) {
    	// A limit of zero or less skips encoding and returns whatever data already holds, which
    	// may be null.
    	if ((data == null) && (bitmap != null) && (maxSizeAllowed > 0)) {
            ByteArrayOutputStream	out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
            int compression = 100;
            int count = 0;
            int bufferSize = out.size();
            // Quality steps down across passes. One pass scales an image larger than 500x200, the
            // second jumps by the size gap, and later passes drop by 8. After six passes, or once
            // quality would fall below 13, it settles at 5. For an image within 500x200 and a
            // 15000-byte excess, quality runs 92, 75, 67, 59, 51, then 5.
            while (bufferSize > maxSizeAllowed) { 
                count++;
                out.reset();
                int difference = bufferSize - maxSizeAllowed;
                if ((bitmap.getWidth() > MaxWidth) &&
                    (bitmap.getHeight() > MaxHeight)) {
                    bitmap.scaleImage(MaxWidth, MaxHeight, true);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compression, out); 
                }
                else if (count == 2) {
                    compression = compressionForDifference(difference);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compression, out); 
                } else if ((count > 5) || (compression - CompressionStep < MinCompression)) {
                    // too many attempts or compression is breaching the minimum requirement so just use minimum compression
                    bitmap.compress(Bitmap.CompressFormat.JPEG, MinCompression, out); 
                    // Leaves the loop at minimum quality even if the output is still over the
                    // limit.
                    break;
                } else {
                    compression = compression - CompressionStep;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compression, out); 
                }
                bufferSize = out.size();
            }
        	data = encodeBase64(out.toByteArray());
    	}
    	return data;
	}

	/**
	 * A larger size gap chooses a lower quality, from 90 for a gap under 10000 bytes down to 30.
	 */
	private int compressionForDifference(int difference) {
		
		if (difference < 10000) {
			return 90;
		} else if ((difference < 20000) && (difference >= 10000)) {
			return 75;
		} else if ((difference < 30000) && (difference >= 20000)) {
			return 60;
		} else if ((difference < 40000) && (difference >= 30000)) {
			return 45;
		} else {
			return 30;			
		}
	}

	/**
     * Encodes the given bytes as a Base64 string.
	 */
    private String encodeBase64(byte[] pngBytes) {
        return Base64.encodeToString(pngBytes, 0);
	}

	/**
     * Indicates the format the signature is in.
     * @return {@link Format}
     */
    public Format getFormat() {
        return format;
    }

    /**
     * Indicate if a transaction signature was cancelled or not.
     * @return boolean
     */
    public boolean isCancelled() {
        return cancelled;
    }
}
