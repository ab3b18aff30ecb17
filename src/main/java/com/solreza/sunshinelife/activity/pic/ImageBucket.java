package com.solreza.sunshinelife.activity.pic;

import java.util.List;

/**
 * 封装图像
 */
public class ImageBucket {
	/* 图像数量 */
	public int count = 0;
	/* 图像名称 */
	public String bucketName;
	/* 封装图像列表 */
	public List<ImageItem> imageList;
}
