package com.solreza.sunshinelife.entity;

import java.util.List;

/**
 * A shop as the shop page, the favourites and the home list show it. juli is in metres and star an
 * integer, both strings that callers parse.
 */
public class CollectEntity {
	/**
	 * The shop id is id in "guess you like" rows and shopid in favourites.
	 */
	private String id,shopid;
	/**
	 * juli "1250" means 1250 metres, or 1.25 km. star "4" is four stars. Both must be parsed
	 * before any arithmetic.
	 */
	private String shop,personaverage,juli,typename,img,star,iswifi,phone,address,opentime,closetime,collection;
	/**
	 * The shop's categories and its pictures; both stay null until set.
	 */
	private List<ProductTypeEntity> typelist;
	private List<BannerEntity> bannerlist;

	public String getId() {
		return id;
	}

	public String getShopid() {
		return shopid;
	}

	public String getShop() {
		return shop;
	}

	public String getPersonaverage() {
		return personaverage;
	}

	public String getJuli() {
		return juli;
	}

	public String getTypename() {
		return typename;
	}

	public String getImg() {
		return img;
	}

	public String getStar() {
		return star;
	}

	public String getIswifi() {
		return iswifi;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getOpentime() {
		return opentime;
	}

	public String getClosetime() {
		return closetime;
	}

	public String getCollection() {
		return collection;
	}

	/**
	 * Either list may be null, so callers check before iterating.
	 */
	public List<ProductTypeEntity> getTypelist() {
		return typelist;
	}

	public List<BannerEntity> getBannerlist() {
		return bannerlist;
	}
}
