/*
 * Plain pair of string fields, imgpath and result, with getters and setters and no checks.
 */
package com.solreza.sunshinelife.entity;

public class ResultEntity {
	private String imgpath,result;

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
