/*
 * Wraps a list of SearchEntity items in obj on top of BaseEntity.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class SearchListEntity extends BaseEntity{
	private List<SearchEntity> obj;

	public List<SearchEntity> getObj() {
		return obj;
	}

	public void setObj(List<SearchEntity> obj) {
		this.obj = obj;
	}
}
