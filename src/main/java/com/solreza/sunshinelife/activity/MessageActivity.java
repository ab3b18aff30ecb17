/*
 * Shows the signed-in user's messages in a list. onCreate creates an empty list, binds it to a
 * MessageAdapter, then posts one request for the user's message list. The callback refills that
 * same list instance and notifies the adapter. A progress dialog from the base class, when
 * present, is shown when the request starts and dismissed on success or failure.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.MessageAdapter;
import com.solreza.sunshinelife.entity.MessageEntity;
import com.solreza.sunshinelife.entity.MessageListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 消息界面
 * 
 */
public class MessageActivity extends BaseActivity {
	private ListView listView1;
	private MessageAdapter adapter;
	private List<MessageEntity> msgList;
	private TextView titleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		// Created before initView because the adapter is built around this list instance, which
		// getDatas later clears and refills.
		msgList = new ArrayList<MessageEntity>();
		initView();
		getDatas();
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.tv_title_name);
		listView1 = (ListView) findViewById(R.id.listView1);
		titleName.setText("我的消息");
		adapter = new MessageAdapter(MessageActivity.this, msgList);
		listView1.setAdapter(adapter);
	}

	/**
	 * 获取消息列表数据
	 */
	public void getDatas() {
		AjaxParams params = new AjaxParams();
		params.put("actionname", "UserMessageList");
		// Assumes a signed-in user: getUserInfo() is dereferenced with no check.
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!UserMessageList.action", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The isFinishing test keeps the dialog from being touched while the activity is
				// closing.
				if (mPro != null && MessageActivity.this != null && !MessageActivity.this.isFinishing()) {
					mPro.dismiss();
				}
				Toast.makeText(MessageActivity.this, "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && MessageActivity.this != null && !MessageActivity.this.isFinishing()) {
					mPro.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && MessageActivity.this != null && !MessageActivity.this.isFinishing()) {
					mPro.dismiss();
				}
				try {
					MessageListEntity entity = gson.fromJson(t.toString(), MessageListEntity.class);
					// The list is replaced only when the code is "200" and there is at least one
					// message. An empty result leaves the earlier rows in place and shows the
					// server message instead.
					if (entity != null && "200".equals(entity.getCode()) && entity.getObj() != null && entity.getObj().size() > 0) {
						msgList.clear();
						msgList.addAll(entity.getObj());
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MessageActivity.this, entity.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Malformed JSON, or any exception thrown in the block above, ends here with a
					// fixed error-code toast.
					Toast.makeText(MessageActivity.this, "错误码：SYS0x10001", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
}
