/*
 * Extends BaseEntity with a list of ShopPersonCountEntity items held in obj, which is null until
 * set.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class ShopPersonCountListEntity extends BaseEntity{
	private List<ShopPersonCountEntity> obj;

	public List<ShopPersonCountEntity> getObj() {
		return obj;
	}

	public void setObj(List<ShopPersonCountEntity> obj) {
		this.obj = obj;
	}
}
