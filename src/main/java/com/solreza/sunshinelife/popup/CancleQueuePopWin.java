/*
 * A popup that shows a shop's phone number with a call button and a dismiss button. The call
 * button's click goes to the listener the creator passes in. callPhone dials the number stored by
 * setPhoneNo, so setPhoneNo has to run first.
 */
package com.solreza.sunshinelife.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavel.sunnylife.R;

/**
 * 取消排队弹窗：已支付的排队只能联系商家取消（预约的见 CancleAppointPopWin）
 */
public class CancleQueuePopWin extends PopupWindow {

	private Context context;
	private TextView tv_phone;
	private String phoneNo;
	/**
	 * Protected so CancleAppointPopWin can return it. This class only stores it.
	 */
	protected String bookingId;

	public CancleQueuePopWin(Context context, OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_cancle_queue, null);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		view.findViewById(R.id.btn_call_phone).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take touches and the back key. With a non-null background, a
		// touch outside dismisses it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
		tv_phone.setText("您已点餐并支付，如需取消请联系商家\n" + phoneNo);
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	/**
	 * 拨打商家电话
	 */
	public void callPhone() {
		dismiss();
		// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
		context.startActivity(intent);
	}
}
