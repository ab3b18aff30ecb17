/*
 * Base for screens that share an HTTP client, a Gson instance, one progress dialog and the
 * Application object. All four are created in onCreate, so subclasses must call super.onCreate
 * before touching them.
 */
package com.solreza.sunshinelife.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solreza.sunshinelife.view.MyProgressDialog;

import net.tsz.afinal.FinalHttp;

/**
 * 所有页面（主页面除外）的基类：网络请求、Gson、进度框、提示和标题栏的返回。
 */
public class BaseActivity extends Activity {

	protected FinalHttp http;
	protected Gson gson;
	protected MyProgressDialog mPro;
	protected MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		http = new FinalHttp();
		gson = new Gson();
		// One dialog per activity, built with this activity as its context.
		mPro = new MyProgressDialog(this, "请稍后...");
		// The cast holds only while MyApplication is the app's Application class; otherwise it
		// throws ClassCastException here.
		myApplication = (MyApplication) getApplication();
	}

	/**
	 * 提示
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 返回 View 而不是泛型：页面把结果直接交给 PopupWindow.showAtLocation(View, ...)，
	 * 泛型的 findViewById 在那里会与 showAtLocation(IBinder, ...) 冲突。
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * 标题栏返回
	 */
	public void back(View v) {
		// The View argument is unused; the public (View) signature is what an XML onClick
		// attribute requires.
		finish();
	}
}
