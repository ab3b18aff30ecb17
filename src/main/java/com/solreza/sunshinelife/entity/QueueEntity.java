/*
 * Holds five string fields through plain accessors and implements Serializable, so instances can
 * go through Java object serialization.
 */
package com.solreza.sunshinelife.entity;

import java.io.Serializable;

public class QueueEntity implements Serializable{
	/**
	 * Every field is a String, which is itself serializable, so no field blocks serialization;
	 * unset fields serialize as null.
	 */
	private String lineupid,lineupnum,inserttime,waitcount;
	private String estimate;

	public String getLineupid() {
		return lineupid;
	}

	public void setLineupid(String lineupid) {
		this.lineupid = lineupid;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getWaitcount() {
		return waitcount;
	}

	public void setWaitcount(String waitcount) {
		this.waitcount = waitcount;
	}

	public String getEstimate() {
		return estimate;
	}

	public void setEstimate(String estimate) {
		this.estimate = estimate;
	}

	public String getLineupnum() {
		return lineupnum;
	}

	public void setLineupnum(String lineupnum) {
		this.lineupnum = lineupnum;
	}
}
