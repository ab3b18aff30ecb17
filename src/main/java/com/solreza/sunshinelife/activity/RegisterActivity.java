/*
 * One screen serves both registration and password reset, chosen by the Intent's flag. getCode
 * checks the phone, starts a 60-second countdown on a Timer and requests an SMS code. send checks
 * the inputs and calls register, which posts to the endpoint for the mode. Timer ticks and network
 * replies reach the main thread as handler messages 291 to 294, where views are updated and
 * results are judged.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.ResultEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.util.BaseActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegisterActivity extends BaseActivity {

	EditText et_phone, et_code, et_password;
	private Button btn_code;
	// 倒计时
	int count = 60;
	/**
	 * One Timer lasts for the activity's lifetime. Each countdown is a TimerTask on it, and
	 * onDestroy cancels it.
	 */
	private Timer timer;
	/**
	 * 0 means registration and any other value means password reset. It selects the titles, SMS
	 * type, endpoint and toasts.
	 */
	int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		flag=getIntent().getIntExtra("flag", 0);
		if(flag==0)
		{
			((TextView) findViewById(R.id.tv_title_name)).setText("注册");
			((Button) findViewById(R.id.submit)).setText("立即注册");
		}else
		{
			((TextView) findViewById(R.id.tv_title_name)).setText("忘记密码");
			((Button) findViewById(R.id.submit)).setText("确认修改");
		}
		btn_code = (Button) findViewById(R.id.getCode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		timer = new Timer();
	}

	/**
	 * Runs on the main thread, so the Timer thread and network callbacks touch views only through
	 * it. 291 shows the seconds left and 292 re-enables the code button. 293 and 294 count as
	 * success only when the first ResultEntity's result is "1".
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				btn_code.setText("已发送"
						+ msg.obj
						+ "秒");
				btn_code.setBackgroundResource(R.drawable.text_bg_shape_gray_r);
			} else if (msg.what == 292) {
				btn_code.setEnabled(true);
				btn_code.setText("获取验证码");
				btn_code.setBackgroundResource(R.drawable.text_bg_shape_orange_r);
			}else if (msg.what == 293) {
				List<ResultEntity> list=(List<ResultEntity>) msg.obj;
				if(list!=null&&list.size()>0&&list.get(0).getResult()!=null&&"1".equals(list.get(0).getResult()))
				{
					showToast("获取验证码成功，请等待短信。");
				}else
				{
					showToast("获取验证码失败。");
				}
			}else if (msg.what == 294) {
				List<ResultEntity> list=(List<ResultEntity>) msg.obj;
				if(list!=null&&list.size()>0&&list.get(0).getResult()!=null&&"1".equals(list.get(0).getResult()))
				{
					if(flag==0)
					{
						showToast("恭喜你注册成功，请重新登录");
					}else
					{
						showToast("恭喜你修改密码成功，请重新登录");
					}
					
					// Only a successful submit closes the screen; a failure keeps the inputs for
					// another try.
					finish();
				}else
				{
					showToast(flag==0?"注册失败。":"修改密码失败。");
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running countdown so no further ticks run once the screen is destroyed.
		timer.cancel();
	}

	public void getCode(View view) {
		// The phone must be non-empty and exactly 11 characters long; only the length is checked.
		if (TextUtils.isEmpty(et_phone.getText())) {
			showToast("请输入手机号");
		}else if(et_phone.getText().length()!=11)
		{
			showToast("请输入正确的手机号");
		} else {
			// The disabled button keeps a second countdown from starting while one runs. Message
			// 292 enables it again.
			btn_code.setEnabled(false);
			count = 60;
			// Runs immediately, then every 1000 ms. The first run turns 60 into 59 and shows it.
			// The sixtieth run reaches 0 and cancels only this task, so the Timer can schedule the
			// next one, and then restores the button.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					count--;
					if (count <= 0) {
						// 倒计时结束，停止本次计时任务
						cancel();
						handler.sendEmptyMessage(292);
					} else {
						Message msg = Message.obtain();
						msg.what = 291;
						// The count is boxed when the message is built, so the label shows this
						// tick's value even if count changes before the message is handled.
						msg.obj = count;
						handler.sendMessage(msg);
					}
				}
			}, 0, 1000);
			// The SMS request starts at once, alongside the countdown. The countdown keeps running
			// if the request fails.
			getMessageCode();
		}
	}

	public void getMessageCode()
	{
		http.configCharset("utf-8");
		AjaxParams params=new AjaxParams();
		params.put("actionname", "SMSCodeSend");
		// smstype is "1" in register mode and "4" otherwise.
		if(flag==0)
		{
			params.put("smstype", "1");
		}else
		{
			params.put("smstype", "4");
		}
		params.put("phone", et_phone.getText().toString());
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!SMSCodeSend.action", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro != null && RegisterActivity.this != null
						&& !RegisterActivity.this.isFinishing()) {
					mPro.dismiss();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && RegisterActivity.this != null
						&& !RegisterActivity.this.isFinishing()) {
					mPro.show();
				}
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && RegisterActivity.this != null
						&& !RegisterActivity.this.isFinishing()) {
					mPro.dismiss();
				}
				try {
					ResultListEntity entity=gson.fromJson(t.toString(), ResultListEntity.class);
					// Code "200" passes the result list to message 293, which decides success.
					// Other codes show the server's message, and exceptions show the fixed error
					// toast.
					if(entity!=null&&entity.getCode().equals("200"))
					{
						Message msg=Message.obtain();
						msg.what=293;
						msg.obj=entity.getObj();
						handler.sendMessage(msg);
					}else
					{
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}
					
			}
			
		});
	}
	
	/**
	 * Checks phone, code and password in that order and stops at the first empty one. The phone
	 * length is not checked again here.
	 */
	public void send(View view) {
		if (TextUtils.isEmpty(et_phone.getText())) {
			showToast("请输入手机号");
		} else if (TextUtils.isEmpty(et_code.getText())) {
			showToast("请输入验证码");
		}else if (TextUtils.isEmpty(et_password.getText())) {
			showToast("请输入密码");
		}else
		{
			register();
		}
		
	}

	/**
	 * Both modes send the same phone, pwd and smscode parameters; flag only chooses the URL and
	 * actionname.
	 */
	public void register()
	{
		http.configCharset("utf-8");
		AjaxParams params=new AjaxParams();
		String url;
		if(flag==0)
		{
			url="http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserRegister.action";
			params.put("actionname", "UserRegister");
		}else
		{
			url="http://203.0.113.10:8080/SunnyLifeInterface/personHandler!FindPwd.action";
			params.put("actionname", "FindPwd");
		}
		params.put("phone", et_phone.getText().toString());
		params.put("pwd", et_password.getText().toString());
		params.put("smscode", et_code.getText().toString());
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro != null && RegisterActivity.this != null
						&& !RegisterActivity.this.isFinishing()) {
					mPro.dismiss();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && RegisterActivity.this != null
						&& !RegisterActivity.this.isFinishing()) {
					mPro.show();
				}
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && RegisterActivity.this != null
						&& !RegisterActivity.this.isFinishing()) {
					mPro.dismiss();
				}
				try {
					ResultListEntity entity=gson.fromJson(t.toString(), ResultListEntity.class);
					// Code "200" hands the list to message 294, which shows the mode's toast and
					// closes the screen on success.
					if(entity!=null&&entity.getCode().equals("200"))
					{
						Message msg=Message.obtain();
						msg.what=294;
						msg.obj=entity.getObj();
						handler.sendMessage(msg);
					}else
					{
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}
					
			}
			
		});
	}
}
