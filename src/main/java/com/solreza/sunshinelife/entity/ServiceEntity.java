/*
 * Stores string fields plus a list of ProductEntity items named vegetablemenu, all through plain
 * accessors with no validation. Numeric-looking values such as star and personaverage are text, so
 * callers must parse them before comparing them.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class ServiceEntity {
	private String shopid,juli,shop,star,img,personaverage,typename,tablenum;
	/**
	 * The field name starts with a capital letter while its accessors are getIswifi and setIswifi,
	 * so the setter can assign it without this.
	 */
	private String Iswifi;
	private List<ProductEntity> vegetablemenu;
	
	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	public String getPersonaverage() {
		return personaverage;
	}

	public void setPersonaverage(String personaverage) {
		this.personaverage = personaverage;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTablenum() {
		return tablenum;
	}

	public void setTablenum(String tablenum) {
		this.tablenum = tablenum;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getIswifi() {
		return Iswifi;
	}

	public void setIswifi(String iswifi) {
		Iswifi = iswifi;
	}

	public List<ProductEntity> getVegetablemenu() {
		return vegetablemenu;
	}

	/**
	 * Keeps the given list reference, so later edits to that list are visible through
	 * getVegetablemenu.
	 */
	public void setVegetablemenu(List<ProductEntity> vegetablemenu) {
		this.vegetablemenu = vegetablemenu;
	}
}
