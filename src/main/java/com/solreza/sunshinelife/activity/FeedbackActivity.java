/*
 * Sends free-text feedback for the logged-in user. The click handler feedback checks login and
 * input, then feedbackUpdate posts the text. A "200" reply is handed to the handler as message
 * 291. There, a first result of "1" means success and closes the screen; anything else shows a
 * failure toast.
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
import com.solreza.sunshinelife.entity.ResultEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseActivity {
	private EditText et_feedback;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * show toasts and finish the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 291 must match the what value set in feedbackUpdate's success callback.
			if (msg.what == 291) {
				List<ResultEntity> list = (List<ResultEntity>) msg.obj;
				if (list.size() > 0) {

					// Success requires the first entry's result to be exactly "1". An empty list
					// or any other value falls through to the failure toast below.
					if (list.get(0).getResult() != null && "1".equals(list.get(0).getResult())) {
						showToast("意见反馈成功，感谢您的参与，谢谢。");
						finish();
						return;
					}

				}
				showToast("意见反馈失败。");

			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title_name)).setText("意见反馈");
		et_feedback = (EditText) findViewById(R.id.et_feedback);
	}

	/**
	 * 
	 * 意见反馈
	 */
	public void feedback(View view) {
		// When the user is not logged in, nothing is sent and the login screen opens. The typed
		// text stays in the field.
		if (MyApplication.getInstance().isLogin()) {
			// isEmpty only checks for zero length, so whitespace-only input passes and is sent.
			if (!TextUtils.isEmpty(et_feedback.getText())) {
				feedbackUpdate();
			} else {
				showToast("请输入您要反馈的问题");
			}

		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 提交意见反馈
	 */
	private void feedbackUpdate() {
		// 配置字符集
		http.configCharset("utf-8");
		// 公共参数穿递
		AjaxParams params = new AjaxParams();

		params.put("actionname", "UserFeedback");
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		// The text is sent exactly as typed, with no trimming.
		params.put("content", et_feedback.getText().toString());

		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserFeedback.action", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro != null && FeedbackActivity.this != null && !isFinishing())
					mPro.dismiss();
			}

			@Override
			public void onStart() {

				super.onStart();
				if (mPro != null && FeedbackActivity.this != null && !isFinishing())
					mPro.show();

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && FeedbackActivity.this != null && !isFinishing())
					mPro.dismiss();
				try {

					ResultListEntity entity = gson.fromJson(t.toString(), ResultListEntity.class);
					// A non-200 code shows the server's message instead of posting to the handler.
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
					showToast("错误码：SYS0x10001");

				}

			}

		});
	}

}
