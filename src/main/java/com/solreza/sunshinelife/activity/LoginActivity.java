/*
 * Logs a user in with a phone number and password, and routes to RegisterActivity for sign-up or
 * password reset. login checks both fields, then userLogin posts them with the device token. A
 * "200" reply's user list goes to the handler as message 291. The handler stores the first user in
 * MyApplication and opens MainFragmentActivity.
 */
package com.solreza.sunshinelife.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.UserInfo;
import com.solreza.sunshinelife.entity.UserInfoListEntitiy;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 登陆
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

	/**
	 * Package-private, filled by initView and read by login and userLogin.
	 */
	EditText et_phoneNo, et_password;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 291) {
				List<UserInfo> list = (List<UserInfo>) msg.obj;
				// A null or empty list on a "200" reply does nothing: no toast, no navigation.
				if (list != null && list.size() > 0) {
					showToast("登录成功");
					UserInfo user = list.get(0);
					MyApplication.getInstance().setUser(user);
					Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
					// The login screen is not finished, so it stays on the back stack beneath the
					// main screen.
					startActivity(intent);
				}

			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();

	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title_name)).setText("登录");
		et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	/**
	 * 
	 * 忘记密码
	 */
	public void forgetPassword(View view) {

		Intent intent = new Intent(this, RegisterActivity.class);
		// flag 1 marks the password-reset use of RegisterActivity. register starts the same screen
		// with no flag.
		intent.putExtra("flag", 1);
		startActivity(intent);

	}

	/**
	 * 
	 * 注册
	 */
	public void register(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 
	 * 登陆
	 */
	public void login(View view) {
		// Both fields must be non-empty; otherwise one prompt covers either missing value.
		if (!TextUtils.isEmpty(et_phoneNo.getText()) && !TextUtils.isEmpty(et_password.getText()))
			userLogin();
		else
			showToast("请输入手机号或密码");
	}

	/**
	 * 用户登录
	 */
	private void userLogin() {
		// 公共参数穿递
		AjaxParams params = new AjaxParams();

		params.put("actionname", "UserLogin");
		// The device token held by MyApplication is sent with a fixed tokentype of "1" on every
		// login.
		params.put("token", MyApplication.getInstance().device_token);
		params.put("tokentype", "1");
		params.put("loginname", et_phoneNo.getText().toString());
		params.put("pwd", et_password.getText().toString());

		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserLogin.action", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro != null && LoginActivity.this != null && !isFinishing())
					mPro.dismiss();

			}

			@Override
			public void onStart() {

				super.onStart();
				if (mPro != null && LoginActivity.this != null && !isFinishing())
					mPro.show();

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && LoginActivity.this != null && !isFinishing())
					mPro.dismiss();
				try {

					UserInfoListEntitiy entity = gson.fromJson(t.toString(), UserInfoListEntitiy.class);
					// Only a "200" code reaches the handler. Any other code shows the server's
					// message.
					if (entity != null && entity.getCode().equals("200")) {
						Message msg = Message.obtain();
						msg.what = 291;
						msg.obj = entity.getObj();
						handler.sendMessage(msg);
					} else {
						showToast(entity.getMessage());
					}
				}

				catch (Exception s) {
					// Parsing or handling failures show an error code, and no user is stored.
					showToast("错误码：SYS0x10001");

				}

			}

		});
	}

}
