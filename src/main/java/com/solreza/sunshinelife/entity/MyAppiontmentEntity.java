/*
 * Holds one record's fields through plain getters and setters, with no validation and no derived
 * values. Most values are kept as strings, including counts and times such as personcount,
 * waitcount and arrivetime, while tabletype and state are ints. Two lists of ProductEntity items,
 * unbatchnumlist and batchnumlist, are carried alongside the scalar fields.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class MyAppiontmentEntity {
	/**
	 * These text fields default to null, and a value like personcount must be parsed before it can
	 * be used in arithmetic.
	 */
	private String bookingid,shopid,shopname,personcount,arrivetime,time,estimate,tel;
	/**
	 * Primitive ints default to 0, so an unset state or tabletype cannot be told apart from an
	 * explicit 0.
	 */
	private int tabletype,state;
	private String orderdate,lineupid,inserttime,lineupnum,waitcount,booknum;
	private String imgpath;
	
	/**
	 * Both lists are stored and returned by reference, so changes made through a getter's result
	 * show up in this object.
	 */
	private List<ProductEntity> unbatchnumlist,batchnumlist;

	public String getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getBookingid() {
		return bookingid;
	}

	public void setBookingid(String bookingid) {
		this.bookingid = bookingid;
	}

	public String getLineupid() {
		return lineupid;
	}

	public void setLineupid(String lineupid) {
		this.lineupid = lineupid;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getLineupnum() {
		return lineupnum;
	}

	public void setLineupnum(String lineupnum) {
		this.lineupnum = lineupnum;
	}

	public String getWaitcount() {
		return waitcount;
	}

	public void setWaitcount(String waitcount) {
		this.waitcount = waitcount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getEstimate() {
		return estimate;
	}

	public void setEstimate(String estimate) {
		this.estimate = estimate;
	}

	public String getBooknum() {
		return booknum;
	}

	public void setBooknum(String booknum) {
		this.booknum = booknum;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public List<ProductEntity> getUnbatchnumlist() {
		return unbatchnumlist;
	}

	public void setUnbatchnumlist(List<ProductEntity> unbatchnumlist) {
		this.unbatchnumlist = unbatchnumlist;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getPersoncount() {
		return personcount;
	}

	public void setPersoncount(String personcount) {
		this.personcount = personcount;
	}

	public String getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(String arrivetime) {
		this.arrivetime = arrivetime;
	}

	public int getTabletype() {
		return tabletype;
	}

	public void setTabletype(int tabletype) {
		this.tabletype = tabletype;
	}

	public int getState() {
		return state;
	}

	/**
	 * Accepts any int, because no range of states is enforced here.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public List<ProductEntity> getBatchnumlist() {
		return batchnumlist;
	}

	public void setBatchnumlist(List<ProductEntity> batchnumlist) {
		this.batchnumlist = batchnumlist;
	}
}
