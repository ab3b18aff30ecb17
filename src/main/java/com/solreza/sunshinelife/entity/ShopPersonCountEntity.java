package com.solreza.sunshinelife.entity;

/**
 * One party size a shop can seat, as a string ("1".."N").
 */
public class ShopPersonCountEntity {
	/**
	 * This is text, so "10" sorts before "2". Parse it before ordering or comparing sizes.
	 */
	private String personcount;

	public String getPersoncount() {
		return personcount;
	}
}
