/*
 * Extends BaseEntity with a list of ServiceEntity items, stored and returned by reference.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class ServiceListEntity extends BaseEntity{
	private List<ServiceEntity> obj;

	public List<ServiceEntity> getObj() {
		return obj;
	}

	public void setObj(List<ServiceEntity> obj) {
		this.obj = obj;
	}
}
