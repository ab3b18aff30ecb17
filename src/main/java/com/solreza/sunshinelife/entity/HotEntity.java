package com.solreza.sunshinelife.entity;

/**
 * A hot search term.
 */
public class HotEntity {
	/**
	 * The only field; the grid shows it unchanged.
	 */
	private String name;

	public String getName() {
		return name;
	}
}
