/*
 * Shows the details of one order and lets the user go on to pay for it. onCreate reads type,
 * shopid, shopName and a serialized order from the launching Intent, then wires the views, then
 * requests the detail. When type is 0, the request uses the passed OrderEntity and the OrderDetail
 * action. Any other type uses the order id stored on myApplication and the OrderSeatInfo action.
 * The first MyOrderInfoEntity in the reply reaches the handler under code 291, which fills the
 * header, the unpaid and paid lists and the total. The total is kept in order_moeny, and the
 * submit button forwards it to PayforActivity with an order id and order type chosen by the same
 * type rule.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.CallAdapter;
import com.solreza.sunshinelife.adapter.OrderItemAdapter;
import com.solreza.sunshinelife.adapter.UnCallAdapter;
import com.solreza.sunshinelife.entity.MyOrderInfoEntity;
import com.solreza.sunshinelife.entity.MyOrderInfoListEntity;
import com.solreza.sunshinelife.entity.NoPayEntity;
import com.solreza.sunshinelife.entity.OrderEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.view.MyListView;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyOrderInfoActivity extends BaseActivity {
	private MyListView mlv_unbatch,mlv_call;
	private TextView tv_business_name,tv_order_id,tv_order_time,tv_tablenumname,tv_unbatch,tv_pay,tv_sumprice,tv_batch_time_price,tv_submit,tv_unbatch_time,tv_batch_time,tv_unbatch_price;
	private RelativeLayout rel_bottom;
	private MyListView lv_call_service;
	private MyListView lv_order_pay_service;
	private OrderEntity orderEntity;
	/**
	 * 0 means the screen was opened with an OrderEntity; every branch below tests for 0 and treats
	 * any other value as the seat-order case.
	 */
	private int type;
	private String shopid;
	private String shopName;
	private LinearLayout line_unbatch,line_batch;
	/**
	 * String form of the total, written only by the handler; until the reply arrives it is null,
	 * and that is what submit would pass on.
	 */
	private String order_moeny;
	/**
	 * Detail last shown, assigned by the handler from the reply's first element.
	 */
	MyOrderInfoEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_info);
		type = getIntent().getIntExtra("type", 0);
		shopid=getIntent().getStringExtra("shopid");
		shopName = getIntent().getStringExtra("shopName");
		// Read only in the type 0 branches, so other callers may leave this extra out.
		orderEntity = (OrderEntity) getIntent().getSerializableExtra(
				"order");
		initView();
		// Runs after initView because the reply handler writes into the views looked up there.
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title_name)).setText("订单详情");
		mlv_unbatch=(MyListView) findViewById(R.id.mlv_unbatch);
		rel_bottom = (RelativeLayout) findViewById(R.id.rel_bottom);
		mlv_call=(MyListView) findViewById(R.id.mlv_call);
		lv_call_service=(MyListView) findViewById(R.id.lv_call_service);
		lv_order_pay_service=(MyListView) findViewById(R.id.lv_order_pay_service);
		tv_business_name=(TextView) findViewById(R.id.tv_business_name);
		tv_order_id=(TextView) findViewById(R.id.tv_order_id);
		tv_order_time=(TextView) findViewById(R.id.tv_order_time);
		tv_tablenumname=(TextView) findViewById(R.id.tv_tablenumname);
		tv_unbatch=(TextView) findViewById(R.id.tv_unbatch);
		tv_pay=(TextView) findViewById(R.id.tv_pay);
		tv_sumprice=(TextView) findViewById(R.id.tv_sumprice);
		tv_batch_time_price=(TextView) findViewById(R.id.tv_batch_time_price);
		tv_submit=(TextView) findViewById(R.id.tv_submit);
		tv_unbatch_time=(TextView) findViewById(R.id.tv_unbatch_time);
		tv_batch_time=(TextView) findViewById(R.id.tv_batch_time);
		tv_unbatch_price=(TextView) findViewById(R.id.tv_unbatch_price);
		line_unbatch=(LinearLayout) findViewById(R.id.line_unbatch);
		line_batch=(LinearLayout) findViewById(R.id.line_batch);
		findViewById(R.id.order_rel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyOrderInfoActivity.this,
								BusinessInfoActivity.class);
						// The shop id follows the type rule: the order's own shop for type 0,
						// otherwise the shopid extra.
						if(type==0){
							intent.putExtra("shopid", orderEntity.getShopid());
						}else	{
							intent.putExtra("shopid", shopid);
						}
						startActivity(intent);

					}
				});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyOrderInfoActivity.this,PayforActivity.class);
				if(type==0){
					intent.putExtra("orderid", orderEntity.getOrderid());
					intent.putExtra("order_money", order_moeny);
				}else{

					intent.putExtra("orderid", myApplication.getOrderid());
					intent.putExtra("order_money", order_moeny);
				}
				// The order type follows the same split as the order id, so the payment screen
				// gets a matching pair from one source.
				if(type==0){
					intent.putExtra("ordertype", orderEntity.getOrdertype());
				}
				else{
					intent.putExtra("ordertype", myApplication.getOrdertype());
				}
				startActivity(intent);
			}
		});
	}
	private void getData() {
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		String url = null;
		// Both actions post to the same host; only the action path and its parameters differ by
		// type.
		if (type == 0) {
			url = "http://203.0.113.10:8080/SunnyLifeInterface/" +
					"personHandler!OrderDetail.action";

			params.put("actionname", "OrderDetail");
			params.put("ordertype", orderEntity.getOrdertype());
			params.put("orderid", orderEntity.getOrderid());
		} else {
			url = "http://203.0.113.10:8080/SunnyLifeInterface/" +
					"personHandler!OrderSeatInfo.action";

			params.put("actionname", "OrderSeatInfo");
			params.put("orderid", myApplication.getOrderid());
		}
		http.post(url, params, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				// The dialog is touched only while the activity is not finishing, so a late reply
				// does not act on a closing window.
				if (mPro != null && MyOrderInfoActivity.this != null
						&& !MyOrderInfoActivity.this.isFinishing())
					mPro.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && MyOrderInfoActivity.this != null
						&& !MyOrderInfoActivity.this.isFinishing())
					mPro.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && MyOrderInfoActivity.this != null
						&& !MyOrderInfoActivity.this.isFinishing())
					mPro.dismiss();
				try {
					MyOrderInfoListEntity entity = gson.fromJson(
							t.toString(),
							MyOrderInfoListEntity.class);
					// The reply is accepted only with code "200" and a non-empty list; only
					// element 0 is used and the rest are ignored.
					if (null != entity
							&& entity.getCode().equals("200")
							&& entity.getObj() != null&&entity.getObj().size()>0) {
							Message msg=Message.obtain();
							msg.what=291;
							msg.obj=entity.getObj().get(0);
							// The handler was created with the activity, so the view updates run
							// in handleMessage on the main thread.
							handler.sendMessage(msg);
					} else {
						// Any other reply shows the server's message and closes the screen,
						// because there is nothing to show.
						showToast(entity.getMessage());
						finish();
					}
				} catch (Exception e) {
					// A parse failure or any other exception while reading the reply also closes
					// the screen, after a fixed error-code toast.
					showToast("错误码：SYS0x10001");
					finish();
				}
			}
		});

	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 291) {
				entity=(MyOrderInfoEntity) msg.obj;
				if(entity!=null){
					tv_business_name.setText(entity.getShopname());
					tv_order_id.setText(entity.getOrdernum());
					tv_order_time.setText(entity.getOrderdate());
					tv_tablenumname.setText(entity.getTablenumname());
					// Each counter counts the empty sections in its group. When both sections of a
					// group are empty the group heading is hidden: with no unpaid batch and no
					// unanswered calls, orderTypeFlag_no_pay reaches 2 and tv_unbatch is removed.
					int orderTypeFlag_pay = 0,orderTypeFlag_no_pay = 0;
					// Only the first unpaid batch is shown, and only if it has at least one
					// product; a batch with an empty product list hides the whole block.
					if (entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()>0&&entity.getUnbatchnumlist().get(0).getProductlist()!=null&&entity.getUnbatchnumlist().get(0).getProductlist().size()>0) {
						NoPayEntity noPayBatch=entity.getUnbatchnumlist().get(0);
						tv_unbatch_time.setText(""+noPayBatch.getInserttime()+"  "+"点餐服务");
						tv_unbatch_price.setText("小计:￥"+noPayBatch.getBsumprice());
						OrderItemAdapter adapter=new OrderItemAdapter(MyOrderInfoActivity.this, noPayBatch.getProductlist());
						mlv_unbatch.setAdapter(adapter);
					}else{
						line_unbatch.setVisibility(View.GONE);
						orderTypeFlag_no_pay++;
					}
					if(entity.getUncalllist() !=null && entity.getUncalllist().size()>0){
						UnCallAdapter adapter=new UnCallAdapter(MyOrderInfoActivity.this, entity.getUncalllist());
						lv_call_service.setAdapter(adapter);
					} else {
						lv_call_service.setVisibility(View.GONE);
						orderTypeFlag_no_pay++;
					}
					if(orderTypeFlag_no_pay	== 2){
						tv_unbatch.setVisibility(View.GONE);
					}
					// Same test as the unpaid batch, applied to the first paid batch.
					if (entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()>0&&entity.getBatchnumlist().get(0).getProductlist()!=null&&entity.getBatchnumlist().get(0).getProductlist().size()>0 ) {
						NoPayEntity payBatch=entity.getBatchnumlist().get(0);
						tv_batch_time.setText(""+payBatch.getInserttime()+"  "+"点餐服务");
						OrderItemAdapter adapter=new OrderItemAdapter(MyOrderInfoActivity.this, payBatch.getProductlist());
						lv_order_pay_service.setAdapter(adapter);
						// The paid summary joins the insert time, the paid label and the batch
						// sum, with no separator before the sum.
						tv_batch_time_price.setText(""+payBatch.getInserttime()+"已支付"+payBatch.getBsumprice());
					}else{
						line_batch.setVisibility(View.GONE);
						orderTypeFlag_pay++;
					}
					if(entity.getCalllist() !=null && entity.getCalllist().size()>0){
						CallAdapter adapter=new CallAdapter(MyOrderInfoActivity.this, entity.getCalllist());
						mlv_call.setAdapter(adapter);
					} else {
						mlv_call.setVisibility(View.GONE);
						orderTypeFlag_pay++;
					}
					if(orderTypeFlag_pay == 2){
						tv_pay.setVisibility(View.GONE);
					}
					// Both branches show the total and store it. A total of zero or less also
					// disables submit and greys it, so an order of 0 shows the zero amount but
					// cannot be sent to payment.
					if (entity.getSumprice()>0) {
						tv_sumprice.setText("在线应付￥"+entity.getSumprice());
						order_moeny=String.valueOf(entity.getSumprice());
					} else {
						tv_sumprice.setText("在线应付￥"+entity.getSumprice());
						tv_submit.setEnabled(false);
						tv_submit.setBackgroundResource(R.color.gray);
						order_moeny = String.valueOf(entity.getSumprice());
					}
				}
			}
		}
	};
}
