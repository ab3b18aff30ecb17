/*
 * Same popup as CancleQueuePopWin, adding only a getter for the bookingId that the parent stores
 * through setBookingId.
 */
package com.solreza.sunshinelife.popup;

import android.content.Context;
import android.view.View.OnClickListener;

/**
 * 取消预约弹窗：已支付的预约需联系商家，拨打后按记下的预约号取消
 */
public class CancleAppointPopWin extends CancleQueuePopWin {

	public CancleAppointPopWin(Context context, OnClickListener itemsOnClick) {
		super(context, itemsOnClick);
	}

	public String getBookingId() {
		return bookingId;
	}
}
