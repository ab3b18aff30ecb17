/*
 * Extends BaseEntity with a list of SeatOrderEntity items; obj is null until set.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class SeatOrderListEntity extends BaseEntity{
	private List<SeatOrderEntity> obj;

	public List<SeatOrderEntity> getObj() {
		return obj;
	}

	public void setObj(List<SeatOrderEntity> obj) {
		this.obj = obj;
	}
}
