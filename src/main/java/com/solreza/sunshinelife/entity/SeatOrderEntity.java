package com.solreza.sunshinelife.entity;

/**
 * A placed order: its id and total, both strings (the pay page reads them as String extras).
 */
public class SeatOrderEntity {
	/**
	 * sumprice stays text, e.g. "36.00", and is passed on unchanged.
	 */
	private String orderid,sumprice;

	public String getOrderid() {
		return orderid;
	}

	public String getSumprice() {
		return sumprice;
	}
}
