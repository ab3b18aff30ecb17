/*
 * Runs an Alipay payment for orderInfo on a background thread and posts the raw result string to
 * the caller's Handler as what=1.
 */
package com.solreza.sunshinelife.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：把服务器签好的订单信息交给支付宝，结果发给调用者的 Handler。
 */
public class PayUtils {

	private static final int SDK_PAY_FLAG = 1;

	private Activity activity;
	private Handler handler;

	public String order_sn;
	public int orderType;
	/**
	 * Must be set before aliPay; the thread reads it when it starts.
	 */
	public String orderInfo;// 服务器签好的订单信息

	private PayUtils(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Each call builds a separate instance bound to one activity and one handler.
	 */
	public static PayUtils getNewInstance(Activity activity, Handler handler) {
		return new PayUtils(activity, handler);
	}

	/**
	 * 支付在子线程中进行，结果以 what=1、obj=结果串 发给 Handler
	 */
	public void aliPay() {
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment screen returns, which is why it runs off
				// the calling thread.
				PayTask payTask = new PayTask(activity);
				String result = payTask.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The Handler's looper, not this thread, decides where the result is handled.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
