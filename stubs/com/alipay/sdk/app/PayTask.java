/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), written for this project: no Alipay
 * client or service is reached, and the stand-in never pays; pay() answers as Alipay does when the
 * user backs out (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Called off the main thread with the signed order string; answers the unpaid result. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
