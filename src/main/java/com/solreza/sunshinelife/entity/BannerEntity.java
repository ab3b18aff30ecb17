package com.solreza.sunshinelife.entity;

/**
 * A banner (type "2" opens url as a web page, other types open shopid); also the app version
 * reply, whose name is the version and url the APK.
 */
public class BannerEntity {
	/**
	 * type is compared as the text "2". shopid matters only for other types, and url for type "2"
	 * or the version reply.
	 */
	private String img,type,shopid,url,name;

	public String getImg() {
		return img;
	}

	public String getType() {
		return type;
	}

	public String getShopid() {
		return shopid;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}
}
