/*
 * Lists the current user's queue entries with pull-to-refresh. onCreate binds an XListView to an
 * adapter over queueList, then posts LineUpList with the user id. A code "200" reply hands its
 * list to the handler under 291, which replaces the list contents. Any other reply empties the
 * list and shows the server message. The handler is also given to the adapter, and message 2457
 * reloads the data.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.MyQueueItemAdapter;
import com.solreza.sunshinelife.entity.MyAppiontmentEntity;
import com.solreza.sunshinelife.entity.MyAppiontmentListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.typc.wgs.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyQueueActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView listView;
	private MyQueueItemAdapter queueAdapter;
	private List<MyAppiontmentEntity> queueList;
	/**
	 * Set from the size of each reply; pages of fewer than 10 entries mark the list as complete.
	 */
	public boolean ifLoad=true;//当前list是否还能继续加载
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myqueue);
		initView();
		getData();
	}
	private void initView() {
		((TextView)findViewById(R.id.tv_title_name)).setText("我的排队");
		listView=(XListView) findViewById(R.id.listView1);
		// Loading more from the bottom is switched off, so new data arrives only from onCreate,
		// pull-down refresh or message 2457.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this,0);
		queueList=new ArrayList<MyAppiontmentEntity>();
		queueAdapter=new MyQueueItemAdapter(MyQueueActivity.this, queueList,
				handler);
		listView.setAdapter(queueAdapter);
	}
	private void getData() {
		http.configCharset("utf-8");
		AjaxParams params=new AjaxParams();
		params.put("actionname", "LineUpList");
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/"
				+ "personHandler!LineUpList.action",
				params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				// Both the header and footer indicators are stopped on failure as well as success,
				// so a failed refresh does not leave a spinner running.
				listView.stopRefresh();
				listView.stopLoadMore();
				if (mPro != null && MyQueueActivity.this != null
						&& !MyQueueActivity.this.isFinishing())
					mPro.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && MyQueueActivity.this != null
						&& !MyQueueActivity.this.isFinishing())
					mPro.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				listView.stopRefresh();
				listView.stopLoadMore();
				if (mPro != null && MyQueueActivity.this != null
						&& !MyQueueActivity.this.isFinishing())
					mPro.dismiss();
				try {
					MyAppiontmentListEntity entity = gson.fromJson(
							t.toString(),
							MyAppiontmentListEntity.class);
					if (null != entity
							&& entity.getCode().equals("200")) {
							Message msg=Message.obtain();
							msg.what=291;
							msg.obj=entity.getObj();
							handler.sendMessage(msg);
					} else {
						// A rejected reply clears the old rows, so stale entries are not left
						// showing next to the error message.
						queueList.clear();
						queueAdapter.notifyDataSetChanged();
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}
			}
		});
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==291) {
				List<MyAppiontmentEntity> list = (List)msg.obj;
				// For example, 7 entries set ifLoad to false, while 10 or more set it to true. A
				// null list also gives true and leaves the list empty.
				if (list != null && list.size() < 10)
					ifLoad = false;
				else
					ifLoad = true;
				// Each reply replaces the rows rather than appending, which matches the single
				// unpaged request.
				queueList.clear();
				if (list != null)
					queueList.addAll(list);
				queueAdapter.notifyDataSetChanged();
				
			}else if(msg.what==2457){
				getData();
			}
		}
	};
	@Override
	public void onRefresh(int id) {
		listView.setRefreshTime();
		// The list is cleared before the request, so it stays empty while the reload is in flight.
		ifLoad=true;
		queueList.clear();
		queueAdapter.notifyDataSetChanged();
		getData();
		
	}
	@Override
	public void onLoadMore(int id) {
		
	}

}
