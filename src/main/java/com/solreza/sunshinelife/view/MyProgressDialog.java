/*
 * Untitled dialog showing the dialog_progress layout with a caller-given message, which outside
 * touches cannot close.
 */
package com.solreza.sunshinelife.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.bradavel.sunnylife.R;

/**
 * 加载中的进度框：一个转圈和一行提示文字。
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String message) {
		super(context);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		TextView tv_message = (TextView) findViewById(R.id.tv_dialog_message);
		tv_message.setText(message);
		// Only outside touches are blocked; the back key still cancels by default.
		setCanceledOnTouchOutside(false);
	}
}
