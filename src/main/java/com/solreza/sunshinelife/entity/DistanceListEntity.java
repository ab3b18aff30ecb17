/*
 * Extends BaseEntity with a list of DistanceEntity items; the setter keeps the given list
 * reference.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class DistanceListEntity extends BaseEntity{
	private List<DistanceEntity> obj;

	public List<DistanceEntity> getObj() {
		return obj;
	}

	public void setObj(List<DistanceEntity> obj) {
		this.obj = obj;
	}
}
