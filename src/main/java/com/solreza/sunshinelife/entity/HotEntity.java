package com.solreza.sunshinelife.entity;

/**
 * A hot search term.
 */
public class HotEntity {
	private String id,name;

	public String getName() {
		return name;
	}
}
