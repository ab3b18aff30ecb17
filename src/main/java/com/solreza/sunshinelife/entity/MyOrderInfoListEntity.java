/*
 * Extends BaseEntity with a list of MyOrderInfoEntity items held in obj.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class MyOrderInfoListEntity extends BaseEntity{
	private List<MyOrderInfoEntity> obj;

	public List<MyOrderInfoEntity> getObj() {
		return obj;
	}

	public void setObj(List<MyOrderInfoEntity> obj) {
		this.obj = obj;
	}
}
