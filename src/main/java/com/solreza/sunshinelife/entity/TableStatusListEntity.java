/*
 * Extends BaseEntity with a list of TableStatusEntity items, stored by reference in obj.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class TableStatusListEntity extends BaseEntity{
	private List<TableStatusEntity> obj;

	public List<TableStatusEntity> getObj() {
		return obj;
	}

	public void setObj(List<TableStatusEntity> obj) {
		this.obj = obj;
	}
}
