/*
 * Extends BaseEntity with a list of ProductTypeEntity items, stored by reference in obj.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class ProductTypeListEntity extends BaseEntity{
	private List<ProductTypeEntity> obj;

	public List<ProductTypeEntity> getObj() {
		return obj;
	}

	public void setObj(List<ProductTypeEntity> obj) {
		this.obj = obj;
	}
}
