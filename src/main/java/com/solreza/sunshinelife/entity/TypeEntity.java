package com.solreza.sunshinelife.entity;

/**
 * One shop category filter: its id ("0" stands for all) and name.
 */
public class TypeEntity {
	/**
	 * id is compared as text; the all entry must be exactly "0".
	 */
	private String id,name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
