/*
 * Wraps a list of HotEntity items in obj on top of BaseEntity.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class HotListEntity extends BaseEntity{
	private List<HotEntity> obj;

	public List<HotEntity> getObj() {
		return obj;
	}

	public void setObj(List<HotEntity> obj) {
		this.obj = obj;
	}
}
