/*
 * Extends BaseEntity with a list of ShoppingCarEntity items and a separate sumprice string.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class ShoppingCarListEntity extends BaseEntity{
	private List<ShoppingCarEntity> obj;
	/**
	 * Stored as given and not computed from obj, so it can differ from the items' own prices.
	 */
	private String sumprice;

	public List<ShoppingCarEntity> getObj() {
		return obj;
	}

	public void setObj(List<ShoppingCarEntity> obj) {
		this.obj = obj;
	}

	public String getSumprice() {
		return sumprice;
	}

	public void setSumprice(String sumprice) {
		this.sumprice = sumprice;
	}
}
