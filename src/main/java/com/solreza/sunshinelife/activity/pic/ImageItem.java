/*
 * Serializable record of one image's id, path and selection flag.
 */
package com.solreza.sunshinelife.activity.pic;

import java.io.Serializable;

/**
 * 保存图像信息
 */
public class ImageItem implements Serializable {
	
	public String imageId;
	public String imagePath;

	/** 是否选择 */
	public boolean isSelected = false;
}
