/*
 * Extends BaseEntity with a list of OrderInfoEntity items; obj is null until set.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class OrderInfoListEntity extends BaseEntity{
	private List<OrderInfoEntity> obj;

	public List<OrderInfoEntity> getObj() {
		return obj;
	}

	public void setObj(List<OrderInfoEntity> obj) {
		this.obj = obj;
	}
}
