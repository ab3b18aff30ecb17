/*
 * Lists the user's saved shops with paging and opens a shop's detail screen on tap. initData
 * builds the list and adapter, wires the item click, then calls getCollectDatas, which posts the
 * current page. A non-empty 200 reply is passed to the handler, which appends it and decides from
 * its size whether more pages exist. Both pulls start disabled, and later replies may turn
 * load-more on or off. onRefresh restarts at page 1 with a cleared list; onLoadMore advances
 * pageNo while ifLoad holds.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.BusinessListAdapter;
import com.solreza.sunshinelife.entity.CollectEntity;
import com.solreza.sunshinelife.entity.CollectListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.typc.wgs.maxwin.view.XListView;
import com.typc.wgs.maxwin.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的收藏
 * 
 */
public class MyCollectActivity extends BaseActivity implements IXListViewListener {
	/**
	 * 我的收藏列表
	 */
	private XListView listView;
	private BusinessListAdapter adapter;
	private List<CollectEntity> collectList;
	private TextView tv_title_name;

	/**
	 * 1-based page index sent as pageindex; raised by onLoadMore and reset by onRefresh.
	 */
	private int pageNo = 1;
	public boolean ifLoad = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only onSuccess sends here, and only with a non-empty list. For example, 4 items turn
			// load-more off and 10 items turn it on.
			List<CollectEntity> list = (List<CollectEntity>) msg.obj;
			if(list!=null && list.size()<10){
				ifLoad = false;
				listView.setPullLoadEnable(false);
			}else{
				ifLoad = true;
				listView.setPullLoadEnable(true);
			}
			collectList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		initView();
		initData();
	}

	private void initData() {
		collectList = new ArrayList<CollectEntity>();
		adapter = new BusinessListAdapter(MyCollectActivity.this, collectList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyCollectActivity.this,BusinessInfoActivity.class);
				// The click position is one ahead of the adapter index, so row 1 maps to item 0
				// and its shop id.
				intent.putExtra("shopid", adapter.getItem(position-1).getShopid());
				startActivity(intent);
			}
		});
		getCollectDatas();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listView1);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		listView.setXListViewListener(this,0);
		tv_title_name.setText("我的收藏");
		// Load-more stays disabled until the handler sees a page of at least 10 items.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}
	
	/**
	 * 获取我的收藏列表数据
	 */
	private void getCollectDatas() {
		// With no network and an empty list, the screen shows two toasts and closes. If rows are
		// already shown, it only warns and still sends the request.
		if(!isNetworkConnected(MyCollectActivity.this)){
			showToast("请检查网络连接！");
			if(collectList!=null && collectList.size() == 0){
				showToast("无数据");
				finish();
				return;
			}
		}
		AjaxParams params = new AjaxParams();
		params.put("actionname", "UserCollectionList");
		params.put("userid", myApplication.getUserInfo().getId());
		params.put("pageindex", String.valueOf(pageNo));
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!UserCollectionList.action", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				listView.stopRefresh();
				listView.stopLoadMore();
				if (mPro != null && MyCollectActivity.this != null && !MyCollectActivity.this.isFinishing()) {
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && MyCollectActivity.this != null && !MyCollectActivity.this.isFinishing()) {
					mPro.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && MyCollectActivity.this != null && !MyCollectActivity.this.isFinishing()) {
					mPro.dismiss();
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				try {
					CollectListEntity entity = gson.fromJson(t.toString(), CollectListEntity.class);
					// Only a 200 reply with at least one item is appended. Anything else disables
					// load-more and shows the server message; a null entity ends in the catch.
					if (entity != null && entity.getCode().equals("200") && entity.getObj() != null && entity.getObj().size()>0) {
						Message msg = Message.obtain();
						msg.what = 291;
						msg.obj = entity.getObj();
						handler.sendMessage(msg);
					} else {
						listView.setPullLoadEnable(false);
						Toast.makeText(MyCollectActivity.this, entity.getMessage(), Toast.LENGTH_SHORT).show();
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
		collectList.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		getCollectDatas();
	}

	@Override
	public void onLoadMore(int id) {
		// ifLoad is false after a short page, so no request is made past the last page.
		if (ifLoad) {
			pageNo++;
			getCollectDatas();
		}
	}

	
}
