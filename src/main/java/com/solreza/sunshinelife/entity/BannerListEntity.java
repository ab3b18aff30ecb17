/*
 * Carries a list of BannerEntity items in obj, on top of BaseEntity.
 */
package com.solreza.sunshinelife.entity;

import java.util.List;

public class BannerListEntity extends BaseEntity{
	private List<BannerEntity> obj;

	public List<BannerEntity> getObj() {
		return obj;
	}

	public void setObj(List<BannerEntity> obj) {
		this.obj = obj;
	}
}
