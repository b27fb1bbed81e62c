/*
 * Holds one scanned check image in public fields: its byte size, pixel width and height, and
 * character data with its encoding and type.
 */
package com.fenterio.commerce.datatype.checkreader;

public class ECLCheckImage {
	public class Dimension {
		public int value;
		public String unit;

		public Dimension(int value, String unit) {
			this.value = value;
			this.unit = unit;
		}
	}
	/**
	 * The Dimension references are final but their value and unit stay writable; each starts at
	 * zero.
	 */
	public final Dimension size = new Dimension(0, "bytes");
	public final Dimension width = new Dimension(0, "px");
	public final Dimension height = new Dimension(0, "px");
	public String dataEncoding;
	public char[] data;
	public String imageType;
}
