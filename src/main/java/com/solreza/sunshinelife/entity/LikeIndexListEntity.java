/*
 * Extends BaseEntity with a list of LikeIndexEntity items, stored and returned by reference.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class LikeIndexListEntity extends BaseEntity{
	private List<LikeIndexEntity> obj;

	public List<LikeIndexEntity> getObj() {
		return obj;
	}

	public void setObj(List<LikeIndexEntity> obj) {
		this.obj = obj;
	}
}
