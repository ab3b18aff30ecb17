/*
 * Extends BaseEntity with one list of AddCardEntity items, held in obj.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class AddCardListEntity extends BaseEntity{
	private List<AddCardEntity> obj;

	public List<AddCardEntity> getObj() {
		return obj;
	}

	public void setObj(List<AddCardEntity> obj) {
		this.obj = obj;
	}
}
