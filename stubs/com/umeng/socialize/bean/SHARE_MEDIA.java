/*
 * Stand-in for UMeng share's SHARE_MEDIA (com.umeng.socialize.bean), written for this project: the
 * platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
