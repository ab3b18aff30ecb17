/*
 * Extends BaseEntity with a list of ResultEntity items held in obj.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class ResultListEntity extends BaseEntity{
	private List<ResultEntity> obj;

	public List<ResultEntity> getObj() {
		return obj;
	}

	public void setObj(List<ResultEntity> obj) {
		this.obj = obj;
	}
}
