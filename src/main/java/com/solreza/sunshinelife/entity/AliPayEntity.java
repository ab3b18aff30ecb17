package com.solreza.sunshinelife.entity;

/**
 * The getPay reply for Alipay: stateCode "0000" means datas is the signed order string.
 */
public class AliPayEntity {
	/**
	 * stateCode is compared as text, so "0000" must match exactly, zeros included.
	 */
	private String stateCode,datas;

	public String getStateCode() {
		return stateCode;
	}

	public String getDatas() {
		return datas;
	}
}
