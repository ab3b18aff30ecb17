/*
 * Extends BaseEntity with a list of QueueEntity items kept in obj.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class QueueListEntity extends BaseEntity{
	private List<QueueEntity> obj;

	public List<QueueEntity> getObj() {
		return obj;
	}

	public void setObj(List<QueueEntity> obj) {
		this.obj = obj;
	}
}
