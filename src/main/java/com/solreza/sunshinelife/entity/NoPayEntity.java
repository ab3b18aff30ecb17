/*
 * Holds text fields and one list of ProductEntity items through plain getters and setters. Values
 * such as paystate and bsumprice are strings, so any comparison or arithmetic on them needs
 * parsing by the caller.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class NoPayEntity {
	private String paytime,content;
	/**
	 * Kept as a string, so checks against it compare text, not numbers.
	 */
	private String paystate;
	private String callbatchnum;
	
	/**
	 * bsumprice is text and is not derived from productlist here.
	 */
	private String batchnum,bsumprice;
    private String inserttime,answer;
    
	/**
	 * Stored and returned by reference; it stays null until setProductlist runs.
	 */
	private List<ProductEntity> productlist;
	
	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPaystate() {
		return paystate;
	}

	public void setPaystate(String paystate) {
		this.paystate = paystate;
	}

	public String getCallbatchnum() {
		return callbatchnum;
	}

	public void setCallbatchnum(String callbatchnum) {
		this.callbatchnum = callbatchnum;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getBatchnum() {
		return batchnum;
	}

	public void setBatchnum(String batchnum) {
		this.batchnum = batchnum;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getBsumprice() {
		return bsumprice;
	}

	public void setBsumprice(String bsumprice) {
		this.bsumprice = bsumprice;
	}

	public List<ProductEntity> getProductlist() {
		return productlist;
	}

	public void setProductlist(List<ProductEntity> productlist) {
		this.productlist = productlist;
	}
}
