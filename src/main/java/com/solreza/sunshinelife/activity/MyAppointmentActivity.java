/*
 * Shows the user's bookings as a paged, pull-to-refresh list. getData posts the current pageNo. On
 * success the page is handed to the handler as what 291, which appends it and turns load-more off
 * when fewer than 10 items arrived. onRefresh clears the list and resets to page 1, and onLoadMore
 * advances pageNo only while ifLoad is true. A failed load-more rolls pageNo back. The handler
 * also repeats the refresh on what 2457, ignoring the first such message.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.MyAppointmentAdapter;
import com.solreza.sunshinelife.entity.MyAppiontmentEntity;
import com.solreza.sunshinelife.entity.MyAppiontmentListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.typc.wgs.maxwin.view.XListView;
import com.typc.wgs.maxwin.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的预约
 * 
 */
public class MyAppointmentActivity extends BaseActivity implements IXListViewListener{
	
	private XListView listView;
	private MyAppointmentAdapter appointmentAdapter;
	private List<MyAppiontmentEntity> appointmentList;
	/**
	 * 1-based page index sent as pageIndex. It is incremented before each load-more and reset to 1
	 * on refresh.
	 */
	private int pageNo = 1;
	/**
	 * Cleared once a page shorter than 10 items arrives, meaning there are no more pages;
	 * onLoadMore checks it before asking for the next page.
	 */
	public boolean ifLoad = true;
	/**
	 * Makes the first 2457 message a no-op that only sets this flag; every later one triggers a
	 * full refresh.
	 */
	private boolean flag = false;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 291){
				List<MyAppiontmentEntity> list = (List<MyAppiontmentEntity>) msg.obj;
				// A page of 10 or more items counts as full. For example, 10 items enable
				// load-more and 7 disable it; a null list is treated as the last page.
				if(list == null || list.size() < 10){
					ifLoad = false;
					listView.setPullLoadEnable(false);
				}else{
					ifLoad = true;
					listView.setPullLoadEnable(true);
				}
				if(list != null)
					appointmentList.addAll(list);
				appointmentAdapter.notifyDataSetChanged();
			}else if(msg.what == 2457){
				//刷新数据
				if(flag){
					listView.setRefreshTime();
					ifLoad = true;
					// Cleared and reset to page 1 before fetching because responses are appended;
					// without this, old rows would stay above the new page 1.
					appointmentList.clear();
					appointmentAdapter.notifyDataSetChanged();
					pageNo = 1;
					getData();
				}else{
					flag = true;
				}
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myappointment);
		
		initView();
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("我的预约");
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("请关注预约状态，预约成功后可以点餐哦~~");
		listView = (XListView) findViewById(R.id.listView1);
		listView.setXListViewListener(this, 0);
		
		appointmentList = new ArrayList<MyAppiontmentEntity>();
		appointmentAdapter = new MyAppointmentAdapter(this, appointmentList);
		listView.setAdapter(appointmentAdapter);
	}
	
	/**
	 * 获取个人中心预约列表数据
	 */
	private void getData() {
		// Sets the response charset on the shared client before every request.
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		params.put("actionname", "BookingList");
		params.put("pageIndex", String.valueOf(pageNo));
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!BookingList.action", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listView.stopRefresh();
				listView.stopLoadMore();
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again. For example, a failure on page 3 sets pageNo to 2, and the next
				// load-more requests 3 again; page 1 stays 1.
				if(pageNo > 1) pageNo--;
				showToast("连接网络失败，请重试。");
				if (mPro != null && MyAppointmentActivity.this != null && !MyAppointmentActivity.this.isFinishing()) {
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && MyAppointmentActivity.this != null && !MyAppointmentActivity.this.isFinishing()) {
					mPro.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				listView.stopRefresh();
				listView.stopLoadMore();
				if (mPro != null && MyAppointmentActivity.this != null && !MyAppointmentActivity.this.isFinishing()) {
					mPro.dismiss();
				}
				try {
					MyAppiontmentListEntity entity = gson.fromJson(t.toString(), MyAppiontmentListEntity.class);
					if (entity != null && entity.getCode().equals("200")) {
						Message msg = Message.obtain();
						msg.what = 291;
						msg.obj = entity.getObj();
						handler.sendMessage(msg);
					} else {
						// A non-200 reply on the first page empties the list; on later pages the
						// rows already shown are kept.
						if(pageNo==1){
							appointmentList.clear();
							appointmentAdapter.notifyDataSetChanged();
						}
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}
			}
		});
	}

	@Override
	public void onRefresh(int id) {
		listView.setRefreshTime();
		ifLoad = true;
		appointmentList.clear();
		appointmentAdapter.notifyDataSetChanged();
		pageNo = 1;
		getData();
	}

	@Override
	public void onLoadMore(int id) {
		// Without this check, pageNo would keep growing past the last page.
		if (ifLoad) {
			pageNo++;
			getData();
		}
	}
	
}
