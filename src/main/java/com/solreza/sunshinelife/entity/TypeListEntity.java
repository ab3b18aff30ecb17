/*
 * Wraps a list of TypeEntity items in obj on top of BaseEntity.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class TypeListEntity extends BaseEntity{
	private List<TypeEntity> obj;

	public List<TypeEntity> getObj() {
		return obj;
	}

	public void setObj(List<TypeEntity> obj) {
		this.obj = obj;
	}
}
