package com.solreza.sunshinelife.entity;

/**
 * A shop of the home page's "guess you like" list; the rows have the shape of CollectEntity.
 */
public class LikeIndexEntity extends CollectEntity{
}
