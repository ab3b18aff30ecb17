/*
 * Groups one order's text fields with four lists of NoPayEntity items and a numeric total, all
 * exposed through plain accessors. Nothing here computes sumprice from the lists; it holds only
 * the value it was given.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class MyOrderInfoEntity {
	private String ordernum,orderdate,shopid,shopname,tablenumname;
	/**
	 * All four lists share the NoPayEntity type and are kept by reference, so the same list object
	 * could be handed to several setters.
	 */
	private List<NoPayEntity> unbatchnumlist,uncalllist,batchnumlist,calllist;
	/**
	 * Unlike the string sumprice in ShoppingCarListEntity, this total is a double and defaults to
	 * 0.0 when never set.
	 */
	private double sumprice;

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

	public String getTablenumname() {
		return tablenumname;
	}

	public void setTablenumname(String tablenumname) {
		this.tablenumname = tablenumname;
	}

	public double getSumprice() {
		return sumprice;
	}

	public void setSumprice(double sumprice) {
		this.sumprice = sumprice;
	}

	public String getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public List<NoPayEntity> getUnbatchnumlist() {
		return unbatchnumlist;
	}

	public void setUnbatchnumlist(List<NoPayEntity> unbatchnumlist) {
		this.unbatchnumlist = unbatchnumlist;
	}

	public List<NoPayEntity> getUncalllist() {
		return uncalllist;
	}

	public void setUncalllist(List<NoPayEntity> uncalllist) {
		this.uncalllist = uncalllist;
	}

	public List<NoPayEntity> getBatchnumlist() {
		return batchnumlist;
	}

	public void setBatchnumlist(List<NoPayEntity> batchnumlist) {
		this.batchnumlist = batchnumlist;
	}

	public List<NoPayEntity> getCalllist() {
		return calllist;
	}

	public void setCalllist(List<NoPayEntity> calllist) {
		this.calllist = calllist;
	}
}
