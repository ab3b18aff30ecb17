package com.solreza.sunshinelife.entity;

/**
 * The fields of a WeChat payment request; the key "packages" is so spelled.
 */
public class WXPayEntity {
	/**
	 * Every value, timestamp included, is a String and is passed on exactly as received.
	 */
	private String appid,partnerid,prepayid,packages,noncestr,timestamp,sign;

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getPackages() {
		return packages;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
