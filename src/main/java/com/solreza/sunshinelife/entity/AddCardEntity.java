package com.solreza.sunshinelife.entity;

/**
 * The reply to a cart add or a service call; callers only count the items.
 */
public class AddCardEntity {
}
