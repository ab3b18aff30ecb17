package com.solreza.sunshinelife.entity;

/**
 * The envelope every reply shares: a result code ("200" is success) and a message to show.
 */
public class BaseEntity {
	/**
	 * code is text: success is the string "200", not a number.
	 */
	private String code,message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
