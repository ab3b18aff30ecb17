package com.solreza.sunshinelife.entity;

/**
 * The user's open order at a shop: its id and type ("1" seat, "2" line-up, "3" booking).
 */
public class OrderInfoEntity {
	/**
	 * ordertype is a text code, compared as "1", "2" or "3", not as a number.
	 */
	private String orderid,ordertype,shopid;

	public String getOrderid() {
		return orderid;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public String getShopid() {
		return shopid;
	}
}
