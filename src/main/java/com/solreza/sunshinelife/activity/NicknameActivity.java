/*
 * Lets the user change their nickname. initView fills the field from the stored user info, and the
 * delete icon empties it. setNickName takes a View so it can act as a click handler; it refuses an
 * empty field and otherwise posts UserNickNameUpdate with the user id and the typed text. A code
 * "200" reply passes its result list to the handler under 291. If the first result is "1", the
 * handler saves the nickname to shared preferences and closes the screen.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.ResultEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NicknameActivity extends BaseActivity {

	private EditText et_nickname;
	private ImageView nickname_del;
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title_name)).setText("昵称修改");
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_nickname.setText(myApplication.getUserInfo().getNickname());
		nickname_del = (ImageView) findViewById(R.id.nickname_del);
		nickname_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_nickname.setText("");
			}
		});
	}

	/**
	 * 提交昵称修改
	 * 
	 * @param view
	 */
	public void setNickName(View view) {
		// Only a completely empty field is refused; text made only of spaces passes and is sent as
		// is.
		if (!TextUtils.isEmpty(et_nickname.getText())) {
			userNickNameUpdate();
		} else
			showToast("请输入您要设置的昵称");
	}

	private void userNickNameUpdate() {
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		params.put("actionname", "UserNickNameUpdate");
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		params.put("nickname", et_nickname.getText().toString());
		http.post(
				"http://203.0.113.10:8080/SunnyLifeInterface/"
						+ "personHandler!UserNickNameUpdate.action", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showToast("连接网络失败，请重试。");
						if (mPro != null && NicknameActivity.this != null
								&& !NicknameActivity.this.isFinishing())
							mPro.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						if (mPro != null && NicknameActivity.this != null
								&& !NicknameActivity.this.isFinishing())
							mPro.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (mPro != null && NicknameActivity.this != null
								&& !NicknameActivity.this.isFinishing())
							mPro.dismiss();
						try {
							ResultListEntity entity = gson.fromJson(
									t.toString(), ResultListEntity.class);
							// The update counts as done only after the handler also sees result
							// "1"; code "200" alone just forwards the list.
							if (null != entity
									&& entity.getCode().equals("200")) {
								Message msg = Message.obtain();
								msg.what = 291;
								msg.obj = entity.getObj();
								handler.sendMessage(msg);
							} else {
								// A non-200 reply only shows the server message and keeps the
								// screen open for another try.
								showToast(entity.getMessage());
							}
						} catch (Exception e) {
							showToast("错误码：SYS0x10001");
						}
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 291) {
				List<ResultEntity> list = (List<ResultEntity>) msg.obj;
				// An empty list or any result other than "1" does nothing, so the screen stays
				// open without a message.
				if (list.size() > 0 && list.get(0).getResult() != null
						&& "1".equals(list.get(0).getResult())) {
					showToast("修改成功");
					// The preference is written from the field's current text under the "nickname"
					// key, and commit writes it before the screen finishes.
					MyApplication.getInstance().getSf().edit()
							.putString("nickname", et_nickname.getText().toString())
							.commit();
					finish();
				}
			}
		}
	}; 
}
