/*
 * Stand-in for UMeng share's UMImage (com.umeng.socialize.media), written for this project: the image
 * a share carries.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	/** Nothing keeps the image: no WeChat client is here to take a share. */
	public UMImage(Context context, Bitmap bitmap) {
	}
}
