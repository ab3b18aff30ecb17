package com.solreza.sunshinelife.entity;

/**
 * A dish or call good; price and count are strings that callers parse. The key "mounthcount"
 * (monthly sales) is so spelled.
 */
public class ProductEntity {
	/**
	 * Once parsed, price "12.5" with count "2" gives a line of 25.0. count is the chosen quantity,
	 * not monthly sales.
	 */
	private String productid,productname,price,mounthcount,imgpath,count;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMounthcount() {
		return mounthcount;
	}

	public String getImgpath() {
		return imgpath;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
