/*
 * Plain holder for three int counters with getters and setters; none of them is checked or
 * derived.
 */
package com.solreza.sunshinelife.entity;

public class CountEntity {
	/**
	 * All three are primitives, so an unset counter reads as 0, not null.
	 */
	private int lineCount,collCount,bookingCount;

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public int getBookingCount() {
		return bookingCount;
	}

	public void setBookingCount(int bookingCount) {
		this.bookingCount = bookingCount;
	}

	public int getCollCount() {
		return collCount;
	}

	public void setCollCount(int collCount) {
		this.collCount = collCount;
	}
	
}
