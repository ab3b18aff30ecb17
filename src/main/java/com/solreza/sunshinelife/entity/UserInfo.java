package com.solreza.sunshinelife.entity;

/**
 * The logged-in user; sex is "1" for male, anything else female. All fields are strings.
 */
public class UserInfo {
	/**
	 * Every value, id included, is a String even when numeric.
	 */
	private String id,nickname,phone,sex,imgpath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Any value but "1", null or empty included, counts as female.
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
}
