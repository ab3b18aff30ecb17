package com.solreza.sunshinelife.entity;

/**
 * The getPay reply for WeChat: stateCode "0000" means datas holds the payment request.
 */
public class WXPayOneEntity {
	private String stateCode;
	/**
	 * An object here, unlike AliPayEntity's string. Read it only when stateCode is "0000".
	 */
	private WXPayEntity datas;

	public String getStateCode() {
		return stateCode;
	}

	public WXPayEntity getDatas() {
		return datas;
	}
}
