package com.solreza.sunshinelife.entity;

import java.util.List;

/**
 * A menu category with its products; the list key is "productList".
 */
public class ProductTypeEntity {
	private String typeid,typename;
	/**
	 * Null when the reply carries no product list; there is no setter.
	 */
	private List<ProductEntity> productList;

	public String getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}

	public List<ProductEntity> getProductList() {
		return productList;
	}
}
