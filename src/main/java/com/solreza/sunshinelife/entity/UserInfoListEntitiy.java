package com.solreza.sunshinelife.entity;

import java.util.List;

/**
 * Wraps the logged-in user (UserInfo items) in the shared BaseEntity envelope; obj stays null until
 * set.
 */
public class UserInfoListEntitiy extends BaseEntity{
	/**
	 * Check getCode() is "200" before reading obj, which may be null.
	 */
	private List<UserInfo> obj;

	public List<UserInfo> getObj() {
		return obj;
	}
}
