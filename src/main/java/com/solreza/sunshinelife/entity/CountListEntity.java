/*
 * Extends BaseEntity with a list of CountEntity items held in obj.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class CountListEntity extends BaseEntity{
	private List<CountEntity> obj;

	public List<CountEntity> getObj() {
		return obj;
	}

	public void setObj(List<CountEntity> obj) {
		this.obj = obj;
	}
}
