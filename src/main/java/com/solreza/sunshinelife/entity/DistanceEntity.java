package com.solreza.sunshinelife.entity;

/**
 * One distance filter in km, kept as a string ("0" stands for all).
 */
public class DistanceEntity {
	/**
	 * In km as text, e.g. "3" for 3 km. "0" means no limit.
	 */
	private String distance;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
