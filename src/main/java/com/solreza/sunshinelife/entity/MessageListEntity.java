/*
 * Extends BaseEntity with a list of MessageEntity items; obj is null until setObj runs.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class MessageListEntity extends BaseEntity{
	private List<MessageEntity> obj;

	public List<MessageEntity> getObj() {
		return obj;
	}

	public void setObj(List<MessageEntity> obj) {
		this.obj = obj;
	}
}
