/*
 * Holds one cart line as plain strings. Only productid and count have setters, so every other
 * field keeps whatever the object was filled with.
 */
package com.solreza.sunshinelife.entity;

/**
 * One cart line; price and count are strings that callers parse.
 */
public class ShoppingCarEntity {
	private String productid,productname,price,count,producttypeid,shopid,tablenumid;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public String getPrice() {
		return price;
	}

	public String getCount() {
		return count;
	}

	/**
	 * Stored as given, without checking that it parses as a number.
	 */
	public void setCount(String count) {
		this.count = count;
	}

	public String getProducttypeid() {
		return producttypeid;
	}

	public String getShopid() {
		return shopid;
	}

	public String getTablenumid() {
		return tablenumid;
	}
}
