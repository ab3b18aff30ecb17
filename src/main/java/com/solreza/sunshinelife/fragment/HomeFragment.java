/*
 * Shows the home screen: a looping banner pager with page dots, a category grid, a search entry,
 * the current city and a list of recommended shops. onCreateView binds the views in initView and
 * then fires two POST requests, getBanner and getLike. Their callbacks parse the JSON with Gson
 * and post the lists to handler, which installs the adapters. Both requests share one progress
 * dialog, and pull-to-refresh reissues both. Taps open the category list, search or shop detail
 * screen.
 */
package com.solreza.sunshinelife.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.CategoryListActivity;
import com.solreza.sunshinelife.activity.SearchActivity;
import com.solreza.sunshinelife.adapter.BusinessListAdapter;
import com.solreza.sunshinelife.adapter.CatgoryAdapter;
import com.solreza.sunshinelife.adapter.ShopAdImageAdapter;
import com.solreza.sunshinelife.entity.BannerEntity;
import com.solreza.sunshinelife.entity.BannerListEntity;
import com.solreza.sunshinelife.entity.CollectEntity;
import com.solreza.sunshinelife.entity.CollectListEntity;
import com.solreza.sunshinelife.util.BaseFragment;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyGridView;
import com.solreza.sunshinelife.view.MyListView;
import com.solreza.sunshinelife.view.MyProgressDialog;
import com.typc.wgs.widgets.viewpagerindicator.CirclePageIndicator;
import com.typc.wgs.widgets.viewpagerindicator.LoopViewPager;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HomeFragment extends BaseFragment {

	private MyGridView gv_category;// 分类列表
	private TextView tv_main_search, current_city;// 搜索，当前城市
	private LoopViewPager image_pager;// 图片轮播广告
	private MyListView listView;
	private CirclePageIndicator indicator;
	/**
	 * Progress dialog shared by both requests; it is created in initView, so it exists before any
	 * request can start.
	 */
	private MyProgressDialog mPro;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * One parser and one HTTP client serve both getBanner and getLike.
	 */
	Gson gson=new Gson();
	FinalHttp http=new FinalHttp();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View mainView=inflater.inflate(R.layout.fragment_home,null);
		// initView must run before the requests, because their callbacks and handler use mPro,
		// image_pager and listView, which are assigned there.
		initView(mainView);
		getBanner();
		getLike();
		return mainView;
	}
	
	/**
	 * 控件初始化，并绑定事件
	 */
	private void initView(View mainView) {
		mPro = new MyProgressDialog(getActivity(), "请稍后...");
		tv_main_search=(TextView)mainView.findViewById(R.id.tv_main_search);
		current_city=(TextView)mainView.findViewById(R.id.current_city);
		image_pager=(LoopViewPager)mainView.findViewById(R.id.image_pager);
		indicator=(CirclePageIndicator)mainView.findViewById(R.id.indicator);
		gv_category=(MyGridView)mainView.findViewById(R.id.gv_category);
		listView=(MyListView)mainView.findViewById(R.id.listView);
		swipeRefreshLayout = (SwipeRefreshLayout)mainView.findViewById( R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.titlebar_bg,R.color.titlebar_bg,R.color.titlebar_bg,R.color.titlebar_bg);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

						public void onRefresh() {
							// The swipe spinner is cleared at once, before the reloads finish, so
							// while they run only mPro shows loading.
							swipeRefreshLayout.setRefreshing(false);
							getBanner();
							getLike();
						}
					});
		CatgoryAdapter adapter=new CatgoryAdapter(getActivity());
		gv_category.setAdapter(adapter);
		gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent=new Intent(getActivity(),CategoryListActivity.class);
				// The tapped position indexes CatgoryAdapter.names for the title and also sets the
				// category id below.
				intent.putExtra("titleName", CatgoryAdapter.names[position]);
				// Position 7 sends categoryId 0; any other position p sends p+2, so position 0
				// sends 2 and position 6 sends 8.
				if (position==7){
					intent.putExtra("categoryId", "0");
				}else{
					intent.putExtra("categoryId", (position+2));
				}
				startActivity(intent);
			}
		});

		tv_main_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),SearchActivity.class);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent =new Intent(getActivity(),BusinessInfoActivity.class);
				// Relies on the list's adapter being the BusinessListAdapter that handler sets for
				// message 293; the tapped row's id is passed as shopid.
				intent.putExtra("shopid", ((BusinessListAdapter)listView.getAdapter()).getItem(position).getId());
				startActivity(intent);
			}
		});

		// The city label keeps its layout text unless the application holds a non-empty city.
		if(!TextUtils.isEmpty(MyApplication.getInstance().city)){
			current_city.setText(MyApplication.getInstance().city);
		}
	}

	/**
	 * Created with the fragment and bound to that thread's looper, so adapter creation runs there.
	 * Message 291 carries the banner entities from getBanner, and 293 carries the recommended
	 * shops from getLike.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==291){//banner
				List<BannerEntity> lst = (List<BannerEntity>) msg.obj;
				// A null or empty banner list leaves any earlier adapter in place.
				if(lst !=null && lst.size()>0){
					ShopAdImageAdapter adapter=new ShopAdImageAdapter(getActivity(),lst);
					image_pager.setAdapter(adapter);
					image_pager.setBoundaryCaching(true);
				}
				// Dots are attached only when there are at least two pages, so a single banner
				// shows none.
				if (image_pager.getAdapter() != null && image_pager.getAdapter().getCount() > 1) {
					indicator.setViewPager(image_pager);
				}
			}
			else if(msg.what == 293){//获取为你推荐
				List<CollectEntity> collectList =(List<CollectEntity>) msg.obj;
				// A new adapter replaces the list each time, so a refresh shows only the latest
				// results.
				BusinessListAdapter likeAdapter=new BusinessListAdapter(getActivity(),collectList);
				listView.setAdapter(likeAdapter);
			}
		}
	};



	/**
	 * 获取图片轮播广告
	 */
	private void getBanner(){
		AjaxParams params = new AjaxParams();
		params.put("actionname", "BannerIndex");
		// onStart shows mPro and either onSuccess or onFailure dismisses it. Each call on the
		// dialog first checks that the activity is still attached and not finishing.
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!BannerIndex.action", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro   != null && getActivity() != null && !getActivity().isFinishing()) {
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
					mPro.show();
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
					mPro.dismiss();
				}
				try {
					BannerListEntity entity = gson.fromJson(t.toString(), BannerListEntity.class);

					// Only code "200" counts as success and forwards obj to handler; any other
					// code shows the server's message. Parse errors, and any exception thrown
					// inside the try, fall to the catch and show a fixed error toast.
					if (entity != null && entity.getCode().equals("200")) {
						Message msg = Message.obtain();
						msg.what =291;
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
	 * 获取为你推荐
	 */
	private void getLike(){
		AjaxParams params = new AjaxParams();
		params.put("actionname", "LikeIndex");
		// Without a known location, both lng and lat are sent as 0.
		if (MyApplication.getInstance().getCurLL()!=null){
			params.put("lng", String.valueOf(MyApplication.getInstance().getCurLL().longitude));
			params.put("lat", String.valueOf(MyApplication.getInstance().getCurLL().latitude));
		}else{
			params.put("lng", "0");
			params.put("lat", "0");
		}



		// Uses the same callback pattern as getBanner: the shared dialog is shown on start and
		// dismissed on completion, and the result is posted with what 293.
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopLikeHandler.action", params, new AjaxCallBack<String>() {


			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro   != null && getActivity() != null && !getActivity().isFinishing()) {
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
					mPro.show();
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
					mPro.dismiss();
				}
				try {
					CollectListEntity collect = gson.fromJson(t.toString(), CollectListEntity.class);
					if (collect != null && collect.getCode().equals("200")) {
						Message msg = Message.obtain();
						msg.what =293;
						msg.obj = collect.getObj();
						handler.sendMessage(msg);
					} else {
						showToast(collect.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only forwards to the superclass, so the fragment does not reload when it is shown again.
		super.onHiddenChanged(hidden);
	}
	
}
