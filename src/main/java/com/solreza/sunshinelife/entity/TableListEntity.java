/*
 * Wraps a list of TableEntity items in obj on top of BaseEntity.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class TableListEntity extends BaseEntity{
	private List<TableEntity> obj;

	public List<TableEntity> getObj() {
		return obj;
	}

	public void setObj(List<TableEntity> obj) {
		this.obj = obj;
	}
}
