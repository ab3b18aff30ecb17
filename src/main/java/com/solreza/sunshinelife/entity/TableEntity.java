package com.solreza.sunshinelife.entity;

/**
 * A table type of a shop: typeid "1" 卡台 / "2" 包间, tableid the table type's own id.
 */
public class TableEntity {
	/**
	 * typeid is a text code. tableid names the table type, not a single table.
	 */
	private String typeid,typename,tableid,name;

	public String getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}

	public String getTableid() {
		return tableid;
	}

	public String getName() {
		return name;
	}
}
