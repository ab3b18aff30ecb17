/*
 * Extends BaseEntity with one list of CollectEntity items; obj stays null until set.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class CollectListEntity extends BaseEntity{
	private List<CollectEntity> obj;

	public List<CollectEntity> getObj() {
		return obj;
	}

	public void setObj(List<CollectEntity> obj) {
		this.obj = obj;
	}
}
