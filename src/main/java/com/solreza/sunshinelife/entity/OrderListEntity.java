/*
 * Wraps a list of OrderEntity items in obj on top of BaseEntity.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class OrderListEntity extends BaseEntity{
	private List<OrderEntity> obj;

	public List<OrderEntity> getObj() {
		return obj;
	}

	public void setObj(List<OrderEntity> obj) {
		this.obj = obj;
	}
}
