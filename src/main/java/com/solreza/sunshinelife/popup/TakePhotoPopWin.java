/*
 * Full-width popup offering camera, gallery or cancel; the first two clicks go to the caller's
 * listener, which tells them apart by view id, while cancel only closes the popup.
 */
package com.solreza.sunshinelife.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bradavel.sunnylife.R;

/**
 * 修改头像弹窗：拍照 / 从相册选择，点击交给调用者处理
 */
public class TakePhotoPopWin extends PopupWindow {

	public TakePhotoPopWin(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_take_photo, null);
		// The popup does not close itself on these two clicks; that is left to the caller's
		// listener.
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 有背景才能点击外部关闭
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
