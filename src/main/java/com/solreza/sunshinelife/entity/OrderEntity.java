package com.solreza.sunshinelife.entity;

import java.io.Serializable;

/**
 * An order in the order list. It is Serializable so it can be passed whole to the order page.
 */
public class OrderEntity implements Serializable{
	/**
	 * Every field is a String or an int, so the whole object serializes into an intent extra. A
	 * non-serializable field added here would break that.
	 */
	private String orderid,ordertype,shopid,shopname,imgpath,orderdate,sumprice;
	/**
	 * 1 未入座, 2 已入座, 3 已完成, 4 已结束, 8 已取消.
	 */
	private int state;

	public String getOrderid() {
		return orderid;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getImgpath() {
		return imgpath;
	}

	public String getOrderdate() {
		return orderdate;
	}

	public String getSumprice() {
		return sumprice;
	}

	public int getState() {
		return state;
	}
}
