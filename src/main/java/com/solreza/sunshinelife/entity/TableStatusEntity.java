package com.solreza.sunshinelife.entity;

/**
 * How many parties wait for one table type of a shop.
 */
public class TableStatusEntity {
	/**
	 * waitcount is text shown as received; "0" means no party waits.
	 */
	private String typename,waitcount;

	public String getTypename() {
		return typename;
	}

	public String getWaitcount() {
		return waitcount;
	}
}
