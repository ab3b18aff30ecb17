package com.solreza.sunshinelife.entity;

/**
 * A shop in search, category and nearby results; the rows have the shape of ServiceEntity (shopid,
 * shop, juli, personaverage, typename, img, tablenum and the vegetablemenu dishes).
 */
public class SearchEntity extends ServiceEntity{
}
