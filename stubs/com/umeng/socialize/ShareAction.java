/*
 * Stand-in for UMeng share's ShareAction (com.umeng.socialize), written for this project: open() shows
 * the share board (a dialog listing the display list) and hands the pick to the board listener;
 * share() needs the platform's client, and no WeChat client is on this device, so it ends in the
 * listener's onError, posted on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity mActivity;
	private SHARE_MEDIA[] mList;
	private SHARE_MEDIA mPlatform;
	private UMShareListener mListener;
	private ShareBoardlistener mBoardListener;

	public ShareAction(Activity activity) {
		mActivity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		mList = list;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mListener = listener;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		mBoardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	/** The content goes nowhere: no WeChat client is here to take it. */
	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public void open() {
		String[] names = new String[mList.length];
		for (int i = 0; i < mList.length; i++) {
			names[i] = mList[i] == SHARE_MEDIA.WEIXIN ? "微信" : "微信朋友圈";
		}
		new AlertDialog.Builder(mActivity).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBoardListener.onclick(new SnsPlatform(), mList[which]);
					}
				}).show();
	}

	public void share() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onError(mPlatform, new Throwable("没有安装微信客户端"));
			}
		});
	}
}
