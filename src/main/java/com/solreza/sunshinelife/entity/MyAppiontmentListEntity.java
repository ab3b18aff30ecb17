/*
 * Extends BaseEntity with a list of MyAppiontmentEntity records held in obj, which is null until
 * set.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class MyAppiontmentListEntity extends BaseEntity{
	private List<MyAppiontmentEntity> obj;

	public List<MyAppiontmentEntity> getObj() {
		return obj;
	}

	public void setObj(List<MyAppiontmentEntity> obj) {
		this.obj = obj;
	}
}
