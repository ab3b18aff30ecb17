/*
 * Shows a shop's table status and lets a logged-in user join its queue. onCreate reads the shop id
 * and name, looks up the views, then calls getData. The LineUpShopTable reply reaches the main
 * thread through handler, which fills listView. The person count is picked in a
 * SetPersonCountPopWin that is given the same handler, and the count label is updated from code
 * 291. Submitting calls sendPost, which posts LineUpAdd and opens QueueNotOrderActivity with the
 * first queue entry returned.
 */
package com.solreza.sunshinelife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.TableStatusAdapter;
import com.solreza.sunshinelife.entity.QueueListEntity;
import com.solreza.sunshinelife.entity.TableStatusEntity;
import com.solreza.sunshinelife.entity.TableStatusListEntity;
import com.solreza.sunshinelife.popup.SetPersonCountPopWin;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyListView;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class QueueActivity extends BaseActivity {

	private TextView titleName;
	private TextView tv_person_count;
	private Button submit;
	/**
	 * Both come from the launching Intent; the shop id goes with both requests, and the shop id
	 * and name are passed on to the next screen.
	 */
	private String shopid,shopname;
	private SetPersonCountPopWin personPop;
	private int personcount;
	
	private MyListView listView;

	private TableStatusAdapter adapter;
	
	/**
	 * Created on the main thread, so handleMessage runs there. Code 291 writes msg.obj's text into
	 * the count label. Code 293 expects a List of TableStatusEntity and puts a new adapter on
	 * listView.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				tv_person_count.setText(String.valueOf(msg.obj));
			}else if(msg.what==293)
			{
				List<TableStatusEntity> lst=(List<TableStatusEntity>) msg.obj;
				// Each result builds a fresh adapter instead of updating the previous one.
				adapter = new TableStatusAdapter(QueueActivity.this,lst);
				listView.setAdapter(adapter);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue);
		shopid=getIntent().getStringExtra("shopid");
		shopname=getIntent().getStringExtra("shopname");
		initView();
		// initView runs first because the getData result is shown in listView, which must already
		// be looked up by then.
		getData();
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.tv_title_name);
		tv_person_count=(TextView) findViewById(R.id.tv_person_count);
		submit=(Button) findViewById(R.id.submit);
		listView=(MyListView) findViewById(R.id.listView);
		titleName.setText("排队");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Only logged-in users can join the queue; others go to LoginActivity, and nothing
				// is submitted for them.
				if (MyApplication.getInstance().isLogin()) {
					// The label keeps the placeholder "请选择" ("please select") until a count is
					// picked, so unchanged text means no count was chosen.
					if("请选择".equals(tv_person_count.getText().toString()))
					{
						showToast("请选择吃饭人数");
					}else
					{
						sendPost();
					}
					
				} else {
					Intent intent = new Intent(QueueActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Takes a View so it can serve as a click handler. It hides the keyboard the same way the
	 * submit button does, then shows the popup centred over R.id.main, giving it the shop id and
	 * this activity's handler.
	 */
	public void getPersonCount(View view)
	{
		// 隐藏软键盘
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		personPop=new SetPersonCountPopWin(this,onClickListener,shopid,handler);
		personPop.showAtLocation(findViewById(R.id.main),Gravity.CENTER, 0, 0);
		
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	/**
	 * Posts LineUpShopTable for this shop. The progress dialog is shown on start and dismissed on
	 * success or failure, but only while the activity is not finishing.
	 */
	private void getData() {
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		params.put("actionname", "LineUpShopTable");
		params.put("shopid", shopid);
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!LineUpShopTable.action", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showToast("连接网络失败，请重试。");
						if (mPro != null && QueueActivity.this != null
								&& !QueueActivity.this.isFinishing()) {
							mPro.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (mPro != null && QueueActivity.this != null
								&& !QueueActivity.this.isFinishing()) {
							mPro.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (mPro != null && QueueActivity.this != null
								&& !QueueActivity.this.isFinishing()) {
							mPro.dismiss();
						}
						try {
							// Only code "200" with a non-empty list is sent to the handler. Any
							// other reply shows the server's message, and an exception while
							// parsing or reading the reply shows the fixed error toast.
							TableStatusListEntity entity = gson.fromJson(t.toString(), TableStatusListEntity.class);
							if (entity != null
									&& entity.getCode().equals("200")
									&& entity.getObj() != null
									&& entity.getObj().size() > 0) {
								// Message.obtain takes a message from the pool instead of
								// allocating one.
								Message msg = Message.obtain();
								msg.what = 293;
								msg.obj = entity.getObj();
								handler.sendMessage(msg);
							} else {
								showToast(entity.getMessage());
							}
						} catch (Exception e) {
							showToast("错误码：SYS0x10001");
						}
					}
				});

	}
	/**
	 * The person count is sent as the label's text. The user id comes from the stored user info,
	 * and the submit handler checks the login before this runs.
	 */
	private void sendPost() {
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		params.put("actionname", "LineUpAdd");
		params.put("shopid", shopid);
		params.put("personcount", tv_person_count.getText().toString());
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!LineUpAdd.action", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showToast("连接网络失败，请重试。");
						if (mPro != null && QueueActivity.this != null
								&& !QueueActivity.this.isFinishing()) {
							mPro.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (mPro != null && QueueActivity.this != null
								&& !QueueActivity.this.isFinishing()) {
							mPro.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (mPro != null && QueueActivity.this != null
								&& !QueueActivity.this.isFinishing()) {
							mPro.dismiss();
						}
						try {
							
							QueueListEntity entity = gson.fromJson(t.toString(), QueueListEntity.class);
							if (entity != null
									&& entity.getCode().equals("200")
									&& entity.getObj() != null
									&& entity.getObj().size() > 0) {
								// Only the first returned entry is used. It goes to
								// QueueNotOrderActivity with its lineupid, the shop name and id,
								// and type 0. This screen stays on the back stack.
								Intent intent=new Intent(QueueActivity.this,QueueNotOrderActivity.class);
								intent.putExtra("entity", entity.getObj().get(0));
								intent.putExtra("shopName", shopname);
								intent.putExtra("shopid", shopid);
								intent.putExtra("type", 0);
								intent.putExtra("lineupid", entity.getObj().get(0).getLineupid());
								startActivity(intent);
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
