/*
 * Shows the user's orders as a paged, pull-to-refresh list. getData posts the current page with
 * the user id. A 200 reply's item list goes to the handler as what 291, which appends it and turns
 * load-more off when fewer than 10 items came back. onRefresh clears the list and restarts at page
 * 1. onLoadMore requests the next page only while ifLoad is true.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.MyOrderItemAdapter;
import com.solreza.sunshinelife.entity.OrderEntity;
import com.solreza.sunshinelife.entity.OrderListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.typc.wgs.maxwin.view.XListView;
import com.typc.wgs.maxwin.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的订单
 * 
 */
public class MyOrderActivity extends BaseActivity implements IXListViewListener {

	private MyOrderItemAdapter orderAdapter;
	private XListView listView;
	private List<OrderEntity> orderList;
	private TextView tv_title_name;

	/**
	 * 1-based page sent as pageindex. It is incremented in onLoadMore before the request and left
	 * unchanged if the request fails.
	 */
	private int pageNo = 1;
	public boolean ifLoad = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 291){
				List<OrderEntity> list = (List<OrderEntity>) msg.obj;
				// Example: 10 orders keep load-more on; 3 orders, or a null list, turn it off and
				// clear ifLoad.
				if(list == null || list.size() < 10){
					ifLoad = false;
					listView.setPullLoadEnable(false);
				}else{
					ifLoad = true;
					listView.setPullLoadEnable(true);
				}
				
				if(list != null)
					orderList.addAll(list);
				orderAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		
		// Created before initView because the adapter is bound to this instance, which the handler
		// appends to and onRefresh clears.
		orderList = new ArrayList<OrderEntity>();
		initView();
		getData();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listView1);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		listView.setXListViewListener(this, 0);
		tv_title_name.setText("我的订单");
		orderAdapter = new MyOrderItemAdapter(MyOrderActivity.this, orderList);
		listView.setAdapter(orderAdapter);
	}
	
	/**
	 * 获取我的订单列表数据
	 */
	private void getData() {
		// Sets the response charset on the shared client before each request.
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		params.put("actionname", "OrderList");
		params.put("pageindex", String.valueOf(pageNo));
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!OrderList.action", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				listView.stopRefresh();
				listView.stopLoadMore();
				if (mPro != null && MyOrderActivity.this != null && !MyOrderActivity.this.isFinishing()) {
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				
				if (mPro != null && MyOrderActivity.this != null && !MyOrderActivity.this.isFinishing()) {
					mPro.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				listView.stopRefresh();
				listView.stopLoadMore();
				if (mPro != null && MyOrderActivity.this != null && !MyOrderActivity.this.isFinishing()) {
					mPro.dismiss();
				}
				
				try {
					OrderListEntity entity = gson.fromJson(t.toString(), OrderListEntity.class);
					// A 200 reply with a null item list still reaches the handler, which treats it
					// as the last page. Other codes only show the server message and keep existing
					// rows.
					if (entity != null && entity.getCode().equals("200")) {
						Message msg = Message.obtain();
						msg.what = 291;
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

	@Override
	public void onRefresh(int id) {
		listView.setRefreshTime();
		ifLoad = true;
		// Cleared before fetching because each response is appended rather than replacing the
		// list.
		orderList.clear();
		orderAdapter.notifyDataSetChanged();
		pageNo = 1;
		getData();
	}

	@Override
	public void onLoadMore(int id) {
		// Skips the request once a short page has marked the end, so pageNo does not grow past the
		// last page.
		if (ifLoad) {
			pageNo++;
			getData();
		}
	}

	
}
