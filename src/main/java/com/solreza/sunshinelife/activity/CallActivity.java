/*
 * Screen for sending a service call to a shop for the current order. onCreate reads the shop id
 * from the intent and the order type from the application object, then builds the views and loads
 * the shop's callable items with a POST whose result fills the list behind the adapter. The call
 * button needs either a selected item in the adapter or typed text. sendPost then picks an
 * endpoint by order type and posts the text with the order id, closing the screen on success. Both
 * requests show the inherited progress dialog mPro when they start and dismiss it when they
 * finish.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.adapter.CallSeviceAdapter;
import com.solreza.sunshinelife.entity.AddCardListEntity;
import com.solreza.sunshinelife.entity.ShoppingCarEntity;
import com.solreza.sunshinelife.entity.ShoppingCarListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CallActivity extends BaseActivity {
	/**
	 * Shared by reference with the adapter. getData clears and refills this same list in place so
	 * that notifyDataSetChanged sees the new rows.
	 */
	private List<ShoppingCarEntity> shopCarList=new ArrayList<ShoppingCarEntity>();
	private MyListView listView1;
	private String shopid;
	private String ordertype;
	private CallSeviceAdapter adapter;
	private Button btn_call;
	private EditText et_title_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		// Read before initView and getData, since the adapter is built with it and the list
		// request posts it.
		shopid = getIntent().getStringExtra("shopid");
		ordertype = myApplication.getOrdertype();
		initView();
		getData();
	}
	private void initView() {
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("呼叫服务");
		et_title_text= (EditText) findViewById(R.id.et_title_text);
		btn_call=(Button) findViewById(R.id.btn_call);
		listView1 = (MyListView) findViewById(R.id.listView1);
		// The handler given to the adapter does nothing with any message it receives.
		adapter=new CallSeviceAdapter(this, shopCarList,handler,shopid);
		listView1.setAdapter(adapter);
		btn_call.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks the call only when the selected set is empty and the text is empty too.
				// For example, zero selected items with typed text still goes on to sendPost.
				if(adapter.getSet().size()<=0&&TextUtils.isEmpty(et_title_text.getText())){
					showToast("请输入呼叫内容，或者选择商品");
				}else{
					sendPost();
				}
			}
		});
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private void getData(){
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "CallList");
		params.put("shopid", shopid);
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!CallList.action",params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CallActivity.this, "连接网络失败，请重试。",Toast.LENGTH_SHORT).show();
				// Dismisses the dialog only while the activity is not finishing.
				if(mPro!=null&&CallActivity.this!=null&&!CallActivity.this.isFinishing()&&mPro!=null){
					mPro.dismiss();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				if(mPro!=null&&CallActivity.this!=null&&!CallActivity.this.isFinishing()&&mPro!=null){
					mPro.show();
				}
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(mPro!=null&&CallActivity.this!=null&&!CallActivity.this.isFinishing()&&mPro!=null){
					mPro.dismiss();
				}
				try {
				Gson mGson=new Gson();
				ShoppingCarListEntity list=mGson.fromJson(t.toString(),ShoppingCarListEntity.class);
				// Cleared before the check, so a non-200 code, a null list or an empty list leaves
				// the screen with no rows.
				shopCarList.clear();
				if(list!=null&&list.getCode().equals("200")&&list.getObj()!=null&&list.getObj().size()>0){
					shopCarList.addAll(list.getObj());
				}
				// Runs even when nothing was added, so old rows are removed from the view.
				adapter.notifyDataSetChanged();
				}catch(Exception e){
					showToast("错误码：SYS0x10001");
				}
			}
		});
	}
	public void sendPost() {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String requrl ="";
		// the order type picks the action: "1" or none = seat, "2" = line-up, "3" = booking
		if(TextUtils.isEmpty(ordertype) || ordertype.equals("1")){
		params.put("actionname", "OrderSeatCallAdd");
		requrl="http://203.0.113.10:8080/SunnyLifeInterface/personHandler!OrderSeatCallAdd.action";
		}else if(ordertype.equals("2")){
			params.put("actionname", "OrderLineUpCallAdd");
			requrl="http://203.0.113.10:8080/SunnyLifeInterface/personHandler!OrderLineUpCallAdd.action";
		}else if(ordertype.equals("3")){
			params.put("actionname", "OrderBookingCallAdd");
			requrl="http://203.0.113.10:8080/SunnyLifeInterface/personHandler!OrderBookingCallAdd.action";
		}
		// Only the typed text and the order id are posted. The text may be empty when the button
		// was allowed because of selected items.
		params.put("content", et_title_text.getText().toString());
		params.put("orderid", myApplication.getOrderid());
		http.post(requrl, params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CallActivity.this, "连接网络失败，请重试。",400).show();
				mPro.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				mPro.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				mPro.dismiss();
				try {
					String allstr = t.toString();
					Gson mGson = new Gson();
					AddCardListEntity entity = mGson.fromJson(allstr, AddCardListEntity.class);
					// Success needs code "200" and a non-empty result list. The screen then shows
					// a confirmation and closes with finish.
					if(entity!=null&&"200".equals(entity.getCode())&&entity.getObj()!=null&&entity.getObj().size()>0){
							Toast.makeText(CallActivity.this, "已成功发起呼叫，请等待商家回应。", 400).show();
							finish();
					}else{
						// Any other response shows the server's message and keeps the screen open,
						// so the user can call again.
						Toast.makeText(CallActivity.this, entity.getMessage(), 400).show();
					}
					
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}
			}
		});
	}
}
