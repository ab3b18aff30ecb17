/*
 * Extends BaseEntity with a list of TableNumEntity items; obj is null until set.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class TableNumListEntity extends BaseEntity{
	private List<TableNumEntity> obj;

	public List<TableNumEntity> getObj() {
		return obj;
	}

	public void setObj(List<TableNumEntity> obj) {
		this.obj = obj;
	}
}
