/*
 * Lets the user search for businesses by text, then narrow the results by category and distance
 * through two drop-down popups in a list header. onCreate builds the views and popups, then sends
 * three posts that load hot searches, distance options and categories. Each success callback
 * parses JSON with gson and, on code "200", posts the list to handler with a what-code (291 to
 * 294) that picks the branch filling the matching view. getSearchBusiness sends the current text,
 * typeid, distance and location, and its result replaces the contents of mList shown by the list's
 * adapter. The two popups share a dim-and-disable state on listView that every close path resets.
 */
package com.solreza.sunshinelife.activity;

import android.app.ActionBar;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.DistanceAdapter;
import com.solreza.sunshinelife.adapter.HotSearchAdapter;
import com.solreza.sunshinelife.adapter.SearchBusinessAdapter;
import com.solreza.sunshinelife.adapter.TypeAdapter;
import com.solreza.sunshinelife.entity.DistanceEntity;
import com.solreza.sunshinelife.entity.DistanceListEntity;
import com.solreza.sunshinelife.entity.HotEntity;
import com.solreza.sunshinelife.entity.HotListEntity;
import com.solreza.sunshinelife.entity.SearchEntity;
import com.solreza.sunshinelife.entity.SearchListEntity;
import com.solreza.sunshinelife.entity.TypeEntity;
import com.solreza.sunshinelife.entity.TypeListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyGridView;
import com.typc.wgs.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchActivity extends BaseActivity{


	private Button category;
	private Button near;
	private PopupWindow foodPopup;
	private PopupWindow nearPopup;
	private ListView nearListView, foodListView;

	private XListView listView;

	/**
	 * Header holding the category and distance buttons; it is added to listView but stays hidden
	 * until the first search response arrives.
	 */
	View header;
	private MyGridView myGridView;
	private LinearLayout line_category, line_near;
	/**
	 * Category id sent with every search; "0" matches the id given to the prepended "all" category
	 * entry, so the default and that entry send the same value.
	 */
	private String typeid = "0";
	/**
	 * Distance filter in km, read from the chosen option; 0 means no filter, and getSearchBusiness
	 * then leaves the parameter out.
	 */
	private double distance;

	private EditText et_main_search;

	private SearchBusinessAdapter adapter;
	/**
	 * Backing list handed to the adapter at construction; the handler clears and refills this same
	 * instance before notifyDataSetChanged rather than assigning a new list.
	 */
	private List<SearchEntity> mList = new ArrayList<>();
	/**
	 * Hot-search section, hidden once a non-empty search is submitted and not shown again here.
	 */
	private LinearLayout hot_line;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		// initView must run first: the handler branches fed by these requests write into
		// myGridView, nearListView and foodListView, which initView assigns.
		initData();
	}

	private void initData() {
		getHot();
		getDistance();
		getType();
	}

	private void initView() {
		hot_line=(LinearLayout)findViewById(R.id.hot_line);
		myGridView = (MyGridView) findViewById(R.id.myGridView);
		listView = (XListView) findViewById(R.id.listView);
		et_main_search = (EditText) findViewById(R.id.et_main_search);
		header = LayoutInflater.from(this).inflate(R.layout.header_search, null);
		line_near = (LinearLayout) header.findViewById(R.id.line_near);
		line_category = (LinearLayout) header.findViewById(R.id.line_category);

		// Each search loads its whole result in one request with no page parameter, so both pull
		// actions are off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		category = (Button) header.findViewById(R.id.category);
		near = (Button) header.findViewById(R.id.near);

		// The adapter flag starts true and is set false only while a popup covers the list.
		adapter = new SearchBusinessAdapter(this, mList, 0, true);
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		header.setVisibility(View.GONE);

		View nearView = LayoutInflater.from(this).inflate(R.layout.popu_near, null);
		nearListView = (ListView) nearView.findViewById(R.id.listView1);
		nearListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the sentinel entry with distance "0" prepended by the 293 branch,
				// so it clears the filter instead of parsing; otherwise an item whose distance is
				// "5" gives 5.0 and the button reads "5.0 km".
				if(position==0) {
					distance = 0;
					near.setText("全部");
				}else{
					distance =Double.parseDouble(((DistanceAdapter) nearListView.getAdapter()).getItem(position).getDistance());
					near.setText(distance + " km");
				}
				// The search reruns at once with the new filter; unlike search(), the text field
				// is not checked here.
				getSearchBusiness();
				// Resets the list state directly; the dismiss listener below performs the same
				// reset.
				if(nearPopup.isShowing()){
					nearPopup.dismiss();
					listView.setAlpha(1);
					listView.setEnabled(true);
					adapter.setFlag(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		LinearLayout popup_bottom = (LinearLayout) nearView.findViewById(R.id.popup_bottom);

		// The bottom strip of the popup acts as a close area outside the option list.
		popup_bottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(nearPopup.isShowing()){
					nearPopup.dismiss();
					listView.setAlpha(1);
					listView.setEnabled(true);
					adapter.setFlag(true);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Fixed 800-pixel height, full width; focusable so it takes key events such as back.
		nearPopup = new PopupWindow(this);
		nearPopup.setHeight(800);
		nearPopup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
		nearPopup.setOutsideTouchable(true);
		nearPopup.setFocusable(true);
		// PopupWindow needs a background drawable to dismiss on outside touch or back on older
		// platform versions.
		nearPopup.setBackgroundDrawable(new BitmapDrawable());
		nearPopup.setContentView(nearView);
		// Every dismissal, however triggered, undims and re-enables the list and sets the adapter
		// flag back to true.
		nearPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				listView.setAlpha(1);
				listView.setEnabled(true);
				adapter.setFlag(true);
				adapter.notifyDataSetChanged();
			}
		});

		View foodView = LayoutInflater.from(this).inflate(R.layout.popu_food, null);
		foodListView = (ListView) foodView.findViewById(R.id.listView1);
		foodListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id and label come from the same adapter item; position 0 is the prepended
				// "all" type with id "0".
				typeid = ((TypeAdapter) foodListView.getAdapter()).getItem(position).getId();
				category.setText(((TypeAdapter) foodListView.getAdapter()).getItem(position).getName());
				getSearchBusiness();
				if(foodPopup.isShowing()){
					foodPopup.dismiss();
					listView.setAlpha(1);
					listView.setEnabled(true);
					adapter.setFlag(true);
					adapter.notifyDataSetChanged();
				}

			}
		});

		LinearLayout popup_bottom_food = (LinearLayout) foodView.findViewById(R.id.popup_bottom);

		popup_bottom_food.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(foodPopup.isShowing()){
					foodPopup.dismiss();
					listView.setAlpha(1);
					listView.setEnabled(true);
					adapter.setFlag(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Same setup as nearPopup but 500 pixels tall.
		foodPopup = new PopupWindow(this);
		foodPopup.setHeight(500);
		foodPopup.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
		foodPopup.setFocusable(true);
		foodPopup.setBackgroundDrawable(new BitmapDrawable());
		foodPopup.setContentView(foodView);
		foodPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				listView.setAlpha(1);
				listView.setEnabled(true);
				adapter.setFlag(true);
				adapter.notifyDataSetChanged();
			}
		});
		line_near.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening one popup dismisses the other, so only one covers the list; listView is
				// dimmed to half alpha and disabled until a dismiss path restores it.
				nearPopup.showAsDropDown(v, 0, 0);
				foodPopup.dismiss();
				listView.setAlpha((float) 0.5);
				listView.setEnabled(false);
				adapter.setFlag(false);
				adapter.notifyDataSetChanged();
			}
		});
		line_category.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				foodPopup.showAsDropDown(v, 0, 0);
				nearPopup.dismiss();
				listView.setAlpha((float) 0.5);
				listView.setEnabled(false);
				adapter.setFlag(false);
				adapter.notifyDataSetChanged();
			}
		});
	}



	/**
	 * Empty text only shows a toast and sends nothing; otherwise the hot-search section is hidden
	 * and a search is sent with the current category and distance filters.
	 */
	public void search(View view){
		if(!TextUtils.isEmpty(et_main_search.getText())) {
			hot_line.setVisibility(View.GONE);
			getSearchBusiness();

		}
		else{
			showToast("请输入商家或者商品名称~");
		}
	}

	/**
	 * Created on the main thread, where the activity is constructed, so handleMessage runs there;
	 * each what-code comes from one request method: 291 getHot, 292 getSearchBusiness, 293
	 * getDistance, 294 getType.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what==291){
				List<HotEntity> list = (List<HotEntity>) msg.obj;
				// An empty hot list leaves the grid with no adapter.
				if(list.size()>0){
					HotSearchAdapter hotAdapter=new HotSearchAdapter(SearchActivity.this,list);
					myGridView.setAdapter(hotAdapter);
				}
			}else if(msg.what==292){
				List<SearchEntity> lst = (List<SearchEntity>) msg.obj;
					// Replaces rather than appends, so each search shows only its own results.
					mList.clear();
					mList.addAll(lst);

					adapter.notifyDataSetChanged();
			}else if(msg.what==293){
				List<DistanceEntity> lstDist = (List<DistanceEntity>) msg.obj;

				// Prepends a sentinel with distance "0" so list position 0 is the clear-filter
				// choice handled in nearListView's click listener; server entries start at
				// position 1.
				List<DistanceEntity> lstNewDist = new ArrayList<DistanceEntity>();
				DistanceEntity entity = new DistanceEntity();
				entity.setDistance("0");
				lstNewDist.add(entity);
				lstNewDist.addAll(lstDist);

				// The size check is on the server list, not the padded one, so an empty response
				// leaves the popup with no adapter instead of only the sentinel.
				if(lstDist.size()>0){

					DistanceAdapter distanceAdapter = new DistanceAdapter(lstNewDist,SearchActivity.this);
					nearListView.setAdapter(distanceAdapter);
				}
			}else if(msg.what==294){
				List<TypeEntity> lstType = (List<TypeEntity>) msg.obj;

				// Same padding as the distance branch: an "all" type with id "0" at position 0,
				// matching the default typeid.
				List<TypeEntity> lstNewType = new ArrayList<TypeEntity>();
				TypeEntity type = new TypeEntity();
				type.setId("0");
				type.setName("全部");
				lstNewType.add(type);
				lstNewType.addAll(lstType);

				if(lstType.size()>0){

					TypeAdapter typeAdapter = new TypeAdapter(lstNewType,SearchActivity.this);
					foodListView.setAdapter(typeAdapter);
				}
			}
		}

	};
	/**
	 *
	 * 热门搜索
	 */
	private void getHot(){
		// The shared http client's charset is set before each request.
		http.configCharset("utf-8");
		AjaxParams params=new AjaxParams();
		params.put("actionname", "SearchHot");
		// Users who are not logged in send userid "0".
		if(myApplication.isLogin()){
			params.put("userid",MyApplication.getInstance().getUserInfo().getId());
		}else{
			params.put("userid","0");
		}
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!SearchHot.action", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				// Every callback in this class uses this guard so the shared progress dialog mPro
				// is only shown or dismissed while the activity is not finishing.
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("-----热门搜索--->>" + t);
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.dismiss();
				}
				try {
					HotListEntity entity=gson.fromJson(t.toString(), HotListEntity.class);
					// A non-200 code toasts the server's message; any exception while parsing or
					// handling falls to the catch and shows a fixed error toast.
					if(entity!=null&&entity.getCode().equals("200")){
						Message msg=Message.obtain();
						msg.what=291;
						msg.obj=entity.getObj();
						handler.sendMessage(msg);
					}else{
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}

			}
		});
	}
	/**
	 * 获取距离
	 */
	private void getDistance(){
		http.configCharset("utf-8");
		AjaxParams params=new AjaxParams();
		params.put("actionname", "GetDistance");
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!GetDistance.action", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("-----获取距离接口--->>" + t);
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.dismiss();
				}
				try {
					DistanceListEntity entity=gson.fromJson(t.toString(), DistanceListEntity.class);
					if(entity!=null&&entity.getCode().equals("200")){
						Message msg=Message.obtain();
						msg.what=293;
						msg.obj=entity.getObj();
						handler.sendMessage(msg);
					}else{
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}

			}
		});
	}
	/**
	 * Loads the category list with a fixed typeid "0", independent of the typeid field; results
	 * reach foodListView through the 294 branch.
	 */
	private void getType(){
		http.configCharset("utf-8");
		AjaxParams params=new AjaxParams();
		params.put("actionname", "ShopTypeThree");
		params.put("typeid","0");
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!ShopTypeHandler.action", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("-----获取类型接口--->>" + t);if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.dismiss();
				}
				try {
					TypeListEntity entity=gson.fromJson(t.toString(), TypeListEntity.class);
					if(entity!=null&&entity.getCode().equals("200")){
						Message msg=Message.obtain();
						msg.what=294;
						msg.obj=entity.getObj();
						handler.sendMessage(msg);
					}else{
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}

			}
		});
	}
	/**
	 * 获取搜索商家
	 */
	private void getSearchBusiness(){
		// Reads shared state at call time: text from et_main_search, typeid, distance, and the
		// current location from MyApplication.
		http.configCharset("utf-8");
		AjaxParams params=new AjaxParams();
		params.put("actionname", "SearchIndex");
		// Example: distance 5.0 sends "5.0"; choosing position 0 sets it to 0, and then nothing is
		// sent.
		if(distance!=0){
			params.put("distance", String.valueOf(distance));
		}

		params.put("typeid",typeid);
		params.put("name",et_main_search.getText().toString());
		if(MyApplication.getInstance().getCurLL()!=null){
			params.put("lng",String.valueOf(MyApplication.getInstance().getCurLL().longitude));
			params.put("lat",String.valueOf(MyApplication.getInstance().getCurLL().latitude));
		}else{
			// Without a known location both coordinates are sent as "0".
			params.put("lng","0");
			params.put("lat","0");
		}
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!SearchIndex.action", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.show();
				}
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro!=null&&SearchActivity.this!=null && !SearchActivity.this.isFinishing()){
					mPro.dismiss();
				}
				try {
					SearchListEntity entity=gson.fromJson(t.toString(), SearchListEntity.class);
					// The header becomes visible on any parsed response, success or not, so the
					// filters are reachable after the first search.
					header.setVisibility(View.VISIBLE);
					if(entity!=null&&entity.getCode().equals("200")){
						Message msg=Message.obtain();
						msg.what=292;
						msg.obj=entity.getObj();
						handler.sendMessage(msg);
					}else{
						// A non-200 result empties the list so results from an earlier search are
						// not left on screen.
						mList.clear();
						adapter.notifyDataSetChanged();
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
