/*
 * Pairs a tablenumid with a tablenumname, both strings with plain accessors and no checks; each
 * stays null until set.
 */
package com.solreza.sunshinelife.entity;

public class TableNumEntity {
	private String tablenumid,tablenumname;

	public String getTablenumid() {
		return tablenumid;
	}

	public void setTablenumid(String tablenumid) {
		this.tablenumid = tablenumid;
	}

	public String getTablenumname() {
		return tablenumname;
	}

	public void setTablenumname(String tablenumname) {
		this.tablenumname = tablenumname;
	}
}
