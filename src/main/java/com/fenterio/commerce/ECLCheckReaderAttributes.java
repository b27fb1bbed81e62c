/*
 * Plain mutable holder of check reader attributes: two counters and five strings, each read and
 * written through a getter and setter pair with no validation or copying.
 */
package com.fenterio.commerce;

public class ECLCheckReaderAttributes 
{
	/**
	 * Both counts start at 0 and every string field starts as null until its setter is called;
	 * setters accept any value, including negative counts and null.
	 */
	private int itemScanCount;
	private int msrSwipeCount;
	private String name;
	private String merchant;
	private String ownerCode;
	private String scannerType;
	private String serialNumber;

	public int getItemScanCount() {
		return itemScanCount;
	}

	public void setItemScanCount(int itemScanCount) {
		this.itemScanCount = itemScanCount;
	}

	public int getMsrSwipeCount() {
		return msrSwipeCount;
	}

	public void setMsrSwipeCount(int msrSwipeCount) {
		this.msrSwipeCount = msrSwipeCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getOwnerCode() {
		return ownerCode;
	}

	public void setOwnerCode(String ownerCode) {
		this.ownerCode = ownerCode;
	}

	public String getScannerType() {
		return scannerType;
	}

	public void setScannerType(String scannerType) {
		this.scannerType = scannerType;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

}
